import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Enter on the download-path form's Cancel button does what a click does. Failures are shown
 * through owner.
 */
class PathCancelKeyListener extends KeyAdapter {
    private final SearchDialog dialog;
    private final ActionController controller;
    private final AppContext owner;

    PathCancelKeyListener(SearchDialog dialog, ActionController controller, AppContext owner) {
        this.dialog = dialog;
        this.controller = controller;
        this.owner = owner;
    }

    public void keyPressed(KeyEvent e) {
        char key = e.getKeyChar();
        //if an 'ENTER' was pressed cancel the download
        if (key == '\n' || key == '\r') {
            try {
                // Enter builds a fresh ConfirmListener and passes a null event; any failure is
                // printed and shown through owner instead of reaching AWT.
                new ConfirmListener(dialog, controller).actionPerformed(null);
            } catch (Exception ex) {
                ex.printStackTrace();
                owner.showError(ex.getMessage());
            }
        }
    }
}
