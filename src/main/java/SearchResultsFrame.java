import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Lists the files a search finds. The worker fills the list and then shows the window; a double
 * click on a hit opens that file.
 */
class SearchResultsFrame extends Frame implements ActionListener {
    /**
     * The empty value the worker compares lines and the server URL with.
     */
    String emptyString = "";
    Label statusLabel;
    private List hits;
    private SearchWorker worker;

    SearchResultsFrame(AppContext owner, String pattern, RemoteDirectory dir) {
        // The window is built before the worker starts, so addResult has a list and label from the
        // first result on.
        buildUi(owner, pattern);
        worker = new SearchWorker(this, owner, pattern, dir);
        worker.start();
    }

    SearchResultsFrame(AppContext owner, String pattern, ServerNode node) {
        buildUi(owner, pattern);
        worker = new SearchWorker(this, owner, pattern, node);
        worker.start();
    }

    /**
     * Builds the window but leaves it hidden; the worker shows it once the results are in.
     */
    private void buildUi(AppContext owner, String pattern) {
        setTitle((String) AppConfig.messages.get("searchTitle") + " " + pattern);
        setLayout(new BorderLayout());
        hits = new List(10, false);
        hits.addActionListener(this);
        // Starts at 0 and is set to the current count by each addResult.
        statusLabel = new Label((String) AppConfig.messages.get("files_found") + 0);
        add(hits, BorderLayout.CENTER);
        add(statusLabel, BorderLayout.SOUTH);
        addWindowListener(new WindowCloseHandler(this));
        // The worker sizes the window to 400 by 300, so it is placed for that size.
        Rectangle bounds = owner.getBounds();
        // An owner of 1000 by 700 at (0, 0) puts the window at (300, 200).
        setLocation(bounds.x + (bounds.width - 400) / 2, bounds.y + (bounds.height - 300) / 2);
    }

    void addResult(String line) {
        hits.add(line);
        statusLabel.setText((String) AppConfig.messages.get("files_found") + hits.getItemCount());
    }

    /**
     * Stops a search still running and releases the window.
     */
    void closeSearch() {
        // Only a worker still running is stopped; the window is released either way.
        if (worker != null && worker.isAlive())
            worker.stop();
        setVisible(false);
        dispose();
    }

    // a double click on a hit opens the file
    public void actionPerformed(ActionEvent e) {
        // A java.awt.List action command is the double-clicked item's text, so openFile gets the
        // line as it was added.
        worker.openFile(e.getActionCommand());
    }
}
