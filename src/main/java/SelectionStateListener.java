/*
 * Enables and disables the owner's menu items after each click in the browser tree, according to
 * the kind of item selected. Host lists allow the host-list item, and machines allow connect, edit
 * and delete. Folders and servers allow refresh and new folder, and servers also allow disconnect.
 * Any exception is printed and leaves the items as they were set up to that point.
 */
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class SelectionStateListener extends MouseAdapter {

    NetworkBrowserPanel panel;
    AppContext owner;

    SelectionStateListener(NetworkBrowserPanel panel, AppContext owner) {
	this.panel = panel;
	this.owner = owner;
    }

    public void mouseClicked(MouseEvent e) {
	UserObjectNode lastSelectedNode = null;
	try {
	    // Clicks that leave the tree with no selected object return before any item is touched.
	    if (((EventSink)e.getSource()).getSelectedObject() == null) {
		return;
	    }
	    BrowserItem selectedItem = panel.getSelectedItem();
	    if (lastSelectedNode != null && e.getClickCount() == 2) {
		panel.setSelectedNode(lastSelectedNode);
	    }
	    if (selectedItem == null) {
		owner.hostListItem.setEnabled(false);
		owner.connectItem.setEnabled(false);
		owner.disconnectItem.setEnabled(false);
		owner.editMachineItem.setEnabled(false);
		owner.deleteMachineItem.setEnabled(false);
		owner.refreshItem.setEnabled(false);
		owner.newFolderItem.setEnabled(false);
		owner.windowsShareItem.setEnabled(false);
	    } else if (selectedItem instanceof HostList){
		panel.disableButtons();
		owner.hostListItem.setEnabled(true);
		owner.connectItem.setEnabled(false);
		owner.disconnectItem.setEnabled(false);
		owner.editMachineItem.setEnabled(false);
		owner.deleteMachineItem.setEnabled(false);
		owner.refreshItem.setEnabled(false);
		owner.newFolderItem.setEnabled(false);
		owner.windowsShareItem.setEnabled(false);
	    } else if (selectedItem instanceof NetworkMachine) {
		panel.disableButtons();
		owner.hostListItem.setEnabled(false);
		owner.connectItem.setEnabled(true);
		owner.disconnectItem.setEnabled(false);
		owner.editMachineItem.setEnabled(true);
		owner.deleteMachineItem.setEnabled(true);
		owner.refreshItem.setEnabled(false);
		owner.newFolderItem.setEnabled(false);
		owner.windowsShareItem.setEnabled(false);
	    } else if (selectedItem instanceof RemoteDirectory) {
		panel.enableButtons();
		owner.hostListItem.setEnabled(false);
		owner.connectItem.setEnabled(false);
		owner.disconnectItem.setEnabled(false);
		owner.editMachineItem.setEnabled(false);
		owner.deleteMachineItem.setEnabled(false);
		owner.refreshItem.setEnabled(true);
		owner.newFolderItem.setEnabled(true);
		owner.windowsShareItem.setEnabled(false);
	    } else if (selectedItem instanceof ServerNode) {
		panel.enableButtons();
		owner.hostListItem.setEnabled(false);
		owner.connectItem.setEnabled(false);
		owner.disconnectItem.setEnabled(true);
		owner.editMachineItem.setEnabled(false);
		owner.deleteMachineItem.setEnabled(false);
		owner.refreshItem.setEnabled(true);
		owner.newFolderItem.setEnabled(true);
		// The Windows share item is offered only for NT or WIN machines; if the type lookup fails,
		// the default FTP keeps it disabled.
		String currentMachineType = "FTP";
		try {
		    currentMachineType = ((ServerNode)selectedItem).getMachineInfo().getMachineType();
		} catch (Exception m) {}
		if (!currentMachineType.equals("NT") && !currentMachineType.equals("WIN")) {
			owner.windowsShareItem.setEnabled(false);
		} else {	
			owner.windowsShareItem.setEnabled(true);
		}
	    } else {
		panel.disableButtons();
		owner.hostListItem.setEnabled(false);
		owner.connectItem.setEnabled(false);
		owner.disconnectItem.setEnabled(false);
		owner.editMachineItem.setEnabled(false);
		owner.deleteMachineItem.setEnabled(false);
		owner.refreshItem.setEnabled(false);
		owner.newFolderItem.setEnabled(false);
		owner.windowsShareItem.setEnabled(false);
	    }
	} catch (Exception ev) {
	    ev.printStackTrace();
	}
    }
}
