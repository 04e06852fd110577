import java.io.BufferedReader;
import java.io.IOException;
import java.util.Hashtable;

/**
 * A remote folder, rooted at a session or nested under a parent directory.
 */
public class RemoteDirectory extends AbstractRemoteTransfer {

    Hashtable children = null;
    RemoteDirectory parentDirectory;
    ServerNode session = null;
    Hashtable subdirectories = null;
    String name;

    RemoteDirectory(ServerNode session, String name) {
        this.session = session;
        parentDirectory = null;
        this.name = name;
    }


    RemoteDirectory(RemoteDirectory parentDirectory, String name) {
        this.parentDirectory =  parentDirectory;
	this.name = name;
    }

    public void listFiles(AppContext owner, String userName, String password) {
	startSession(owner, userName, password, this);
    }

    public void openEntry(AppContext owner, String name) throws AccessException {
	new SearchResultsFrame(owner, name, this);
    }

    public boolean checkExists(AppContext owner, String name) throws AccessException {
	return createDirectory(owner, name, this);
    }

    /**
     * A root directory yields separator+name, and a nested one adds to its parent's path; "P???"
     * marks a directory with neither.
     */
    String getPath() {
	String civ;
	if (session != null) {
	    String remoteSeparator = getMachineInfo().getPathSeparator();
	    civ = remoteSeparator + name;
	    return civ;
	}
	if (parentDirectory != null) {
	    String remoteSeparator = getMachineInfo().getPathSeparator();
	    civ = parentDirectory.getPath() + remoteSeparator + name;
	    return civ;
        }
        return "P???";
    }

    ServerConnection getConnection() {
        if (session != null) {
	    return session.getConnection();
	} else {
	    return parentDirectory.getConnection();
	}
    }

    String getCurrentPath() {
        return getPath();
    }

    ServerNode getSession() {
	if (session != null) {
	    return session;
	} else if (parentDirectory != null) {
	    return parentDirectory.getSession();
	}
	return null;
    }

    /**
     * For a root, the encoding comes from the session's server name; otherwise from the parent or
     * the default.
     */
    public String getEncoding() {
	if (session != null) {
	    return session.getServerName();
	}
	else if (parentDirectory != null) {
	    return parentDirectory.getEncoding();
	} else {
	    return AppConfig.defaultEncoding;
	}
    }

    String getUniqueKey() {
        NetworkMachine M = getMachineInfo();
	return M.getName() + ":" + getSession().getCurrentPath() + getPath();
    }

    NetworkMachine getMachineInfo() {
	if (session != null)
	    return session.getMachineInfo();
	else if (parentDirectory != null)
	    return parentDirectory.getMachineInfo();
        return null;
    }

    public void showFolderPrompt(AppContext owner, String name, String title, String label, boolean confirm) throws AccessException {
	throw new AccessException((String) AppConfig.messages.get("dirstring"), (String) AppConfig.messages.get("applet_warning13"));
    }

    public boolean needsFolderPrompt() {
	return false;
    }

    public void registerListener(Object l) {
        if (session != null) {
	    session.setContext(l);
	} else {
	    parentDirectory.registerListener(l);
	}
    }

    /**
     * Without force, results already loaded are kept; otherwise both tables are rebuilt from the
     * server.
     */
    public synchronized boolean refresh(boolean force) throws AccessException {
	if (!force && children != null && subdirectories != null) {
	    return false;
	}
	children = new Hashtable();
	subdirectories = new Hashtable();
        if (session != null) {
	    session.setContext(this);
	} else {
	    parentDirectory.registerListener(this);
	}
        // When basePath equals requestPath, the tables are left empty and false is returned.
        if (AppConfig.requestPath.equals(super.basePath)) {
            return false;
        }

	try {
	    String remoteBasePath = super.basePath;
	    String encoding = "";
	    if (session != null) {
		encoding = session.getServerName();
	    } else if (parentDirectory != null) {
		encoding = parentDirectory.getEncoding();
	    } else {
		encoding = AppConfig.defaultEncoding;
	    }
	    Hashtable p = buildRequestParams(this);
	    p.put("func", "expandDir");
	    ServerConnection connection = getConnection();
	    BufferedReader br = new ServerRequest(connection, p, AppConfig.requestPath).openReader();
	    String name = super.basePath;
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
		    throw new OperationException(this.name, fc.substring("ERROR:".length(), fc.length()).toString());
		}
		else if (!( fc.equals("-") || fc.equals("d") || fc.equals("l") || fc.equals("d") || fc.equals("b") || fc.equals("c") || fc.equals("p") || fc.equals("s") || fc.equals("D")  )  ) {
		    throw new OperationException(this.name, AppConfig.messages.get("illegal_file_type")+fc);
		}
		String fileTypeIndicator = fc;
		name =  br.readLine();
		if (name == null) {
		    throw new OperationException(this.name, AppConfig.messages.get("illegal_file_name")+name);
		}
		else if ( name.trim().equals(super.basePath)) {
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
                    RemoteDirectory child = new RemoteDirectory(this, fileName);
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
	    if (ex instanceof IOException && ex.getMessage() != null && ex.getMessage().startsWith("ERROR:")) {
		throw new OperationException(getPath(), (String)AppConfig.messages.get("error_session_communication"));
	    }
	    throw new OperationException(getPath(), (String)AppConfig.messages.get("error_in_communication_to_server"));
	} finally {
            // The session is released on every exit path, including early returns and exceptions.
            getMachineInfo().releaseSession();
	}
    }
}
