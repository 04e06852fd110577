import java.util.Hashtable;

/**
 * A share on a machine, with the username and password it is opened with; the current path is the
 * share's name.
 */
class ServerNode extends AbstractRemoteTransfer {
    private final NetworkMachine machine;
    private String username;
    private String password;
    private Object context;

    /**
     * password comes before username here, while the three-argument form takes a username alone.
     */
    ServerNode(NetworkMachine machine, String share, String password, String username) {
        this.machine = machine;
        this.name = share;
        this.password = password;
        this.username = username;
    }

    ServerNode(NetworkMachine machine, String share, String username) {
        // No password yet, so needsFolderPrompt stays true until one is set.
        this(machine, share, null, username);
    }

    NetworkMachine getMachineInfo() {
        return machine;
    }

    ServerConnection getConnection() {
        return machine.getConnection();
    }

    String getCurrentPath() {
        return name;
    }

    String getUsername() {
        return username;
    }

    String getPassword() {
        return password;
    }

    /**
     * The path of the share's root, as a folder's path starts: the machine's path separator.
     */
    String getPath() {
        return machine.getPathSeparator();
    }

    String getFullName() {
        // Machine srv1 and share docs give "srv1:docs".
        return machine.getName() + ":" + name;
    }

    /**
     * The folder of this share that was listed last.
     */
    void setContext(Object context) {
        this.context = context;
    }

    void setUsername(String username) {
        this.username = username;
    }

    void setPassword(String password) {
        this.password = password;
    }

    /**
     * Without replace, a username the share already has is kept.
     */
    void setUsername(String username, boolean replace) {
        // A null username counts as unset and is filled even without replace.
        if (replace || this.username == null)
            this.username = username;
    }

    void setPassword(String password, boolean replace) {
        if (replace || this.password == null)
            this.password = password;
    }

    /**
     * Lists the share's root; without force, a root already listed is kept.
     */
    synchronized boolean expandFromServer(boolean force) throws AccessException {
        // subdirectories doubles as the listed flag: non-null means the root was listed.
        if (!force && subdirectories != null)
            return true;
        // Both tables are replaced, not cleared, so a forced listing starts empty.
        children = new Hashtable();
        subdirectories = new Hashtable();
        // The share itself is the context while its root is listed.
        setContext(this);
        return listEntries();
    }

    /**
     * Searches the share; false while the share still asks for its login, which resumes it.
     */
    boolean search(AppContext owner, String pattern) throws AccessException {
        new SearchResultsFrame(owner, pattern, this);
        // The results window opens even while the password is still missing.
        return !needsFolderPrompt();
    }

    /**
     * Creates the named folder at the share's root; false while the login is asked first.
     */
    boolean createFolder(AppContext owner, String folder) throws AccessException {
        return createDirectory(owner, folder, this);
    }

    public boolean needsFolderPrompt() {
        // Only a null password, not an empty one, means the login is still to be asked.
        return password == null;
    }

    public void transfer(AppContext browser, String sourcePath, String targetPath, String fileName, boolean replace) throws AccessException {
        sendFile(browser, sourcePath, fileName, replace);
    }

    /**
     * Opens the share in the window.
     */
    public void execute(AppContext owner, String machineName, String machineType, String machineDomain, boolean preserveSelection) throws AccessException {
        owner.showRightPanel(getFullName(), this);
    }
}
