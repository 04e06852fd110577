/*
 * Runs one file open, view or download request on its own thread. run() first posts an openFile
 * request to the configured server and reads back one line naming the server-side file, then
 * builds a transfer URL against the applet's code base. That URL is either opened in a new browser
 * window or, when a target directory and result dialog were given, streamed to a local file whose
 * outcome is appended to the dialog row. Each instance sits in a shared static registry from
 * construction until run() ends or abort() drops it, and the volatile active flag lets abort() or
 * abortAll() stop it between steps or between copied chunks.
 */
import java.applet.Applet;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

class FileOpenThread extends Thread {
    private FileTransferHandler handler;
    private boolean openLocally;
    private int requestId;
    private String action;
    /**
     * Cleared only by abort(); run() and the copy loop poll it between steps, because nothing here
     * interrupts the thread.
     */
    private volatile boolean active;
    /**
     * Registry shared by all instances: each constructor adds to it, and abort() or the end of
     * run() removes the entry.
     */
    private static final Vector activeTransfers = new Vector();
    private AppContext context;
    private File targetFile;
    private String fileName;
    /**
     * Compared with the server URL before any request is sent; run() does nothing unless the two
     * differ.
     */
    private static String lastUrl = "";
    private SearchDialog callback;
    
    /**
     * Clears active only while the thread is alive, but removes the registry entry either way.
     */
    public void abort() {
        if (isAlive()) {
            active = false;
            System.out.println("Aborted " + this);
        }
        activeTransfers.removeElement(this);
    }
    
    private void downloadToFile(File dir, URL url, String baseName) throws Exception {
        // Unless the permission call reports vendor 3, its method is invoked reflectively first; a
        // failure classed as a forbidden target becomes a SecurityException, and any other failure
        // is rethrown unchanged.
        SecurityCall call = AppletSecurityCalls.askPermission(0);
        if (3 != call.getVendor()) {
            try {
                call.getMethod().invoke(null, call.getArgs());
            } catch (Exception ex) {
                if (AppletSecurityCalls.isForbiddenTargetException(ex)) {
                    throw new SecurityException(ex.toString());
                }
                throw ex;
            }
        }
        File localFile = new File(dir, baseName);
        InputStream is = null;
        // Suffix appended to the dialog row on success; the catch block swaps it for a failure
        // message.
        String byteCountStr = " (" + AppConfig.messages.get("info6") + " )";
        FileOutputStream fos = null;
        try {
            URLConnection uc = openUrlConnection(url);
            is = uc.getInputStream();
            fos = new FileOutputStream(localFile);
            int byteCount = 0;
            // Copies in 16 KiB chunks with a 10 ms pause after each, which caps throughput near
            // 1.6 MB per second (16384 bytes every 0.01 s).
            byte[] buf = new byte[16384];
            int count;
            while ((count = is.read(buf)) > -1) {
                if (active) {
                    fos.write(buf, 0, count);
                    try {
                        sleep(10L);
                    } catch (Exception ex) {}
                } else {
                    // On abort the partial file is closed and deleted; if it is still present an
                    // exception naming it is thrown, otherwise the method returns without touching
                    // the dialog row.
                    try {
                        fos.close();
                        localFile.delete();
                        if (localFile.exists()) {
                            throw new Exception("File still exists");
                        }
                        System.out.println("Deleting " + localFile);
                    } catch (Exception ex) {
                        throw new Exception((String) AppConfig.messages.get("unable_to_cleanup") + AppConfig.messages.get("textseperator") + localFile);
                    }
                    // aborted and cleaned up: nothing is reported
                    return;
                }
            }
            fos.close();
        } catch (Exception ex2) {
            // Copy failures are not rethrown: the partial file is deleted and the failure suffix
            // is reported instead, so run() still treats the download as done.
            ex2.printStackTrace();
            byteCountStr = " (" + AppConfig.messages.get("applet_warning28") + " )";
            try {
                fos.close();
                localFile.delete();
            } catch (Exception ex) {}
        } finally {
            // fos or is may still be null if the connection failed; the empty catches absorb that.
            try {
                fos.close();
            } catch (Exception ex) {}
            try {
                is.close();
            } catch (Exception ex) {}
        }
        // Reached after success or a copy failure, but not after an abort.
        callback.appendToItem(requestId, byteCountStr);
    }
    
    static synchronized void abortAll() {
        // abort() removes the element, so walk from the end
        for (int i = activeTransfers.size() - 1; i >= 0; i--) {
            ((FileOpenThread) activeTransfers.elementAt(i)).abort();
        }
    }
    
    /**
     * Builds a read-only, uncached connection carrying the applet's nfid parameter; on a JVM whose
     * vendor name starts with APPLE, the session id parameter is also sent as a cookie.
     */
    private URLConnection openUrlConnection(URL url) throws Exception {
        URLConnection uc = url.openConnection();
        Applet a = context.getServerConnection();
        if (System.getProperty("java.vendor").toUpperCase().startsWith("APPLE")) {
            uc.setRequestProperty("Cookie", "iPlanetDirectoryPro=" + a.getParameter("iPSsessionID"));
        }
        uc.setRequestProperty("nfid", a.getParameter("nfid"));
        uc.setUseCaches(false);
        uc.setDoOutput(false);
        uc.setDoInput(true);
        uc.setAllowUserInteraction(false);
        uc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        return uc;
    }
    
    /**
     * Registers the thread at once, so abortAll() can reach it before start() is called. The
     * action becomes the func value of the transfer URL.
     */
    FileOpenThread(FileTransferHandler handler, AppContext context, String fileName, String action) {
        this.handler = handler;
        this.context = context;
        this.fileName = fileName;
        this.action = action;
        openLocally = false;
        active = true;
        activeTransfers.addElement(this);
    }
    
    /**
     * Local-download form: always uses action openFile and reports its result on row requestId of
     * the given dialog.
     */
    FileOpenThread(FileTransferHandler handler, AppContext context, File targetFile, String fileName, SearchDialog callback, int requestId) {
        this(handler, context, fileName, "openFile");
        openLocally = true;
        this.targetFile = targetFile;
        this.callback = callback;
        this.requestId = requestId;
    }
    
    public void run() {
        if (!active) {
            return;
        }
        boolean reportDone = false;
        try {
            // The first request always uses function openFile, whatever the action; a first reply
            // line starting with ERROR fails the open with the rest of that line as its message.
            if (AppConfig.serverUrl != null && !AppConfig.serverUrl.equals(lastUrl)) {
                Hashtable hash = handler.buildRequest("openFile", fileName);
                ServerRequest serverRequest = new ServerRequest(handler.getConnector(), hash, AppConfig.serverUrl);
                BufferedReader br = serverRequest.openReader();
                String txt = "";
                txt = br.readLine().trim();
                if (txt.startsWith("ERROR")) {
                    br.close();
                    throw new Exception(txt.substring("ERROR".length(), txt.length()));
                }
                br.close();
                br = null;
                serverRequest = null;
                // On success the reply line is the server-side file name; it is URL-encoded as
                // localfile next to the requested filename.
                StringBuffer sb = new StringBuffer();
                sb.append(AppConfig.transferUrl);
                sb.append("?func=").append(action).append("&filename=");
                sb.append(UrlEncoder.encode(fileName, "UTF8", '%'));
                sb.append("&localfile=").append(UrlEncoder.encode(txt, "UTF8", '%'));
                sb.append("&date=").append(Long.toString((new Date()).getTime() / 1000L + System.currentTimeMillis()));
                // Active is rechecked around URL construction so an abort during the server round
                // trip stops before anything is opened.
                if (!active) {
                    return;
                }
                URL url = new URL(handler.getConnector().getCodeBase(), sb.toString());
                sb = null;
                if (!active) {
                    return;
                }
                if (openLocally) {
                    downloadToFile(targetFile, url, fileName);
                } else {
                    try {
                        handler.getConnector().getAppletContext().showDocument(url, "_blank");
                    } catch (Exception ex) {
                        throw new Exception((String) AppConfig.messages.get("error_in_connection_to_server"));
                    }
                }
                reportDone = true;
            }
        } catch (Exception ex) {
            // Failures go to the dialog row for local downloads and to the connection's error
            // display otherwise.
            String message = ex.getMessage();
            if (openLocally) {
                try {
                    callback.appendToItem(requestId, message);
                } catch (Exception ex2) {}
            } else {
                handler.getConnector().showError(context, message);
            }
            ex.printStackTrace();
            reportDone = true;
        } finally {
            // Runs on every exit from the try, including the early returns after an abort.
            activeTransfers.removeElement(this);
            if (reportDone) {
                System.out.println("Open over");
            }
        }
    }
}
