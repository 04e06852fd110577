import java.awt.Rectangle;
import java.io.File;
import java.util.Hashtable;

/**
 * Uploads one local file into a remote folder on its own thread, showing its progress in a
 * ProgressFrame that can cancel it.
 */
class FileUploader implements Runnable {
    private final AbstractRemoteTransfer owner;
    private final AppContext frame;
    private final String srcPath;
    private final BrowserItem destinationFolder;
    private String fileName;
    private ProgressFrame progressWindow;
    /**
     * cancel and progress may run on other threads than the upload, so the flag is volatile.
     */
    private volatile boolean cancelled = false;

    FileUploader(AbstractRemoteTransfer owner, AppContext frame, String srcPath,
                 String fileName, BrowserItem destinationFolder) {
        this.owner = owner;
        this.frame = frame;
        this.srcPath = srcPath;
        this.fileName = fileName;
        this.destinationFolder = destinationFolder;
    }

    /**
     * Returns true when a file of that name is already in the destination folder.
     */
    boolean targetExists() throws Exception {
        // The folder's request parameters are used, plus the name to upload under.
        Hashtable params = owner.buildRequestParams(destinationFolder);
        params.put("filename", fileName);
        return owner.checkFileExists(frame, params);
    }

    /**
     * The name to upload under, as given in the rename form.
     */
    void setFileName(String name) {
        fileName = name;
    }

    void upload() {
        new Thread(this, "fileuploader").start();
    }

    public void run() {
        AbstractRemoteTransfer target = (AbstractRemoteTransfer) destinationFolder;
        // The file's length is the total for the bar. A local file that does not exist gives 0.
        progressWindow = new ProgressFrame(this, fileName, new File(srcPath).length());
        progressWindow.setSize(300, 130);
        Rectangle bounds = frame.getBounds();
        // The window is centred with the same 300 by 130 given to setSize.
        progressWindow.setLocation(bounds.x + (bounds.width - 300) / 2, bounds.y + (bounds.height - 130) / 2);
        progressWindow.setVisible(true);
        AccessException failure = null;
        try {
            target.transfer(frame, srcPath, target.getCurrentPath(), fileName, true);
        } catch (AccessException e) {
            failure = e;
        } finally {
            // The window goes on every path, also when the upload fails.
            progressWindow.setVisible(false);
            progressWindow.dispose();
        }
        // A failure is reported. A cancelled upload neither refreshes the list nor reports
        // completion.
        if (failure != null) {
            frame.showError(failure.getMessage());
        } else if (!cancelled) {
            frame.refreshView();
            frame.showStatus((String) AppConfig.messages.get("upload_done") + fileName);
        }
    }

    /**
     * Called after each piece sent; false tells the sender to stop.
     */
    boolean progress(long sent) {
        // progressWindow stays null until run creates it, so early calls only check the flag.
        if (progressWindow != null)
            progressWindow.setProgress(sent);
        // A cancel takes effect at the next piece sent.
        return !cancelled;
    }

    void cancel() {
        cancelled = true;
    }
}
