/*
 * A modal-style AWT dialog that serves three jobs depending on which constructor builds it: a
 * search box whose Enter starts a background worker, a new-name entry for renaming one entry, or a
 * destination-path entry. In search mode, Enter (by click or key) goes to startSearch, which hides
 * the dialog and starts a worker thread running run(), and run dispatches on the task's type. The
 * fields active and done steer the worker loop, and worker links the thread to closeDialog and
 * runSearch. The static lastSearcher is shared by every instance. showResults and appendToItem
 * rely on the component order set by the BorderLayout constructors.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

/**
 * Dialog used to enter a search filter, a new name for an entry, or a
 * destination path. Searches run on a background thread.
 */
class SearchDialog
		extends Dialog implements
		ActionListener,	FocusListener, Runnable  {
	/**
	 * When null, renameSelected renames the frame's current selection instead.
	 */
	String					selectedName;
	private BrowserItem	   task;
	private Button			enterButton;
	private Button			cancelButton;
	private TextField	   searchField;
	/**
	 * use to track whether application is active or has shut down
	 */
	private volatile boolean active;
	private boolean done = false;
	private AbstractRemoteTransfer callback;
	private AppContext frame;
	private Thread worker;
	private boolean ready;
	/**
	 * Shared by all instances; run sets it before each ServerNode search and runSearch reuses it,
	 * so runSearch needs an earlier ServerNode search in some dialog.
	 */
	private static ServerNode lastSearcher = null;
	/**
	 * Set true only by the rename constructor.
	 */
	boolean contextual = false;

	/**
	 * Renames exactly one entry, found by name in frame.handlers; if no handler is found, nothing
	 * is renamed but the dialog still closes.
	 */
	void renameSelected(String name) {
		String[] items = new String[0];
		try {
			if( this.selectedName == null ) {
				items = this.frame.getSelectedNames();
			}
			else {
				items = new String[] { this.selectedName };
			}
			// For example, two selected names show the warning and return, and the finally block
			// still hides, disposes and refreshes the view.
			if( items.length != 1 ) {
				this.frame.showMessage( (String)AppConfig.messages.get( "can_rename_one" ) );
				return;
			} else {
				FileTransferHandler h1 = (FileTransferHandler)this.frame.handlers.get( items[0] );
				if( h1 != null ) {
					h1.renameFile( this.callback, this.frame, name );
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			this.frame.showMessage( ex.getMessage() );
		} finally {
			setVisible(false);
			dispose();
			this.frame.refreshView();
		}
	}

	/**
	 * Loops until done is set or active is cleared; the finally block closes the dialog on every
	 * pass, including after a break.
	 */
	public void run() {
		while(true) {
			if (!active) {
				return;
			}
			if ( this.done ) break;
			if ( !this.active ) break;
			try {
				if( this.task instanceof ServerNode ) {
					ServerNode node = (ServerNode)this.task;
					lastSearcher = node;
					this.done = node.search( this.frame, this.searchField.getText() );
					if ( this.done ) {
						this.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
						closeDialog();
						break;
					}
					else {
						// A false search result parks the worker here, checking active once a
						// second until deactivate clears it or the sleep is interrupted or fails.
						boolean waiting = true;
						while( waiting ) {
							if ( !this.active ) break;
							try{ Thread.sleep( 1000 ); }catch(InterruptedException ie) { waiting = false; } catch(Exception ie ) { waiting = false; }
						}
					}
					if( !this.active ) break;
				} else if( this.task instanceof RemoteDirectory ) {
					RemoteDirectory node = (RemoteDirectory)this.task;
					// Set before the call so the loop ends after this single pass.
					this.done = true;
					node.search( this.frame, this.searchField.getText() );
					this.setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
				} else {
					this.frame.showMessage( (String)AppConfig.messages.get( "applet_warning36" ) );
					this.setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
					this.setVisible( false );
				}
			} catch(AccessException ex) {
				this.done = true;
				this.frame.showMessage( ex.toString() );
				this.setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
				this.setVisible( false );
				this.worker.stop();
			} finally {
				this.setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
				closeDialog();
			}
		}
	}

	protected void closeDialog() {
		// The worker closing its own dialog is not stopped, so the dialog is still released.
		if( this.worker != null && this.worker.isAlive() && this.worker != Thread.currentThread() ) {
			this.worker.stop();
			this.worker = null;
		}
		this.setVisible( false );
		this.dispose();
	}

	/**
	 * Rows stack top to bottom: label at row 0, then the field and the button panel each placed on
	 * the next row by RELATIVE.
	 */
	private void buildUi() {
		setLayout(new GridBagLayout());
		// addNotify makes the dialog displayable before its components are added.
		addNotify();
		// Header
		Label srcLabel = new Label( (String)AppConfig.messages.get( "searchLabel" ) );
		AppConfig.addGridComponent(this, srcLabel, 0, 0, 2, 1, GridBagConstraints.BOTH, GridBagConstraints.EAST, 1, 1);
		this.searchField = new TextField(30);
		this.searchField.setEditable( true );
		AppConfig.addGridComponent(this, this.searchField, 0, GridBagConstraints.RELATIVE, 2, 1, GridBagConstraints.BOTH, GridBagConstraints.WEST, 1, 1);
		// Shared by both buttons so Enter pressed on a focused button acts like clicking it.
		KeyListener kl = new KeyListener() {
			public void keyTyped(KeyEvent ke) {
			}
			public void keyPressed(KeyEvent ke) {
				int c = ke.getKeyCode();
				// VK_ENTER and key code 13 both count as Enter; this listener is added only to the two
				// buttons, so the source is always one of them.
				if((c == KeyEvent.VK_ENTER) || (c == 13)) {
					doAction((Button)ke.getSource());
				}
			}
			public void keyReleased(KeyEvent ke) {
			}
			private void doAction(Button b) {
				if( b == SearchDialog.this.enterButton ) {
					startSearch();
				}
				else {
					closeDialog();
				}
			}
		};
		// Buttons and listeners
		this.enterButton = new Button( (String)AppConfig.messages.get( "enter" ) );
		this.enterButton.setActionCommand( "enter" );
		this.enterButton.addActionListener( this );
		this.enterButton.addFocusListener( this );
		this.enterButton.addKeyListener( kl );
		this.cancelButton = new Button((String)AppConfig.messages.get( "cancel" ));
		this.cancelButton.setActionCommand( "cancel" );
		this.cancelButton.addActionListener( this );
		this.cancelButton.addFocusListener( this );
		this.cancelButton.addKeyListener( kl );
		Panel buttonPanel = new Panel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(this.enterButton);
		buttonPanel.add(this.cancelButton);
		AppConfig.addGridComponent(this, buttonPanel, 0, GridBagConstraints.RELATIVE, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER, 1, 1);
		// focusGained does nothing for the field as a source, so this listener has no effect
		// there.
		this.searchField.addFocusListener(this);
	}

	/**
	 * The worker is left asleep while the search runs here and is stopped only then, so it does
	 * not wake to search a second time.
	 */
	public void runSearch() {
		// A false result leaves done false; an AccessException is shown as a message and the
		// dialog is still hidden.
		try {
			this.done = lastSearcher.search(this.frame, this.searchField.getText());
		} catch( AccessException ex ) {
			this.frame.showMessage( ex.toString() );
		}

		this.setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
		this.setVisible( false );
		this.worker.stop();
	}

	/**
	 * Name-entry layout: the label, entry panel and button panel are added in that order, giving
	 * component indices 0, 1 and 2 that showResults reads; the caller must show the dialog.
	 */
	SearchDialog(AppContext cd, String action) {
		super(cd);
		this.setTitle(action);
		this.addWindowListener(new WindowCloser(this));
		this.frame = cd;
		this.active = true;
		final TextField destField = new TextField(20);
		Button enter = new Button((String)AppConfig.messages.get("enter"));
		Button cancel = new Button((String)AppConfig.messages.get("cancel"));
		enter.addActionListener( new NewNameListener(this, destField, cd));
		enter.addKeyListener( new NewNameEnterListener(this, destField, cd));
		cancel.addActionListener( new CloseListener(this));
		cancel.addKeyListener( new DismissOnEnterListener(this, cd) );
		Panel buttonPanel = new Panel();
		buttonPanel.add( enter );
		buttonPanel.add( cancel );
		this.setLayout(new BorderLayout());
		Panel entryPanel = new Panel();
		entryPanel.add(destField);
		Label l = new Label((String)AppConfig.messages.get("new_name"));
		this.add( l, BorderLayout.NORTH );
	    this.add( entryPanel, BorderLayout.CENTER );
		this.add(buttonPanel, BorderLayout.SOUTH );
	}

	/**
	 * Turns the dialog into a result list, reusing the button panel at index 2 and dropping the
	 * rest. Each result must be a String or the cast throws. The list ends up at index 0 for
	 * appendToItem, the Enter button is hidden, and the window is resized to 400x300 and centred
	 * again.
	 */
	public void showResults(Vector results) throws Exception {
		this.setVisible(false);
		Panel entryPanel = (Panel)this.getComponent(1);
		Panel buttonPanel = (Panel)this.getComponent(2);
		entryPanel.removeAll();
		List selected = new List(10);
		for(int i = 0;i < results.size();i++) {
			selected.add((String)results.elementAt( i ));
		}
		this.removeAll();
		this.setLayout(new BorderLayout());
		this.add(selected, BorderLayout.CENTER);
		this.add(buttonPanel, BorderLayout.SOUTH);
		buttonPanel.getComponent(0).setVisible(false);
		((Button)buttonPanel.getComponent(1)).setLabel((String)AppConfig.messages.get("cancel"));
		this.setSize(400,300);
		selected.setSize( 300, 200 );
		this.centerOnParent();
		this.setVisible(true);
		this.repaint();
	}

	/**
	 * Extends one row in place; for example, row "a.txt" with data " ok" becomes "a.txt ok". An
	 * out-of-range index throws.
	 */
	public void appendToItem(int index,String data) throws Exception {
		List selected = (List)this.getComponent(0);
		String item = selected.getItem( index );
		selected.replaceItem( item + data, index );
	}

	/**
	 * Uses callback, which only the rename constructor sets.
	 */
	public void finish(String destFileName) {
		  this.callback.updateStatus(destFileName);
		  this.callback.startTransfer();
		  this.setVisible(false);
		  this.dispose();
	}

	/**
	 * Focus reaching the dialog itself is handed to the search field; each button re-requests
	 * focus for itself.
	 */
	public void focusGained(FocusEvent p1) {
		Object o = p1.getSource();
		if(o == this) {
			this.searchField.requestFocus();
		}
		if(o == this.enterButton) {
			this.enterButton.requestFocus();
		}
		if(o == this.cancelButton) {
			this.cancelButton.requestFocus();
		}
	}

	/**
	 * Trimming means input of only spaces gets the warning and no worker starts.
	 */
	protected void startSearch() {
		String searchStr = this.searchField.getText().trim();
		if ( searchStr.length() == 0 ) {
			this.frame.showMessage( (String)AppConfig.messages.get( "applet_warning38" ) );
		}
		else {
			// Disabling Enter keeps a second worker from starting while one runs.
			this.enterButton.setEnabled( false );
			this.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
			this.worker = new Thread( this, "searchdialog" );
			this.worker.start();
			// The dialog is only hidden here; closeDialog in run disposes it.
			this.setVisible( false );
		}
	}

	/**
	 * buildUi must run before display, because display packs and centres the finished components;
	 * focus is requested only once the dialog is visible.
	 */
	SearchDialog(AppContext ad, BrowserItem task) {
		super(ad);
		this.frame = ad;
		addFocusListener(this);
		setTitle( (String)AppConfig.messages.get( "searchTitle" ) );
		this.task = task;
		this.active = true;
		buildUi();
		addWindowListener(new WindowCloser(this));
		display();
		this.searchField.requestFocus();
	}

	public void focusLost(FocusEvent p1) {
    }

	/**
	 * shut down window and stop thread
	 */
	public void deactivate(){
		this.setVisible( false );
		this.active = false;
	}

	/**
	 * Uses the current size, so size the dialog first; for example, parent x=100 and width 800
	 * with dialog width 300 gives x = 100 + (800 - 300) / 2 = 350.
	 */
	public void centerOnParent() {
		Rectangle parentSize = this.frame.getBounds();
		Rectangle childSize = getBounds();
		super.setLocation(parentSize.x+((parentSize.width-childSize.width)/2),
					parentSize.y+((parentSize.height-childSize.height)/2));
	}

	public synchronized void display() {
		// pack then replaces this 300x150 size with the preferred size, and centring uses the
		// packed size.
		this.setSize(300,150);
		this.pack();
		this.centerOnParent();
		this.ready = true;
		this.setVisible(true);
	}

	/**
	 * constructor for renaming the given entry, or the current selection
	 * when no entry is given
	 */
	SearchDialog(String existing,AbstractRemoteTransfer atc, AppContext ad, String action) {
		this( ad, action);
		this.selectedName = existing;
		this.callback = atc;
		this.frame = ad;
		this.contextual=true;
	}

	/**
	 * constructor for entering a destination path
	 */
	SearchDialog(AppContext ad, String action
					,ActionController callback,BrowserItem item) throws Exception {
		super( ad );
		this.setTitle( action );
		this.frame = ad;
		this.active = true;
		addWindowListener(new WindowCloser(this));
		final TextField destField = new TextField(20);
		Button enter = new Button((String)AppConfig.messages.get("enter"));
		Button cancel = new Button((String)AppConfig.messages.get("cancel"));
		enter.addActionListener( new PathEntryListener(this, destField, callback, item,ad));
		enter.addKeyListener( new PathEntryEnterListener(this, destField, callback, item,ad));
		cancel.addActionListener( new ConfirmListener(this,callback));
		cancel.addKeyListener( new PathCancelKeyListener(this,callback,ad) );
		Panel buttonPanel = new Panel();
		buttonPanel.add( enter );
		buttonPanel.add( cancel );
		this.setLayout(new BorderLayout());
		Panel entryPanel = new Panel();
		entryPanel.add(destField);
		Label l = new Label((String)AppConfig.messages.get("destination_path"));
		this.add( l, BorderLayout.NORTH );
	    this.add( entryPanel, BorderLayout.CENTER );
		this.add(buttonPanel, BorderLayout.SOUTH );
	}

	/**
	 * Commands come from the action commands set in buildUi: "enter" or "cancel".
	 */
	public void actionPerformed(ActionEvent ev) {
		this.handleCommand( ev.getActionCommand() );
	}

	/**
	 * Unknown commands, and exceptions thrown by startSearch or closeDialog, end up as a message
	 * to the user instead of propagating.
	 */
	final void handleCommand(String cmd) {
		try {
			if( cmd.equals( "enter" ) ) {
				startSearch();
			}
			else if( cmd.equals( "cancel" ) ) {
				closeDialog();
			}
			else {
				throw new IllegalArgumentException( "illegal command:" + cmd );
			}
		} catch(Exception ex) {
			this.frame.showMessage( ex.getMessage() );
		}
	}
}
