/*
 * Drives the machine jobs through the application's window and dialogs: adding a machine with type
 * detection, refusing denied hosts and disabled types, editing and removing a machine, and
 * connecting with a login. It also covers adding and disconnecting a share, and resuming a
 * new-folder job and a search after a share login. The machines method declares the hosts each
 * test starts with. Each test then selects a tree node, sends a menu command and fills in the
 * dialogs that open, checking tree rows, the status line and files under root.
 */
import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Choice;
import java.awt.TextField;
import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class MachineJobsTest extends AppletHarness {
    protected void machines() throws Exception {
        machine("winbox", "WIN", "", "win", "public/notes.txt", "n", "projects/plan.txt", "p");
        machine("ntserver", "NT", "WORK", "nt", "data/report.txt", "r");
        machine("nwhost", "NETWARE", "", "nw", "sys/public/login.txt", "l");
    }

    /**
     * A row is matched as whole text, indentation included; the rows used here give machines four
     * leading spaces and shares eight.
     */
    private boolean treeShows(String row) {
        return Arrays.asList(frame.browser.tree.getItems()).contains(row);
    }

    /**
     * Opens the host list from the network node and asks it to add, returning the edit dialog that
     * opens.
     */
    private EditHostDialog addDialog() throws Exception {
        select(frame.hosts);
        command("hostlist");
        ItemList list = window(ItemList.class);
        act(() -> list.handleCommand("add"));
        return window(EditHostDialog.class);
    }

    @Test
    public void addMachineDetectsItsTypeAndDomain() throws Exception {
        machine("office", "NT", "SALES", "x");
        EditHostDialog add = addDialog();
        type(parts(add, TextField.class).get(0), "office");
        // Choosing the auto entry leaves the type to be detected; the assertions expect NT, and a
        // lookup key that joins name and domain with *.
        act(() -> parts(add, Choice.class).get(0).select(AppConfig.messages.get("auto").toString()));
        act(() -> add.executeCommand("enter"));
        NetworkMachine office = host("office");
        assertEquals("NT", office.getMachineType());
        assertEquals("office*SALES", office.getLookupKey());
        // An NT machine is expected to show under its domain, as \\SALES\office.
        assertTrue(treeShows("    \\\\SALES\\office"));
    }

    @Test
    public void addMachineRefusesADeniedHostAndADisabledType() throws Exception {
        // The status line is expected to carry the host name, a colon and the denied_host message.
        AppConfig.setDeniedHosts(new Vector<String>(Arrays.asList("evil")));
        EditHostDialog add = addDialog();
        type(parts(add, TextField.class).get(0), "evil");
        act(() -> add.executeCommand("enter"));
        assertEquals("evil:" + AppConfig.messages.get("denied_host"), status());
        // With NetWare turned off, a machine detected as NETWARE is refused with its own message;
        // neither refused machine may end up in the list.
        AppConfig.netwareAllowed = false;
        machine("nw2", "NETWARE", "", "nw");
        type(parts(add, TextField.class).get(0), "nw2");
        act(() -> parts(add, Choice.class).get(0).select(AppConfig.messages.get("auto").toString()));
        act(() -> add.executeCommand("enter"));
        assertEquals("nw2:" + AppConfig.messages.get("auto_netware_denied_type"), status());
        assertNull(host("evil"));
        assertNull(host("nw2"));
    }

    @Test
    public void editMachineAppliesOnEnterAndRestoresOnCancel() throws Exception {
        NetworkMachine box = host("winbox");
        select(box);
        command("edit_machine");
        EditHostDialog edit = window(EditHostDialog.class);
        // Fields are taken by position: the third and fourth text fields are expected to hold the
        // user name and the password.
        act(() -> parts(edit, Choice.class).get(0).select(AppConfig.messages.get("ftp").toString()));
        Vector<TextField> fields = parts(edit, TextField.class);
        type(fields.get(2), "carl");
        type(fields.get(3), "secret");
        act(() -> edit.executeCommand("enter"));
        // Enter is followed by a confirmation; accepting it applies the changes and stores them in
        // configValues under the host name.
        ConfirmDialog confirm = window(ConfirmDialog.class);
        act(() -> confirm.handleCommand("enter"));
        assertEquals("FTP", box.getMachineType());
        assertEquals("carl", box.getUsername());
        assertEquals("type=FTP|username=carl|password=secret", AppConfig.configValues.get("winbox"));
        select(box);
        command("edit_machine");
        EditHostDialog again = window(EditHostDialog.class);
        // Second round: switching to NFS and then cancelling the confirmation must leave the type
        // as FTP.
        act(() -> parts(again, Choice.class).get(0).select(AppConfig.messages.get("nfs").toString()));
        act(() -> again.executeCommand("enter"));
        ConfirmDialog question = window(ConfirmDialog.class);
        act(() -> question.handleCommand("cancel"));
        assertEquals("FTP", box.getMachineType());
    }

    @Test
    public void removeMachineAsksThenTakesItOut() throws Exception {
        select(host("nwhost"));
        command("delete_machine");
        // Pressing the first button of the question confirms the removal.
        press(parts(window(ConfirmDialog.class), Button.class).get(0));
        assertNull(host("nwhost"));
        assertFalse(treeShows("    nwhost"));
    }

    @Test
    public void connectListsNtSharesAndMapsANetwareUser() throws Exception {
        select(host("ntserver"));
        command("connect");
        // A wrong password is expected to put the server's Invalid login text into the status
        // line; a second connect then retries with the right one.
        login("anna", "wrong", "");
        assertTrue(status().contains("Invalid login"));
        select(host("ntserver"));
        command("connect");
        login("anna", "nt", "");
        assertTrue(treeShows("        data"));
        select(host("nwhost"));
        command("connect");
        // The third login value names the NetWare share; a successful connect is also expected to
        // write the user into the nwusers file under root.
        login("anna", "nw", "sys");
        assertTrue(treeShows("        sys"));
        assertEquals(AppConfig.messages.get("info2"), status());
        assertTrue(read(new File(root, "machines/nwhost.nwusers")).contains("anna"));
    }

    @Test
    public void addShareThenDisconnectIt() throws Exception {
        select(host("ntserver"));
        command("connect");
        login("anna", "nt", "");
        // Made on disk under the machine's folder so that the login that follows can name it as a
        // new share.
        new File(root, "machines/ntserver/extra").mkdirs();
        ServerNode data = (ServerNode) host("ntserver").getShares().get(0);
        select(data);
        command("add_share");
        login("anna", "nt", "extra");
        assertTrue(treeShows("        extra"));
        assertEquals(2, host("ntserver").getShares().size());
        select(data);
        // Disconnecting data leaves the extra share, so exactly one share remains.
        command("disconnect");
        assertFalse(treeShows("        data"));
        assertEquals(1, host("ntserver").getShares().size());
    }

    @Test
    public void shareLoginResumesTheNewFolderAndTheSearch() throws Exception {
        select(host("winbox"));
        command("connect");
        login("anna", "win", "");
        ServerNode share = null;
        for (Object s : host("winbox").getShares())
            if (((ServerNode) s).getCurrentPath().equals("public"))
                share = (ServerNode) s;
        // The public share is expected to need a prompt, so the new folder is only made after the
        // login that follows the dialog.
        assertTrue(share.needsFolderPrompt());
        select(share);
        command("new_folder");
        NewFolderDialog dialog = window(NewFolderDialog.class);
        type(dialog.nameField, "inbox");
        press(dialog.enterButton);
        login("anna", "win", "");
        // Waits, because the folder may appear only after the command has returned.
        await("the folder", () -> new File(root, "machines/winbox/public/inbox").isDirectory());
        assertEquals(AppConfig.messages.get("info3"), status());
        // The password is cleared so that the search, too, goes through a login before it runs.
        share.setPassword(null, true);
        select(share);
        command("search");
        SearchDialog search = window(SearchDialog.class);
        type(parts(search, TextField.class).get(0), "notes*");
        act(() -> search.handleCommand("enter"));
        login("anna", "win", "");
        SearchResultsFrame results = window(SearchResultsFrame.class);
        java.awt.List hits = parts(results, java.awt.List.class).get(0);
        // A hit is expected to be the share name and the path below it, joined with /.
        await("the hit", () -> hits.getItemCount() == 1 && hits.getItem(0).equals("public/notes.txt"));
    }
}
