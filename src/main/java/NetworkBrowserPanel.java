/*
 * Builds a tree whose root carries the HostList and holds one node per machine, each with its
 * shares and the folders listed so far. Button clicks and tree actions go to the owner as action
 * events, and mouse events on the tree go to a SelectionStateListener. The panel stores itself in
 * hosts.panel, and every change to the model is followed by refreshTree, which clears the root and
 * rebuilds all nodes from hosts before displaying it again.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.GridLayout;
import java.awt.Panel;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The tree of machines, shares and folders, with the buttons that act on a share or folder.
 */
class NetworkBrowserPanel extends Panel {
    final EventSink tree = new EventSink();
    private final UserObjectNode root;
    private final HostList hosts;
    private final Button[] buttons;

    NetworkBrowserPanel(AppContext owner, HostList hosts) {
        this.hosts = hosts;
        root = new UserObjectNode((String) AppConfig.messages.get("network"), hosts);
        setLayout(new BorderLayout());
        add(tree, BorderLayout.CENTER);
        // Each entry is both the message key of the button's caption and the action command the
        // owner receives.
        String[] commands = {"refresh", "new_folder", "search", "upload", "download_folder"};
        buttons = new Button[commands.length];
        // Three columns and as many rows as needed, so the five buttons take two rows.
        Panel buttonPanel = new Panel(new GridLayout(0, 3));
        for (int i = 0; i < commands.length; i++) {
            buttons[i] = new Button((String) AppConfig.messages.get(commands[i]));
            buttons[i].setActionCommand(commands[i]);
            buttons[i].addActionListener(owner);
            buttonPanel.add(buttons[i]);
        }
        add(buttonPanel, BorderLayout.SOUTH);
        tree.addActionListener(owner);
        tree.addMouseListener(new SelectionStateListener(this, owner));
        hosts.panel = this;
        // Buttons start disabled; enableButtons must be called before they can be used.
        disableButtons();
        refreshTree();
    }

    BrowserItem getSelectedItem() {
        return (BrowserItem) tree.getSelectedObject();
    }

    void setSelectedNode(UserObjectNode node) {
        tree.selectNode(node);
    }

    void enableButtons() {
        for (int i = 0; i < buttons.length; i++)
            buttons[i].setEnabled(true);
    }

    void disableButtons() {
        for (int i = 0; i < buttons.length; i++)
            buttons[i].setEnabled(false);
    }

    /**
     * Builds the tree anew from the machines, their shares and the folders listed so far.
     */
    synchronized void refreshTree() {
        root.clear();
        for (Enumeration e = hosts.getHosts().elements(); e.hasMoreElements();) {
            NetworkMachine machine = (NetworkMachine) e.nextElement();
            // An NT machine with domain D and name M is shown as \\D\M; any other type shows only
            // its name.
            String label = machine.getMachineType().equals("NT")
                    ? "\\\\" + machine.getDomain() + "\\" + machine.getName() : machine.getName();
            UserObjectNode machineNode = root.addChild(label, machine);
            for (Enumeration s = machine.getShares().elements(); s.hasMoreElements();) {
                ServerNode share = (ServerNode) s.nextElement();
                // A share not yet listed has null subdirectories, which addFolders skips.
                addFolders(machineNode.addChild(share.getCurrentPath(), share), share.subdirectories);
            }
        }
        tree.display(root);
    }

    /**
     * Recurses once per nesting level; children appear in Hashtable enumeration order, not sorted.
     */
    private void addFolders(UserObjectNode node, Hashtable folders) {
        if (folders == null)
            return;
        for (Enumeration e = folders.elements(); e.hasMoreElements();) {
            RemoteDirectory folder = (RemoteDirectory) e.nextElement();
            addFolders(node.addChild(folder.name, folder), folder.subdirectories);
        }
    }

    UserObjectNode findNode(Object item) {
        // Visits the root and then each node in getNextNode order, matching by identity; the
        // root's user object is hosts, so findNode(hosts) returns the root, and an unknown item
        // gives null.
        for (TreeNode n = root; n != null; n = n.getNextNode()) {
            if (((UserObjectNode) n).userObject == item)
                return (UserObjectNode) n;
        }
        return null;
    }

    void removeChildNodes(UserObjectNode node, EventSink sink) {
        node.removeChildren();
        // Displays the whole tree from root on the sink passed in, which need not be tree.
        sink.display(root);
    }

    /**
     * Removes a machine from the session, or a share from its machine.
     */
    void removeItem(BrowserItem item) {
        if (item instanceof NetworkMachine) {
            NetworkMachine machine = (NetworkMachine) item;
            // A machine leaves the host list and both AppConfig entries under its lookup key; any
            // other item type changes nothing but still rebuilds the tree.
            hosts.getHosts().removeElement(machine);
            AppConfig.deselectHost(machine.getLookupKey());
            AppConfig.configValues.remove(machine.getLookupKey());
        } else if (item instanceof ServerNode) {
            ((ServerNode) item).getMachineInfo().removeShare((ServerNode) item);
        }
        refreshTree();
    }
}
