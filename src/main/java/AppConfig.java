/*
 * Holds the program's shared settings as static fields and offers helpers over them. The static
 * block and reset assign defaults. messages maps keys to the localized strings used for labels and
 * errors, and configValues holds per-machine entries filled by parseConfig from configString and
 * by saveMachine. Machine types move between code form (WIN, NT, FTP, NFS, NETWARE) and localized
 * labels through setTypeLabel and applyType, while isTypeDisabled and getDeniedTypeMessage check
 * those codes against the per-type permission flags. hostData and deniedHosts stay null until
 * their setters run, and their getters throw until then.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class AppConfig {
    static boolean ftpAllowed;
    static String transferUrl;
    static String statusText;
    static String maxSearchDir;
    static String userAgent;
    static String defaultHost;
    static String serverHost;
    static String proxyUser;
    static String extraText;
    private static Vector hostData;
    static String userName;
    static int pollInterval;
    static String savedSize;
    /**
     * Localized text keyed by message name; the label and error lookups in this class read it, and
     * a missing key yields null.
     */
    static Hashtable messages;
    static String logPath;
    static String localPath;
    static int bufferSize;
    static String savedFolder;
    static boolean netwareAllowed;
    static boolean ready;
    static String serverProductName;
    static boolean debugFlag;
    static String configString;
    static String cacheDir;
    static String lastUrl;
    static boolean verboseLog;
    private static Vector deniedHosts;
    static String userSession;
    static boolean nfsAllowed;
    static String proxyHost;
    static boolean showHelp;
    static String maxFileSizeText;
    static String outputEncoding;
    public static boolean enabled;
    static String helpUrl;
    static int retryCount;
    static String remotePath;
    static String savedConfig;
    static String sessionCookie;
    static String authText;
    static String hostName;
    static String userLabel;
    public static boolean verbose;
    static String version;
    private static String folderPath;
    static boolean windowsAllowed;
    static String inputEncoding;
    static String savedLocation;
    static String tempDir;
    static Font labelFont;
    /**
     * Stored as width|height and x|y; for example, a 700 by 400 window gives 700|400, and
     * saveWindowBounds refreshes both values from the frame.
     */
    static String windowSize;
    static String windowLocation;
    static String rawConfig;
    static int timeout;
    static String copyrightYear;
    /**
     * Maps a machine lookup key to a value of the form type=..|username=..|password=..;
     * parseConfig and saveMachine fill it.
     */
    static Hashtable configValues;
    private static String blank = "";
    static boolean secureMode;
    static String applicationId;
    static String extraSetting;
    static String productName;
    /**
     * Selected host names; within this class only selectHost adds to it, and it skips names
     * already present, so entries stay unique.
     */
    private static Vector selectedItems;
    // The servlet that answers the file functions, the login servlet, and the mail settings.
    static String serverUrl = "", loginUrl = "", locale = "", mailServer = "", senderAddress = "", replyToAddress = "";
    static boolean senderEditable, blindMode;

    static {
        hostData = null;
        serverProductName = "SunONE Portal Server";
        productName = "NetFile";
        version = "6.0";
        copyrightYear = "2002";
        userLabel = blank;
        userName = blank;
        lastUrl = blank;
        hostName = blank;
        remotePath = blank;
        authText = blank;
        serverHost = blank;
        configString = blank;
        proxyHost = blank;
        maxSearchDir = blank;
        helpUrl = blank;
        localPath = blank;
        extraText = blank;
        transferUrl = blank;
        userAgent = blank;
        sessionCookie = blank;
        applicationId = "srapNetFileAppletJava1";
        extraSetting = blank;
        windowSize = "700|400";
        windowLocation = "100|50";
        verboseLog = false;
        showHelp = false;
        debugFlag = false;
        secureMode = false;
        windowsAllowed = false;
        nfsAllowed = false;
        ftpAllowed = false;
        netwareAllowed = false;
        maxFileSizeText = blank;
        defaultHost = blank;
        statusText = blank;
        userSession = blank;
        tempDir = blank;
        folderPath = blank;
        selectedItems = new Vector();
        deniedHosts = null;
        configValues = new Hashtable();
        rawConfig = blank;
        proxyUser = blank;
        logPath = blank;
        cacheDir = blank;
        savedSize = blank;
        savedLocation = blank;
        savedFolder = blank;
        savedConfig = blank;
        outputEncoding = "UTF8";
        inputEncoding = "ISO-8859-1";
        enabled = false;
        verbose = false;
        ready = false;
        messages = new Hashtable();
    }

    /**
     * Reads the size and location from the frame at call time, so it must run before saveSettings
     * for the saved bounds to be current.
     */
    static void saveWindowBounds(AppContext filefr) {
        windowSize = Integer.toString(filefr.getSize().width) +
                           "|" +
                           Integer.toString(filefr.getSize().height);
        windowLocation = Integer.toString(filefr.getLocation().x) +
                              "|" +
                              Integer.toString(filefr.getLocation().y);
    }

    static boolean isNtLike(NetworkMachine networkmachine) {
        boolean flag;
        // Without an explicit type, a machine counts as NT-like only when both name and domain are
        // set; with a type, only the code NT qualifies, not WIN.
        if (networkmachine.getMachineType().equals(blank))
            flag = networkmachine.getName() != null &&
                   networkmachine.getDomain() != null;
        else
            flag = networkmachine.getMachineType().equals("NT");
        return flag;
    }

    static void deselectHost(String s) {
        Enumeration enumeration = selectedItems.elements();
        do {
            if (!enumeration.hasMoreElements())
                break;
            String s1 = (String)enumeration.nextElement();
            // Stops at the first match; because selectHost keeps entries unique, this removes the
            // only copy, and an unknown name is ignored.
            if (s1.equals(s)) {
                selectedItems.removeElement(s);
                break;
            }
        } while (true);
    }

    static void parseConfig() {
        String s = blank;
        String s1 = blank;
        if (configString == null)
            return;
        // Entries are separated by '^'; each has the form prefix=key|value
        StringTokenizer stringtokenizer = new StringTokenizer(configString, "^");
        do {
            if (!stringtokenizer.hasMoreTokens())
                break;
            s1 = stringtokenizer.nextToken();
            // Example: the token host=srv1|type=FTP|username=u gives the prefix host=srv1, the key
            // srv1 and the value type=FTP|username=u. A token without '|' makes indexOf return -1,
            // so substring throws StringIndexOutOfBoundsException, and entries stored before it
            // remain.
            int i = s1.indexOf("|");
            s = s1.substring(0, i);
            // The key is the text after the first '='; if there is no '=', indexOf gives -1, and
            // +1 keeps the whole prefix.
            s = s.substring(s.indexOf('=') + 1, s.length());
            s1 = s1.substring(i + 1, s1.length());
            // A later entry with the same key replaces the earlier one.
            configValues.put(s, s1);
        } while (true);
    }

    static void addGridComponent(Container container, Component component, int gridx, int gridy, int gridwidth, int gridheight, int fill, int anchor, double weightx, double weighty) {
        GridBagConstraints gridbagconstraints = new GridBagConstraints();
        gridbagconstraints.gridx = gridx;
        gridbagconstraints.gridy = gridy;
        gridbagconstraints.gridwidth = gridwidth;
        gridbagconstraints.gridheight = gridheight;
        gridbagconstraints.fill = fill;
        gridbagconstraints.anchor = anchor;
        gridbagconstraints.weightx = weightx;
        gridbagconstraints.weighty = weighty;
        ((GridBagLayout)container.getLayout()).setConstraints(component, gridbagconstraints);
        container.add(component);
    }

    static void setTypeLabel(NetworkMachine networkmachine, String s) {
        // WIN and NT share one label, an empty code gets the auto label, and any other code leaves
        // the label as it was.
        if (s.equals("WIN") || s.equals("NT"))
            networkmachine.setTypeLabel((String)messages.get("win"));
        if (s.equals("FTP"))
            networkmachine.setTypeLabel((String)messages.get("ftp"));
        if (s.equals("NFS"))
            networkmachine.setTypeLabel((String)messages.get("nfs"));
        if (s.equals("NETWARE"))
            networkmachine.setTypeLabel((String)messages.get("netware"));
        if (s.equals(blank))
            networkmachine.setTypeLabel((String)messages.get("auto"));
    }

    static void setDeniedHosts(Vector vector) throws Exception {
        // A null list throws and keeps the previous list; otherwise the given list replaces it.
        if (vector == null)
            throw new Exception("Denied hosts list vector is null");
        deniedHosts = vector;
    }

    static String getDefaultHost() {
        return defaultHost;
    }

    static Vector getDeniedHosts() throws Exception {
        if (deniedHosts == null)
            throw new Exception("Denied hosts list vector is not initialised yet");
        else
            return deniedHosts;
    }

    static Color parseColor(String s, Color color) {
        Color color1;
        try {
            // Color.decode accepts forms such as #FF8800 or 0xFF8800; a null or malformed string
            // falls back to the given default.
            color1 = Color.decode(s);
        }
        catch (Exception exception) {
            color1 = color;
        }
        return color1;
    }

    static void setHostData(Vector vector) throws Exception {
        if (vector == null)
            throw new IllegalArgumentException("The host data vector is null");
        // Host data can be set only once; a second call throws until reset puts it back to null.
        if (hostData != null)
            throw new Exception("Host data is already initialised");
        hostData = vector;
    }

    static void selectHost(String s) {
        Enumeration enumeration = selectedItems.elements();
        boolean flag = false;
        do {
            if (!enumeration.hasMoreElements())
                break;
            String s1 = (String)enumeration.nextElement();
            if (s1.equals(s)) {
                flag = true;
                break;
            }
        } while (true);
        // Adds only unknown names, which keeps the list free of duplicates.
        if (!flag)
            selectedItems.addElement(s);
    }

    static void applyType(NetworkMachine networkmachine, String s) throws Exception {
        // Inverse of setTypeLabel, except that the auto label becomes the code autodetect rather
        // than an empty type; a label that matches none leaves the type unchanged.
        if (s.equals((String)messages.get("win")))
            networkmachine.setMachineType("WIN");
        if (s.equals((String)messages.get("ftp")))
            networkmachine.setMachineType("FTP");
        if (s.equals((String)messages.get("nfs")))
            networkmachine.setMachineType("NFS");
        if (s.equals((String)messages.get("netware")))
            networkmachine.setMachineType("NETWARE");
        if (s.equals((String)messages.get("auto")))
            networkmachine.setMachineType("autodetect");
    }

    static boolean isTypeDisabled(NetworkMachine networkmachine) {
        // WIN and NT share windowsAllowed; any other code, including an empty one or autodetect,
        // is never disabled.
        String s = networkmachine.getMachineType();
        if (s.equals("NETWARE") && !netwareAllowed)
            return true;
        if (s.equals("WIN") && !windowsAllowed)
            return true;
        if (s.equals("NT") && !windowsAllowed)
            return true;
        if (s.equals("FTP") && !ftpAllowed)
            return true;
        return s.equals("NFS") && !nfsAllowed;
    }

    static void setFolderPath(String s) {
        folderPath = s;
        // A non-empty folder path clears the host selection; null or empty text keeps it.
        if (folderPath != null && !folderPath.equals(blank)) {
            if (!selectedItems.isEmpty())
                selectedItems.removeAllElements();
        }
    }

    static synchronized long getMaxFileSize() {
        long l;
        try {
            // maxFileSizeText counts megabytes: 10 gives 10 * 1024 * 1024 = 10485760 bytes, while
            // blank or non-numeric text falls back to 5 MB, which is 5242880 bytes.
            l = Long.parseLong(maxFileSizeText);
            l = l * 1024L * 1024L;
        }
        catch (Exception exception) {
            l = 5L * 1024L * 1024L;
        }
        return l;
    }

    static boolean isDenied(String s) {
        try {
            // Before setDeniedHosts runs, getDeniedHosts throws; the exception is printed and
            // every host counts as allowed. Matching is exact and case-sensitive.
            Vector vector = getDeniedHosts();
            for (int i = 0; i < vector.size(); i++)
                if (((String)vector.elementAt(i)).equals(s))
                    return true;

        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        return false;
    }

    static String getDeniedTypeMessage(String s, boolean flag) {
        String s1;

        // The flag selects the auto_ variant of each key. NT and WIN share the windows keys, and
        // any other code, the empty one included, gives illegal_file_type.
        if (s.equals("NT"))
            if (flag)
                s1 = (String)messages.get("auto_windows_denied_type");
            else
                s1 = (String)messages.get("windows_denied_type");
        else
        if (s.equals("WIN"))
            if (flag)
                s1 = (String)messages.get("auto_windows_denied_type");
            else
                s1 = (String)messages.get("windows_denied_type");
        else
        if (s.equals("FTP"))
            if (flag)
                s1 = (String)messages.get("auto_ftp_denied_type");
            else
                s1 = (String)messages.get("ftp_denied_type");
        else
        if (s.equals("NFS"))
            if (flag)
                s1 = (String)messages.get("auto_nfs_denied_type");
            else
                s1 = (String)messages.get("nfs_denied_type");
        else
        if (s.equals("NETWARE"))
            if (flag)
                s1 = (String)messages.get("auto_netware_denied_type");
            else
                s1 = (String)messages.get("netware_denied_type");
        else
            s1 = (String)messages.get("illegal_file_type");
        return s1;
    }

    /**
     * Assigns the same defaults as the static block, except that secureMode, the four
     * type-permission flags and maxFileSizeText keep their current values.
     */
    public static void reset() {
        hostData = null;
        serverProductName = "SunONE Portal Server";
        productName = "NetFile";
        version = "6.0";
        copyrightYear = "2002";
        userLabel = blank;
        userName = blank;
        lastUrl = blank;
        hostName = blank;
        remotePath = blank;
        authText = blank;
        serverHost = blank;
        configString = blank;
        proxyHost = blank;
        maxSearchDir = blank;
        helpUrl = blank;
        localPath = blank;
        extraText = blank;
        transferUrl = blank;
        userAgent = blank;
        sessionCookie = blank;
        applicationId = "srapNetFileAppletJava1";
        extraSetting = blank;
        windowSize = "700|400";
        windowLocation = "100|50";
        verboseLog = false;
        showHelp = false;
        debugFlag = false;
        defaultHost = blank;
        statusText = blank;
        userSession = blank;
        tempDir = blank;
        folderPath = blank;
        selectedItems = new Vector();
        deniedHosts = null;
        configValues = new Hashtable();
        rawConfig = blank;
        proxyUser = blank;
        logPath = blank;
        cacheDir = blank;
        savedSize = blank;
        savedLocation = blank;
        savedFolder = blank;
        savedConfig = blank;
        outputEncoding = "UTF8";
        inputEncoding = "ISO-8859-1";
        enabled = false;
        verbose = false;
        ready = false;
        // A new empty table, so every lookup returns null until entries are put back.
        messages = new Hashtable();
    }

    static Vector getHostData() throws Exception {
        if (hostData == null)
            throw new Exception("Host data not initialised");
        return hostData;
    }

    static void saveSettings() {
        // Copies the current window, folder and config values into the saved fields.
        savedLocation = windowLocation;
        savedSize = windowSize;
        savedFolder = folderPath;
        savedConfig = configString;
    }

    /**
     * Stores the machine's entry under the given type, in the form the host dialog's changes use.
     */
    static void saveMachine(NetworkMachine networkmachine, String type) {
        // The value has the same format that parseConfig stores, for example
        // type=FTP|username=u|password=p, and an existing entry for the key is replaced.
        configValues.put(networkmachine.getLookupKey(), "type=" + type + "|username=" + networkmachine.getUsername() + "|password=" + networkmachine.getPassword());
    }

}
