/*
 * Dialog built as a grid of label and field rows followed by Enter and Cancel. With no machine it
 * reads name, type, domain and encoding and adds the machine through HostList.execute. With a
 * machine, the name is fixed and login rows are added; editMachine applies the new type at once,
 * checks it, and passes the rest to a ConfirmDialog. Both buttons and EnterKeyListener go through
 * executeCommand.
 */
import java.awt.Button;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Adds a machine to the session, or, given one, edits its type, domain, login and encoding. The
 * changes to a machine are confirmed in a ConfirmDialog, which applies or restores them.
 */
class EditHostDialog extends Dialog implements ActionListener {
    private AppContext owner;
    private HostList hosts;
    /**
     * null when a machine is being added.
     */
    private NetworkMachine machine;
    /**
     * usernameField and passwordField are created only when editing, so they stay null while a
     * machine is being added; only editMachine reads them.
     */
    private TextField nameField, domainField, usernameField, passwordField;
    private Choice typeChoice, encodingChoice;
    /**
     * The type codes, in the order of the labels in typeChoice.
     */
    private static final String[] typeCodes = {"WIN", "FTP", "NFS", "NETWARE", ""};
    /**
     * Parallel to typeCodes: the choice index picks the code, so "auto" at index 4 gives "", which
     * HostList.execute autodetects.
     */
    private static final String[] typeKeys = {"win", "ftp", "nfs", "netware", "auto"};

    EditHostDialog(AppContext owner, HostList hosts, NetworkMachine machine) {
        super(owner, (String) AppConfig.messages.get(machine == null ? "add_machine" : "edit_machine"));
        this.owner = owner;
        this.hosts = hosts;
        this.machine = machine;
        // The components must exist before showDialog packs and centres the dialog.
        buildUi();
        addWindowListener(new WindowCloser(this));
        showDialog();
        if (machine == null)
            nameField.requestFocus();
    }

    private void buildUi() {
        // Rows 0 to 2 are always used and rows 3 and 4 only when editing, so the encoding row is 3
        // when adding and 5 when editing, and the buttons take the row after it.
        int row = 0;
        setLayout(new GridBagLayout());
        addNotify();

        nameField = new TextField(30);
        addRow(row++, "hostnameLabel", nameField);

        typeChoice = new Choice();
        for (int i = 0; i < typeKeys.length; i++)
            typeChoice.add((String) AppConfig.messages.get(typeKeys[i]));
        addRow(row++, "hosttypeLabel", typeChoice);

        domainField = new TextField(30);
        addRow(row++, "domainLabel", domainField);

        // the login is only asked for a machine already in the session
        if (machine != null) {
            usernameField = new TextField(30);
            usernameField.setText(machine.getUsername());
            addRow(row++, "prompt2", usernameField);
            passwordField = new TextField(30);
            passwordField.setEchoChar('*');
            passwordField.setText(machine.getPassword());
            addRow(row++, "prompt3", passwordField);
        }

        // every encoding the messages name, sorted, each once
        Vector values = new Vector();
        // Several keys can hold the same encoding value, so duplicates are collected here.
        for (Enumeration e = AppConfig.messages.keys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            if (key.startsWith("encoding_"))
                values.addElement(AppConfig.messages.get(key));
        }
        String[] encodings = new String[values.size()];
        values.copyInto(encodings);
        // Sorting puts duplicates next to each other, so the loop below keeps the first of each
        // run: [A, A, B] becomes A, B.
        new ArraySorter(this).sort(encodings);
        encodingChoice = new Choice();
        for (int i = 0; i < encodings.length; i++) {
            if (i == 0 || !encodings[i].equals(encodings[i - 1]))
                encodingChoice.add(encodings[i]);
        }
        addRow(row++, "encodingLabel", encodingChoice);

        if (machine != null) {
            nameField.setText(machine.getName());
            nameField.setEditable(false);
            typeChoice.select(machine.getTypeLabel());
            domainField.setText(machine.getDomain());
            if (machine.getEncoding() != null)
                encodingChoice.select(machine.getEncoding());
        } else {
            // The default encoding for a new machine; if the messages lack it, the Choice keeps
            // its first item selected.
            String encoding = (String) AppConfig.messages.get("encoding_" + AppConfig.outputEncoding);
            if (encoding != null)
                encodingChoice.select(encoding);
        }

        EnterKeyListener enterKeyListener = new EnterKeyListener(this);
        Button enterButton = new Button((String) AppConfig.messages.get("enter"));
        enterButton.setActionCommand("enter");
        enterButton.addActionListener(this);
        enterButton.addKeyListener(enterKeyListener);
        Button cancelButton = new Button((String) AppConfig.messages.get("cancel"));
        cancelButton.setActionCommand("cancel");
        cancelButton.addActionListener(this);
        cancelButton.addKeyListener(enterKeyListener);
        Panel buttonPanel = new Panel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(enterButton);
        buttonPanel.add(cancelButton);
        // The button panel spans both columns on the row after the last field.
        AppConfig.addGridComponent(this, buttonPanel, 0, row, 2, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER, 1.0D, 1.0D);
    }

    private void addRow(int row, String labelKey, java.awt.Component field) {
        // The label gets no extra width (weight 0) and the field weight 1, so widening the dialog
        // widens only the fields.
        AppConfig.addGridComponent(this, new Label((String) AppConfig.messages.get(labelKey)), 0, row,
                1, 1, GridBagConstraints.BOTH, GridBagConstraints.EAST, 0.0D, 1.0D);
        AppConfig.addGridComponent(this, field, 1, row,
                1, 1, GridBagConstraints.BOTH, GridBagConstraints.WEST, 1.0D, 1.0D);
    }

    public void actionPerformed(ActionEvent e) {
        executeCommand(e.getActionCommand());
    }

    /**
     * Also reached from EnterKeyListener. Every failure, an unknown command too, is shown through
     * owner.showError and leaves the dialog open.
     */
    void executeCommand(String cmd) {
        try {
            if (cmd.equals("enter")) {
                if (machine == null)
                    addMachine();
                else
                    editMachine();
            } else if (cmd.equals("cancel")) {
                close();
            } else
                throw new IllegalArgumentException("illegal command:" + cmd);
        } catch (Exception ex) {
            ex.printStackTrace();
            owner.showError(ex.getMessage());
        }
    }

    private void addMachine() throws AccessException {
        // A blank name stops here with a message and focus on the field; the dialog stays open.
        String name = nameField.getText().trim();
        if (name.length() == 0) {
            owner.showError((String) AppConfig.messages.get("empty_host_name"));
            nameField.requestFocus();
            return;
        }
        String code = typeCodes[typeChoice.getSelectedIndex()];
        hosts.execute(owner, name, code, domainField.getText().trim(), false);
        ((NetworkMachine) hosts.getHosts().lastElement()).setEncoding(encodingChoice.getSelectedItem());
        close();
    }

    /**
     * The new type is set at once so that it can be checked; the ConfirmDialog then applies the
     * rest, or puts the old type and domain back.
     */
    private void editMachine() throws Exception {
        // Saved before applyType changes the machine, so restore can undo it.
        String oldType = machine.getMachineType();
        String oldDomain = machine.getDomain();
        String label = typeChoice.getSelectedItem();
        try {
            AppConfig.applyType(machine, label);
            // The "autodetect" type asks the machine to find its real type.
            if (machine.getMachineType().equals("autodetect"))
                machine.autodetect();
        } catch (Exception ex) {
            // The machine is put back before the exception reaches executeCommand, which shows it
            // and keeps the dialog open.
            restore(oldType, oldDomain);
            throw ex;
        }
        // A disabled type is undone and reported; returning before close leaves the dialog open
        // for another choice.
        if (AppConfig.isTypeDisabled(machine)) {
            String chosen = machine.getMachineType();
            restore(oldType, oldDomain);
            owner.showError(AppConfig.getDeniedTypeMessage(chosen, false));
            return;
        }
        // The encoding is set here directly; the ConfirmDialog gets the login, the chosen label,
        // old and new domain, and the tree node.
        machine.setEncoding(encodingChoice.getSelectedItem());
        new ConfirmDialog(owner, owner.browser, (String) AppConfig.messages.get("change_host_question"),
                usernameField.getText(), passwordField.getText(), label, oldType, oldDomain,
                domainField.getText().trim(), machine, owner.browser.findNode(machine), owner.browser.tree);
        close();
    }

    /**
     * Puts back the type and domain the machine had before this dialog changed them.
     */
    private void restore(String oldType, String oldDomain) throws SessionError {
        machine.setMachineType(oldType);
        machine.setDomain(oldDomain);
    }

    private void close() {
        setVisible(false);
        dispose();
    }

    private void showDialog() {
        pack();
        // Centres the dialog on the main frame, as promptLogin does.
        Rectangle frameBounds = owner.getBounds();
        Rectangle thisBounds = getBounds();
        setLocation(frameBounds.x + (frameBounds.width - thisBounds.width) / 2,
                frameBounds.y + (frameBounds.height - thisBounds.height) / 2);
        setVisible(true);
    }
}
