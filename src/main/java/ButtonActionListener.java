/*
 * Forwards each click to the ConflictDialog's handleButton; the event source must be a Button, or
 * the cast throws.
 */
import java.awt.Button;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ButtonActionListener implements ActionListener {
    private final ConflictDialog panel;

    public void actionPerformed(ActionEvent actionevent) {
        Button button = (Button)actionevent.getSource();
        panel.handleButton(button);
    }

    ButtonActionListener(ConflictDialog panel) {
        this.panel = panel;
    }
}
