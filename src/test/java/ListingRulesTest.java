/*
 * Checks how a share turns a server's listing answer into children, and how it turns error lines,
 * malformed entries and a non-200 status into AccessException messages. Each test starts a local
 * HttpServer that replies with whatever the answer and code fields hold when the request arrives.
 * It then points AppConfig.serverUrl at that server, so a test can change the reply between calls.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The rules of reading the server's answers, fed by a server of the test's own that gives a fixed
 * answer.
 */
public class ListingRulesTest extends AppletHarness {
    /**
     * Body of every reply from the local server. The handler reads it at request time, so it must
     * be set before each call that reaches the server.
     */
    private String answer;
    /**
     * Status of every reply, 200 until a test changes it.
     */
    private int code = 200;

    protected void machines() throws Exception {
        machine("ftphost", "FTP", "", "ftp", "pub/readme.txt", "hello");
    }

    private ServerNode share() throws Exception {
        HttpServer canned = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        canned.createContext("/", ex -> {
            byte[] body = answer.getBytes("UTF-8");
            ex.sendResponseHeaders(code, body.length);
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        });
        canned.start();
        // Points AppConfig.serverUrl at this server. Its one context is /, so the /servlet path is
        // answered as well.
        AppConfig.serverUrl = "http://127.0.0.1:" + canned.getAddress().getPort() + "/servlet";
        NetworkMachine machine = host("ftphost");
        ServerNode share = new ServerNode(machine, "pub", "ftp", "anna");
        machine.putShare(share);
        return share;
    }

    /**
     * Turns the outcome of a forced expand into text: the exception message when expandFromServer
     * throws AccessException, or a fixed marker when it returns, so an unexpected success shows up
     * in the assertion.
     */
    private String failure(ServerNode share) {
        try {
            share.expandFromServer(true);
            return "no failure";
        } catch (AccessException e) {
            return e.getMessage();
        }
    }

    @Test
    public void listingReadsFourLinesAnEntry() throws Exception {
        ServerNode share = share();
        // Each entry is four lines: type (d or -), name, size and date. Here that gives a folder
        // docs of size 0 and a file a.txt of size 12.
        answer = "d\ndocs\n0\n2026-01-01 10:00\n-\na.txt\n12\n2026-01-02 11:00\n";
        assertTrue(share.expandFromServer(true));
        assertEquals("[docs]", share.subdirectories.keySet().toString());
        assertEquals("12", ((FileTransferHandler) share.children.get("a.txt")).getSize());
        assertEquals("/docs", ((RemoteDirectory) share.subdirectories.get("docs")).getPath());
    }

    @Test
    public void listingRefusesErrorsAndMalformedEntries() throws Exception {
        ServerNode share = share();
        // A session error is expected to be replaced by two messages from the bundle, while any
        // other ERROR: line keeps the text after its prefix, as the next case shows.
        answer = "ERROR: Session expired\n";
        assertEquals("pub:" + AppConfig.messages.get("applet_warning52") + AppConfig.messages.get("applet_warning53"), failure(share));
        answer = "ERROR: No such folder\n";
        assertEquals("pub:No such folder", failure(share));
        answer = "x\nname\n1\ndate\n";
        assertEquals("pub:" + AppConfig.messages.get("illegal_file_type") + "x", failure(share));
        answer = "-\nname\nbig\ndate\n";
        assertEquals("pub:" + AppConfig.messages.get("illegal_file_size") + "big", failure(share));
        answer = "-\nname\n1\n";
        assertEquals("pub:" + AppConfig.messages.get("illegal_file_date") + "null", failure(share));
        code = 403;
        assertEquals("pub:" + AppConfig.messages.get("error_session_communication"), failure(share));
    }

    @Test
    public void folderDownloadSkipsParentReferences() throws Exception {
        ServerNode share = share();
        // One file name per line. The two names that climb with .., through / or \, are expected
        // to be left out, leaving readme.txt alone.
        answer = "../escape.txt\ndocs\\..\\up.txt\nreadme.txt\n\n";
        File target = tmp.newFolder("local");
        act(() -> new ActionController(frame, share, new ConfirmDialog(frame, share)).runDownload());
        SearchDialog form = window(SearchDialog.class);
        type(parts(form, java.awt.TextField.class).get(0), target.getPath());
        press(parts(form, java.awt.Button.class).get(0));
        // The list appears in the dialog only once the download runs, so the check waits for it
        // and holds the AWT tree lock while reading the components.
        await("the file list", () -> {
            synchronized (form.getTreeLock()) {
                return form.getComponentCount() > 0 && form.getComponent(0) instanceof java.awt.List;
            }
        });
        java.awt.List files = (java.awt.List) form.getComponent(0);
        assertEquals("readme.txt", files.getItem(0).substring(0, "readme.txt".length()));
        assertEquals(1, files.getItemCount());
        assertTrue(new File(target, "pub").isDirectory());
    }
}
