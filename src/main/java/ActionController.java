/*
 * Starts and stops a folder download tied to a browser item. The constructor checks its three
 * collaborators and adds the instance to the static instances list. runDownload then opens a
 * SearchDialog for the target folder and afterwards closes the ConfirmDialog that led to it.
 * startDownload runs the transfer on a FolderDownloadThread, which abort and the static abortAll
 * later stop by deactivating the dialog and aborting that thread.
 */
import java.io.File;
import java.util.Vector;

public class ActionController {
    /**
     * Registers the instance in the shared list so that abortAll can reach it. An entry is removed
     * when its download thread ends.
     */
    String emptyString = "";
    Vector downloadThreads;
    AppContext fileFrame;
    SearchDialog downloadDialog;
    ConfirmDialog parentDialog;
    BrowserItem targetFolder;
    File localFolder;
    private FolderDownloadThread downloader;
    /**
     * Each constructed controller is appended here by the constructor, and abortAll walks this
     * list.
     */
    static final Vector instances = new Vector();

    /**
     * Exceptions from building or showing the dialog are passed on to runDownload, which shows them.
     */
    private void startDialog(BrowserItem targetFolder) throws Exception {
        try {
            downloadDialog = new SearchDialog(fileFrame, (String)AppConfig.messages.get("download_folder_title"), this, targetFolder);
            downloadDialog.display();
        } catch (Exception exception) {
            exception.printStackTrace();
            throw exception;
        }
    }

    /**
     * abort catches every Exception itself, so one failing controller does not stop the loop over
     * the others.
     */
    public static void abortAll() {
        for (int i = 0; i < instances.size(); ++i) {
            ((ActionController)instances.elementAt(i)).abort();
        }
    }

    public void abort() {
        try {
            // If startDownload has not run, downloader is null; the exception this raises is
            // swallowed by the outer catch, so abort then does nothing.
            if (downloader.isDownloadComplete()) {
                System.out.println("Download is over");
                return;
            } else System.out.println("Download is occuring");
            // Dialog and thread are stopped in separate try blocks, so a failure while closing the
            // dialog still lets the thread be aborted.
            try {
                downloadDialog.deactivate();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            try {
                downloader.abort();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            System.out.println("Aborted " + this);
        }
        catch (Exception exception) {}
    }

    public void startDownload(String shortDesc, BrowserItem target) {
        downloader = new FolderDownloadThread(this, shortDesc, target, this);
        downloader.start();
    }

    /**
     * Each null argument is rejected with a localized message before any field is set or the
     * instance is registered, so a failed construction leaves instances unchanged.
     */
    public ActionController(AppContext fileFrame, BrowserItem targetFolder, ConfirmDialog parentDialog) throws Exception {
        if (fileFrame == null) {
            throw new Exception((String)AppConfig.messages.get("null_file_frame_error"));
        }
        if (targetFolder == null) {
            throw new Exception((String)AppConfig.messages.get("null_folder_to_download_error"));
        }
        if (parentDialog == null) {
            throw new Exception((String)AppConfig.messages.get("null_parent_of_dialog_error"));
        }
        this.downloadThreads = new Vector();
        this.targetFolder = targetFolder;
        this.fileFrame = fileFrame;
        this.parentDialog = parentDialog;
        instances.addElement(this);
    }

    public void runDownload() {
        try {
            startDialog(targetFolder);
        } catch (Exception e) {
            e.printStackTrace();
            fileFrame.showError(e.getMessage());
        } finally {
            parentDialog.setVisible(false);
            parentDialog.dispose();
        }
    }
}
