import java.awt.TextField;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Enter on the download-path form's Enter button does what a click does.
 */
class PathEntryEnterListener extends KeyAdapter {
    private final SearchDialog dialog;
    private final TextField pathField;
    private final ActionController pathHandler;
    private final BrowserItem machine;
    private final AppContext status;

    PathEntryEnterListener(SearchDialog d, TextField pf, ActionController qd,
                           BrowserItem m, AppContext status) {
        this.dialog = d;
        this.pathField = pf;
        this.pathHandler = qd;
        this.machine = m;
        this.status = status;
    }

    public void keyPressed(KeyEvent e) {
        char key = e.getKeyChar();
        //if an 'ENTER' was pressed run the button's action
        if (key == '\n' || key == '\r') {
            // Enter builds a fresh PathEntryListener from the fields held here and passes a null
            // event; exceptions it throws are not caught here.
            new PathEntryListener(dialog, pathField, pathHandler, machine, status).actionPerformed(null);
        }
    }
}
