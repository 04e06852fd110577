/*
 * Collects sender, recipients, subject and body for mailing one file or a list of files, then
 * sends them on a background thread through the file handler's mailFile. Either constructor builds
 * the form, shows it centred on the owner and focuses the sender field. The enter and cancel
 * buttons both go through handleCommand. Enter runs sendMail, which checks the sender, recipient
 * and reply-to fields before starting the thread. run then restores the cursor and hides the
 * dialog whether the send succeeds or fails.
 */
import java.awt.Button;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.util.StringTokenizer;

class MailDialog extends Dialog implements ActionListener, FocusListener, Runnable {
  
    TextField toField,ccField,replyToField,subjectField,fromField,bccField;
    TextArea bodyArea;
    Button cancelButton,enterButton;
    AppContext owner;
    FileTransferHandler file;
    Thread sendThread;
    /**
     * True while the dialog is on screen after showDialog; hideDialog clears it.
     */
    boolean shown;
    Label recipientLabel;
    /**
     * Names of the files to mail, separated by '*' or ','. It is empty in the single-file form,
     * where the label shows file.name instead.
     */
    String sourcePath;
    private String emptyString = "";

    public void actionPerformed(ActionEvent e) {
        handleCommand(e.getActionCommand());
    }

    MailDialog(AppContext owner, FileTransferHandler file, String names) {
        super(owner);
        sourcePath = emptyString;
	addFocusListener(this);
        setTitle((String) AppConfig.messages.get("mailMultiTitle"));
        this.file = file;
        this.owner = owner;
        // The names must be set before buildUi, which reads sourcePath to build the recipient
        // label.
        sourcePath = names;
        buildUi();
       showDialog();
        addWindowListener(new WindowCloser(this));
        // Focus is requested after the dialog is shown, so the caret lands in the sender field.
        fromField.requestFocus();
    }

    public void hideDialog() {
        shown = false;
        setVisible(false);
    }

    public void run() {
        try {
            // Runs on sendThread. An AccessException is shown to the user as a message.
            file.mailFile(owner,fromField.getText(),toField.getText(),ccField.getText(),subjectField.getText(),replyToField.getText(),bccField.getText(),bodyArea.getText(),sourcePath);
        } catch (AccessException ex) {
            owner.showMessage(ex.toString());
        } finally {
            // Reset in finally, so the wait cursor set by sendMail is cleared whether or not the
            // send throws.
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            setVisible(false);
        }
    }

    private void buildUi() {
        int i=0;
    	setLayout(new GridBagLayout());
        // addNotify makes the dialog displayable before any component is added.
        addNotify();
        
    	if (sourcePath.equals(emptyString) == false) {
    	    StringBuffer allNames = new StringBuffer();
            // Each '*' or ',' acts as a delimiter and empty tokens are skipped, so
            // "a.txt*b.txt,,c.txt" becomes "a.txt,b.txt,c.txt".
            StringTokenizer st = new StringTokenizer(sourcePath,"*,");
            while (st.hasMoreTokens()) {
                allNames.append(st.nextToken());
                if (st.hasMoreTokens())
                    allNames.append(",");
            }
            recipientLabel = new Label((String) AppConfig.messages.get("mailLabel")+ allNames.toString());
    	} else {
            recipientLabel = new Label((String) AppConfig.messages.get("mailLabel") + file.name);
    	}
        AppConfig.addGridComponent(this, recipientLabel, 0, i, 2, 1, GridBagConstraints.BOTH, GridBagConstraints.EAST, 0.0D, 1.0D);
    	// i counts grid rows: each label goes in column 0 and its input in column 1 of the same
    	// row.
    	i++;
        AppConfig.addGridComponent(this, new Label((String) AppConfig.messages.get("fromLabel")), 0, i, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.NORTHEAST, 0.0D, 1.0D);
        fromField = new TextField(40);
	fromField.setText(AppConfig.senderAddress);
	// The sender address is always prefilled, but it is editable only when the configuration
	// allows it.
	if (AppConfig.senderEditable) {
	    fromField.setEditable(true);
	}
	else {
	    fromField.setEditable(false);
        }
        AppConfig.addGridComponent(this, fromField, 1, i, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.WEST, 1.0D, 1.0D);
    	i++;
        AppConfig.addGridComponent(this, new Label((String) AppConfig.messages.get("toLabel")), 0, i, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.NORTHEAST, 0.0D, 1.0D);
        toField = new TextField(40);
        toField.setEditable(true);
        AppConfig.addGridComponent(this, toField, 1, i, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.WEST, 1.0D, 1.0D);
    	i++;
        AppConfig.addGridComponent(this, new Label((String) AppConfig.messages.get("ccLabel")), 0, i, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.NORTHEAST, 0.0D, 1.0D);
        ccField = new TextField(40);
        ccField.setEditable(true);
        AppConfig.addGridComponent(this, ccField, 1, i, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.WEST, 1.0D, 1.0D);
    	i++;
        AppConfig.addGridComponent(this, new Label((String) AppConfig.messages.get("subjectLabel")), 0, i, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.NORTHEAST, 0.0D, 1.0D);
        subjectField = new TextField(40);
        subjectField.setEditable(true);
        AppConfig.addGridComponent(this, subjectField, 1, i, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.WEST, 1.0D, 1.0D);
    	i++;
        AppConfig.addGridComponent(this, new Label((String) AppConfig.messages.get("replytoLabel")), 0, i, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.NORTHEAST, 0.0D, 1.0D);
        replyToField = new TextField(40);
        replyToField.setEditable(true);
	// Reply-to defaults to the configured reply address, or to the sender address when that is
	// empty.
	if (AppConfig.replyToAddress.equals(emptyString) == false) {
	    replyToField.setText(AppConfig.replyToAddress);
	} else {
	    replyToField.setText(AppConfig.senderAddress);
	}
        AppConfig.addGridComponent(this, replyToField, 1, i, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.WEST, 1.0D, 1.0D);
    	i++;
        AppConfig.addGridComponent(this, new Label((String) AppConfig.messages.get("bccLabel")), 0, i, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.NORTHEAST, 0.0D, 1.0D);
        bccField = new TextField(40);
        bccField.setEditable(true);
        AppConfig.addGridComponent(this, bccField, 1, i, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.WEST, 1.0D, 1.0D);
    	i++;
        AppConfig.addGridComponent(this, new Label((String) AppConfig.messages.get("msgtxtLabel")), 0, i, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHEAST, 0.0D, 1.0D);
        bodyArea = new TextArea(10,50);
        bodyArea.setEditable(true);
        // A RELATIVE gridx places the text area next to the previous component.
        AppConfig.addGridComponent(this, bodyArea, GridBagConstraints.RELATIVE, i, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.WEST, 1.0D, 1.0D);
        // Create the buttons
        KeyListener mdKeyListener = new MailKeyListener(this);
        enterButton = new Button((String) AppConfig.messages.get("enter"));
	enterButton.setActionCommand("enter");
        enterButton.addActionListener(this);
        enterButton.addKeyListener(mdKeyListener);
        cancelButton = new Button((String) AppConfig.messages.get("cancel"));
	cancelButton.setActionCommand("cancel");
        cancelButton.addActionListener(this);
        cancelButton.addKeyListener(mdKeyListener);
        Panel buttonPanel = new Panel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(enterButton);
        buttonPanel.add(cancelButton);
        // A RELATIVE gridy places the button row below the last row added.
        AppConfig.addGridComponent(this, buttonPanel, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER, 1.0D, 1.0D);
    }

    final void handleCommand(String command) {
	try {
	    if (command.equals("enter")) {
		sendMail();
	    }
	    else if (command.equals("cancel")) {
		hideDialog();
	    }
	    else {
		// Unknown commands land in the catch below, so the user sees the message instead of the
		// caller getting an exception.
		throw new IllegalArgumentException("illegal command:"+command);
	    }
	} catch (Exception ex) {
	    owner.showMessage(ex.getMessage());
	}
    }
    
    public void showDialog() {
        // Create a size for the dialog and show it on center of parent
        setSize(200, 150);
        // pack replaces the size just set with the preferred size, so centering runs after it on
        // the final bounds.
        pack();
        centerOnParent();
        shown = true;
        setVisible(true);
    }

    protected void sendMail() {
        // Checks run in the order sender, recipient, reply-to, and text of only spaces counts as
        // blank. The first blank field is marked by index 1, 2 or 3 and reported, and nothing is
        // sent.
        if (fromField.getText().trim().length() == 0) {
            owner.markMailField(1);
            owner.showMessage((String) AppConfig.messages.get("applet_warning42"));
            return;
        } else if (toField.getText().trim().length() == 0) {
            owner.markMailField(2);
            owner.showMessage((String) AppConfig.messages.get("applet_warning32"));
            return;
        } else if (replyToField.getText().trim().length() == 0) {
            owner.markMailField(3);
            owner.showMessage((String) AppConfig.messages.get("applet_warning33"));
            return;
        }
        // Disabling enter blocks a second send while the thread runs.
        enterButton.setEnabled(false);

        // Show wait cursor
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // Sending on a separate thread leaves the dialog's event thread free during the transfer.
        sendThread = new Thread(this,"maildialog");
        sendThread.start();
    }
    /**
     * Single-file form: sourcePath stays empty, so the label shows the file's name.
     */
    MailDialog(AppContext owner, FileTransferHandler file) {
        super(owner);
	addFocusListener(this);
        sourcePath = emptyString;
        setTitle((String) AppConfig.messages.get("mailTitle"));
        this.file = file;
        this.owner = owner;
        buildUi();
        showDialog();
        addWindowListener(new WindowCloser(this));
        fromField.requestFocus();
    }

    public void focusLost(FocusEvent event) {
    }

    public void focusGained(FocusEvent event) {
    }

    public void centerOnParent() {
        Rectangle parentFrameBounds = owner.getBounds();
        Rectangle myBounds = getBounds();
        // Centres on the owner's bounds: a dialog 300 wide over an owner 800 wide at x 100 goes to
        // 100 + (800 - 300) / 2 = 350.
        super.setLocation(parentFrameBounds.x + (parentFrameBounds.width - myBounds.width) / 2,
			  parentFrameBounds.y + (parentFrameBounds.height - myBounds.height) / 2);
    }
}
