import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Hashtable;

abstract class AbstractRemoteTransfer implements BrowserItem{
	AppContext parentWindow;
	String remoteName;
	private FileUploader transferSession;
	private static int minBufferSize = 8192;
	protected String basePath = "";
	Hashtable children = null;
	Hashtable subdirectories = null;
	String name;
	
	/**
	 * Builds a <code>Hashtable</code> containing all of the parameters needed to send File requests
	 * to the Remote computer.
	 * @param destination a <code>BrowserItem</code> object that represents the location of the
	 * destination for a Remote file or folder. This will be either a <code>ServerNode</code>
	 * or a <code>RemoteDirectory</code> node.
	 * @return a <code>Hashtable</code> containing all of the initialisation parameters needed.
	 */
	Hashtable buildRequestParams(BrowserItem destination){
		ServerNode apNode = null;
		RemoteDirectory dataDir = null;
		String currentPath = this.basePath;
		//Differentiate between the two types of nodes that will use this function
		if (destination instanceof ServerNode){
			apNode = (ServerNode) destination;
		}else if (destination instanceof RemoteDirectory){
			dataDir = (RemoteDirectory) destination;
			currentPath = dataDir.getPath();
			apNode = dataDir.getShare();
		}
		
		// If destination is neither a ServerNode nor a RemoteDirectory, apNode stays null and this
		// line throws a NullPointerException.
		NetworkMachine cMachine = apNode.getMachineInfo();
		Hashtable params = new Hashtable();
		params.put("domain",cMachine.getDomain());
		params.put("machine",cMachine.getName());
		params.put("type",cMachine.getMachineType());
		params.put("username",cMachine.getUsername());
		// The machine's path separator is prepended to the path, so a base path of "" becomes just
		// the separator.
		params.put("dir",cMachine.getPathSeparator()+currentPath);
		params.put("VMS", apNode.getCurrentPath());
		params.put("pass",apNode.getPassword());
		params.put("tmpdir",AppConfig.tempDir);
		params.put("locale", AppConfig.locale);
		params.put("machine_encoding", cMachine.lookupEncoding());
		return params;
	}
	
	//implemented by the subclasses
	abstract NetworkMachine getMachineInfo();
	
	//Refers to the max and min values for buffers used to stream Remote data
	private static int maxBufferSize = 131072;
	
	/**
	 * Returns an optimal buffer size for a Remote stream based on the size parameter supplied.
	 * The return value will be less than or equal to maxBufferSize
	 * @param size an approximate size for the stream to be buffered.
	 * @return an<code>int</code> that represents the optimal buffer size for the Remote stream.
	 */
	final int computeBufferSize(long size){
		// The result is the largest power of two not above size/8, clamped to [minBufferSize,
		// maxBufferSize]; e.g. size 200000 gives 25000, so 16384.
		int currentVal = 1;
		//A buffer an eighth of the size of the stream
		long bsize = size >> 3;
		// Both bounds are tested before the loop, so the loop only sees values above minBufferSize
		// and it always reaches 1.
		if (bsize >= maxBufferSize){
			return maxBufferSize;
		}else if (bsize <= minBufferSize){
			return minBufferSize;
		}
		// Halving bsize while doubling currentVal keeps only its highest set bit, rounding down to
		// a power of two.
		while(bsize != 1){
			currentVal <<= 1;
			bsize >>= 1;
		}
		return currentVal;
	}
	
	public AbstractRemoteTransfer(){
		
	}
	
	/**
	 * Starts a session to upload a file from this computer to the Remote computer.
	 * @param browser an <code>AppContext</code> object that will be used to control
	 * progress dialog display, among other things.
	 * @param srcPath a <code>String</code> representing the path to the local file or folder that
	 * will be uploaded
	 * @param fileName a <code>String</code> naming the file in the Remote destination.
	 * @param destinationFolder a <code>BrowserItem</code> pointing to the Remote location
	 * the upload should go.
	 */
	public void startSession(AppContext browser,
			String srcPath, String fileName, BrowserItem destinationFolder) {

		try{
			parentWindow = browser;
			remoteName = fileName;
			
			/*
			 * Throws an exception if the size limit is exceeded.
			 */
			checkUploadLimit(srcPath);
			
			transferSession = new FileUploader(this, browser, srcPath,
					fileName, destinationFolder);

			/*
			 * Brings up a ConflictDialog if the uploader reports conflicts,
			 * otherwise just goes ahead with the copy.
			 * */
			if (transferSession.targetExists())
				new ConflictDialog(this, this).setVisible(true);
			else {
				startTransfer();
			}

		}catch(AccessException ae){
			parentWindow.showError(ae.getMessage());
		}catch(IOException ie){
			// A refused session has its own message; any other IOException is a communication
			// failure.
			if (ie.getMessage() != null && ie.getMessage().startsWith("ERROR:")){
				parentWindow.showError((String)AppConfig.messages.get("error_session_communication"));
			}else{
				parentWindow.showError((String)AppConfig.messages.get("error_in_communication_to_server"));
			}
		}catch(Throwable ex){
			parentWindow.showError(ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	/*Asks for permission to read local files, then checks the size of the
	 * selected file against the upload limit.
	 */
	private void checkUploadLimit(final String tempName) throws Exception{
		SecurityCall sc = AppletSecurityCalls.askPermission(0);
		// Vendor 3 skips the permission call; for any other vendor the call must succeed before
		// the local file is read.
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

		File uploadFile = new File(tempName);
		// File.length() returns 0 for a missing file, so a nonexistent path passes this check.
		if (uploadFile.length() > AppConfig.getMaxFileSize()){
			throw new AccessException(tempName, (String)AppConfig.messages.get("upload_limit_exceeded"));
		}
	}
	
	/**
	 * Asks the server whether the file described by the request parameters exists.
	 * @param browser the <code>AppContext</code> providing the server connection
	 * @param hashArgs the request parameters
	 * @return <code>true</code> if the server answers "YES"
	 */
	public boolean checkFileExists(AppContext browser, Hashtable hashArgs) throws AccessException, Exception{
		String currentLine = basePath;
		BufferedReader br = null;
		try{
			hashArgs.put("func","check_for_existance_of_file");
			ServerConnection newCon = browser.getServerConnection();

			br = new ServerRequest(newCon, hashArgs, AppConfig.serverUrl).openReader();
			// Only an exact "YES" line counts; any other non-error output, or no output, yields
			// false.
			while((currentLine = br.readLine()) != null){
				currentLine = currentLine.trim();
				// The session error prefix is checked before the general "ERROR:" prefix because
				// it also starts with "ERROR:" and needs its own message.
				if (currentLine.startsWith("ERROR: Session")){
					throw new AccessException(this.basePath, 
							(String)AppConfig.messages.get("applet_warning52") + 
							(String)AppConfig.messages.get("applet_warning53"));
				}
				if (currentLine.startsWith("ERROR:")){
					throw new Exception(currentLine.substring("ERROR:".length(), currentLine.length() ));
				}
				
				if (currentLine.equals("YES")){
					return true;
				}
			}
		}finally{
			// The reader is closed on every path, including when a server error is thrown from the
			// loop.
			if (br != null) br.close();
			br = null;
		}
		return false;
	}
	
	/**
	 * Returns <code>true</code> if a folder was created successfully
	 * @param browser an <code>AppContext</code> object where response
	 * dialogs can be posted.
	 * @param absolutePath a <code>String</code> representing the name
	 * of the folder that should be created.
	 * @param locationNode a <code>BrowserItem</code> representing the
	 * Remote location this folder should be created in.
	 * @return a <code>boolean</code> indicating whether or not the folder
	 * was created without error.
	 */
	public boolean createDirectory(AppContext browser,
			String absolutePath, BrowserItem locationNode) throws AccessException{
		// When the server URL equals the base path, no request is made and success is reported.
		if (AppConfig.serverUrl.equals(this.basePath)){
			return true;
		}
		String currentPaths = getCurrentPath();
		if (needsFolderPrompt()){
			try {
				browser.promptLogin(
						(String) AppConfig.messages.get("folderTitle"), 
						(String) AppConfig.messages.get("prompt2"), 
						(String) AppConfig.messages.get("prompt3"), 
						currentPaths,
						false,
						false,
						(String) AppConfig.messages.get("prompt5"),
						true,
						this,
						null,
						(String) AppConfig.messages.get("createdirfunc")
						);
			}catch(Exception e){
				return false;
			}
			// After the prompt is shown this returns false, since the folder is created later
			// through the prompt rather than here.
			return false;
		}
		
		try{
			
			//Create Hashtable to store all of the server params
			Hashtable sessionInfo = buildRequestParams(locationNode);
			sessionInfo.put("func", "check_for_existance_of_file");
			sessionInfo.put("filename", absolutePath);
			BufferedReader br = null;
			// checkFileExists sets "func" again itself, so its entry here is overwritten; it is
			// then removed so the same parameters can be reused for createDir.
			if (checkFileExists(browser, sessionInfo)){
				throw new AccessException(absolutePath, (String)AppConfig.messages.get("already_exists"));
			}
			sessionInfo.remove("func");
			sessionInfo.put("func","createDir");
			sessionInfo.put("newdir", absolutePath);
			br = new ServerRequest(getConnection(), sessionInfo, AppConfig.serverUrl).openReader();
			String currentLine = basePath;
			while((currentLine = br.readLine()) != null){
				currentLine = currentLine.trim();
				//a serious problem!
				if (currentLine.startsWith("ERROR: Session")){
					br.close();
					throw new AccessException(currentPaths, 
							(String)AppConfig.messages.get("applet_warning52") + 
							(String)AppConfig.messages.get("applet_warning53"));
				}
				//a serious problem!
				if (currentLine.startsWith("ERROR:")){
					br.close();
					throw new AccessException(currentPaths, currentLine);
				}
			}
			br.close(); br = null;
			getConnection().showStatus(browser, (String)AppConfig.messages.get("info3"));
		} catch(AccessException ae) {
			// AccessExceptions are rethrown as they are so the generic handler below does not
			// replace their message.
			throw ae;		
		}catch(Exception ex){
			if (ex instanceof IOException && ex.getMessage() != null && ex.getMessage().startsWith("ERROR:")){
				throw new AccessException(this.basePath, (String)AppConfig.messages.get("error_session_communication"));
			}
			ex.printStackTrace();
			throw new AccessException(basePath,(String)AppConfig.messages.get("error_in_communication_to_server"));
		}
		return true;
	}

	/**
	 * Returns the ServerConnection associated with this Remote process.
	 * @return the <code>ServerConnection</code> object that should be used
	 * to communicate with the Remote computer during this process.
	 */
	abstract ServerConnection getConnection();

	/**
	 * Implemented by the subclasses; failures are reported as an <code>AccessException</code>.
	 */
	public abstract void transfer(AppContext browser, String sourcePath, String targetPath,
			String fileName, boolean replace) throws AccessException;

	/**
	 * Returns <code>true</code> if a folder prompt should be shown instead of
	 * creating the folder directly.
	 */
	public abstract boolean needsFolderPrompt();
	
	public void startTransfer(){
		// transferSession is set only in startSession, so calling this or updateStatus earlier
		// throws a NullPointerException.
		transferSession.upload();
	}
	
	public void updateStatus(String titleText){
		
		transferSession.setFileName(titleText);
	}

	/**
	 * Returns the full path for this Remote object, including the Remote server name.  Useful for displaying
	 * the location of this object in dialogs, among other places.
	 * @return a <code>String</code> representing the path to this Remote file or folder.
	 */
	abstract String getCurrentPath();

    /**
     * Lists this folder on the server: its folders go into subdirectories, its files into
     * children, and both are handed to the connection.
     */
    boolean listEntries() throws AccessException {
	try {
	    Hashtable p = buildRequestParams(this);
	    p.put("func", "expandDir");
	    ServerConnection connection = getConnection();
	    BufferedReader br = new ServerRequest(connection, p, AppConfig.serverUrl).openReader();
	    String name = basePath;
            // Each entry is four lines in this order: type, name, size, date. An end of stream,
            // "null" or " " in the type position ends the list successfully.
            while (true) {
		String fc =  br.readLine();
		if (fc == null || fc.equals("null") || fc.equals(" ")) {
		    return true;
		}
		// Session errors are checked before the generic "ERROR:" prefix, since both share that
		// prefix.
		if (fc.startsWith("ERROR: Session")) {
		    throw new OperationException(this.name, ((String) AppConfig.messages.get("applet_warning52"))+((String) AppConfig.messages.get("applet_warning53")));
		}
		else if (fc.startsWith("ERROR:")) {
		    throw new OperationException(this.name, fc.substring("ERROR:".length(), fc.length()));
		}
		else if (!( fc.equals("-") || fc.equals("d") || fc.equals("l") || fc.equals("d") || fc.equals("b") || fc.equals("c") || fc.equals("p") || fc.equals("s") || fc.equals("D")  )  ) {
		    throw new OperationException(this.name, AppConfig.messages.get("illegal_file_type")+fc);
		}
		String fileTypeIndicator = fc;
		name =  br.readLine();
		if (name == null) {
		    throw new OperationException(this.name, AppConfig.messages.get("illegal_file_name")+name);
		}
		else if ( name.trim().equals(basePath)) {
		    throw new OperationException(this.name, AppConfig.messages.get("illegal_file_name")+name);
		}
		String fileName = name;
		String fileSizeString = br.readLine();
		if (fileSizeString == null) {
		    throw new OperationException(this.name, AppConfig.messages.get("illegal_file_size")+fileSizeString);
		}
                else {
		    try {
			// The size has to parse as an int; it is then kept as text.
			Integer.parseInt(fileSizeString);
		    } catch (Exception ex) {
			throw new OperationException(this.name, AppConfig.messages.get("illegal_file_size")+fileSizeString);
		    }
                }
		String size = fileSizeString;
		String date = br.readLine();
		if (date == null) {
		    throw new OperationException(this.name, AppConfig.messages.get("illegal_file_date")+date);
		}
		String mdate = date;
		// Entries of type "D" or "d" become subdirectories; all other types become files.
		if (fileTypeIndicator.equalsIgnoreCase("D")) {
                    RemoteDirectory child = this instanceof ServerNode ? new RemoteDirectory((ServerNode) this, fileName) : new RemoteDirectory((RemoteDirectory) this, fileName);
		    subdirectories.put(child.name, child);
		    getConnection().addDirectory(child, this);
		} else {
                    FileTransferHandler child = new FileTransferHandler(this, fileName, size, mdate);
		    children.put(child.getName(), child);
		    getConnection().addFile(child);
		}
            }
	} catch (IOException ex) {
	    ex.printStackTrace();
	    if (ex.getMessage() != null && ex.getMessage().startsWith("ERROR:")) {
		throw new OperationException(getCurrentPath(), (String)AppConfig.messages.get("error_session_communication"));
	    }
	    throw new OperationException(getCurrentPath(), (String)AppConfig.messages.get("error_in_communication_to_server"));
	} finally {
            // The session is released on every exit path, including early returns and exceptions.
            getMachineInfo().releaseSession();
	}
    }

	/**
	 * Sends a local file into this folder under fileName, in pieces sized by computeBufferSize;
	 * each piece is shown in the upload's progress, and a cancel there stops the sending.
	 */
	void sendFile(AppContext browser, String sourcePath, String fileName, boolean replace) throws AccessException {
		File source = new File(sourcePath);
		Hashtable params = buildRequestParams(this);
		params.put("func", "upload");
		params.put("filename", fileName);
		params.put("replace", String.valueOf(replace));
		byte[] piece = new byte[computeBufferSize(source.length())];
		try {
			ServerRequest request = new ServerRequest(getConnection(), params, AppConfig.serverUrl);
			HttpURLConnection uc = request.connect(AppConfig.serverUrl + "?" + request.form());
			uc.setFixedLengthStreamingMode(source.length());
			InputStream in = new FileInputStream(source);
			OutputStream out = uc.getOutputStream();
			long sent = 0;
			int count;
			try {
				while ((count = in.read(piece)) > 0) {
					out.write(piece, 0, count);
					sent += count;
					if (!transferSession.progress(sent)) {
						uc.disconnect();
						return;
					}
				}
			} finally {
				in.close();
			}
			out.close();
			BufferedReader br = ServerRequest.answer(uc);
			String line;
			while ((line = br.readLine()) != null) {
				if (line.startsWith("ERROR:"))
					throw new AccessException(fileName, line);
			}
			br.close();
		} catch (IOException ex) {
			ex.printStackTrace();
			throw new AccessException(fileName, (String)AppConfig.messages.get("error_in_communication_to_server"));
		}
	}
}
