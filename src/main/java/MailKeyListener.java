import java.awt.Button;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Enter on a focused MailDialog button forwards its action command to the dialog.
 */
class MailKeyListener extends KeyAdapter {
    private final MailDialog dialog;

    MailKeyListener(MailDialog dialog) {
        this.dialog = dialog;
    }

    public void keyPressed(KeyEvent e) {
        char key = e.getKeyChar();
        //if an 'ENTER' was pressed get the actioncommand
        //and perform the appropiate action
        if (key == '\n' || key == '\r') {
            // The source must be a Button; any other source throws ClassCastException, and nothing
            // here catches that or what handleCommand throws.
            String cmd = ((Button) e.getSource()).getActionCommand();
            dialog.handleCommand(cmd);
        }
    }
}
