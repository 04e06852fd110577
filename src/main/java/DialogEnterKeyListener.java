import java.awt.Button;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Lets Enter on a NewFolderDialog button act like a click. Exceptions are printed, not shown to
 * the user.
 */
class DialogEnterKeyListener extends KeyAdapter {
    private final NewFolderDialog dialog;

    DialogEnterKeyListener(NewFolderDialog dialog) {
        this.dialog = dialog;
    }

    public void keyPressed(KeyEvent e) {
        Object source = null;
        char key = e.getKeyChar();
        //if an 'ENTER' was pressed get the actioncommand
        //and perform the appropiate action
        if (key == '\n' || key == '\r') {
            try {
                source = e.getSource();
                String cmd = null;
                // The source must be a Button. Any other component throws ClassCastException,
                // which is caught below.
                cmd = ((Button) source).getActionCommand();
                dialog.handleCommand(cmd);    //call this classes actionlistener
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
