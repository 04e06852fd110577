import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest extends AppletHarness {
    protected void machines() throws Exception {
        machine("ftphost", "FTP", "", "ftp", "pub/readme.txt", "hello");
        machine("ntserver", "NT", "WORK", "nt", "data/report.txt", "r");
    }

    @Test
    public void startOpensTheWindowWithTheConfiguredMachines() throws Exception {
        assertTrue(frame.isShowing());
        assertEquals("NetFile", frame.getTitle());
        String[] rows = frame.browser.tree.getItems();
        assertEquals("Network", rows[0]);
        assertTrue(java.util.Arrays.asList(rows).toString(), java.util.Arrays.asList(rows).contains("    ftphost"));
        assertTrue(java.util.Arrays.asList(rows).contains("    \\\\WORK\\ntserver"));
    }
}
