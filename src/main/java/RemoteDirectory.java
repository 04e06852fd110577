/*
 * Models a folder on a remote machine that hangs either from a share or from a parent folder. Its
 * path, connection, share, machine and password are found by walking up the parent links until a
 * folder with a share is reached. Listing is lazy: refresh fills the children and subdirectories
 * tables once, then reuses them until forced. upload, createFolder and transfer pass this folder's
 * data to inherited helpers.
 */
import java.util.Hashtable;

/**
 * A remote folder, rooted at a share or nested under a parent directory.
 */
public class RemoteDirectory extends AbstractRemoteTransfer {

    RemoteDirectory parentDirectory;
    ServerNode share = null;

    RemoteDirectory(ServerNode share, String name) {
        this.share = share;
        parentDirectory = null;
        this.name = name;
    }


    RemoteDirectory(RemoteDirectory parentDirectory, String name) {
        this.parentDirectory =  parentDirectory;
	this.name = name;
    }

    public void upload(AppContext owner, String sourcePath, String fileName) {
	startSession(owner, sourcePath, fileName, this);
    }

    public void search(AppContext owner, String pattern) throws AccessException {
	new SearchResultsFrame(owner, pattern, this);
    }

    public boolean createFolder(AppContext owner, String name) throws AccessException {
	return createDirectory(owner, name, this);
    }

    /**
     * Only the share-rooted folder starts the path, and each child appends the separator and its
     * own name. A share folder docs with separator '/' gives /docs, and its child img gives
     * /docs/img.
     */
    String getPath() {
	String civ;
	if (share != null) {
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
        if (share != null) {
	    return share.getConnection();
	} else {
	    return parentDirectory.getConnection();
	}
    }

    String getCurrentPath() {
        return getPath();
    }

    ServerNode getShare() {
	if (share != null) {
	    return share;
	} else if (parentDirectory != null) {
	    return parentDirectory.getShare();
	}
	return null;
    }

    /**
     * The password of the share the folder is in, through its parents; a folder with neither share
     * nor parent gives the default encoding.
     */
    public String getPassword() {
	if (share != null) {
	    return share.getPassword();
	}
	else if (parentDirectory != null) {
	    return parentDirectory.getPassword();
	} else {
	    return AppConfig.outputEncoding;
	}
    }

    String getUniqueKey() {
        NetworkMachine M = getMachineInfo();
	// Joins the machine name, a colon, the share's current path and this folder's path. getShare
	// must not be null here, since its result is dereferenced.
	return M.getName() + ":" + getShare().getCurrentPath() + getPath();
    }

    NetworkMachine getMachineInfo() {
	if (share != null)
	    return share.getMachineInfo();
	else if (parentDirectory != null)
	    return parentDirectory.getMachineInfo();
        // Null when the folder has neither a share nor a parent.
        return null;
    }

    public void showFolderPrompt(AppContext owner, String name, String title, String label, boolean confirm) throws AccessException {
	throw new AccessException((String) AppConfig.messages.get("dirstring"), (String) AppConfig.messages.get("applet_warning13"));
    }

    public boolean needsFolderPrompt() {
	return false;
    }

    public void transfer(AppContext browser, String sourcePath, String targetPath, String fileName, boolean replace) throws AccessException {
	sendFile(browser, sourcePath, fileName, replace);
    }

    /**
     * Opens the folder in the window.
     */
    public void execute(AppContext owner, String machineName, String machineType, String machineDomain, boolean preserveSelection) throws AccessException {
	owner.showRightPanel(getUniqueKey(), this);
    }

    public void registerListener(Object l) {
        if (share != null) {
	    share.setContext(l);
	} else {
	    parentDirectory.registerListener(l);
	}
    }

    public synchronized boolean refresh(boolean force) throws AccessException {
	// Already-loaded tables are reused and false is returned unless force is set.
	if (!force && children != null && subdirectories != null) {
	    return false;
	}
	// The tables are reset before listing, so entries from an earlier load do not remain.
	children = new Hashtable();
	subdirectories = new Hashtable();
        if (share != null) {
	    // This folder becomes the share's context, either directly or through the parent chain via
	    // registerListener.
	    share.setContext(this);
	} else {
	    parentDirectory.registerListener(this);
	}
        // When basePath equals serverUrl, the tables are left empty and false is returned.
        if (AppConfig.serverUrl.equals(super.basePath)) {
            return false;
        }

	return listEntries();
    }
}
