/*
 * Builds the main frame: a menu bar, the tree panel and the file list side by side, and a
 * read-only status area below. Every menu item and tree activation goes through actionPerformed
 * into handleCommand, which picks a dialog, transfer or per-file job by command string.
 * showRightPanel empties the file list and the name-to-handler table before asking the shown share
 * or folder to reload, and addFile accepts only files whose folder is the item last shown. A share
 * without a login goes through promptLogin, whose non-modal dialog calls login, which then resumes
 * the pending function.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Hashtable;

/**
 * The main window: the tree of machines, the files of the folder shown, the menus and buttons
 * that start each job, and a status area for what they report.
 */
class AppContext extends Frame implements ActionListener {
    /**
     * The constructor starts each of these disabled; the exit item has no field and is never
     * disabled here.
     */
    MenuItem hostListItem, connectItem, disconnectItem, editMachineItem, deleteMachineItem, refreshItem, newFolderItem, windowsShareItem;
    /**
     * Built in the order of fileCommands; updateFileButtons and handleEmptySelection switch them
     * all together.
     */
    private final MenuItem[] fileItems;
    /**
     * Maps a file name to its FileTransferHandler for the folder shown; a second file with the
     * same name replaces the first.
     */
    Hashtable handlers = new Hashtable();
    final HostList hosts;
    final NetworkBrowserPanel browser;
    final FileListPanel fileList;
    private final ServerConnection connection;
    private final TextArea statusArea = new TextArea("", 3, 60, TextArea.SCROLLBARS_VERTICAL_ONLY);
    /**
     * Remembered so refreshView can list the same folder again; null when nothing is shown, and
     * addFile compares against it by identity.
     */
    private BrowserItem shown;
    private String shownTitle = "";
    /**
     * These three dialogs stay null until handleCommand opens them; login resumes the first two
     * and markMailField focuses the third.
     */
    private NewFolderDialog folderDialog;
    private SearchDialog searchDialog;
    private MailDialog mailDialog;

    AppContext(ServerConnection connection, HostList hosts) {
        super((String) AppConfig.messages.get("title"));
        this.connection = connection;
        this.hosts = hosts;
        MenuBar bar = new MenuBar();
        Menu machines = menu(bar, "machines_menu");
        hostListItem = item(machines, "hostlist");
        connectItem = item(machines, "connect");
        disconnectItem = item(machines, "disconnect");
        editMachineItem = item(machines, "edit_machine");
        deleteMachineItem = item(machines, "delete_machine");
        windowsShareItem = item(machines, "add_share");
        machines.addSeparator();
        item(machines, "exit");
        Menu folders = menu(bar, "folder_menu");
        refreshItem = item(folders, "refresh");
        newFolderItem = item(folders, "new_folder");
        // Only exit stays usable until something enables these tree items.
        MenuItem[] treeItems = {hostListItem, connectItem, disconnectItem, editMachineItem, deleteMachineItem, windowsShareItem, refreshItem, newFolderItem};
        for (int i = 0; i < treeItems.length; i++)
            treeItems[i].setEnabled(false);
        Menu files = menu(bar, "file_menu");
        String[] fileCommands = {"open", "view", "download", "rename", "delete", "compress_zip", "compress_gz", "mail"};
        fileItems = new MenuItem[fileCommands.length];
        for (int i = 0; i < fileCommands.length; i++)
            fileItems[i] = item(files, fileCommands[i]);
        setMenuBar(bar);
        browser = new NetworkBrowserPanel(this, hosts);
        fileList = new FileListPanel(this, 25, true);
        fileList.addMouseListener(new FileOpenMouseListener(this));
        setLayout(new BorderLayout());
        Panel panes = new Panel(new GridLayout(1, 2));
        panes.add(browser);
        panes.add(fileList);
        add(panes, BorderLayout.CENTER);
        statusArea.setEditable(false);
        add(statusArea, BorderLayout.SOUTH);
        addWindowListener(new WindowCloser(this, connection));
        // Runs after fileItems is filled, since it walks that array; the file items then wait for
        // a selection.
        handleEmptySelection();
    }

    private Menu menu(MenuBar bar, String key) {
        Menu menu = new Menu((String) AppConfig.messages.get(key));
        bar.add(menu);
        return menu;
    }

    /**
     * The action command is the message key, not the shown label, so handleCommand compares the
     * same strings in every language: the "open" item shows messages.get("open") but fires "open".
     */
    private MenuItem item(Menu menu, String command) {
        MenuItem item = new MenuItem((String) AppConfig.messages.get(command));
        item.setActionCommand(command);
        item.addActionListener(this);
        menu.add(item);
        return item;
    }

    void showMessage(String message) {
        // A null message empties the area instead of failing.
        statusArea.setText(message == null ? "" : message);
    }

    void showError(String message) {
        getToolkit().beep();
        showMessage(message);
    }

    void showStatus(String message) {
        showMessage(message);
    }

    ServerConnection getServerConnection() {
        return connection;
    }

    void refreshTree() {
        browser.refreshTree();
    }

    /**
     * Lists a share or folder in the file list; null clears it. A share without its login asks
     * for it first.
     */
    void showRightPanel(String title, BrowserItem item) {
        // Clearing the handlers with the list keeps findFileHandler from returning a file of the
        // previous folder; the file items are disabled because the selection is gone.
        fileList.removeAll();
        handlers.clear();
        handleEmptySelection();
        shown = item;
        shownTitle = title;
        // With a null item the title is the bare application title; otherwise " - " and the given
        // title are appended.
        setTitle(AppConfig.messages.get("title") + (item == null ? "" : " - " + title));
        try {
            // The path here is read-only, the password is not stored and func is null, so neither
            // the new-folder nor the search branch of login matches.
            if (item instanceof ServerNode && ((ServerNode) item).needsFolderPrompt())
                promptLogin((String) AppConfig.messages.get("sharedata"), (String) AppConfig.messages.get("prompt2"),
                        (String) AppConfig.messages.get("prompt3"), ((ServerNode) item).getCurrentPath(), false, false,
                        (String) AppConfig.messages.get("prompt5"), true, item, null, null);
            else if (item instanceof ServerNode)
                ((ServerNode) item).expandFromServer(true);
            else if (item instanceof RemoteDirectory)
                ((RemoteDirectory) item).refresh(true);
        } catch (AccessException e) {
            // On failure the list stays empty and only the error is shown.
            showError(e.getMessage());
        }
        fileList.repaint();
    }

    /**
     * Lists the folder shown again.
     */
    void refreshView() {
        // Does nothing when no folder has been shown yet.
        if (shown != null)
            showRightPanel(shownTitle, shown);
    }

    void addFile(FileTransferHandler file) {
        // A file whose folder is no longer the one shown is dropped, so entries for a folder the
        // user already left do not appear.
        if (file.folder == shown) {
            fileList.addEntry(file);
            handlers.put(file.getName(), file);
        }
    }

    /**
     * Stops every running transfer and download.
     */
    void closeSession() {
        FileOpenThread.abortAll();
        ActionController.abortAll();
    }

    FileTransferHandler findFileHandler(String name) {
        return (FileTransferHandler) handlers.get(name);
    }

    void runFileCommand(FileTransferHandler file, String[] names, String command) {
        // One thread per selected name; each is given the same handler and its own name.
        for (int i = 0; i < names.length; i++)
            new FileOpenThread(file, this, names[i], command).start();
    }

    void updateFileButtons() {
        // Any selection, even a single name, enables all eight file items at once.
        boolean selected = getSelectedNames().length > 0;
        for (int i = 0; i < fileItems.length; i++)
            fileItems[i].setEnabled(selected);
    }

    void handleEmptySelection() {
        for (int i = 0; i < fileItems.length; i++)
            fileItems[i].setEnabled(false);
    }

    String[] getSelectedNames() {
        return (String[]) fileList.getSelectedNames();
    }

    /**
     * Puts the cursor in the mail field that was left empty: 1 from, 2 to, 3 reply-to.
     */
    void markMailField(int field) {
        // Any value other than 1 or 2 focuses the reply-to field; nothing happens before a mail
        // dialog has been opened.
        if (mailDialog != null)
            (field == 1 ? mailDialog.fromField : field == 2 ? mailDialog.toField : mailDialog.replyToField).requestFocus();
    }

    /**
     * Asks a username, a password and, when editPath is set, a path; then logs the target in and
     * resumes the function it was asked for: the pending new folder or search, a connect or an
     * added share of a machine, or else the listing of the share.
     */
    void promptLogin(String title, String userLabel, String passwordLabel, String path, boolean editPath,
                     final boolean storePassword, String pathLabel, boolean hidePassword, final BrowserItem target,
                     Object unused, final String func) {
        // Non-modal, so promptLogin returns at once and the login runs later from the button
        // listener.
        final Dialog dialog = new Dialog(this, title, false);
        dialog.setLayout(new GridBagLayout());
        // Prefills the share's stored username when there is one, otherwise the configured user
        // name.
        final TextField user = new TextField(target instanceof ServerNode && ((ServerNode) target).getUsername() != null
                ? ((ServerNode) target).getUsername() : AppConfig.userName, 20);
        final TextField password = new TextField(20);
        if (hidePassword)
            password.setEchoChar('*');
        // The path is always shown but can be typed into only when editPath is set.
        final TextField pathField = new TextField(path, 20);
        pathField.setEditable(editPath);
        TextField[] fields = {user, password, pathField};
        String[] labels = {userLabel, passwordLabel, pathLabel};
        final Button cancel = new Button((String) AppConfig.messages.get("cancel"));
        Button enter = new Button((String) AppConfig.messages.get("enter"));
        // Shared by Enter, Cancel and the Enter key in each text field; the dialog is disposed
        // first, and any source other than Cancel logs in. User and path are trimmed, the password
        // is not.
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
                if (e.getSource() != cancel)
                    login(target, func, user.getText().trim(), password.getText(), pathField.getText().trim(), storePassword);
            }
        };
        // Labels go in column 0 and fields in column 1 on rows 0 to 2; the buttons take row 3.
        for (int i = 0; i < fields.length; i++) {
            AppConfig.addGridComponent(dialog, new Label(labels[i]), 0, i, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.EAST, 0, 1);
            AppConfig.addGridComponent(dialog, fields[i], 1, i, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.WEST, 1, 1);
            fields[i].addActionListener(listener);
        }
        enter.addActionListener(listener);
        cancel.addActionListener(listener);
        AppConfig.addGridComponent(dialog, enter, 0, 3, 1, 1, GridBagConstraints.NONE, GridBagConstraints.CENTER, 1, 1);
        AppConfig.addGridComponent(dialog, cancel, 1, 3, 1, 1, GridBagConstraints.NONE, GridBagConstraints.CENTER, 1, 1);
        dialog.pack();
        // Centres the dialog on the frame: a frame at x 100 and 600 wide with a 200-wide dialog
        // puts it at x 300.
        dialog.setLocation(getX() + (getWidth() - dialog.getWidth()) / 2, getY() + (getHeight() - dialog.getHeight()) / 2);
        dialog.setVisible(true);
    }

    private void login(BrowserItem target, String func, String user, String password, String path, boolean storePassword) {
        try {
            // The add-share prompt targets the machine, so path, password and user go to addShare.
            if (target instanceof NetworkMachine && "add_share".equals(func)) {
                ((NetworkMachine) target).addShare(path, password, user, this);
            } else if (target instanceof NetworkMachine) {
                connect((NetworkMachine) target, user, password, path, storePassword);
            } else {
                ServerNode share = (ServerNode) target;
                share.setUsername(user, true);
                share.setPassword(password, true);
                // These branches depend on handleCommand having opened folderDialog or
                // searchDialog before the prompt was raised.
                if (AppConfig.messages.get("createdirfunc").equals(func))
                    folderDialog.complete();
                else if (AppConfig.messages.get("searchfunc").equals(func))
                    searchDialog.runSearch();
                else
                    showRightPanel(share.getFullName(), share);
            }
        } catch (AccessException e) {
            showError(e.getMessage());
        }
        // Runs after success and failure alike, so the tree shows whatever state the login left.
        refreshTree();
    }

    /**
     * NT lists its shares, WIN too with the user's login; the other types open the path given as
     * a share, and NetWare maps the user.
     */
    private void connect(NetworkMachine machine, String user, String password, String path, boolean storePassword) throws AccessException {
        // The type is compared exactly; any type other than NT and WIN, such as FTP or NFS, takes
        // the last branch.
        String type = machine.getMachineType();
        if (type.equals("NT")) {
            machine.connectShare(this, user, user, password, storePassword);
        } else if (type.equals("WIN")) {
            machine.setUsername(user);
            machine.setPassword(password);
            // The login is stored on the machine before its shares are loaded.
            machine.loadShares(true);
        } else {
            machine.connectShare(this, user, password, path, storePassword);
            // mapUser runs only when connectShare did not throw.
            if (type.equals("NETWARE"))
                machine.mapUser(this, user, password);
        }
    }

    public void actionPerformed(ActionEvent e) {
        // Activating a row in the tree opens the machine list for the root and runs the selected
        // item otherwise.
        if (e.getSource() == browser.tree)
            handleCommand(browser.getSelectedItem() instanceof HostList ? "hostlist" : "execute");
        else
            handleCommand(e.getActionCommand());
    }

    /**
     * Separators go only between names: {"a","b","c"} with "*" gives "a*b*c", and an empty array
     * gives "".
     */
    private static String joinNames(String[] names, String separator) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < names.length; i++)
            sb.append(i > 0 ? separator : "").append(names[i]);
        return sb.toString();
    }

    /**
     * Starts the job of a menu item or button on the item selected in the tree, or on the files
     * selected in the list.
     */
    void handleCommand(String command) {
        // With nothing selected in the tree, item is null and a tree command's exception is caught
        // at the end of this method and shown.
        BrowserItem item = browser.getSelectedItem();
        final String[] names = getSelectedNames();
        // The handler of the first selected name; null when nothing is selected or the name is not
        // in the table.
        final FileTransferHandler file = names.length > 0 ? findFileHandler(names[0]) : null;
        try {
            // Tree and folder commands come first; the file == null check below then guards every
            // file command, so "open" with no selection shows no_file_selected.
            if (command.equals("hostlist")) {
                new ItemList(this, hosts);
            } else if (command.equals("execute") || command.equals("connect")) {
                item.execute(this, "", "", "", true);
            } else if (command.equals("disconnect")) {
                browser.removeItem(item);
                showRightPanel("", null);
            } else if (command.equals("edit_machine")) {
                new EditHostDialog(this, hosts, (NetworkMachine) item);
            } else if (command.equals("delete_machine")) {
                new ConfirmDialog(this, browser, item, (String) AppConfig.messages.get("remove_question")).showDialog();
            } else if (command.equals("add_share")) {
                // The path is editable and the password stored; the target is the machine of the
                // selected share, and func "add_share" makes login call addShare.
                promptLogin((String) AppConfig.messages.get("add_share"), (String) AppConfig.messages.get("prompt2"),
                        (String) AppConfig.messages.get("prompt3"), "", true, true, (String) AppConfig.messages.get("prompt5"),
                        true, ((ServerNode) item).getMachineInfo(), null, command);
            } else if (command.equals("exit")) {
                new ConfirmDialog(this, connection, AppConfig.messages.get("exit_question"));
            } else if (command.equals("refresh")) {
                item.execute(this, "", "", "", true);
            } else if (command.equals("new_folder")) {
                folderDialog = new NewFolderDialog(this, item);
            } else if (command.equals("search")) {
                searchDialog = new SearchDialog(this, item);
            } else if (command.equals("upload")) {
                // A LOAD FileDialog is modal, so setVisible blocks until it closes; getFile is
                // null when the user cancels.
                FileDialog chooser = new FileDialog(this, (String) AppConfig.messages.get("upload"), FileDialog.LOAD);
                chooser.setVisible(true);
                if (chooser.getFile() != null)
                    ((AbstractRemoteTransfer) item).startSession(this, new File(chooser.getDirectory(), chooser.getFile()).getPath(), chooser.getFile(), item);
            } else if (command.equals("download_folder")) {
                new ConfirmDialog(this, item);
            } else if (file == null) {
                showError((String) AppConfig.messages.get("no_file_selected"));
            } else if (command.equals("open")) {
                runFileCommand(file, names, "openFile");
            } else if (command.equals("view")) {
                file.viewFiles(this, names);
            } else if (command.equals("download")) {
                file.downloadFiles(this, names);
            } else if (command.equals("rename")) {
                new SearchDialog(this, (String) AppConfig.messages.get("rename_dialog_title")).display();
            } else if (command.equals("delete")) {
                // Names are joined with "*" and the folder is listed again once deleteFile
                // returns.
                file.deleteFile(this, joinNames(names, "*"));
                refreshView();
            } else if (command.startsWith("compress_")) {
                // "compress_zip" gives "zip" and "compress_gz" gives "gz".
                final String method = command.substring("compress_".length());
                // Runs off the event thread; refreshView is called from this thread once
                // compressFiles returns.
                new Thread("compress") {
                    public void run() {
                        file.compressFiles(AppContext.this, joinNames(names, "\n"), method);
                        refreshView();
                    }
                }.start();
            } else if (command.equals("mail")) {
                // Several names are joined with "*,": {"a","b"} gives "a*,b".
                mailDialog = names.length == 1 ? new MailDialog(this, file) : new MailDialog(this, file, joinNames(names, "*,"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            showError(e.getMessage());
        }
    }
}
