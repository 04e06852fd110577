import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

class ConfirmDialog extends Dialog implements ActionListener
    {        
        private AppContext parentFrame;
        private boolean shown;
        private BrowserItem expandable;
        private BrowserItem machineItem;
        private FileTransferHandler compressor;
        private Button cancelButton;  
        private Button noButton;
        private Button yesButton;
        private Button enterButton;
        private BrowserItem removedItem;
        private ServerConnection callback;
        private NetworkBrowserPanel sessionManager;
        private String emptyString = ""; //default value for previousType    
        private String typeLabel, username, password;
        private String previousType = emptyString;
        private UserObjectNode machineNode;
        private EventSink tree;
        private String previousDomain = emptyString;
        private String domain = emptyString;
        private Hashtable options;
        
        // ConfirmDialog constructor
        ConfirmDialog(AppContext parentFrame, NetworkBrowserPanel sessionManager, BrowserItem removedItem, String confirm_string)
        {
         super(parentFrame, confirm_string);
         // declare the session manager for dialog
         this.sessionManager = sessionManager; 
         this.removedItem = removedItem; // set the Expandable also
         this.parentFrame = parentFrame; // declare the callback variable             
         setLayout(new BorderLayout());  // create a new border 
         // now adding the center label object
                Label dialog_label = new Label(confirm_string, Label.CENTER);
                add(dialog_label, BorderLayout.CENTER);
                
                // create a new listener for the dialog
                KeyHandler keyListener = new KeyHandler(this);
                
                // create a new yes button for the dialog
                enterButton = new Button((String)AppConfig.messages.get("enter"));
                enterButton.setActionCommand("remove_share");
                enterButton.addActionListener(this);
                enterButton.addKeyListener(keyListener);
                
                // create a cancel button for the dialog
                cancelButton = new Button((String)AppConfig.messages.get("cancel"));
                cancelButton.setActionCommand("cancel_remove_share");
                cancelButton.addActionListener(this);
                cancelButton.addKeyListener(keyListener);
                
               
                Panel panel = new Panel();                  
                panel.add(enterButton);   
                panel.add(cancelButton);    
                add(panel, BorderLayout.SOUTH);     
                addWindowListener(new WindowCloser(this)); 
         
        }
        
        // handle the command
        final void handleCommand(String cmd) 
    	{
    		try
    		{
    			// if a download was requested confirmed
                	if (cmd.equals("confirm_download"))
                	{
                		try
                		{                         
                			// If starting the download throws, the error goes to the status bar
                			// and the dialog stays open.
                			ActionController action_controller = new ActionController(parentFrame, expandable, this);
						    action_controller.runDownload();
    				       	// The enter button is hidden once the download starts so it cannot be
    				       	// pressed a second time.
    				       	enterButton.setVisible(false);                         
                		}// catch any exception
                		catch(Exception error_message)
    				{               
    					// send the error message to the status bar in case of failing
    					parentFrame.showStatus(error_message.getMessage());
    					// print the stack trace
    					error_message.printStackTrace();
    				} 
                                                
                	}
                	
    			// now handle the share removal
    			else if (cmd.equals("remove_share"))
    			{
    				// remove the selected item from the tree
    				sessionManager.removeItem(removedItem);
    				// refresh the left tree
    				parentFrame.refreshTree();
    				setVisible(false);
    				dispose();
    			}
    			else if (cmd.equals("cancel_remove_share"))
    			{
    				setVisible(false);
    				dispose();
    			}
    			// if the cancel button was pressed
			else if (cmd.equals("cancel_download"))
			{
				setVisible(false);
				dispose();
			}
			// if the yes button was pressed
    			else if (cmd.equals("cyes"))
    			{    				
                            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));  
                            setVisible(false);
                            // The dialog is only hidden here, not disposed, before the callback
                            // takes over with the parent frame.
                            callback.proceed(parentFrame);
    			}   			    			
    			// check for user cancel
                	else if (cmd.equals("cancel"))
                	{
                		// The dialog is disposed before the machine is restored, so the wait
                		// cursor is set on a window that is already hidden.
                		closeDialog();                		
                		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));                 		
                		// now put back the machine type and domain
                		((NetworkMachine)machineItem).setMachineType(previousType);
                		((NetworkMachine)machineItem).setDomain(previousDomain);
                		// The machine is saved under the stored previous type, so cancelling keeps
                		// the entry in its earlier form.
                		AppConfig.saveMachine(((NetworkMachine)machineItem), previousType);
                		setVisible(false);
                		dispose();
                		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                	}
                	// if the no button was selected
                	else if (cmd.equals("cno"))
                	{
                		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));                         
                		// hide the AppWindow frame
				parentFrame.setVisible(false);
				// close the session
                		parentFrame.closeSession();
				parentFrame.dispose();
				// send the callback unavailable message
				callback.notifyUnavailable();  
                		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                	}   			    			     			
                	// if the set attributes button was selected
                	else if (cmd.equals("enter"))
                	{
                		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));                		
    				applyChanges();
    				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));    				
    			} 
                	else if (cmd.equals("compress"))
                	{
                            // hand all the hashtabled information to the request compress
                            compressor.requestCompress(parentFrame, options);                            
                           // now close the dialog
    				closeDialog();                        
                	}
                	else if (cmd.equals("abort_compress"))
                	{
                           // now close the dialog
    				closeDialog();                        
                	}
    		}    		
    		// catch any exception
    		catch(Exception error_message)
    		{               
    			// print the stack trace
    			error_message.printStackTrace();
    			// send the error message to the status bar
    			parentFrame.showStatus(error_message.getMessage());
    		}
    		finally { if (compressor != null) compressor.clearWaiting(); }
    	}   
                                          
        ConfirmDialog(AppContext fileFrame, BrowserItem he) throws Exception    
       {
         // template version of the constructor (no callback)
         
         super(fileFrame, false);
         // check the expandable for null
         if (he == null )
         {
             throw new IllegalArgumentException((String)AppConfig.messages.get("null_expandable_error"));
         }
         if (fileFrame == null)
         {
             throw new IllegalArgumentException((String)AppConfig.messages.get("null_file_frame_error"));
         }       
         // now perform the check to see that it is one of the two allowed expandable instances
         if (!(he instanceof ServerNode) && !(he instanceof RemoteDirectory))
         {
             // Only ServerNode and RemoteDirectory are accepted, because resolveLabel casts to one
             // of those two types.
             throw new IllegalArgumentException((String)AppConfig.messages.get("illegal_expandable_error"));
         }
         else
         {
            this.parentFrame = fileFrame; // declare the callback variable 
            this.expandable = he;         
            // set the title based on the argument passed in the constructor
            setTitle((String)AppConfig.messages.get("confirmTitle"));
            // now set the layout for BorderLayout             
            setLayout(new BorderLayout());                   
            String t = resolveLabel(expandable);           
            // create the question based on the directory/vm/share
            String question = (String)AppConfig.messages.get("download_question") + " " + 
                                      (String)AppConfig.messages.get("textseperator") + " " + t;                            
            
            
                    Label dialog_label = new Label(question, Label.CENTER);
                    // create a panel for the label
                    Panel label_panel = new Panel();
                    // add the label to the panel 
                    label_panel.add(dialog_label);
                    // set the layout to gridlayout
                    label_panel.setLayout(new GridLayout(1, 1));
                    add(label_panel, BorderLayout.CENTER);
                    // create a new listener for the dialog
                    KeyHandler keyListener = new KeyHandler(this);
                    
                    // create a new yes button for the dialog
                    enterButton = new Button((String)AppConfig.messages.get("enter"));
                    enterButton.setActionCommand("confirm_download");
                    enterButton.addActionListener(this);
                    enterButton.addKeyListener(keyListener);
                    
                    // create a cancel button for the dialog
                    Button cancel_button = new Button((String)AppConfig.messages.get("cancel"));
                    cancel_button.setActionCommand("cancel_download");
                    cancel_button.addActionListener(this);
                    cancel_button.addKeyListener(keyListener);
                   
                    Panel panel = new Panel();                  
                    panel.add(enterButton);   
                    panel.add(cancel_button);                   
                    add(panel, BorderLayout.SOUTH); 
                    addWindowListener(new WindowCloser(this)); 
                    // This constructor shows the dialog as soon as it is built, so a caller must
                    // not call showDialog again.
                    showDialog();               
         }         
         
        }
        
       ConfirmDialog(AppContext fileFrame, ServerConnection cb, Object confirm_msg)    
       {
         super(fileFrame, false);               
         this.parentFrame = fileFrame; // declare the callback variable 
         this.callback = cb;
         // set the title based on the argument passed in the constructor
         setTitle((String)AppConfig.messages.get("confirmTitle"));
         GridBagLayout g = new GridBagLayout();
         setLayout(g);
         // addNotify creates the native peer before components are placed, so the layout can size
         // them.
         addNotify();        
         int row = 0;
         
         // if it was a string that was passed
         if (confirm_msg instanceof String)
         {                    	
             Label dialog_label = new Label((String)confirm_msg);                        
             AppConfig.addGridComponent(this, dialog_label, 0, row, 2, 1, GridBagConstraints.BOTH, GridBagConstraints.EAST, 1.0d, 1.0d);            
         }	
         // Row 1 is always used for the buttons, even when no message label is added.
         row += 1;
         
         // create a new listener for the dialog
         KeyHandler keyListener = new KeyHandler(this);

         // create a new yes button for the dialog
         yesButton = new Button((String)AppConfig.messages.get("cyes"));
         yesButton.setActionCommand("cyes");
         yesButton.addActionListener(this);
         yesButton.addKeyListener(keyListener);

         // create a no button for the dialog
         noButton = new Button((String)AppConfig.messages.get("cno"));
         noButton.setActionCommand("cno");
         noButton.addActionListener(this);
         noButton.addKeyListener(keyListener);

         // add the panel
         Panel panel = new Panel();   
         FlowLayout d = new FlowLayout(FlowLayout.CENTER);
         panel.setLayout(d);            
         panel.add(yesButton);   
         panel.add(noButton);    
         AppConfig.addGridComponent(this, panel, 0, row++, 2, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER, 1.0d, 1.0d);                           
         addWindowListener(new WindowCloser(this));
         showDialog();                   
       }
       
       ConfirmDialog(AppContext fileFrame, FileTransferHandler cb, Hashtable options, Object confirm_msg)    
       {
         // This reuses the yes/no layout and then changes the button commands to compress and
         // abort_compress, so yes no longer runs callback.proceed.
         this(fileFrame, fileFrame.getServerConnection(), confirm_msg);
             
         this.options = options;
         this.compressor = cb;               
         yesButton.setActionCommand("compress");
         noButton.setActionCommand("abort_compress");
         // This listener is added alongside the WindowCloser from the delegated constructor, so
         // closing the window fires both.
         addWindowListener(new CompressWindowListener(this, cb));
                         
       }
       
       // resolve the absolute label for the node
       private String resolveLabel(BrowserItem file_or_directory_or_host) throws Exception
       {
    	   String result = null;
    	   
    	   if (file_or_directory_or_host instanceof RemoteDirectory)
    	   {
    		   result = ((RemoteDirectory)file_or_directory_or_host).name;    		   
    	   }
    	   else
    	   {
    		   // Every item that is not a RemoteDirectory is cast to ServerNode, which the
    		   // constructor checks beforehand.
    		   result = ((ServerNode)file_or_directory_or_host).getCurrentPath();
    	   }
    	   
    	   if (result == null)
    	   {
    		   // A null name or path is turned into an exception, which aborts the constructor.
    		   throw(new Exception((String)AppConfig.messages.get("null_vms_or_directory_error")));
    	   }    	   
    	   
    	   return(result);
       }
               
    public void applyChanges()
    {
       try
       {    	   
    	   // cast the item to its machine
    	   NetworkMachine machine = ((NetworkMachine)machineItem);
       	   
       	   // set the machine's password, type label and username
       	   machine.setPassword(password);           	   
    	   machine.setTypeLabel(typeLabel);
    	   machine.setUsername(username);    	   
    	   // also remove the child nodes
           sessionManager.removeChildNodes(machineNode, tree);
           machineNode.clear();
           // now change the type so that it may be removed from the AppConfig
    	   String type = machine.getMachineType();
    	   // The type is switched to the previous type only so that the credentials and machine
    	   // entry are removed under its key; the real type is put back right after.
    	   machine.setMachineType(previousType); 
       	   // remove the old credentials 
    	   AppConfig.configValues.remove(machine.getLookupKey());	
    	   AppConfig.deselectHost(machine.getLookupKey());
    	   // now change back the AppConfig
    	   machine.setMachineType(type);
    	   machine.clearShares();
    	   parentFrame.showRightPanel(emptyString, null); // clear the right side panel
       
      	   // now based on the machine
       if (type.equals("NT") == false)
       {
       	   // now add back to the tree
       	   machineNode.addChild(machine.getName());
       }       
       // if it was a NT machine 
       else       
       {      
    	   machine.setDomain(domain);
    	   // NT machines are listed as a UNC-style path: two backslashes, the domain, one
    	   // backslash, then the name, for example \\WORK\pc1.
    	   machineNode.addChild("\\\\"+machine.getDomain()+"\\"+machine.getName());
       }     
       
       // now save the credentials to the AppConfig
       AppConfig.selectHost(machine.getLookupKey());
       // The stored value is a pipe-separated list of fields, such as
       // type=NT|username=bob|password=x, so a username or password containing "|" makes it split
       // wrongly.
       AppConfig.configValues.put(
                machine.getLookupKey(), 
                "type="+type+"|"+                
                "username="+machine.getUsername()+"|"+
                "password="+machine.getPassword());
       
       // now refresh the tree
       sessionManager.refreshTree();
       }
       catch(SessionError err)
       {
    	   parentFrame.showStatus(err.getMessage());
       }       
   	    // Dispose runs whether or not the session call failed, so the dialog always closes after
   	    // Enter.
   	    dispose();            
    }
    
   synchronized void showDialog()
   {
       // pack runs after setSize and replaces the 200 by 150 size with the preferred size.
       setSize(200, 150); 
       pack();
       // The dialog is centred only after pack, because centering needs its final size.
       centerOnFrame();
       shown = true;
       setVisible(true);
   }

   public void centerOnFrame() 
   {
       Rectangle frameBounds = parentFrame.getBounds(); // gets x,y,width,height of frame
       Rectangle thisBounds = getBounds(); // gets bounds of this dialog
       // This centres the dialog on the frame; for example, a frame at x 100 with width 600 and a
       // dialog 200 wide gives x = 100 + (600 - 200) / 2 = 300.
       super.setLocation(frameBounds.x + (frameBounds.width - thisBounds.width) / 2, 
                     frameBounds.y + (frameBounds.height - thisBounds.height) / 2);
   }

  
   
   synchronized void showDialogSized(int w, int h)
   {
       pack();
       setSize(w, h); 
       centerOnFrame();
       shown = true;
       setVisible(true);
   }

   /**
    * Clears the shown flag and releases the window; used for both completion and cancellation.
    */
   public void closeDialog()
   {
       shown = false;
       setVisible(false);
       dispose();
   }

   public void actionPerformed(ActionEvent e) 
   {
      handleCommand(e.getActionCommand());
   }    
           
    
    ConfirmDialog(AppContext frame, NetworkBrowserPanel t,
		          Object confirm_msg, String username, String password, 
		          String typeLabel, String previousType, 
		          String previousDomain, String domain,
		          BrowserItem exp, UserObjectNode machineNode, EventSink tree)
    {
      super(frame, false);
      this.parentFrame = frame;  
      this.username = username; 
      this.password = password;
      this.typeLabel = typeLabel;
      this.machineItem = exp;  
      this.machineNode = machineNode;
      this.sessionManager = t;
      this.tree = tree;
      // store the previous machine type
      this.previousType = previousType;
      // store the domain to put back
      this.previousDomain = previousDomain;
      // store the new domain
      this.domain = domain;
      
      setTitle((String)AppConfig.messages.get("confirmTitle"));
      
      GridBagLayout g = new GridBagLayout(); 
      setLayout(g);
      addNotify();        
      int row = 0;
      
      // if it was a string that was passed
      if (confirm_msg instanceof String)
      {             	
          Label dialog_label = new Label((String)confirm_msg);                        
          AppConfig.addGridComponent(this, dialog_label, 0, row, 2, 1, GridBagConstraints.BOTH, GridBagConstraints.EAST, 1.0d, 1.0d);            
      }	
      row += 1;
            
      // create a new listener for the dialog
      KeyHandler keyListener = new KeyHandler(this);
      
      // create a new yes button for the dialog
      enterButton = new Button((String)AppConfig.messages.get("enter"));
      enterButton.setActionCommand("enter");
      enterButton.addActionListener(this);
      enterButton.addKeyListener(keyListener);
      
      // create a cancel button for the dialog
      cancelButton = new Button((String)AppConfig.messages.get("cancel"));
      cancelButton.setActionCommand("cancel");
      cancelButton.addActionListener(this);
      cancelButton.addKeyListener(keyListener);
      
      // add the panel
      Panel panel = new Panel(); 
      FlowLayout d = new FlowLayout(FlowLayout.CENTER);
      panel.setLayout(d);            
      panel.add(enterButton);   
      panel.add(cancelButton);    
      AppConfig.addGridComponent(this, panel, 0, row++, 2, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER, 1.0d, 1.0d);                           
      addWindowListener(new WindowCloser(this));
      showDialog();                 
    }

   

}
