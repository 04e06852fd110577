/*
 * Key listener that hides and then disposes its SearchDialog when Enter or Return is pressed on
 * the component it is attached to.
 */
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class DismissOnEnterListener extends KeyAdapter {
    private final AppContext owner;
    private final SearchDialog dialog;

    DismissOnEnterListener(SearchDialog dialog, AppContext owner) {
        this.dialog = dialog;
        this.owner = owner;
    }

    /**
     * get key pressed
     */
    public void keyPressed(KeyEvent e) {
        char key = e.getKeyChar();
        //if an 'ENTER' was pressed close the dialog
        if (key == '\n' || key == '\r') {
            try {
                dialog.setVisible(false);    //close the dialog
                dialog.dispose();
            } catch (Exception ex) {
                // A failure while closing goes to the owner's message display and is also printed.
                owner.showMessage(ex.getMessage());
                ex.printStackTrace();
            }
        }
    }
}
