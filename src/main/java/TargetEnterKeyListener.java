/*
 * Key listener that, on Enter or Return while a Button is the event source, passes that button's
 * action command to the ProgressFrame's handleCommand. Any exception, including a
 * ClassCastException from a non-Button source, is only printed.
 */
import java.awt.Button;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class TargetEnterKeyListener extends KeyAdapter {
    private final ProgressFrame target;

    TargetEnterKeyListener(final ProgressFrame target) {
        this.target = target;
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
                cmd = ((Button) source).getActionCommand();
                target.handleCommand(cmd);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
