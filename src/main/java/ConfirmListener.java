import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Cancel on the download-path form: stops the download, then hides and releases the dialog.
 */
class ConfirmListener implements ActionListener {
    private final SearchDialog dialog;
    private final ActionController controller;

    ConfirmListener(SearchDialog dialog, ActionController controller) {
        this.dialog = dialog;
        this.controller = controller;
    }

    public void actionPerformed(ActionEvent e) {
        // Cancel stops the download itself, not just the form. The controller is aborted before
        // the dialog goes.
        controller.abort();
        dialog.setVisible(false);
        dialog.dispose();
    }
}
