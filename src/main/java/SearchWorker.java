/*
 * Searches a remote share for files matching a pattern and opens found files for viewing, sending
 * each request to AppConfig.serverUrl through a ServerRequest built on the share's connection.
 * run(), the thread body, either hands the share to the owner's login prompt or sends a searchFile
 * query and feeds each response line into the results frame before showing it. openFile() sends an
 * openFile query for one found path and opens the returned local file through a viewFile page in a
 * new browser window. splitPath() and parseDirPath() turn a found path into a directory relative
 * to the share's current path, joined with the machine-dependent separator. Errors are shown
 * through owner.showMessage rather than thrown.
 */
import java.applet.AppletContext;
import java.io.BufferedReader;
import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * SearchWorker searches for matching files on a remote machine.
 */
class SearchWorker extends Thread {
    /**
     * Receives each result line; its emptyString is the blank value that URLs, lines and paths are
     * compared against.
     */
    private final SearchResultsFrame results;
    /**
     * "\\" when the machine type is WIN, otherwise "/"; parseDirPath joins rebuilt directories
     * with it.
     */
    private String separator;
    private String pattern;
    /**
     * Sent as the dir parameter of a search: empty when built from a share, the directory's path
     * when built from a RemoteDirectory.
     */
    private String currentDir;
    private AppContext owner;
    private ServerNode share;
    private RemoteDirectory folder;
    /**
     * Taken from share.getMachineInfo(); supplies name, type, domain and encoding for both
     * requests, and the username in openFile.
     */
    private NetworkMachine machine;

    /**
     * Leaves share, machine and currentDir unset, and run() and openFile() dereference them. Create
     * instances through one of the longer constructors.
     */
    SearchWorker(SearchResultsFrame results, AppContext owner, String pattern) {
        this.results = results;
        this.owner = owner;
        this.pattern = pattern;
    }

    public void run() {
        ServerRequest request = null;
        String line = "";

        try {
            // An empty server URL ends the run before any request; the catch below shows the
            // exception's message.
            if (AppConfig.serverUrl.equals(results.emptyString)) throw new Exception("null NetFile URL");

            // the node asks for login data first
            if (share.needsFolderPrompt()) {
                // Hands off to the owner's login prompt with this share and the searchfunc text;
                // on this path no request is sent and the results frame is not shown.
                owner.promptLogin(
                        (String) AppConfig.messages.get("sharedata"),
                        (String) AppConfig.messages.get("prompt2"),
                        (String) AppConfig.messages.get("prompt3"),
                        share.getCurrentPath(),
                        false,
                        false,
                        (String) AppConfig.messages.get("prompt5"),
                        true, share, null, (String) AppConfig.messages.get("searchfunc"));

            } else {

                // Hashtable rejects null values, so any getter below returning null makes put
                // throw NullPointerException, which the catch below reports.
                Hashtable query = new Hashtable();

                query.put("func", "searchFile");
                query.put("usersession", AppConfig.userSession);
                // The search sends the share's username; openFile sends machine.getUsername()
                // instead.
                query.put("username", share.getUsername());
                query.put("pass", share.getPassword());
                query.put("machine", machine.getName());
                query.put("type", machine.getMachineType());
                query.put("domain", machine.getDomain());
                query.put("dir", currentDir);
                query.put("VMS", share.getCurrentPath());
                query.put("pattern", pattern);
                query.put("maxsearchdir", AppConfig.maxSearchDir);
                query.put("tmpdir", AppConfig.tempDir);
                query.put("machine_encoding", machine.lookupEncoding());


                request = new ServerRequest(share.getConnection(), query, AppConfig.serverUrl);
                BufferedReader remoteReader = request.openReader();

                // The status text starts at zero found before the first line is read.
                results.statusLabel.setText((String) AppConfig.messages.get("files_found") + 0);

                while ((line = remoteReader.readLine()) != null) {
                    line = line.trim();
                    if (line.equals(results.emptyString)) continue;
                    // Any ERROR: line aborts the whole search after closing the reader. The
                    // AccessException uses the machine name as source, so the shown text is
                    // machine name, separator text, then the unable_to_search text followed by the
                    // server's remainder.
                    if (line.startsWith("ERROR:")) {
                        remoteReader.close();
                        throw new AccessException(machine.getName(),
                                (String) AppConfig.messages.get("unable_to_search") +
                                        line.substring("ERROR:".length(), line.length()));

                    }

                    results.addResult(line);
                }
                remoteReader.close();

                // Reached only when the stream ends without an ERROR: line, so the frame is shown
                // just for a completed search.
                results.setSize(400, 300);
                results.setVisible(true);
            }
        } catch (Exception e) {

            // An IOException whose message starts with ERROR: first gets the session-communication
            // text; the raw message is then shown too, so that case yields two messages.
            if (e instanceof IOException && e.getMessage() != null && e.getMessage().startsWith("ERROR:"))
                owner.showMessage((String) AppConfig.messages.get("error_session_communication"));

            e.printStackTrace();
            owner.showMessage(e.getMessage());
        }

    } // run


    /**
     * Asks the server to stage fullPath with the openFile function, then opens the returned local
     * file in a new browser window via the applet context. Failures are shown through
     * owner.showMessage, not thrown.
     */
    public void openFile(String fullPath) {

        BufferedReader remoteReader = null;
        ServerRequest request = null;
        String filename = null,
                dirpath = null;
        String localfile = "",
                line;
        String date;

        try {
            // Index 0 is the directory relative to the share's current path, index 1 the bare file
            // name; a bad path throws into the generic catch.
            String parameters[] = splitPath(fullPath);

            dirpath = parameters[0];
            filename = parameters[1];

            if (AppConfig.serverUrl.equals(results.emptyString)) throw new Exception("NetFile URL is null");

            Hashtable query = new Hashtable();
            query.put("func", "openFile");
            query.put("usersession", AppConfig.userSession);
            query.put("username", machine.getUsername());
            query.put("pass", share.getPassword());
            query.put("machine", machine.getName());
            query.put("type", machine.getMachineType());
            query.put("domain", machine.getDomain());
            query.put("dir", dirpath);
            query.put("VMS", share.getCurrentPath());
            query.put("filename", filename);
            query.put("tmpdir", AppConfig.tempDir);
            query.put("machine_encoding", machine.lookupEncoding());

            // send request and read the response
            request = new ServerRequest(share.getConnection(), query, AppConfig.serverUrl);
            remoteReader = request.openReader();

            // Only the first response line is read. An ERROR: line becomes a plain Exception, so
            // it is reported by the generic catch with the server's text, not by the IOException
            // branch.
            line = remoteReader.readLine().trim();
            if (line.startsWith("ERROR:")) {
                throw new Exception(line.substring("ERROR:".length(), line.length()));
            } else
                localfile = line;

            // build the view page URL and open it in a new browser window
            StringBuffer viewPageURL = new StringBuffer();
            viewPageURL.append(AppConfig.transferUrl);
            viewPageURL.append("?func=viewFile&filename=");
            // Example: filename "a b.txt" is sent as a+b.txt, since UrlEncoder keeps letters,
            // digits and -_.* unchanged and turns a space into '+'.
            viewPageURL.append(UrlEncoder.encode(filename, "UTF8", '%'));
            viewPageURL.append("&localfile=");
            viewPageURL.append(UrlEncoder.encode(localfile, "UTF8", '%'));
            viewPageURL.append("&username=");
            viewPageURL.append(UrlEncoder.encode(machine.getUsername(), "UTF8", '%'));
            viewPageURL.append("&date=");
            date = Long.toString(new Date().getTime() / 1000 + System.currentTimeMillis());
            viewPageURL.append(date);

            // The view page string is resolved against the connection's code base, as java.net.URL
            // does for a context URL; an absolute transferUrl replaces the base.
            URL aURL = new URL(share.getConnection().getCodeBase(), viewPageURL.toString());
            AppletContext appletContext = share.getConnection().getAppletContext();
            request = null;

            appletContext.showDocument(aURL, "_blank");
        } catch (IOException ex) {
            // Only I/O failures land here: ERROR:-prefixed messages get the session text, all
            // others the general server-communication text.
            if (ex.getMessage() != null && ex.getMessage().startsWith("ERROR:"))
                owner.showMessage((String) AppConfig.messages.get("error_session_communication"));
            else
                owner.showMessage((String) AppConfig.messages.get("error_in_communication_to_server"));

        } catch (Exception e) {
            owner.showMessage(e.getMessage());
        } finally {
            // Closing here covers success and every failure after the reader opened; errors from
            // close are dropped.
            try {
                if (remoteReader != null) {
                    remoteReader.close();
                    remoteReader = null;
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Chains to the constructor matching the share's type, then overrides currentDir with this
     * directory's path.
     */
    SearchWorker(SearchResultsFrame results, AppContext owner, String pattern, RemoteDirectory folder) {
        this(results, owner, pattern, folder.getShare());
        this.folder = folder;
        currentDir = folder.getPath();
    }

    /**
     * Links share and machine and picks the separator; currentDir starts as the empty string,
     * which the folder constructor then replaces.
     */
    SearchWorker(SearchResultsFrame results, AppContext owner, String pattern, ServerNode share) {
        this(results, owner, pattern);
        this.share = share;
        machine = share.getMachineInfo();
        currentDir = results.emptyString;

        // determine the right separator based on the machine type
        separator = "/";
        // Only the exact type string WIN switches to backslash; any other value keeps "/".
        if (machine.getMachineType().equals("WIN"))
            separator = "\\";

    }

    //
    // splitPath
    //
    private String[] splitPath(String fname) throws Exception {
        String[] parameters = new String[2];

        if (fname == null)
            throw new Exception("null file name");

        if (fname.equals(results.emptyString))
            throw new Exception("empty file name");

        // Splits at the last '/' or '\'. For example, "a/b/c.txt" gives dir "a/b/" and name
        // "c.txt" before parseDirPath. A name with no separator is not a path in the share.
        for (int i = fname.length() - 1; i > -1; i--) {
            if (fname.charAt(i) == '\\' || fname.charAt(i) == '/') {
                parameters[1] = fname.substring(i + 1, fname.length());
                parameters[0] = fname.substring(0, i + 1);
                parameters[0] = parseDirPath(parameters[0], share.getCurrentPath());
                break;
            }
        }
        // Still null only when fullPath has no '/' or '\\'; a trailing separator gives an empty
        // name, which passes.
        if (parameters[1] == null)
            throw new Exception("File path is invalid");

        return parameters;
    }

    //
    // parseDirPath
    //
    private String parseDirPath(String dir, String searchDir)
            throws Exception {
        // Removes as many leading names from dir as searchDir has, then rebuilds the rest with
        // separator. Example with "/": dir "share/docs/sub/" and searchDir "share" skip one name,
        // build "/docs/sub/", and return "/docs/sub".
        if (searchDir == null)
            throw new Exception("null directory path");

        // With an empty search path, dir is returned as split, trailing separator included.
        if (searchDir.equals(results.emptyString)) {
            System.out.println("parsed dir path=" + dir);
            return dir;
        }

        // Counts the names between runs of '\\' and '/'; a searchDir of "/" alone counts zero and
        // returns dir unchanged below.
        int numSeparatorsInSearchDir = new StringTokenizer(searchDir, "\\/").countTokens();

        if (numSeparatorsInSearchDir < 1)
            return dir;

        StringTokenizer t = new StringTokenizer(dir, "\\/");
        int numSeparatorsInDir = t.countTokens();

        // dir must contain at least as many names as searchDir, or the path is rejected.
        if (numSeparatorsInSearchDir > numSeparatorsInDir)
            throw new Exception("File path is invalid");

        String directory = separator;

        // skip the tokens that belong to the search directory
        while (t.hasMoreTokens()) {
            numSeparatorsInSearchDir--;
            numSeparatorsInDir--;

            // Only the count of searchDir's names matters; the skipped names are not compared with
            // searchDir's text.
            t.nextToken();

            // Exactly numSeparatorsInSearchDir tokens are skipped; the check above the loop
            // guarantees at least one.
            if (numSeparatorsInSearchDir < 1)
                break;
        }

        while (t.hasMoreTokens())
            directory = directory + t.nextToken() + separator;

        // directory always ends with separator here; it is dropped unless only the leading
        // separator remains, so a dir with as many names as searchDir returns separator alone.
        if (directory.length() > 1)
            directory = directory.substring(0, directory.length() - 1);

        System.out.println("parsed dir path=" + directory);
        return directory;
    }

}
