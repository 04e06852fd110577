import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;

// A conflict dialog is used to handle conflicts when an user is trying to overwrite a file.
class ConflictDialog extends Dialog {

    Button overwriteButton;
    Button renameButton;
    Button cancelButton;
    AbstractRemoteTransfer resolver; // This is the object involved in the conflict.
    private final AbstractRemoteTransfer sourceOwner; // This is rename object.

    /**
     * The dialog gets a fresh hidden Frame as its owner, released with it; it is placed over the
     * resolver's parentWindow instead.
     */
    public ConflictDialog(AbstractRemoteTransfer sourceOwner, AbstractRemoteTransfer resolver) {
	super(new Frame(), (String) AppConfig.messages.get("make_your_choice"));
	this.sourceOwner = sourceOwner;
	this.resolver = resolver;
	// Layout has to come first, because the listener methods attach to the buttons it creates.
	buildLayout();
	addActionListeners();
	addKeyListeners();
	addWindowListener(new WindowCloser(this));
    }

    // Add the buttons' action listeners
    private void addActionListeners() {
        ActionListener listener = new ButtonActionListener(this);
        overwriteButton.addActionListener(listener);
        renameButton.addActionListener(listener);
        cancelButton.addActionListener(listener);
    }

    // Here we handle the renaming popup.
    private void openRenameDialog() {
        // Ask for the new file name in a popup dialog.
        SearchDialog renameForm = new SearchDialog(sourceOwner.remoteName, resolver, sourceOwner.parentWindow, (String) AppConfig.messages.get("rename_dialog_title"));
        renameForm.display();
    }

    // Add the buttons' key listeners
    private void addKeyListeners() {
        KeyListener listener = new ButtonEnterListener(this);
        overwriteButton.addKeyListener(listener);
        renameButton.addKeyListener(listener);
        cancelButton.addKeyListener(listener);
    }

    /**
     * Every call resizes and recenters the dialog, even when it is hiding.
     */
    public void setVisible(boolean visible) {
	setSize(300, 150);
	centerOnParent();
	super.setVisible(visible);
    }

    // Create the layout
    private void buildLayout() {
        
        Label warningLabel = new Label((String) AppConfig.messages.get("target_exists"));
        Panel overwritePanel = new Panel();
        Panel renamePanel = new Panel();
        Panel cancelPanel = new Panel();
        
        // Create the buttons
        overwriteButton = new Button((String) AppConfig.messages.get("overwrite"));
        renameButton = new Button((String) AppConfig.messages.get("rename"));
        cancelButton = new Button((String) AppConfig.messages.get("cancel"));
                
        // Add buttons to panels
        overwritePanel.add(overwriteButton);
        renamePanel.add(renameButton);
        cancelPanel.add(cancelButton);
        
        Panel buttonPanel = new Panel();
        buttonPanel.setLayout(new GridLayout(1, 3));
        buttonPanel.add(overwritePanel);
        buttonPanel.add(renamePanel);
        buttonPanel.add(cancelPanel);
        
        setLayout(new GridLayout(2, 1));
        add(warningLabel);
        add(buttonPanel);
    }

    /**
     * Any button, including cancel, ends up hiding and disposing the dialog, even when the
     * transfer or the rename popup throws.
     */
    void handleButton(Button buttonPressed) {
	try {
	    if (buttonPressed == overwriteButton) {
		resolver.startTransfer();
	    } else if (buttonPressed == renameButton) {
		openRenameDialog();
	    }
	} finally {
	    setVisible(false);
	    dispose();
	    getOwner().dispose();
	}
   }

    public void centerOnParent() {
        // Worked example: parent at x=100 width 700, dialog width 300 gives x = 100 + 200 = 300.
        Rectangle parentFrameBounds = resolver.parentWindow.getBounds();
        Rectangle myBounds = getBounds();
        super.setLocation(parentFrameBounds.x + (parentFrameBounds.width - myBounds.width) / 2,
			 parentFrameBounds.y + (parentFrameBounds.height - myBounds.height) / 2);
    }
}
