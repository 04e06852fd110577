/*
 * Represents one remote machine in a host list and works with a login server, at
 * AppConfig.loginUrl, to detect the machine's type and domain, list its shares, and map or store
 * logins. When the type is empty, isAccessible and isPasswordMissing call autodetect first. The
 * credential, domain and type setters and the share loaders throw SessionError while the type is
 * not an accepted value. Server replies are read line by line. A line starting with ERROR: ends
 * the call with an exception, and ERROR: Session gets its own message. Shares are ServerNode
 * objects keyed by path, and for types other than WIN they receive the machine's login whenever it
 * changes. autodetect and the share-loading calls end with releaseSession, which refreshes the
 * host list.
 */
import java.awt.Cursor;
import java.io.BufferedReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public
class NetworkMachine implements BrowserItem
{

	/**
	 * Share nodes keyed by share path. The table is created empty in the constructor and is
	 * cleared and refilled by loadShares.
	 */
	private Hashtable shares;
	/**
	 * Host list that owns this machine. It supplies the server connection and receives the change,
	 * node update and refresh calls.
	 */
	private HostList  session;
	private String    machineName;
	private String    machineType;
	private String    domain;
	/**
	 * Password sent as pass in requests. Null means no known password, and buildRequest sends an
	 * empty string in its place.
	 */
	private String    password;
	/**
	 * Becomes true once a login is given through addShare, setPassword or connectShare. While it
	 * is false, isAccessible and isPasswordMissing both report true.
	 */
	private boolean   hasCredentials;
	private String    username;
	private String    typeLabel;
	private String    machineEncoding;
	/**
	 * Shared by all instances and filled once. It maps each encoding value from an encoding_
	 * message to the rest of that key, so encoding_abc with value v gives v mapped to abc.
	 */
	private static Hashtable encodings;
	/**
	 * Key under which logins are stored in AppConfig.configValues. It is the bare machine name, or
	 * name*domain for NT, so srv and corp give srv*corp.
	 */
	private String    lookupKey;
	/**
	 * Separator appended after each reply line that mapUser collects.
	 */
	private char LS = '\n';
	/**
	 * Set by autodetect to a backslash for WIN and NT and to a slash for every other type.
	 */
	private String   pathSeparator;
	private String   empty = "";

	/**
	 * Starts with an empty type, domain and password and with the configured user name. The lookup
	 * key is the bare machine name until a domain or the NT type is set.
	 */
	NetworkMachine(HostList sess, String machine)
	{
		this.session = sess;
		this.machineName = machine;
		this.shares = new Hashtable();
		domain = empty;
		machineType = empty;
		password = empty;
		username = AppConfig.userName;
		this.typeLabel = empty;
		pathSeparator = empty;
		lookupKey = machineName;
		hasCredentials = false;
	}

	NetworkMachine(HostList sess, String machine, String domain, String typeLabel, String machineEncoding)
	{
		this(sess,machine);
		// Fills the shared encoding table on first use, so that lookupEncoding can resolve
		// machineEncoding.
		initEncodings();
		this.domain = domain;
		this.typeLabel = typeLabel;
		this.machineEncoding = machineEncoding;
		// machineType is still empty at this point, so the key is the bare name when the domain is
		// empty and name*domain otherwise.
		if  (! machineType.equals("NT") && this.domain.equals(empty) )
		   lookupKey = machineName;
		else
		   lookupKey = machineName + "*" + this.domain;
		System.out.println ("Machine type="+ machineType);
	}

	public boolean isAccessible()
		throws ServerError
	{
		// An empty type means the machine was never detected. If no login URL is set, autodetect
		// returns without a type, and the validity check below then throws.
		if (machineType.equals(empty))
		autodetect();

		String sType = getMachineType();

		if (!isValidType() )
			throw new SessionError(getName(), AppConfig.messages.get(
										   "invalid_machine_type_prompt")
									+ getMachineType() );

		if (!hasCredentials )
			return true;

		// Once a login has been given, NETWARE, UNIX, FTP and NFS report false. Other types report
		// true only for a missing user name or, for WIN, a null password.
		if (sType.equals("NETWARE") || sType.equals("UNIX") || sType.equals("FTP") || sType.equals("NFS") )
			return false;
		if (username == null || username.equals(empty) ) return true;

		if (sType.equals("WIN") && password == null )
			return true;
		return false;
	}

	/**
	 * Asks the server to map a NetWare login for this machine. On success it appends that login to
	 * the stored entry and shows an info message. With no login URL set it does nothing.
	 */
	public void mapUser(AppContext m, String nwUser, String nwPass)
		throws AccessException, SessionError
	{
		String depot = AppConfig.loginUrl;

		String sType = getMachineType();

		if (!isValidType() )
			throw new SessionError(getName(), AppConfig.messages.get(
										   "invalid_machine_type_prompt")
									+ getMachineType() );

		if (depot.equals(empty) )
			return ;
		try
		{
			Hashtable req = new Hashtable();
			req.put("func", "mapNetwareUser");
			req.put("usersession", AppConfig.userSession);
			req.put("username", username);
			req.put("machine", machineName);
			req.put("type", sType);
			req.put("nwuser", nwUser);
			req.put("nwpass", nwPass);
			req.put("tmpdir", AppConfig.tempDir);
			ServerConnection sconn = getConnection();
			ServerRequest in = new ServerRequest(sconn, req,
												 depot);
			BufferedReader inReader = in.openReader();

			String line = null,
				 normalized = empty,
				 data = empty;
			// Lines are read until the stream ends. The first line starting with ERROR: closes the
			// reader and throws, with a separate message for session errors.
			while ( (line = inReader.readLine() ) != null)
			{
				normalized = line.trim();
				if (normalized.startsWith("ERROR:") )
					inReader.close();
				if (normalized.startsWith("ERROR: Session"))
					throw new AccessException(
						machineName,
						(String) AppConfig.messages.get("applet_warning52") +
						AppConfig.messages.get("applet_warning53"));
				if (normalized.startsWith("ERROR:") )
					throw new AccessException(machineName,
											  (String) AppConfig.messages.get("unable_to_map_netware_user") + AppConfig.messages.get("textseperator") +
											  normalized.substring("ERROR:".length(), normalized.length() ) );
				else
					data = data + normalized + LS;
			} // end while
			// if everything goes ok then update the login credentials with the new info
			String crd = (String) AppConfig.configValues.get(machineName);
			// With no credentials stored for this machine yet, the entry starts with the new user.
			crd = (crd == null ? empty : crd) + "|" + "username=" + nwUser + "|" + "password=" + nwPass;
			AppConfig.configValues.put(machineName, crd);

			inReader.close();
			in = null;
			inReader = null;
			getConnection().showMessage(m, (String) AppConfig.messages.get("info2"));
		}
		catch (IOException e)
		{
			e.printStackTrace();

			// An IOException whose message starts with ERROR: is reported as a session
			// communication error. Any other becomes a general communication error.
			if (e.getMessage() != null && e.getMessage().startsWith("ERROR:") )
				throw new AccessException(machineName, (String) AppConfig.messages.get("error_session_communication") );
			else
				throw new AccessException(machineName,
										  (String) AppConfig.messages.get("error_in_communication_to_server") );
		}
	}

	/**
	 * Reloads the share list from the server for WIN and NT when forceLoad is set or no table
	 * exists. Other types return true without sending a request. Returns false only when no login
	 * URL is configured.
	 */
	public synchronized boolean loadShares(boolean forceLoad)
		throws ServerError
	{
		String emsg;
		String sType = getMachineType();
		if (!isValidType() )
			throw new SessionError(getName(), AppConfig.messages.get(
										   "invalid_machine_type_prompt")
									+ getMachineType() );
		String authData = empty;
		if (forceLoad || shares == null)
		{
			//No URL defined
			String dir = AppConfig.loginUrl;
			if (dir.equals(empty) )
			{
				System.out.println("no URL defined");
				return false;
			}

			if (sType.equals("WIN") || sType.equals("NT") )
			{
				try
				{
					Hashtable req = buildRequest("expandMachine");
					ServerConnection sconn = getConnection();
					ServerRequest in = new ServerRequest(sconn, req,
														 dir);
					BufferedReader inReader = in.openReader();
					String line = null,
						 normalized = empty,
						 data = empty;
					boolean firstLine = true;
					// The next line is read at the end of each pass, so the blank-line branch must
					// read it before continuing.
					line = inReader.readLine();
					while (line != null)
					{
						normalized = line.trim();
						if (normalized.length() == 0)
						{
							line = inReader.readLine();
							continue;
						}

						if (normalized.startsWith("ERROR:") )
							inReader.close();
						//Session error
						if (normalized.startsWith("ERROR: Session") )
							throw new ServerError(
								machineName,
								(String) AppConfig.messages.get("applet_warning52") +
								AppConfig.messages.get("applet_warning53"));
						if (normalized.startsWith("ERROR:") )
						{
							emsg = normalized;
							// A server error clears the password, so isPasswordMissing reports
							// true afterwards once a login has been given.
							password = null;
							throw new ServerError(machineName, emsg);
						}
						else
							data = normalized;

						// Old shares are dropped only when the first non-blank, non-error line
						// arrives. An error before any share, or an empty reply, keeps the
						// previous list.
						if (firstLine)
						{
							shares.clear();
							session.fireChange(this);
							firstLine = false;
						}

						// A share name repeated in one reply is added only once. NT nodes get the
						// password when one is known, while WIN nodes get only the user name.
						if ( (sType.equals("WIN") || sType.equals("NT") ) && !shares.containsKey(data) )
						{
							ServerNode newShare = null;
							if (sType.equals("NT") && password != null)
								newShare = new ServerNode(this, data, password, username);
							else
								newShare = new ServerNode(this, data, username);
							session.updateNode(newShare, this);
							shares.put(data, newShare);
							// For shares a and b, authData becomes |share=a|share=b for NT and
							// |share=a|winpassword=NULL|share=b|winpassword=NULL for WIN.
							if (sType.equals("NT"))
								authData = authData + "|" + "share=" + data;
							if (sType.equals("WIN"))
								authData = authData + "|" + "share=" + data + "|" +
									"winpassword=" + "NULL";
						}
						line = inReader.readLine();
					} // end while
					// NT entries are stored under name*domain and WIN entries under the bare name,
					// replacing any earlier value.
					if (sType.equals("NT"))
					{
						String key = machineName + "*" + domain;
						AppConfig.configValues.put(key, authData);
					}
					if (sType.equals("WIN"))
						AppConfig.configValues.put(machineName, authData);
					inReader.close();
					in = null;
					inReader = null;
				}
				catch (IOException e)
				{
					// The host list is refreshed before the communication error is thrown.
					releaseSession();
					e.printStackTrace();
					if (e.getMessage() != null && e.getMessage().startsWith("ERROR:") )
						throw new ServerError(machineName, (String) AppConfig.messages.get("error_session_communication") );
					else
						throw new ServerError(machineName,
											  (String) AppConfig.messages.get("error_in_communication_to_server") );
				}
			}
			else
				return true;
		}
		releaseSession();
		return true;
	}

	/**
	 * Returns a new Vector holding the current nodes in Hashtable order, or an empty one when no
	 * table exists. Changing the Vector does not change the machine's shares.
	 */
	public Vector getShares()
	{
		Vector shrs = new Vector();
		if (shares == null)
			return shrs;
		else
		{
			Enumeration e = shares.elements();
			while (e.hasMoreElements() )
				shrs.addElement(e.nextElement() );
		}
		return shrs;
	}

	/**
	 * Accepts WIN, NT, NFS, FTP, UNIX, NETWARE and the transient value autodetect. Null and the
	 * empty string are rejected.
	 */
	private boolean isValidType()
	{
		boolean isValid = false;

		String type = machineType;

		if (type != null &&
			(type.equals("WIN") || type.equals("NT") || type.equals("NFS") || type.equals("FTP") || type.equals("UNIX") || type.equals("NETWARE") || type.equals("autodetect") )
			)
			isValid = true;
		return isValid;
	}

	/**
	 * Pushes the current username and password into every share node, including a null password.
	 */
	private void updateShares()
	{
		Enumeration e = shares.elements();
		while (e.hasMoreElements() )
		{
			ServerNode nd = (ServerNode) e.nextElement();
			nd.setUsername(username);
			nd.setPassword(password);
		}
	}

	public boolean isPasswordMissing()
		throws ServerError, SessionError
	{
		if (machineType.equals(empty))
		autodetect();

		if (!isValidType() )
			throw new SessionError(getName(), AppConfig.messages.get(
										   "invalid_machine_type_prompt")
									+ getMachineType() );

		// Before any login is given, the password always counts as missing. After that, only null
		// counts, and getPassword turns null into an empty string.
		if (!hasCredentials)
			return true;

		return password == null;
	}

	/**
	 * Removes by the node's current path, so it only matches when that path is the key the node
	 * was stored under.
	 */
	public void removeShare(ServerNode nd)
	{
		shares.remove(nd.getCurrentPath() );
	}

	public String getMachineType()
	{
		return machineType;
	}

	public String getName()
	{
		return machineName;
	}

	public void setUsername(String name)
		throws SessionError
	{
		String type = getMachineType();
		if (!isValidType())
		throw new SessionError(getName(), AppConfig.messages.get(
										   "invalid_machine_type_prompt")
									+ getMachineType() );

		username = name;
		// WIN shares keep their own user names. For other types the new name goes to each node
		// with the true flag.
		if (!type.equals("WIN") )
		{
			Enumeration e = shares.elements();
			while (e.hasMoreElements() )
			{
				ServerNode nd = (ServerNode) e.nextElement();
				nd.setUsername(username, true);
			}
		}
	}

	public void setTypeLabel(String label)
	{
		typeLabel = label;
	}

	private synchronized void initEncodings()
	{
	if (encodings == null)
	{
	  encodings = new Hashtable();
	  Enumeration k = AppConfig.messages.keys();
	  while (k.hasMoreElements())
	  {
		String key = (String) k.nextElement();
		if (!key.startsWith("encoding_"))
		  continue;
		String encoding = (String) AppConfig.messages.get(key);
		String pack = key.substring("encoding_".length(),
									key.length());
		// When two keys carry the same encoding value, the first one met in Hashtable order wins.
		if (encodings.containsKey(encoding))
		  continue;
		encodings.put(encoding, pack);
	  }
	}
  }

	void setPathSeparator(String sep)
	{
		pathSeparator = sep;
	}

	public void releaseSession()
	{
		session.refresh();
	}

	/**
	 * Builds the fields shared by server calls. A null password is sent as an empty string, and
	 * the machine encoding is translated through lookupEncoding.
	 */
	private synchronized Hashtable buildRequest(String func)
	{
		Hashtable req = new Hashtable();
		req.put("func", func);
		req.put("machine", machineName);
		req.put("domain", domain);
		req.put("type", machineType);
		req.put("usersession", AppConfig.userSession);
		req.put("username", username);
		req.put("pass", password == null ? empty : password);
		req.put("tmpdir", AppConfig.tempDir);
		req.put("machine_encoding", lookupEncoding());
		return req;
	}

	/**
	 * Returns the default output encoding when the machine's encoding is not in the table. Any
	 * exception is logged and also ends in that default.
	 */
	public String lookupEncoding()
	{
		Object data = AppConfig.outputEncoding;
		try
		{
			// The get throws when the table has not been built or machineEncoding is null. In that
			// case data still holds the default assigned above.
			data = encodings.get(machineEncoding);
			if (data == null)
			{
				System.out.println("Machine encoding does not exist");
				System.out.println( (String) AppConfig.messages.get(
					"unknown_encoding") +
					machineEncoding);
				return AppConfig.outputEncoding;
			}
		}
		catch (Exception ex)
		{
			System.out.println("ht_encodings=" + encodings);
			System.out.println("Util.res=" + AppConfig.messages);
			System.out.println("Here");
			ex.printStackTrace();
		}
		return (String) data;
	}

	/**
	 * Throws when AppConfig disables this machine's type. forceReload is passed through to choose
	 * the denial message.
	 */
	private void checkError(boolean forceReload)
		throws ServerError
	{
		if (AppConfig.isTypeDisabled(this) )
		{
			String msgID = AppConfig.getDeniedTypeMessage(getMachineType(),
										   forceReload);
			throw new ServerError(getName(), msgID);
		}
	}

	public String getUsername()
	{
		return username;
	}

	public void addShare(String sharePath, String sharePassword, String serverUsername, AppContext ac)
		throws ServerError, SessionError
	{
		ServerNode newShare;
		boolean isNew = false,
		isPathAdded = false;
		String type = getMachineType();
		if (!isValidType() )
				throw new SessionError(getName(), AppConfig.messages.get(
											   "invalid_machine_type_prompt")
										+ getMachineType() );

		if (!type.equals("WIN") && !type.equals("NT"))
					throw new ServerError(machineName,
										  (String) AppConfig.messages.get("unable_to_add_share") );

		// Null arguments fall back to the stored user name and password. Non-null ones replace
		// them, and a given password also marks the login as given.
		if (serverUsername != null)
			username = serverUsername;
		else
			serverUsername = username;
		if (sharePassword != null)
		{
			hasCredentials = true;
			password = sharePassword;
		}
		else
			sharePassword = password;

		// A share already in the table is reused and is not expanded again.
		if (shares != null && shares.containsKey(sharePath) )
			newShare = (ServerNode) shares.get(sharePath);
		else
		{
			newShare = new ServerNode(this, sharePath, sharePassword, serverUsername);
			isNew = true;
		}
		try
			{
				if (isNew)
				{
					// The share is registered only when expandFromServer succeeds. A false result
					// adds nothing and raises no error.
					if (newShare.expandFromServer(false) )
					{
						session.updateNode(newShare, this);
						// WIN shares get the stored user name, or the configured default when it
						// is null, plus the password set on the node with the true flag.
						if (type.equals("WIN"))
							{
				if (username == null)
				username = AppConfig.userName;
								newShare.setUsername(username);
								newShare.setPassword(sharePassword, true);
							}

						shares.put(sharePath, newShare);
					}
				}
			}
			catch (Exception e)
			{
				// OperationException messages pass through unchanged. Any other failure becomes
				// the generic add-share error.
				if (e instanceof OperationException)
					throw new ServerError(e.getMessage() );
				else
					throw new ServerError( (String) AppConfig.messages.get(
						"unable_to_add_share"));
			}
		// update data
		if (!type.equals("WIN"))
		{
			// For NT the login is stored again and pushed to every share, including shares that
			// already existed.
			username = serverUsername;
			password = sharePassword;
			updateShares();
		}
		// The default cursor is restored only on success. An exception leaves it as the caller set
		// it.
		ac.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR) );

		releaseSession();
	}

	String getPathSeparator()
	{
		return pathSeparator;
	}

	public void setPassword(String newPassword)
		throws
		SessionError
	{
		String oldType = getMachineType();
		if (!isValidType() )
				throw new SessionError(getName(), (String) AppConfig.messages.get(
											   "invalid_machine_type_prompt")
										+ AppConfig.messages.get("textseperator") + getMachineType() );

		// For types other than WIN every share receives the new password. The login counts as
		// given afterwards even when the new password is null.
		password = newPassword;

		if (!oldType.equals("WIN") )
		{
			Enumeration e = shares.elements();
			while (e.hasMoreElements() )
			{
				ServerNode nd = (ServerNode) e.nextElement();
				nd.setPassword(password, true);
			}
		}

		hasCredentials = true;

	}

	/**
	 * Asks the server for the type and, for NT, the domain. A reply line starting with ? gives the
	 * type, and WIN and non-NT types stop reading there. For NT each further non-blank line is
	 * taken as the domain, so the last one wins, and the type label is updated after each such
	 * line.
	 */
	public void autodetect()
		throws ServerError
	{
		boolean initial = false;
		String dirHTLOGIN = AppConfig.loginUrl;
		//No URL defined
		if (dirHTLOGIN.equals(empty))
		   {System.out.println("no URL defined"); return;}

		try
		{
			// An empty type is replaced by autodetect so that the request and the setters accept
			// it. initial records that this is a first detection and is passed to checkError.
			if (machineType.equals(empty)) machineType = "autodetect";
			if (machineType.equals("autodetect")) initial = true;
			Hashtable req = buildRequest("getMachineType");
			// Send the names of the current machines along with the request
			Vector currentMachines = getSession().getHosts();
			int nCurrentMachines = currentMachines.size();
			String[] currentNames = new String[nCurrentMachines];
			for (int i = 0; i < nCurrentMachines; i++)
			{
			currentNames[i] = ((NetworkMachine) currentMachines.elementAt(i)).getName();
			}
			// The request carries the names of all machines in the host list as a String array.
			req.put("current_machines", currentNames);
			ServerRequest in = new ServerRequest(getConnection(), req,
												 dirHTLOGIN);

			BufferedReader inReader = in.openReader();
			String line = null,
				 normalized = empty,
				 data = empty;

			while ( (line = inReader.readLine() ) != null)
			{
				normalized = line.trim();

				// The read is in the loop condition, so continue moves straight on to the next
				// line.
				if (normalized.length() == 0)
					continue;

				if (normalized.startsWith("ERROR:") )
					inReader.close();
				//When there is a Session error, report it
				if (normalized.startsWith("ERROR: Session") )
					throw new ServerError(machineName,
						(String) AppConfig.messages.get("applet_warning52") +
						AppConfig.messages.get("applet_warning53"));

				if (normalized.startsWith("ERROR:") )
					throw new ServerError(machineName,
										  normalized.substring("ERROR:".length(), normalized.length() ) );

				if (normalized.startsWith("?") )
				{
					setMachineType(normalized.substring(1) );
					// checkError runs after the new type is stored, so a disabled type throws with
					// that type already set.
					checkError(initial);
					// only NT machines go on reading the domain
					if (machineType.equals("WIN") )
					{
						// WIN machines get no domain and an empty, not null, password.
						domain = empty;
						pathSeparator = "\\";
						password = empty;
						inReader.close();
						return;
					}
					else if (machineType.equals("NT") )
						pathSeparator = "\\";
					else
					{
						pathSeparator = "/";
						domain = empty;
						inReader.close();
						return;
					}
				}
				else
					setDomain(normalized);

				AppConfig.setTypeLabel(this,machineType);

			} // end while

			inReader.close();
			in = null;
			inReader = null;

		}
		catch (IOException e)
		{
			e.printStackTrace();

			if (e.getMessage() != null && e.getMessage().startsWith("ERROR:") )
				throw new ServerError(machineName,
									  (String) AppConfig.messages.get("error_session_communication") );
			else
				throw new ServerError(machineName,
									  (String) AppConfig.messages.get("error_in_communication_to_server") );
		}
		finally
		{
		// Runs on every outcome after the login URL check, including errors and the early returns.
		releaseSession();
		}
	}

	/**
	 * Stores a node under its current path, replacing any node that has the same path.
	 */
	void putShare(ServerNode newShare)
	{
		shares.put(newShare.getCurrentPath(), newShare);
	}

	public String getEncoding()
	{
		return machineEncoding;
	}

	public void setEncoding(String encoding)
	{
		machineEncoding = encoding;
	}

	public String getDomain()
	{
		return domain;
	}

	public String getTypeLabel()
	{
		return typeLabel;
	}

	/**
	 * For NT, the values passed as password and sharePath become the stored user name and
	 * password, and all shares are then force-reloaded. For UNIX, FTP, NFS and NETWARE the path is
	 * opened as a share. The login counts as given even if connecting fails.
	 */
	public void connectShare(AppContext ac, String username, String password, String sharePath, boolean storePass)
		throws ServerError, SessionError
	{
		ServerNode newShare;
		boolean isNew = false;
		String type = getMachineType();
		if (!isValidType() )
		throw new SessionError(getName(), AppConfig.messages.get(
									   "invalid_machine_type_prompt") +
									   getMachineType() );

		hasCredentials = true;

		if (type.equals("NT") )
						{
							this.username = password;
							this.password = sharePath;
							try
							{
								loadShares(true);
							}
							catch (ServerError se)
							{
								throw se;
							}
							updateShares();
						}
		else if (type.equals("UNIX") || type.equals("FTP") || type.equals("NFS") || type.equals("NETWARE") )
		{
			String path = empty;
			ac.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) );
			// When both are null the stored login is kept. Otherwise both stored values are
			// replaced, even when only one of them is null.
			if (password == null && username == null)
			{
				path = sharePath;
			}
			else
			{
				this.username = username;
				this.password = password;
				path = sharePath;
			}
			// first check if share is already loaded, else create it

			if (shares != null && shares.containsKey(path) )
			newShare = (ServerNode) shares.get(path);
			else
			{
				newShare = new ServerNode(this, path, this.password, this.username);
				isNew = true;
			}
			// expand the share and connect to it
			if (isNew)
			{
				try
				{
					ac.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) );
					if (newShare.expandFromServer(false) )
					{
						session.updateNode(newShare, this);
						shares.put(path, newShare);
						// After a successful connection the key becomes name*domain when a domain
						// is known, so srv and corp give srv*corp, or the bare name otherwise.
						lookupKey = (domain.length() != 0) ? machineName + '*' + domain :
							machineName;
						updateShares();
					}
					else
					{
						// A failed expansion clears the password on both the node and the machine
						// before reporting the path as unreachable.
						newShare.setPassword(null);
						this.password = null;
						ac.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR) );
						throw new ServerError(machineName,
											  AppConfig.messages.get("applet_warning30") + path +
											  AppConfig.messages.get("applet_warning31") );
					}
				}
				catch (Exception e)
				{
					// The host list is refreshed before any failure is rethrown.
					releaseSession();
					if (e instanceof OperationException)
						throw new ServerError(e.getMessage() );
					else
						throw new ServerError( (String) AppConfig.messages.get(
							"unable_to_add_share"));
				}
			} // if new
			releaseSession();
			ac.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR) );
		} // end if unix
	}

	ServerConnection getConnection()
	{
		return session.getConnection();
	}

	public void setMachineType(String type)
		throws SessionError
	{
		String oldType = machineType;
		machineType = type;
		if (!isValidType() )
		{
			// An invalid type restores the previous one before throwing, so the error message
			// shows the old type.
			machineType = oldType;
				throw new SessionError(getName(), (String) AppConfig.messages.get(
											   "invalid_machine_type_prompt")
										+ AppConfig.messages.get("textseperator") + getMachineType() );
		}

		// Each type change recomputes the key: NT gives name*domain and any other type gives the
		// bare name.
		if (machineType != null)
			lookupKey = machineType.equals("NT") ? machineName + '*' + domain :
				machineName;
	}

	public String getLookupKey()
	{
		return lookupKey;
	}

	public void clearShares()
	{
		shares.clear();
	}

	public void trackObject(Object obj)
	{
		session.fireChange(obj);
	}

	public String getPassword()
	{
		// A null password is replaced by an empty string in the field itself. After this call,
		// isPasswordMissing no longer treats it as missing.
		if (password == null)
			password = empty;
		return password;
	}


	public void setDomain(String domain)
		throws SessionError
	{
		String type = getMachineType();

		if (!isValidType())
		{
				System.out.println("Could not set domain due to invalid machine type " + type);
			throw new SessionError(getName(), AppConfig.messages.get(
											   "invalid_machine_type_prompt") + getMachineType() );
		}

		this.domain = domain;

		// Only NT keys include the domain. For other types the key is left unchanged.
		if (type.equals("NT"))
			lookupKey = machineName + '*' + this.domain
				;
	}

	HostList getSession()
	{
		return this.session;
	}

	/**
	 * Asks the login to connect with: WIN and NT list their shares, the other types also ask the
	 * path to open as a share.
	 */
	public void execute(AppContext owner, String name, String type, String domain, boolean preserveSelection)
	{
		owner.promptLogin((String) AppConfig.messages.get("connect"), (String) AppConfig.messages.get("prompt2"),
						  (String) AppConfig.messages.get("prompt3"), empty, !machineType.equals("WIN") && !machineType.equals("NT"), true,
						  (String) AppConfig.messages.get("prompt5"), true, this, null, "connect");
	}
}
