/*
 * Key listener that, when Enter or Return is pressed on a button, runs that button's action
 * command through handleCommand; any exception, including one from a source that is not a Button,
 * is shown through the handler's frame.
 */
import java.awt.Button;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ItemListEnterListener extends KeyAdapter {
    private final ItemList handler;

    public void keyPressed(KeyEvent keyevent) {
        char c = keyevent.getKeyChar();
        if (c == '\n' || c == '\r') {
            try {
                Button button = (Button)keyevent.getSource();
                String s = button.getActionCommand();
                handler.handleCommand(s);
            }
            catch (Exception exception) {
                handler.fileFrame.showError(exception.getMessage());
            }
        }
    }

    ItemListEnterListener(ItemList handler) {
        this.handler = handler;
    }
}
