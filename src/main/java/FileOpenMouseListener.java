/*
 * Handles clicks on a FileListPanel by refreshing the owner's file buttons. A double click on
 * exactly one named row asks the owner to run openFile on that file's handler.
 */
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class FileOpenMouseListener extends MouseAdapter {

    AppContext owner;

    FileOpenMouseListener(AppContext owner) {
	this.owner = owner;
    }

    public void mouseClicked(MouseEvent e) {
	try {
	    owner.updateFileButtons();
	    
	    int clicks = e.getClickCount();
	    FileListPanel source = (FileListPanel)e.getSource();
	    String names[] = (String[])source.getSelectedNames();
	    // An empty name list falls back to the first selected name, which may be null.
	    if (names.length < 1) {
		names = new String[1];
		names[0] = source.getFirstSelectedName();
		owner.handleEmptySelection();
	    } else {
		owner.updateFileButtons();
	    }

	    if (clicks == 2 && names.length == 1) {
		FileTransferHandler selectedFile = owner.findFileHandler(names[0]);
		owner.runFileCommand(selectedFile, names, "openFile");
	    }

	} catch (Exception ex) { }
    }
}
