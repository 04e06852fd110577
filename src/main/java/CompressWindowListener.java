/*
 * Window listener that calls clearWaiting on the transfer handler when the window is closing; with
 * a null handler, closing triggers nothing here.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CompressWindowListener extends WindowAdapter {
    private final ConfirmDialog dialog;
    private final FileTransferHandler controller;

    public void windowClosing(WindowEvent windowevent) {
        if (controller != null) {
            controller.clearWaiting();
        }
    }

    CompressWindowListener(ConfirmDialog dialog, FileTransferHandler controller) {
        this.dialog = dialog;
        this.controller = controller;
    }
}
