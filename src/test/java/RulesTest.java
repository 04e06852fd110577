/*
 * Unit checks, without a server, of the rules the jobs rest on. They cover parsing the settings
 * string and the maximum file size, the denied-host list, allowed machine types and their labels,
 * and machine login rules. They also cover error-message cleanup, request encoding, tree node
 * links and the two sorts. Each test starts from AppConfig.reset() with the message bundle loaded,
 * since many assertions compare against its entries.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules the jobs rest on: the settings, the machine types and logins, the request encoding,
 * the tree's links, the sorts and the error messages.
 */
public class RulesTest {

    @Before
    public void loadMessages() throws Exception {
        // Resets the shared static settings so that one test's changes to AppConfig cannot leak
        // into the next.
        AppConfig.reset();
        Properties messages = new Properties();
        messages.load(ServerConnection.class.getResourceAsStream("/messages.properties"));
        AppConfig.messages = messages;
    }

    @Test
    public void settingsAreParsedAndChecked() throws Exception {
        // Three entries split on ^. The expected values show that a later entry for h1 replaces
        // the earlier v, and that a value keeps its own | signs, as x|y does.
        AppConfig.configString = "a=h1|v^b=h2|x|y^h1|w";
        AppConfig.parseConfig();
        assertEquals("w", AppConfig.configValues.get("h1"));
        assertEquals("x|y", AppConfig.configValues.get("h2"));
        // The size is given in megabytes: 10 gives 10 × 1048576 = 10485760 bytes. Text that is no
        // number falls back to 5242880, which is 5 MB.
        AppConfig.maxFileSizeText = "10";
        assertEquals(10485760L, AppConfig.getMaxFileSize());
        AppConfig.maxFileSizeText = "ten";
        assertEquals(5242880L, AppConfig.getMaxFileSize());
        assertFalse(AppConfig.isDenied("evil"));
        AppConfig.setDeniedHosts(new Vector<String>(Arrays.asList("evil")));
        assertTrue(AppConfig.isDenied("evil"));
        // Host names are compared with case, so Evil is not denied.
        assertFalse(AppConfig.isDenied("Evil"));
        // Host data may be set only once; a second call must throw.
        AppConfig.setHostData(new Vector<String>());
        try {
            AppConfig.setHostData(new Vector<String>());
            fail("host data is written once");
        } catch (Exception expected) {
        }
    }

    @Test
    public void machineTypesAreAllowedLabelledAndRefused() throws Exception {
        // The last argument is an encoding label, which lookupEncoding is expected to map to UTF8
        // at the end of the test.
        NetworkMachine m = new NetworkMachine(null, "pc1", "WORK", "", "Unicode (UTF-8)");
        AppConfig.windowsAllowed = false;
        AppConfig.ftpAllowed = true;
        m.setMachineType("NT");
        // With Windows types off, NT counts as disabled, while an unknown type gets the generic
        // illegal_file_type message.
        assertTrue(AppConfig.isTypeDisabled(m));
        assertEquals(AppConfig.messages.get("auto_windows_denied_type"), AppConfig.getDeniedTypeMessage("NT", true));
        assertEquals(AppConfig.messages.get("illegal_file_type"), AppConfig.getDeniedTypeMessage("OS2", false));
        // applyType takes a label from the bundle and sets the matching type code; the auto label
        // gives autodetect.
        AppConfig.applyType(m, (String) AppConfig.messages.get("ftp"));
        assertEquals("FTP", m.getMachineType());
        assertFalse(AppConfig.isTypeDisabled(m));
        AppConfig.applyType(m, (String) AppConfig.messages.get("auto"));
        assertEquals("autodetect", m.getMachineType());
        AppConfig.setTypeLabel(m, "NT");
        assertEquals(AppConfig.messages.get("win"), m.getTypeLabel());
        assertEquals("UTF8", m.lookupEncoding());
    }

    @Test
    public void machineLoginRules() throws Exception {
        NetworkMachine m = new NetworkMachine(null, "pc1", "", "", "Unicode (UTF-8)");
        try {
            // An unknown type throws SessionError and leaves the type empty, as it was before.
            m.setMachineType("OS2");
            fail("an unknown type is refused");
        } catch (SessionError expected) {
            assertEquals("", m.getMachineType());
        }
        m.setMachineType("NT");
        m.setDomain("WORK");
        // The lookup key joins name and domain with * only for NT; for FTP the domain is left out.
        assertEquals("pc1*WORK", m.getLookupKey());
        m.setMachineType("FTP");
        m.setDomain("OTHER");
        assertEquals("pc1", m.getLookupKey());
        // The password counts as missing until it is read. setPassword(null) keeps it missing,
        // getPassword then returns an empty string, and after that it no longer counts as missing.
        assertTrue(m.isPasswordMissing());
        m.setPassword(null);
        assertTrue(m.isPasswordMissing());
        assertEquals("", m.getPassword());
        assertFalse(m.isPasswordMissing());
        try {
            // Adding a share to an FTP machine fails, with the host name and a colon in front of
            // the message.
            m.addShare("public", "x", "anna", null);
            fail("only WIN and NT take shares");
        } catch (ServerError e) {
            assertEquals("pc1:" + AppConfig.messages.get("unable_to_add_share"), e.getMessage());
        }
    }

    @Test
    public void errorMessagesDropTheServersPrefix() {
        // The ERROR: prefix and the outer spaces are expected to be removed, and the host name and
        // a colon added in front, except when the host is blank or null.
        assertEquals("pc1:No such folder", new AccessException("pc1", " ERROR:No such folder ").getMessage());
        assertEquals("bad", new AccessException(" ", "ERROR:bad").getMessage());
        assertEquals("x", new OperationException(null, "x").getMessage());
    }

    @Test
    public void requestValuesAreFormEncoded() {
        // Space becomes +, letters and the characters * - _ . stay, and other characters become
        // their bytes in the named charset: é is C3 A9 in UTF8 but E9 in ISO-8859-1.
        assertEquals("a+b%26%C3%A9*-_.", UrlEncoder.encode("a b&\u00e9*-_.", "UTF8", '%'));
        assertEquals("%E2%82%AC", UrlEncoder.encode("\u20ac", "UTF8", '%'));
        assertEquals("%E9", UrlEncoder.encode("\u00e9", "ISO-8859-1", '%'));
    }

    @Test
    public void treeNodesKeepTheirLinks() {
        UserObjectNode root = new UserObjectNode("root", null);
        UserObjectNode a = root.addChild("a", null);
        UserObjectNode c = root.addChild("c", null);
        UserObjectNode b = new UserObjectNode("b", null);
        // insertAfter places b right after a among root's children; addChild with index 0 then
        // places first ahead of all of them.
        assertTrue(root.insertAfter(b, a));
        UserObjectNode first = new UserObjectNode("first", null);
        root.addChild(first, 0);
        UserObjectNode leaf = b.addChild("leaf", null);
        String order = "";
        // getNextNode walks depth first, each parent before its children, which gives the expected
        // order.
        for (TreeNode n = root; n != null; n = n.getNextNode())
            order += ((UserObjectNode) n).label + " ";
        assertEquals("root first a b leaf c ", order);
        // Depth counts from the root, so the grandchild leaf is at 2, and a node is not its own
        // ancestor.
        assertEquals(2, leaf.getDepth());
        assertTrue(root.isAncestorOf(leaf));
        assertFalse(leaf.isAncestorOf(leaf));
        // The node before c is expected to be leaf, the last node under the previous sibling b.
        assertSame(leaf, c.getPreviousVisible());
        b.removeFromParent();
        assertSame(c, a.getNextSibling());
        UserObjectNode other = new UserObjectNode("x", null);
        other.addChild("y");
        // insertAfter fails when the reference node is not a child of the node it is called on.
        assertFalse(other.insertAfter(new UserObjectNode("z", null), a));
        // The same insertion on plain TreeNode objects, which carry no labels.
        TreeNode plain = new TreeNode(), one = new TreeNode(), two = new TreeNode(), three = new TreeNode();
        plain.appendChild(one);
        plain.appendChild(three);
        assertTrue(plain.insertAfter(two, one));
        assertSame(three, one.getNextSibling().getNextSibling());
    }

    @Test
    public void sortsOrderNamesAndTheFileListsColumns() throws Exception {
        Object[] names = {"zeta", "Alpha", "alpha"};
        // Both spellings of alpha are expected before zeta, with the capital one first.
        new ArraySorter(null).sort(names);
        assertEquals("[Alpha, alpha, zeta]", Arrays.asList(names).toString());
        FileListPanel table = new FileListPanel(null, 25, true);
        String[][] rows = {{"b", "100"}, {"a", "9"}, {"c", "20"}};
        for (String[] r : rows)
            table.addEntry(new FileTransferHandler(null, r[0], r[1], "2026-01-01 10:00"));
        // Each press at x=150, y=5 is expected to hit the size column header. The first press
        // sorts sizes as numbers in ascending order, giving 9 20 100, and the second press
        // reverses that.
        for (int clicks = 0; clicks < 2; clicks++) {
            table.dispatchEvent(new java.awt.event.MouseEvent(table, java.awt.event.MouseEvent.MOUSE_PRESSED, 0, 0, 150, 5, 1, false));
            String sizes = "";
            for (int i = 0; i < 3; i++)
                sizes += table.getRow(i).getCell(1).getText() + " ";
            assertEquals(clicks == 0 ? "9 20 100 " : "100 20 9 ", sizes);
        }
    }
}
