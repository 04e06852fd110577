import java.awt.TextField;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Enter on the rename form's Enter button does what a click does.
 */
class NewNameEnterListener extends KeyAdapter {
    private final SearchDialog dialog;
    private final TextField nameField;
    private final AppContext statusPanel;

    NewNameEnterListener(SearchDialog d, TextField f, AppContext sp) {
        this.dialog = d;
        this.nameField = f;
        this.statusPanel = sp;
    }

    public void keyPressed(KeyEvent e) {
        char key = e.getKeyChar();
        //if an 'ENTER' was pressed run the button's action
        if (key == '\n' || key == '\r') {
            // Enter builds a fresh NewNameListener each time and passes a null event, so that
            // listener must not read its event.
            new NewNameListener(dialog, nameField, statusPanel).actionPerformed(null);
        }
    }
}
