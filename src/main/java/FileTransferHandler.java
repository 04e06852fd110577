/*
 * Represents one remote file, identified by name, size and date inside a folder that is either a
 * ServerNode or a RemoteDirectory, and sends file operations on it to the configured server.
 * Folder-dependent lookups (share, machine, directory, connection) branch on the folder's type,
 * and buildParams and buildRequest turn them into the parameter table that each ServerRequest
 * posts. Replies are read line by line, and a line starting with ERROR is treated as failure. View
 * and download spawn one FileOpenThread per path, while compression runs synchronously and shares
 * the log, finished and waiting fields across compressFiles, compressFile, requestCompress and
 * clearWaiting.
 */
import java.io.BufferedReader;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * This class is responsible for encoding the protocol-specific function calls on files
 */
public class FileTransferHandler {

    String size;
    /**
     * Set while compressFile polls for a confirmation; volatile so a clearWaiting() call made on
     * another thread ends that polling loop.
     */
    private volatile boolean waiting;
    String date;
    /**
     * Report built by compressFiles; requestCompress appends each compressed file name to it, so
     * compressFiles must have run first.
     */
    private StringBuffer log;
    /**
     * True once the last file of a compressFiles batch is being processed; requestCompress shows
     * the log only then.
     */
    private boolean finished;
    String name;
    /**
     * Must be a ServerNode or a RemoteDirectory: every lookup casts to one of the two, and
     * anything else fails with ClassCastException.
     */
    Object folder;

    /**
     * Starts one independent viewFile thread per path and returns without waiting for any of them.
     */
    public synchronized void viewFiles(AppContext appContext, String[] strs) {
        for (int i = 0; i < strs.length; i++) {
            startTransfer(appContext, strs[i], "viewFile");
        }
    }

    /**
     * An empty path targets this handler's own name. Otherwise everything up to and including the
     * first ':' is dropped, so "host:/a/b" becomes "/a/b*". A path with no ':' is kept whole,
     * because indexOf returns -1 and the substring starts at 0.
     */
    synchronized void deleteFile(AppContext ac, String path) {
        if (AppConfig.serverUrl.equals("")) {
            System.out.println("file cannot be opened, no URL");
        } else {
            try {
                String fileName = "";
                if (path.equals("")) {
                    fileName = this.name + "*";
                } else {
                    fileName = path.substring(path.indexOf(':') + 1, path.length()).concat("*");
                }

                // Reply lines are trimmed and gathered; the first ERROR line shows its text and
                // ends the call without showing the gathered output.
                Hashtable params = buildRequest("deleteFile", fileName);
                ServerRequest s = new ServerRequest(getConnector(), params, AppConfig.serverUrl);
                BufferedReader br = s.openReader();
                String txt = "";
                String alltxt = "";

                while ((txt = br.readLine()) != null) {
                    txt = txt.trim();
                    if (txt.startsWith("ERROR")) {
                        getConnector().showError(ac, txt.substring("ERROR".length(), txt.length()));
                        br.close();
                        return;
                    } else {
                        alltxt = alltxt + txt + '\n';
                    }
                }
                br.close();
                br = null;
                s = null;
                getConnector().showOutput(ac, alltxt);

            } catch (Throwable ex) {
                // Any failure, including a Throwable from the request, is reported with the
                // generic connection-error message.
                ac.showError((String) AppConfig.messages.get("error_in_connection_to_server"));
                ex.printStackTrace();
            }
        }
    }

    ServerNode getShare() {
        // A ServerNode folder is itself the share; a directory delegates to the share it belongs
        // to.
        if (folder instanceof ServerNode) {
            return (ServerNode) folder;
        } else {
            return ((RemoteDirectory) folder).getShare();
        }
    }

    /**
     * Posts a prepared compress table and only scans the reply for an ERROR line. On success the
     * table's filename, which compressFile ends with a newline, is added to the log, so the log
     * lists one file per line.
     */
    void requestCompress(AppContext appContext, Hashtable hashtable) {
        try {
            if (AppConfig.serverUrl.equals("")) {
                throw new Exception("file cannot be opened, no URL");
            } else {
                ServerRequest serverRequest = new ServerRequest(appContext.getServerConnection(), hashtable, AppConfig.serverUrl);
                BufferedReader br = serverRequest.openReader();
                String txt;
                while ((txt = br.readLine()) != null) {
                    txt = txt.trim();
                    if (txt.startsWith("ERROR")) {
                        getConnector().showError(appContext, txt.substring("ERROR".length(), txt.length()));
                        br.close();
                        return;
                    }
                }

                br.close();
                br = null;
                serverRequest = null;
                Object object = hashtable.get("filename");
                if (object != null) {
                    log.append((String) object);
                }
                // Earlier files add to the log silently; the whole report appears once the final
                // file succeeds.
                if (finished) {
                    appContext.showMessage(log.toString());
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            appContext.showError((String) AppConfig.messages.get("error_in_connection_to_server"));
        }
    }

    public String getName() {
        return name;
    }

    NetworkMachine getMachine() {
        if (folder instanceof ServerNode) {
            return ((ServerNode) folder).getMachineInfo();
        } else {
            return ((RemoteDirectory) folder).getMachineInfo();
        }
    }

    String getDir() {
        if (folder instanceof ServerNode) {
            return ((ServerNode) folder).getPath();
        } else {
            return ((RemoteDirectory) folder).getPath();
        }
    }

    void mailFile(AppContext appContext, String fromAddr, String toName, String ccName, String subject, String replyTo, String bccname, String msgText, String fileName) throws AccessException {
        if (AppConfig.serverUrl.equals("")) {
            System.out.println("file cannot be opened, no URL");
        } else {
            try {
                // The path is trimmed as in deleteFile, but the wildcard suffix here is "*,"; for
                // example "host:/a/b" becomes "/a/b*,".
                if (fileName.equals("")) {
                    fileName = name + "*,";
                } else {
                    fileName = fileName.substring(fileName.indexOf(':') + 1, fileName.length()).concat("*,");
                }
                Hashtable parms = this.buildRequest("mailFile", fileName);
                // Mail fields go into the Hashtable as given, so a null argument throws
                // NullPointerException, which the Throwable handler reports as a connection error.
                parms.put("mailserver", AppConfig.mailServer);
                parms.put("replyto", replyTo);
                parms.put("fromaddr", fromAddr);
                parms.put("toname", toName);
                parms.put("ccname", ccName);
                parms.put("bccname", bccname);
                parms.put("subject", subject);
                parms.put("msgtext", msgText);


                ServerRequest s = new ServerRequest(getConnector(),  parms, AppConfig.serverUrl);
                BufferedReader br = s.openReader();
                String txt = "";
                String alltxt = "";

                while ((txt = br.readLine()) != null) {
                    txt = txt.trim();
                    // Server-side refusals leave as AccessException for the caller, while other
                    // failures are shown here and swallowed.
                    if (txt.startsWith("ERROR")) {
                        br.close();
                        throw new AccessException(this.name, txt.substring("ERROR".length(), txt.length()));
                    } else {
                        alltxt = alltxt + txt + '\n';
                    }
                }
                br.close();
                br = null;
                s = null;
                getConnector().showOutput(appContext, alltxt);
            } catch (AccessException ex) {
                throw ex;
            } catch (Throwable ex) {
                appContext.showError((String) AppConfig.messages.get("error_in_connection_to_server"));
                ex.printStackTrace();
            }
        }
    }

    /**
     * Splits on newline characters; StringTokenizer skips empty tokens, so "a\n\nb\n" gives ["a",
     * "b"].
     */
    String[] splitLines(String stringy, String delim) {
        StringTokenizer st = new StringTokenizer(stringy, "\n");
        int tokens = st.countTokens();
        String[] retv = new String[tokens];
        for (int i = 0; i < tokens; i++) {
            retv[i] = st.nextToken();
        }
        return retv;
    }

    /**
     * Joins the folder's name, the machine's path separator and the file's name. For example,
     * folder "srv", separator "/" and name "x" give "srv/x".
     */
    public String buildBaseUrl() {
        String basename = "";
        NetworkMachine nm;
        // A ServerNode contributes its full name and a RemoteDirectory its unique key; either way
        // the separator comes from the folder's machine.
        if (folder instanceof ServerNode) {
            ServerNode server = (ServerNode) folder;
            basename = server.getFullName();
            nm = server.getMachineInfo();
        } else {
            RemoteDirectory rd = (RemoteDirectory) folder;
            basename = rd.getUniqueKey();
            nm = rd.getMachineInfo();
        }
        basename = basename + nm.getPathSeparator() + name;
        return basename;
    }

    /**
     * to spawn one download thread per file
     */
    public synchronized void downloadFiles(AppContext appContext, String[] strs) {
        for (int i = 0; i < strs.length; i++) {
            startTransfer(appContext, strs[i], "downloadFile");
        }
    }

    /**
     * Checks that newName is free before renaming. For the check, func is dropped and filename is
     * set to newName so fileExists asks about the target; afterwards the original filename and
     * func rename are restored and new_name is added.
     */
    void renameFile(AbstractRemoteTransfer absremotetransfer, AppContext appContext, String newName) throws Exception {
        Hashtable parms = buildRequest("rename", getName());
        parms.remove("func");
        String filename = (String) parms.get("filename");
        parms.put("filename", newName);
        if (!fileExists(appContext, parms)) {
            parms.remove("func");
            parms.remove("filename");
            parms.put("filename", filename);
            parms.put("func", "rename");
            parms.put("new_name", newName);
        } else {
            // An existing target stops the rename before any rename request is sent.
            throw new AccessException(newName, (String) AppConfig.messages.get("already_exists"));
        }

        ServerRequest s = new ServerRequest(getConnector(), parms, AppConfig.serverUrl);
        BufferedReader br = s.openReader();
        String txt = "";
        String alltxt = "";

        // Lines are compared untrimmed here. An OK line reports success and, when a transfer
        // object was given, starts it.
        while ((txt = br.readLine()) != null) {
            if (txt.startsWith("ERROR")) {
                getConnector().showError(appContext, txt.substring("ERROR".length(), txt.length()));
                br.close();
                return;
            } else if (txt.equals("OK")) {
                appContext.showMessage((String) AppConfig.messages.get("file_renamed"));
                if (absremotetransfer != null) {
                    absremotetransfer.startTransfer();
                }
            }
        }

        br.close();
        br = null;
        s = null;
    }

    ServerConnection getConnector() {
        if (folder instanceof ServerNode) {
            return ((ServerNode) folder).getConnection();
        } else {
            return ((RemoteDirectory) folder).getConnection();
        }
    }

    public String getSize() {
        return size;
    }

    FileTransferHandler(Object folder, String name, String size, String date) {
        this.name = name;
        this.size = size;
        this.date = date;
        this.folder = folder;
    }

    /**
     * FileOpenThread registers itself in its constructor, so the thread can be aborted as soon as
     * it exists.
     */
    private synchronized void startTransfer(AppContext appContext, String path, String func) {
        FileOpenThread fot = new FileOpenThread(this, appContext, path, func);
        fot.start();
    }

    /**
     * Holds the folder and machine fields that every request shares. Each call returns a new
     * Hashtable, so callers may change it freely.
     */
    synchronized Hashtable buildParams() {
        // Hashtable rejects null values, so a null username, password, machine field or path here
        // throws NullPointerException.
        NetworkMachine nm = getMachine();
        ServerNode share = getShare();
        String username = share.getUsername();

        Hashtable params = new Hashtable();
        params.put("username", username);
        params.put("pass", share.getPassword());
        params.put("machine", nm.getName());
        params.put("domain", nm.getDomain());
        params.put("type", nm.getMachineType());
        params.put("dir", getDir());
        params.put("VMS", share.getCurrentPath());
        params.put("tmpdir", AppConfig.tempDir);
        params.put("machine_encoding", nm.lookupEncoding());
        return params;
    }

    /**
     * to clear the waiting boolean
     */
    synchronized void clearWaiting() {
        // Ends the polling loop in compressFile, which checks waiting once a second.
        waiting = false;
    }

    /**
     * to check for the existance of a file
     */
    public synchronized boolean fileExists(AppContext appContext, Hashtable hashtable) throws Exception {
        // Overwrites func in the caller's table, so callers reset func before reusing it, as
        // renameFile and compressFile do. Returns true at the first YES line, false if the reply
        // ends without one, and throws on an ERROR line.
        BufferedReader br = null;
        try {
            hashtable.put("func", "check_for_existance_of_file");
            ServerConnection connector = appContext.getServerConnection();
            ServerRequest s = new ServerRequest(connector, hashtable, AppConfig.serverUrl);
            br = s.openReader();
            String txt = "";
            while ((txt = br.readLine()) != null) {
                txt = txt.trim();
                if (txt.startsWith("ERROR")) {
                    throw new Exception(txt.substring("ERROR".length(), txt.length()));
                }
                if (txt.equals("YES")) {
                    return true;
                }
            }

            return false;
        } finally {
            // The reader is closed on every outcome, including the early return and the thrown
            // error.
            if (br != null) {
                br.close();
            }
            br = null;
        }
    }

    synchronized Hashtable buildRequest(String function, String path) {
        // Starts from a fresh buildParams table, so func and filename never carry over between
        // requests.
        Hashtable hashtable = buildParams();
        hashtable.put("func", function);
        hashtable.put("filename", path);
        return hashtable;
    }

    public String getDate() {
        return date;
    }

    /**
     * An empty files value compresses this handler's own name. Otherwise each newline-separated
     * entry is compressed in order. Any method other than "zip", regardless of case, gives the
     * extension "gz".
     */
    void compressFiles(AppContext appContext, String files, String compressMethod) {
        // Reset before the URL check so a previous batch's finished flag cannot trigger an early
        // report.
        finished = false;
        if (AppConfig.serverUrl.equals("")) {
            System.out.println("file cannot be opened, no URL");
        } else {
            log = new StringBuffer();
            log.append((String) AppConfig.messages.get("info9")).append('\n').append('\n');
            try {
                String filenames = "";
                if (files.equals("")) {
                    filenames = this.name + '\n';
                } else {
                    filenames = files + '\n';
                }

                // For example files "a\nb" becomes "a\nb\n" and splits to ["a", "b"]; finished is
                // set just before "b" is compressed.
                String[] filelist = splitLines(filenames, "\n");
                String extension = "zip";

                if (!compressMethod.equalsIgnoreCase("zip")) {
                    extension = "gz";
                }

                // One table is shared by every file in the batch; compressFile overwrites its func
                // and filename each time.
                Hashtable hash2 = buildParams();
                hash2.put("compressMethod", compressMethod);

                for (int i = 0; i < filelist.length; i++) {
                    if (i == filelist.length - 1) {
                        finished = true;
                    }
                    compressFile(appContext, hash2, filelist[i], extension);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                appContext.showError((String) AppConfig.messages.get("error_in_connection_to_server"));
            }
        }
    }

    void compressFile(AppContext appContext, Hashtable hashtable, String file, String extension) {
        try {
            // Checks for an existing archive named after the file plus extension, so "a" with
            // "zip" checks "a.zip". Either way the table is then set to func compress with the
            // source name and a trailing newline.
            String fileName = file + '.' + extension;
            hashtable.put("filename", fileName);

            if (fileExists(appContext, hashtable)) {
                StringBuffer stringbuffer = new StringBuffer();
                stringbuffer.append((String) AppConfig.messages.get("overwrite")).append(" ").append((String) AppConfig.messages.get("textseperator")).append(" ").append(fileName);

                hashtable.put("func", "compress");
                hashtable.put("filename", file + '\n');

                // When the archive exists, the compress table is handed to a confirmation dialog
                // together with this handler, and this thread polls waiting once a second until
                // clearWaiting() releases it; requestCompress is not called on this path.
                ConfirmDialog dialog = new ConfirmDialog(appContext, this, hashtable, stringbuffer.toString());
                dialog.show();
                waiting = true;
                // block until clearWaiting() is called
                while (waiting) {
                    try {
                        Thread.sleep(1000L);
                    } catch (Exception ex) {
                    }
                }
            } else {
                hashtable.put("func", "compress");
                hashtable.put("filename", file + '\n');
                requestCompress(appContext, hashtable);
            }
        } catch (Throwable e) {
            // Failures here show the exception's own message rather than the generic connection
            // error.
            e.printStackTrace();
            appContext.showError(e.getMessage());
        }
    }
}
