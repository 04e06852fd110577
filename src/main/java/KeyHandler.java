import java.awt.Button;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Enter on a Button forwards its command to the ConfirmDialog. There is no catch, so a non-Button
 * source throws into the AWT event thread.
 */
class KeyHandler extends KeyAdapter {
    private final ConfirmDialog target;

    KeyHandler(ConfirmDialog target) {
        this.target = target;
    }

    // get key pressed
    public void keyPressed(KeyEvent e) {
        Object source = null;
        char key = e.getKeyChar();
        //if an 'ENTER' was pressed get the actioncommand
        //and perform the appropiate action
        if (key == '\n' || key == '\r') {
            source = e.getSource();
            String cmd = ((Button) source).getActionCommand();
            target.handleCommand(cmd);    //call this classes actionlistener
        }
    }


}
