/*
 * Runs at applet start: page parameters go into AppConfig first, then the messages are loaded,
 * then the HostList and main window are built and filled with the configured machines. A failure
 * anywhere in init is printed and shown in the browser's status line. Later the window calls back
 * through the show methods, which forward to it, and through proceed, which posts the saved
 * settings to the server before closing the window.
 */
import java.applet.Applet;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The applet the host starts: it reads its page's parameters into AppConfig, loads the messages
 * and opens the main window with the configured machines.
 */
public class ServerConnection extends Applet {
    AppContext frame;
    HostList hosts;

    public void init() {
        try {
            readParameters();
            // A missing resource gives null, so load throws and the catch reports it.
            InputStream in = ServerConnection.class.getResourceAsStream("/messages.properties");
            Properties messages = new Properties();
            messages.load(in);
            in.close();
            // Set before any panel is built, since panels such as NetworkBrowserPanel read their
            // captions from it in their constructors.
            AppConfig.messages = messages;
            hosts = new HostList(this);
            frame = new AppContext(this, hosts);
            // Runs after frame exists, since each host is added through it and errors are shown in
            // it.
            addHosts();
            // A size of "640|480" gives width 640 and height 480; a non-number throws and lands in
            // the catch.
            frame.setSize(Integer.parseInt(part(AppConfig.windowSize, 0)), Integer.parseInt(part(AppConfig.windowSize, 1)));
            frame.setLocation(Integer.parseInt(part(AppConfig.windowLocation, 0)), Integer.parseInt(part(AppConfig.windowLocation, 1)));
            frame.setVisible(true);
        } catch (Exception e) {
            e.printStackTrace();
            showStatus(e.toString());
        }
    }

    private String parameter(String name) {
        // A missing parameter becomes an empty string, so the equals and split calls below never
        // see null.
        String value = getParameter(name);
        return value == null ? "" : value;
    }

    private static String part(String pair, int i) {
        // Splits at the first '|': "1|2|3" gives "1" for 0 and "2|3" for 1. Without a '|', index 0
        // throws StringIndexOutOfBoundsException and index 1 returns the whole string.
        return i == 0 ? pair.substring(0, pair.indexOf('|')) : pair.substring(pair.indexOf('|') + 1);
    }

    private static Vector split(String list, String delimiters) {
        // Runs of delimiters give no empty token, so "WIN,,FTP" yields [WIN, FTP]; a blank token
        // such as " " is trimmed to "".
        Vector parts = new Vector();
        for (StringTokenizer st = new StringTokenizer(list, delimiters); st.hasMoreTokens();)
            parts.addElement(st.nextToken().trim());
        return parts;
    }

    private void readParameters() throws Exception {
        AppConfig.serverUrl = parameter("serverurl");
        AppConfig.loginUrl = parameter("loginurl");
        AppConfig.transferUrl = parameter("transferurl");
        AppConfig.userSession = parameter("usersession");
        AppConfig.tempDir = parameter("tmpdir");
        AppConfig.maxSearchDir = parameter("maxsearchdir");
        AppConfig.locale = parameter("locale");
        AppConfig.userName = parameter("username");
        AppConfig.mailServer = parameter("mailserver");
        AppConfig.senderAddress = parameter("senderaddress");
        AppConfig.replyToAddress = parameter("replyto");
        AppConfig.senderEditable = parameter("sendereditable").equals("true");
        AppConfig.blindMode = parameter("blind").equals("true");
        Vector types = split(parameter("types"), ",");
        // Matches are exact and case-sensitive; either WIN or NT allows Windows machines.
        AppConfig.windowsAllowed = types.contains("WIN") || types.contains("NT");
        AppConfig.ftpAllowed = types.contains("FTP");
        AppConfig.nfsAllowed = types.contains("NFS");
        AppConfig.netwareAllowed = types.contains("NETWARE");
        AppConfig.maxFileSizeText = parameter("maxfilesize");
        // Must be set before parseConfig runs.
        AppConfig.configString = parameter("config");
        AppConfig.parseConfig();
        AppConfig.setDeniedHosts(split(parameter("deniedhosts"), ","));
        AppConfig.setHostData(split(parameter("hosts"), "^"));
        // Taken only when a '|' follows at least one character; otherwise AppConfig keeps its
        // current value.
        if (parameter("windowsize").indexOf('|') > 0)
            AppConfig.windowSize = parameter("windowsize");
        if (parameter("windowlocation").indexOf('|') > 0)
            AppConfig.windowLocation = parameter("windowlocation");
        AppConfig.setFolderPath(parameter("folder"));
    }

    /**
     * Each host entry is "name|TYPE|domain"; a blank type is detected by the server.
     */
    private void addHosts() throws Exception {
        Vector data = AppConfig.getHostData();
        for (int i = 0; i < data.size(); i++) {
            // Appending "||" guarantees three fields and -1 keeps empty ones: "srv" becomes [srv,
            // "", ""], and "srv|NT|DOM" keeps its three values.
            String[] fields = ((String) data.elementAt(i) + "||").split("\\|", -1);
            try {
                hosts.execute(frame, fields[0], fields[1], fields[2], true);
            } catch (AccessException e) {
                frame.showError(e.getMessage());
            }
        }
    }

    void showStatus(AppContext owner, String message) {
        owner.showStatus(message);
    }

    void showError(AppContext owner, String message) {
        owner.showError(message);
    }

    void showMessage(AppContext owner, String message) {
        owner.showMessage(message);
    }

    void showOutput(AppContext owner, String output) {
        owner.showMessage(output);
    }

    /**
     * A listed folder goes into the tree under the folder or share it was listed in.
     */
    void addDirectory(RemoteDirectory child, AbstractRemoteTransfer parent) {
        // The child and parent are not read; hosts.refresh() does the whole update.
        hosts.refresh();
    }

    /**
     * A listed file goes into the file list when its folder is the one shown.
     */
    void addFile(FileTransferHandler file) {
        frame.addFile(file);
    }

    /**
     * Saves the window's bounds and the settings, sends them to the server for the next start's
     * page, and closes the window.
     */
    void proceed(AppContext owner) {
        // These run before the table reads AppConfig's saved values.
        AppConfig.saveWindowBounds(owner);
        AppConfig.saveSettings();
        Hashtable settings = new Hashtable();
        settings.put("func", "saveSettings");
        settings.put("usersession", AppConfig.userSession);
        settings.put("windowsize", AppConfig.savedSize);
        settings.put("windowlocation", AppConfig.savedLocation);
        settings.put("folder", AppConfig.savedFolder);
        settings.put("config", AppConfig.savedConfig);
        try {
            // The answer is closed unread; only sending matters. A 401 or 403 throws, and any
            // failure is just shown while the window still closes.
            new ServerRequest(this, settings, AppConfig.serverUrl).openReader().close();
        } catch (Exception e) {
            e.printStackTrace();
            showStatus((String) AppConfig.messages.get("error_in_communication_to_server"));
        }
        owner.setVisible(false);
        owner.closeSession();
        owner.dispose();
    }

    /**
     * Tells the page that the window is gone.
     */
    void notifyUnavailable() {
        // Uses the applet's one-argument showStatus, the browser's status line.
        showStatus((String) AppConfig.messages.get("window_closed"));
    }
}
