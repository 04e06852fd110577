/*
 * Shows the session's machines in a list built from hosts, keeping a parallel machines vector so
 * each list row index picks its machine. Button clicks arrive through actionPerformed and Enter
 * keys through ItemListEnterListener; both end in handleCommand. Add, edit and remove close this
 * dialog before opening EditHostDialog or ConfirmDialog, so only one of them is open at a time.
 * The constructor builds the widgets, then packs the dialog and centers it over fileFrame.
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.List;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * Lists the machines of the session by name, with buttons to add, edit or remove one. The dialog
 * closes once the next dialog takes over.
 */
class ItemList extends Dialog implements ActionListener {
    AppContext fileFrame;
    private HostList hosts;
    private List names;
    /**
     * The machines in the order the list shows them.
     */
    private Vector machines = new Vector();

    ItemList(AppContext fileFrame, HostList hosts) {
        super(fileFrame, (String) AppConfig.messages.get("hostlist"));
        this.fileFrame = fileFrame;
        this.hosts = hosts;
        buildUi();
        addWindowListener(new WindowCloser(this));
        showDialog();
    }

    private void buildUi() {
        setLayout(new GridBagLayout());
        // Creates the native peer before any component is added.
        addNotify();
        // sort the names, then pair each with its machine; two machines may share a name
        Vector all = hosts.getHosts();
        String[] sorted = new String[all.size()];
        for (int i = 0; i < sorted.length; i++)
            sorted[i] = ((NetworkMachine) all.elementAt(i)).getName();
        // Sorts the names array in place by the order ListNameComparator gives.
        new ListNameComparator(this).sort(sorted);
        // Works on a copy so matched machines can be removed without changing the host list. Each
        // sorted name takes the first unmatched machine with that name: hosts [b1 "b", a1 "a", a2
        // "a"] sort to ["a","a","b"] and give machines [a1, a2, b1].
        Vector rest = (Vector) all.clone();
        // Ten visible rows, single selection, so getSelectedIndex names at most one row.
        names = new List(10, false);
        for (int i = 0; i < sorted.length; i++) {
            for (int j = 0; j < rest.size(); j++) {
                NetworkMachine m = (NetworkMachine) rest.elementAt(j);
                if (m.getName().equals(sorted[i])) {
                    machines.addElement(m);
                    rest.removeElementAt(j);
                    break;
                }
            }
            names.add(sorted[i]);
        }
        // The list takes all extra space; the button row below gets weighty 0 and keeps its
        // height.
        AppConfig.addGridComponent(this, names, 0, 0, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER, 1.0D, 1.0D);

        ItemListEnterListener enterKeyListener = new ItemListEnterListener(this);
        // Paired by index: commands[i] is the action command handleCommand tests, labels[i] the
        // message key for its caption.
        String[] commands = {"add", "edit", "remove", "cancel"};
        String[] labels = {"add_machine", "edit_machine", "delete_machine", "close"};
        Panel buttonPanel = new Panel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        for (int i = 0; i < commands.length; i++) {
            Button b = new Button((String) AppConfig.messages.get(labels[i]));
            b.setActionCommand(commands[i]);
            b.addActionListener(this);
            b.addKeyListener(enterKeyListener);
            buttonPanel.add(b);
        }
        AppConfig.addGridComponent(this, buttonPanel, 0, 1, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER, 1.0D, 0.0D);
    }

    public void actionPerformed(ActionEvent e) {
        try {
            handleCommand(e.getActionCommand());
        } catch (Exception ex) {
            // Also catches the IllegalArgumentException an unknown command throws.
            fileFrame.showError(ex.getMessage());
        }
    }

    /**
     * Also reached from ItemListEnterListener. An unknown command throws.
     */
    void handleCommand(String cmd) {
        if (cmd.equals("add")) {
            close();
            new EditHostDialog(fileFrame, hosts, null);
        } else if (cmd.equals("edit") || cmd.equals("remove")) {
            int index = names.getSelectedIndex();
            // With nothing selected the error is shown and this dialog stays open.
            if (index < 0) {
                fileFrame.showError((String) AppConfig.messages.get("no_host_selected"));
                return;
            }
            // Valid because list rows and machines were filled in the same order; the machine is
            // taken before the dialog is closed.
            NetworkMachine machine = (NetworkMachine) machines.elementAt(index);
            close();
            if (cmd.equals("edit")) {
                new EditHostDialog(fileFrame, hosts, machine);
            } else {
                // The question is "remove_question", a space, "textseperator", a space, then the
                // machine's name.
                new ConfirmDialog(fileFrame, fileFrame.browser, machine,
                        (String) AppConfig.messages.get("remove_question") + " "
                        + (String) AppConfig.messages.get("textseperator") + " " + machine.getName()).showDialog();
            }
        } else if (cmd.equals("cancel")) {
            close();
        } else
            throw new IllegalArgumentException("illegal command:" + cmd);
    }

    private void close() {
        setVisible(false);
        dispose();
    }

    private void showDialog() {
        pack();
        Rectangle frameBounds = fileFrame.getBounds();
        Rectangle thisBounds = getBounds();
        // Centers on the owner: a frame at x 100 with width 800 and a dialog 300 wide give x = 100
        // + 250 = 350; a dialog wider than the frame gets a smaller x.
        setLocation(frameBounds.x + (frameBounds.width - thisBounds.width) / 2,
                frameBounds.y + (frameBounds.height - thisBounds.height) / 2);
        setVisible(true);
    }
}
