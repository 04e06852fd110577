/*
 * Checks the start and the end of the application window. At start it must show the bundle's
 * title, a 700 by 400 size and a tree listing the configured machines, and selecting a machine
 * must enable the matching menu items. The three ways of closing are checked too: saving through
 * the confirmation, closing without saving, and the window's close box. Saved settings are checked
 * in settings.properties under root and through the server's page parameters.
 */
import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class StartTest extends AppletHarness {
    protected void machines() throws Exception {
        machine("ftphost", "FTP", "", "ftp", "pub/readme.txt", "hello");
        machine("ntserver", "NT", "WORK", "nt", "data/report.txt", "r");
    }

    @Test
    public void startOpensTheWindowWithTheConfiguredMachines() throws Exception {
        assertTrue(frame.isShowing());
        assertEquals(AppConfig.messages.get("title"), frame.getTitle());
        assertEquals(new java.awt.Dimension(700, 400), frame.getSize());
        List<String> rows = Arrays.asList(frame.browser.tree.getItems());
        assertEquals(AppConfig.messages.get("network"), rows.get(0));
        assertTrue(rows.toString(), rows.contains("    ftphost") && rows.contains("    \\\\WORK\\ntserver"));
    }

    @Test
    public void selectingANodeSetsTheMenuItems() throws Exception {
        select(host("ntserver"));
        // The click on the tree makes the window react to the selection that the menu items
        // follow.
        act(() -> frame.browser.tree.dispatchEvent(new java.awt.event.MouseEvent(frame.browser.tree,
                java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false)));
        assertTrue(frame.connectItem.isEnabled() && frame.editMachineItem.isEnabled());
        assertFalse(frame.disconnectItem.isEnabled() || frame.newFolderItem.isEnabled());
    }

    @Test
    public void closingAndSavingKeepsTheWindowBoundsForTheNextStart() throws Exception {
        act(() -> frame.setBounds(120, 60, 640, 420));
        command("exit");
        // The first button of the exit question saves; the second, used in the next test, closes
        // without saving.
        press(parts(window(ConfirmDialog.class), Button.class).get(0));
        assertFalse(frame.isDisplayable());
        String saved = read(new File(root, "settings.properties"));
        // The bounds are expected to be saved as width|height, and the next page parameters are
        // expected to carry them back as windowsize.
        assertTrue(saved, saved.contains("640|420") && saved.contains(AppConfig.savedLocation));
        assertEquals("640|420", server.pageParameters().get("windowsize"));
    }

    @Test
    public void closingWithoutSavingEndsTheSession() throws Exception {
        command("exit");
        press(parts(window(ConfirmDialog.class), Button.class).get(1));
        assertFalse(frame.isDisplayable());
        assertEquals(AppConfig.messages.get("window_closed"), appletStatus);
        assertFalse(new File(root, "settings.properties").exists());
    }

    @Test
    public void theWindowsCloseBoxSavesToo() throws Exception {
        act(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
        assertFalse(frame.isDisplayable());
        assertTrue(new File(root, "settings.properties").exists());
    }
}
