/*
 * Routes a window-closing event to closeSearch on the given SearchResultsFrame and leaves closing
 * the window to that method.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseHandler extends WindowAdapter
    {
        private final SearchResultsFrame host;

        WindowCloseHandler(SearchResultsFrame host) { this.host = host; }

        public void windowClosing(WindowEvent ev) { host.closeSearch(); }
    }
