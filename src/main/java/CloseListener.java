import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Cancel on the rename form: hides and releases the dialog.
 */
class CloseListener implements ActionListener {
    private final SearchDialog dialog;

    CloseListener(SearchDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        // Nothing typed into the form is used; the rename is simply dropped.
        dialog.setVisible(false);
        dialog.dispose();
    }
}
