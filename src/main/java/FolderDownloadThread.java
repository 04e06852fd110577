import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

class FolderDownloadThread extends Thread {
    //entry removed from the list of active downloads when this thread ends
    private ActionController finishedController;
    //local folder the remote folder is downloaded into
	private String localFolderPath;
	
	//to indicate what object the user clicked on to download
	private BrowserItem transferSource;
	/**
	 * Simple boolean tracker to indicate when the file download has
	 * completed.
	 */
	private boolean downloadComplete;
	/*boolean indicates if thread has been halted
	 prematurely*/
	private volatile boolean active;
	
	public void abort(){
		try{
			// Each queued FileOpenThread is aborted before this thread is marked inactive; if that
			// fails, the thread is still marked inactive and taken out of the active download list.
			for (int a = 0; a < controller.downloadThreads.size(); a++){
				((FileOpenThread) controller.downloadThreads.elementAt(a)).abort();
			}
			
			active = false;
			System.out.println("Aborted " + this);
		}catch(Exception e){
			active = false;
			ActionController.instances.removeElement(this);
			
		}
	}
	
	/**
	 * Sets this thread to indicate when its download is complete.  This method
	 * is called with <code>false</code> when this object is created.
	 * The thread will call setDownloadComplete(true) to indicate its work is
	 * finished. 
	 * @param b a <code>boolean</code> value to store as indication
	 */
	synchronized void setDownloadComplete(boolean b){
		// Synchronized together with isDownloadComplete so another thread polling the flag sees
		// its latest value.
		downloadComplete = b;
	}
	
	private void downloadFolder(String localFolderPath,
			BrowserItem destinationNode) throws Exception
	{
		BufferedReader br = null;
		
		 
		if (destinationNode == null){
			throw new IllegalArgumentException((String)AppConfig.messages.get("null_folder_to_download_error"));
		}
		
		if (localFolderPath == null){
			throw new IllegalArgumentException((String)AppConfig.messages.get("null_target_path_error"));
		}

		//ask for permission to access local files
		SecurityCall sc = AppletSecurityCalls.askPermission(0);
			// Vendor 3 skips the permission call; otherwise a forbidden target is rethrown as a
			// SecurityException and any other failure is passed on unchanged.
			if (3 != sc.getVendor()){
				try {
				sc.getMethod().invoke(null, sc.getArgs());
				} catch (Exception ite) {
						if (AppletSecurityCalls.isForbiddenTargetException(ite)) {
								throw new SecurityException(ite.toString());
				} else {
						throw ite;
				}
				}
			}
		
		//the thread may have been aborted during the security check
		if (!active){
			return;
		}
		
		// The local destination must exist, be a directory and be readable and writable before any
		// remote request is sent.
		File localDestination = new File(localFolderPath);
		if (!localDestination.exists()){
			throw new Exception((String)AppConfig.messages.get("target_directory_absent_error"));
		}else if (!localDestination.isDirectory()){
			throw new Exception((String)AppConfig.messages.get("target_not_directory_error"));
		}else if (!localDestination.canRead() || !localDestination.canWrite()){
			throw new Exception(AppConfig.messages.get("mkdir_error1") + " " +
					localDestination.getAbsolutePath() + " " +
					AppConfig.messages.get("mkdir_error2"));
		}
		String currentPath = "";
		String currentDir = "";
		String vmsName = "";
		String userName = "";
		String password = "";
		NetworkMachine cMachine = null;
		ServerConnection cs = null;
		
		if (destinationNode instanceof ServerNode){
			ServerNode apNode = (ServerNode) destinationNode;
			
			cMachine = apNode.getMachineInfo();
			vmsName = apNode.getCurrentPath();
			currentDir = controller.emptyString;
			currentPath = vmsName;
			userName = apNode.getUsername();
			password = apNode.getPassword();
			cs = apNode.getConnection();
		}else{
			RemoteDirectory dataDir =  (RemoteDirectory) destinationNode;
			cMachine = dataDir.getMachineInfo();
			cs = dataDir.getConnection();
			/*
			 * ServerNode is parent of the 'dataDir'
			 */
			ServerNode oNode = dataDir.getShare();
			currentDir = dataDir.getPath();
			vmsName = oNode.getCurrentPath();
			if (vmsName == null){
			throw new NullPointerException((String)AppConfig.messages.get("null_vms_name_error"));
			}
			
			currentPath = currentDir;
			if (currentDir == null){
				throw new NullPointerException((String)AppConfig.messages.get("null_directory_name_error"));
			}
			
			userName = dataDir.getShare().getUsername();
			password = dataDir.getPassword();
		}
		
	if (cs == null){
		throw new Exception((String)AppConfig.messages.get("null_applet"));
	}
	
	// Null path parts become empty strings so the target folder and request parameters never hold
	// null.
	if (vmsName == null){
			vmsName = controller.emptyString;
	}
	
	if (currentDir == null){
		currentDir = controller.emptyString;
	}
	
	if (currentPath == null){
		currentPath = controller.emptyString;
	}
	
	//once more in case the thread was aborted meanwhile
	if (!active){
				return;
			}
	
	// The target folder is created before the server is asked, so a server error after this point
	// deletes it.
	controller.localFolder = createTargetFolder(localDestination, currentPath);
	String newBlindValue = "false";
	if (AppConfig.blindMode){
		newBlindValue = "true";
	}
	
	if (cMachine == null){
		throw new NullPointerException((String)AppConfig.messages.get("null_machine_name_error"));
	}else if (userName == null){
		throw new NullPointerException((String)AppConfig.messages.get("null_user_name_error"));
	}else if (password == null){
		throw new NullPointerException((String)AppConfig.messages.get("null_password_error"));
	}
	
	Hashtable copyInfo = new Hashtable();
	copyInfo.put("func", "download_folder");
	copyInfo.put("usersession",AppConfig.userSession);
	copyInfo.put("username", userName);
	copyInfo.put("pass", password);
	copyInfo.put("machine", cMachine.getName());
	copyInfo.put("type", cMachine.getMachineType());
	copyInfo.put("domain", cMachine.getDomain());
	copyInfo.put("dir", currentDir);
	copyInfo.put("VMS", vmsName);
	copyInfo.put("tmpdir", AppConfig.tempDir);
	//machine encoding for net data conversions
	copyInfo.put("machine_encoding", cMachine.lookupEncoding());
	
	// A null server URL and an empty one fail with different messages; only a non-empty URL starts
	// the download.
	if (AppConfig.serverUrl == null){
		throw new Exception((String)AppConfig.messages.get("null_server_url_error"));
	}else if (!AppConfig.serverUrl.equals(controller.emptyString)){
		
		if (!active){
				return;
			}
		
		br = null;
		try{
			ServerRequest sv = new ServerRequest(cs, copyInfo, AppConfig.serverUrl);
			//send the request to the Remote computer and wait for a response
			
			br = sv.openReader();
			//short pause after opening the reader
			try{
				Thread.sleep(500);
			}catch(Exception e){
			}
		}catch(Exception ex){
			ex.printStackTrace();
			controller.localFolder.delete();
			if (ex instanceof IOException && ex.getMessage() != null && ex.getMessage().startsWith("ERROR:")){
				throw new Exception((String)AppConfig.messages.get("error_session_communication"));
			}else{
				throw new Exception((String)AppConfig.messages.get("error_in_communication_to_server"));
			}
		}
                
	
	String line = "";
	Vector fileNames = new Vector();
	Vector folderNames = new Vector();
	boolean errMsg = true;
	try{
	//read the list of names sent by the server, ended by an empty line
	while ((line = br.readLine()) != null){
		
		if (line.startsWith("ERROR: Session")){
			controller.downloadDialog.setVisible(false);
			controller.downloadDialog.dispose();
			
			controller.fileFrame.showMessage((String)AppConfig.messages.get("applet_warning52") + 
					(String)AppConfig.messages.get("applet_warning53"));
			return;
		}
		
		//no more activity returns if thread has been 'shot'
			if (!active){
				return;
			}
		
		// Only the first line is checked for a general "ERROR:"; once a non-error line arrives,
		// later lines are treated as file names.
		if (errMsg){
			if (line.startsWith("ERROR:")){
				controller.downloadDialog.setVisible(false);
				controller.downloadDialog.dispose();
				
				String errMsg2 = line.substring("ERROR:".length());
				//the server reports an empty directory
				if (errMsg2.equals("empty directory")){
					controller.fileFrame.showMessage((String)AppConfig.messages.get("downloaded_folder"));
					return;
				}else{
					//clean up new downloaded folder and quit
					controller.localFolder.delete();
					throw new Exception(errMsg2);
				}
			}else{
				errMsg = false;
			}
		}
		// An empty line ends the list; names with a ".." element are dropped so no file is written
		// outside the target folder.
		if (line.equals(controller.emptyString)){
			break;
		}else if (!hasParentReference(line)){
			fileNames.addElement(line);
		}
		try{
		//take a small breather!
		Thread.sleep(100);
		}catch(Exception e){
			
		}
	}
	}finally{
		br.close();
	}
	controller.downloadDialog.setVisible(false);
	controller.downloadDialog.showResults(fileNames);
	controller.downloadDialog.setVisible(true);
	
	transferFiles(fileNames, controller.downloadDialog);
	}else{
		throw new Exception((String)AppConfig.messages.get("empty_server_url_error"));
	}

		
	}

	private void transferFiles(Vector fNames, SearchDialog transferMonitor){
		
		int numberOfFiles = fNames.size();
		FileTransferHandler aManager = null;
		FileOpenThread qS = null;
		for (int a = 0; a < numberOfFiles; a++){
			
			//stop processing if the thread has been aborted
			if (!active){
				return;
			}
			
			String filePath = (String)fNames.elementAt(a);
			// The listed file of that name is used only when the list shows the downloaded folder.
			aManager = controller.fileFrame.findFileHandler(filePath);
			if (aManager == null || aManager.folder != controller.targetFolder){
				aManager = new FileTransferHandler(controller.targetFolder, filePath, "0", "0");
			}
			
			qS = new FileOpenThread(aManager, controller.fileFrame, controller.localFolder, filePath,
					transferMonitor, a);
			
			controller.downloadThreads.addElement(qS);
			qS.start();
			
			// Threads run in batches of five; at five queued, or at the last file, this waits until
			// all have ended before starting more.
			if (controller.downloadThreads.size() >= 5 || a == numberOfFiles - 1){
				//wait until every queued thread has finished
				while(true){
					
					int qSizes = controller.downloadThreads.size();
					boolean isProcessingComplete = true;
					for (int b = 0; b < qSizes; b++){
						Thread th = (Thread) controller.downloadThreads.elementAt(b);
						
						// Stays true only while every thread checked so far has stopped running.
						isProcessingComplete = isProcessingComplete && !th.isAlive();
					}
					//If so, clear the queue and go on
					if (isProcessingComplete){
						controller.downloadThreads.removeAllElements();
						break;
					}
					try{
						
						Thread.sleep(500);
					}catch(Exception e){}
				}
			}
			
		}
		// Reached only when the loop was not aborted, so an aborted download is never marked
		// complete.
		setDownloadComplete(true);
		System.out.println("Download is over");
	}
	
	synchronized boolean isDownloadComplete(){
		return downloadComplete;
	}
	
	//true if any element of the given path is a parent folder reference
	private static boolean hasParentReference(String name){
		// Both '/' and '\' split the path, so "a\..\b" and "a/../b" are both rejected.
		StringTokenizer st = new StringTokenizer(name, "/\\");
		while (st.hasMoreTokens()){
			if ("..".equals(st.nextToken().trim())){
				return true;
			}
		}
		return false;
	}
	
	FolderDownloadThread(ActionController ac, String localFolderPath,
			BrowserItem destinationNode, ActionController finishedPointer){
		controller = ac;
		this.localFolderPath = localFolderPath;
		transferSource = destinationNode;
		active = true;
		//for removal of this thread when the remote copy is complete
		finishedController = finishedPointer;
		setDownloadComplete(false);
	}
	

	private final ActionController controller;
	
	private File createTargetFolder(File parentFolder, String vmsPath)
	throws Exception
	{
		
		//remove a leading slash if necessary
		if (vmsPath.startsWith("\\") || vmsPath.startsWith("/")){
			vmsPath = vmsPath.substring(1, vmsPath.length());
		}
		//the separator is "/" by default
		boolean usingSlash = true;
		// The separator kind is picked from the first one found, with '/' preferred; mixed
		// separators are split only on that kind.
		int intIndex = vmsPath.indexOf("/");
		if (intIndex < 0){
			intIndex = vmsPath.indexOf("\\");
			usingSlash = false;
		}
		String tempFile = vmsPath;
		if (intIndex >= 0){
			//Go from the back and get the last '/' or '\'
			for (int a = vmsPath.length() - 1; a >= 0; a--){
				String locTest = vmsPath.charAt(a) + controller.emptyString;
				if (usingSlash){
					if (locTest.equals("/")){
						//Get whatever comes after the last slash
						if (a != vmsPath.length() - 1){
						tempFile = vmsPath.substring(a + 1, vmsPath.length()	);
						break;
						}
					}
				}else{
					
					if (locTest.equals("\\")){
						//Get whatever comes after the last '\'
						if (a != vmsPath.length() - 1){
						tempFile = vmsPath.substring(a + 1, vmsPath.length()	);
						break;
						}
					}
				}
			}
		}
		
		File destinationFolder = new File(
				parentFolder.getPath() + File.separator + tempFile
		);	
		
		// An existing folder is never reused, so a download never merges into earlier files.
		if (destinationFolder.exists()){
			
			throw new IOException(destinationFolder + "\n" +
			(String)AppConfig.messages.get("exists_error"));
		}
		if (destinationFolder.mkdir() == false){
			throw new Exception(AppConfig.messages.get("mkdir_error1") + " " +
					destinationFolder.getAbsolutePath() + " " +
					AppConfig.messages.get("mkdir_error2"));
		}
		return destinationFolder;
			
	}
	
	public void run(){
		try{
			downloadFolder(localFolderPath, transferSource);
			
		}catch(Exception e){
			e.printStackTrace();
			controller.fileFrame.showError(e.getMessage());
			return;
		}finally{
			
			//remove pointer to this from the ActionController
			ActionController.instances.removeElement(finishedController);
		}
		
	}
	
	
	
}
