import java.awt.Button;
import java.awt.Cursor;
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
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * NewFolderDialog is a dialog box used to prompt for a folder name
 * and launch the creation of remote folder.
 */
class NewFolderDialog extends Dialog implements ActionListener, FocusListener, Runnable {

    // if target is a ServerNode, use the parent folder
    // if target is a RemoteDirectory, use remoteFile
    ServerNode parentFolder = null;
    RemoteDirectory remoteFile = null;
    /**
     * Loop flag for run(). It is set by the worker thread and by complete().
     */
    boolean done = false;
    TextField nameField;
    Button enterButton, cancelButton;
    Thread worker;
    boolean shown;
    BrowserItem target;
    AppContext owner;
    /**
     * The node this dialog's run() stored, which complete() makes the folder in.
     */
    ServerNode currentFolder;

    /**
     * The dialog is shown before the constructor returns, so buildUi() must run first to create
     * nameField.
     */
    NewFolderDialog(AppContext owner, BrowserItem target) {

        super(owner);
        addFocusListener(this);
        setTitle((String) AppConfig.messages.get("folderTitle"));

        this.target = target;
        this.owner = owner;

        if (target instanceof ServerNode)
            parentFolder = (ServerNode) target;
        else if (target instanceof RemoteDirectory) {
            remoteFile = (RemoteDirectory) target;
        }

        buildUi();
        addWindowListener(new WindowCloser(this));
        display();              //show dialog
        nameField.requestFocus();

    }

    private void buildUi() {
        String folderName = "";
        setLayout(new GridBagLayout());
        // must show it invisible to be able to layout components
        addNotify();
        int cRows = 0;

        if (parentFolder != null)
            folderName = parentFolder.getCurrentPath();
        if (remoteFile != null)
            folderName = remoteFile.name;
        //add the title of this dialog (what folder to create)
        AppConfig.addGridComponent(this, new Label((String) AppConfig.messages.get("newFolderLabel") + folderName), 0, cRows,
                2, 1, GridBagConstraints.BOTH, GridBagConstraints.EAST, 0, 1);
        cRows++;
        //add the field where the folder name should be given
        AppConfig.addGridComponent(this, new Label((String) AppConfig.messages.get("foldernameLabel")), 0, cRows,
                1, 1, GridBagConstraints.BOTH, GridBagConstraints.EAST, 0, 1);
        nameField = new TextField(40);
        nameField.setEditable(true);
        AppConfig.addGridComponent(this, nameField, 1, cRows,
                1, 1, GridBagConstraints.BOTH, GridBagConstraints.WEST, 1, 1);

        DialogEnterKeyListener enterKeyListener = new DialogEnterKeyListener(this);
        enterButton = new Button((String) AppConfig.messages.get("enter"));
        enterButton.setActionCommand("enter");
        enterButton.addActionListener(this);
        enterButton.addFocusListener(this);
        enterButton.addKeyListener(enterKeyListener);

        cancelButton = new Button((String) AppConfig.messages.get("cancel"));
        cancelButton.setActionCommand("cancel");
        cancelButton.addActionListener(this);
        cancelButton.addFocusListener(this);
        cancelButton.addKeyListener(enterKeyListener);

        // create bottom panel with exit buttons
        Panel temp = new Panel();
        temp.setLayout(new FlowLayout(FlowLayout.CENTER));
        temp.add(enterButton);
        temp.add(cancelButton);

        AppConfig.addGridComponent(this, temp, 0, GridBagConstraints.RELATIVE,
                2, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER, 1, 1);
        nameField.addFocusListener(this);
    }

    // process the action
    //
    public void actionPerformed(ActionEvent event) {
        handleCommand(event.getActionCommand());
    }

    public void close() {       //close this window
        shown = false;
        setVisible(false);
    }


    // handle command button
    final void handleCommand(String cmd) {
        // Every failure, including an unknown command, is reported through owner.showMessage
        // rather than thrown. Also reached from DialogEnterKeyListener.
        try {
            // enter the parameters
            if (cmd.equals("enter"))
                startCreate();

                // close the dialog
            else if (cmd.equals("cancel"))
                close();

            else	// unknown command
                throw new IllegalArgumentException("illegal command:" + cmd);

        } catch (Exception ex1) {
            owner.showMessage(ex1.getMessage());
        }
    }

    public synchronized void display() {
        // Centering is computed from this 200x150 size. pack() then resizes to the preferred size
        // and keeps the top-left corner.
        this.setSize(200, 150);  //set the size
        centerOnOwner();

        pack();
        shown = true;
        setVisible(true);
    }

    /**
     * A blank or whitespace-only name only warns. Otherwise Enter is disabled so a second worker
     * cannot start.
     */
    protected void startCreate() {
        if (nameField.getText().trim().length() == 0) {
            owner.showMessage((String) AppConfig.messages.get("applet_warning35"));
            nameField.requestFocus();
        } else {
            enterButton.setEnabled(false);
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            worker = new Thread(this, "newfolderdialog");
            worker.start();
        }
    }

    /**
     * Worker body. For a ServerNode, createFolder() returning true finishes the job. Otherwise the
     * thread sleeps until complete() stops it.
     */
    public void run() {
        AccessException ex = null;

        while (!done) {
            try {
                if (target instanceof ServerNode) {
                    ServerNode sn = (ServerNode) target;
                    // Stored so that complete() can make the folder on the same node.
                    currentFolder = sn;
                    done = sn.createFolder(owner, nameField.getText());
                    if (done) {
                        owner.refreshView();
                        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                        setVisible(false);
                        return;
                    }
                    // wait until complete() stops this thread

                    boolean looping = true;
                    while (looping) {
                        try {
                            // The loop ends only on interruption or another exception. It then
                            // falls back to the outer loop, which retries unless done was set.
                            Thread.sleep(1000);
                        } catch (InterruptedException x) {
                            looping = false;
                        } catch (Exception e1) {
                            looping = false;
                        }
                    }

                } else if (target instanceof RemoteDirectory) {
                    // Set before the call so the outer loop exits whether or not createFolder
                    // throws.
                    done = true;
                    RemoteDirectory dr = (RemoteDirectory) target;
                    dr.createFolder(owner, nameField.getText());
                    owner.refreshView();
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                } else {
                    done = true;
                    owner.showMessage((String) AppConfig.messages.get("applet_warning36"));
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    setVisible(false);
                }

            } catch (AccessException ex1) {
                done = true;
                ex = ex1;
                owner.showMessage(ex.toString());
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                worker.stop();
                setVisible(false);
                return;
            } finally {
                // Runs after every pass, including the return paths, so the dialog is hidden each
                // time.
                setVisible(false);
            }

        }
    }

    /**
     * Precondition: run() must already have stored currentFolder, which only happens for a
     * ServerNode target. The worker sleeps until the folder is made and is stopped only then, so
     * the folder is not made twice and the worker holds no window lock when it ends.
     */
    public void complete() {

        try {
            done = currentFolder.createFolder(owner, nameField.getText());
        } catch (AccessException e) {
            owner.showMessage(e.toString());
        }

        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        setVisible(false);
        worker.stop();
    }

    public void focusLost(FocusEvent event) {
    }

    public void focusGained(FocusEvent event) {
        Object obj = event.getSource();
        if (obj == nameField) nameField.requestFocus();
        if (obj == enterButton) enterButton.requestFocus();
        if (obj == cancelButton) cancelButton.requestFocus();

    }

    /**
     * Example: owner x=100, width 800, dialog width 200 gives x = 100 + 300 = 400.
     */
    public void centerOnOwner() {
        Rectangle bounds = owner.getBounds();
        Rectangle dlgRect = getBounds();
        super.setLocation(bounds.x + (bounds.width - dlgRect.width) / 2,
                bounds.y + (bounds.height - dlgRect.height) / 2);
    }

}
