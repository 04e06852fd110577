import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.List;
import java.awt.TextField;
import java.io.File;
import java.util.Vector;

import org.junit.Test;

public class FileJobsTest extends AppletHarness {
    private File pub;

    /**
     * Runs from startApplet before the server starts, so the server's first listing already holds
     * these files: readme.txt with 5 bytes, big.bin with 10 bytes and docs/guide.txt.
     */
    protected void machines() throws Exception {
        pub = new File(machine("ftphost", "FTP", "", "ftp", "pub/readme.txt", "hello", "pub/docs/guide.txt", "guide text",
                "pub/big.bin", "0123456789"), "pub");
    }

    /**
     * The order is needed: the host must be selected before connect, the login answered before
     * getShares holds the share, and the share selected before refresh fills the file list.
     */
    private ServerNode openShare() throws Exception {
        select(host("ftphost"));
        command("connect");
        login("anna", "ftp", "pub");
        ServerNode share = (ServerNode) host("ftphost").getShares().get(0);
        select(share);
        command("refresh");
        return share;
    }

    /**
     * i counts showDocument calls from zero, so opened(1) waits for the second URL and then reads
     * that file's content back from the server.
     */
    private String opened(int i) throws Exception {
        await("the browser to be shown a file", () -> documents.size() > i);
        return new String(documents.get(i).openStream().readAllBytes(), "UTF-8");
    }

    @Test
    public void browseListsFoldersInTheTreeAndFilesWithSizeAndDate() throws Exception {
        openShare();
        // Only files are listed, with big.bin first, so row 0's size cell of "10" is big.bin's ten
        // bytes.
        assertEquals("[big.bin, readme.txt]", listed().toString());
        assertEquals("10", frame.fileList.getRow(0).getCell(1).getText());
        assertTrue(frame.fileList.getRow(0).getCell(2).getText().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        // Tree items are labels with leading spaces, so the docs folder is matched together with
        // those spaces.
        assertTrue(java.util.Arrays.asList(frame.browser.tree.getItems()).contains("            docs"));
        write(new File(pub, "new.txt"), "n");
        // The list sorts by the date to the minute; the same date keeps the server's order.
        new File(pub, "new.txt").setLastModified(new File(pub, "readme.txt").lastModified());
        // The new file has readme.txt's time, so after the refresh it lands between big.bin and
        // readme.txt.
        command("refresh");
        assertEquals("[big.bin, new.txt, readme.txt]", listed().toString());
    }

    @Test
    public void newFolderIsCreatedAndListedInTheTree() throws Exception {
        openShare();
        command("new_folder");
        NewFolderDialog dialog = window(NewFolderDialog.class);
        type(dialog.nameField, "letters");
        press(dialog.enterButton);
        await("the folder", () -> new File(pub, "letters").isDirectory());
        await("the tree", () -> java.util.Arrays.asList(frame.browser.tree.getItems()).contains("            letters"));
        // With the host selected instead of a share, no folder is checked for; the test only waits
        // for the dialog's worker thread to end.
        select(host("ftphost"));
        command("new_folder");
        NewFolderDialog misplaced = window(NewFolderDialog.class);
        type(misplaced.nameField, "stray");
        press(misplaced.enterButton);
        await("the worker to give up", () -> !misplaced.worker.isAlive());
    }

    @Test
    public void openViewAndDownloadShowTheFilesUrl() throws Exception {
        openShare();
        // A count of 2 is a double click, which opens the file; its URL is the first shown
        // document and carries func=openFile.
        click("readme.txt", 2, false);
        assertEquals("hello", opened(0));
        assertTrue(documents.get(0).toString().contains("func=openFile"));
        command("view");
        assertEquals("hello", opened(1));
        // The ctrl click adds big.bin to readme.txt, which the view left selected, so download
        // yields two more URLs, at indexes 2 and 3.
        click("big.bin", 1, true);
        command("download");
        await("two downloads", () -> documents.size() == 4);
        assertTrue(documents.get(3).toString().contains("func=downloadFile"));
    }

    @Test
    public void renameTakesTheNewNameFromTheForm() throws Exception {
        openShare();
        click("readme.txt", 1, false);
        command("rename");
        // The rename form is a SearchDialog: its first text field takes the new name and its first
        // button confirms.
        SearchDialog form = window(SearchDialog.class);
        type(parts(form, TextField.class).get(0), "notes.txt");
        press(parts(form, Button.class).get(0));
        assertTrue(new File(pub, "notes.txt").isFile());
        assertFalse(new File(pub, "readme.txt").exists());
        assertEquals("[big.bin, notes.txt]", listed().toString());
    }

    @Test
    public void deleteRemovesEverySelectedFile() throws Exception {
        openShare();
        click("readme.txt", 1, false);
        click("big.bin", 1, true);
        command("delete");
        assertFalse(new File(pub, "readme.txt").exists());
        assertFalse(new File(pub, "big.bin").exists());
        assertEquals("[]", listed().toString().replace(" ", ""));
    }

    @Test
    public void compressWritesZipAndAsksBeforeOverwriting() throws Exception {
        openShare();
        click("readme.txt", 1, false);
        command("compress_zip");
        await("the zip", () -> new File(pub, "readme.txt.zip").isFile());
        long first = new File(pub, "readme.txt.zip").lastModified();
        // Backdating the zip by a minute lets the overwrite be seen later as a newer modification
        // time.
        new File(pub, "readme.txt.zip").setLastModified(first - 60000);
        await("the list", () -> listed().contains("readme.txt.zip"));
        click("readme.txt", 1, false);
        command("compress_zip");
        Button yes = parts(window(ConfirmDialog.class), Button.class).get(0);
        // The yes button's action command becomes "compress" only once the question is set up, so
        // pressing earlier could miss the job.
        await("the question to be set up", () -> yes.getActionCommand().equals("compress"));
        press(yes);
        await("the new zip", () -> new File(pub, "readme.txt.zip").lastModified() > first - 60000);
        Thread.sleep(500);
        click("readme.txt", 1, false);
        command("compress_gz");
        await("the gz", () -> new File(pub, "readme.txt.gz").isFile());
    }

    @Test
    public void mailRefusesAnEmptyRecipientThenSendsTheFiles() throws Exception {
        openShare();
        click("readme.txt", 1, false);
        click("big.bin", 1, true);
        command("mail");
        MailDialog mail = window(MailDialog.class);
        type(mail.fromField, "anna@localhost");
        press(mail.enterButton);
        // With only the sender filled in, enter sends nothing and shows the applet_warning32
        // message in the status area, component 1 of the frame.
        assertEquals(AppConfig.messages.get("applet_warning32"), status());
        type(mail.toField, "bob@localhost");
        type(mail.subjectField, "files");
        press(mail.enterButton);
        File outbox = new File(root, "outbox");
        // The server writes each sent mail as a file in root/outbox; exactly one file is expected,
        // naming the recipient and both attachments.
        await("the mail", () -> outbox.list() != null && outbox.list().length == 1);
        String sent = read(outbox.listFiles()[0]);
        assertTrue(sent, sent.contains("bob@localhost") && sent.contains("readme.txt") && sent.contains("big.bin"));
    }

    @Test
    public void searchListsTheHitsAndOpensOne() throws Exception {
        ServerNode share = openShare();
        select(share);
        command("search");
        SearchDialog dialog = window(SearchDialog.class);
        type(parts(dialog, TextField.class).get(0), "*.txt");
        // The enter command goes straight to the dialog's handleCommand instead of through a
        // button.
        act(() -> dialog.handleCommand("enter"));
        SearchResultsFrame results = window(SearchResultsFrame.class);
        List hits = parts(results, List.class).get(0);
        await("two hits", () -> hits.getItemCount() == 2);
        // The hits are paths from the machine folder, share name included; *.txt matches guide.txt
        // and readme.txt, with pub/docs/guide.txt first.
        assertEquals("pub/docs/guide.txt", hits.getItem(0));
        act(() -> {
            hits.select(0);
            hits.dispatchEvent(new java.awt.event.ActionEvent(hits, java.awt.event.ActionEvent.ACTION_PERFORMED, hits.getItem(0)));
        });
        assertEquals("guide text", opened(0));
        server.stop();
        // With the server stopped, opening the second hit can only fail, and the status shows
        // error_in_communication_to_server.
        act(() -> hits.dispatchEvent(new java.awt.event.ActionEvent(hits, java.awt.event.ActionEvent.ACTION_PERFORMED, hits.getItem(1))));
        assertEquals(AppConfig.messages.get("error_in_communication_to_server"), status());
    }

    @Test
    public void uploadSendsTheFileAndAsksOnAConflict() throws Exception {
        ServerNode share = openShare();
        File local = tmp.newFile("report.txt");
        write(local, "report");
        // startSession uploads the local file under the given remote name into the share that is
        // passed in.
        act(() -> share.startSession(frame, local.getPath(), "report.txt", share));
        await("the upload", () -> new File(pub, "report.txt").isFile() && read(new File(pub, "report.txt")).equals("report"));
        await("the list", () -> listed().contains("report.txt"));
        write(local, "second");
        act(() -> share.startSession(frame, local.getPath(), "report.txt", share));
        // A second upload under an existing name raises a ConflictDialog; choosing rename uploads
        // as report2.txt and leaves report.txt with its first content.
        ConflictDialog conflict = window(ConflictDialog.class);
        press(conflict.renameButton);
        SearchDialog form = window(SearchDialog.class);
        type(parts(form, TextField.class).get(0), "report2.txt");
        press(parts(form, Button.class).get(0));
        await("the renamed upload", () -> new File(pub, "report2.txt").isFile() && status().endsWith("report2.txt"));
        assertEquals("report", read(new File(pub, "report.txt")));
        // A limit text of "0" makes the upload refused; the status shows upload_limit_exceeded
        // after a prefix that ends in a colon.
        AppConfig.maxFileSizeText = "0";
        act(() -> share.startSession(frame, local.getPath(), "big.txt", share));
        assertEquals(AppConfig.messages.get("upload_limit_exceeded"), status().substring(status().indexOf(':') + 1));
        AppConfig.maxFileSizeText = "1";
        // The limit is set back to "1" first, so with the server stopped the next upload fails on
        // communication rather than on size.
        server.stop();
        act(() -> share.startSession(frame, local.getPath(), "late.txt", share));
        assertEquals(AppConfig.messages.get("error_in_communication_to_server"), status());
    }

    @Test
    public void downloadFolderWritesItsFilesIntoALocalFolder() throws Exception {
        write(new File(pub, "docs/readme.txt"), "docs readme");
        // 4 << 20 is 4,194,304 bytes, large enough that the transfer is still running when cancel
        // is pressed.
        write(new File(pub, "media/film.bin"), "x".repeat(4 << 20));
        ServerNode share = openShare();
        File target = tmp.newFolder("local");
        // subdirectories maps a folder name to its node; docs is downloaded to target/docs.
        RemoteDirectory docs = (RemoteDirectory) share.subdirectories.get("docs");
        select(docs);
        command("download_folder");
        ConfirmDialog question = window(ConfirmDialog.class);
        // The confirm dialog's first button accepts; the form's first field then takes the local
        // target folder.
        press(parts(question, Button.class).get(0));
        SearchDialog form = window(SearchDialog.class);
        type(parts(form, TextField.class).get(0), target.getPath());
        press(parts(form, Button.class).get(0));
        await("the file", () -> new File(target, "docs/guide.txt").isFile() && read(new File(target, "docs/guide.txt")).equals("guide text"));
        // The list shows the share, whose readme.txt is another file than the folder's.
        File readme = new File(target, "docs/readme.txt");
        await("the folder's readme", () -> readme.isFile() && read(readme).equals("docs readme"));
        // The form's second button is pressed once both files have arrived, before the next
        // download opens another form.
        press(parts(form, Button.class).get(1));
        // Cancel while the last file still arrives stops it and drops the part written.
        select(share.subdirectories.get("media"));
        command("download_folder");
        press(parts(window(ConfirmDialog.class), Button.class).get(0));
        SearchDialog second = window(SearchDialog.class);
        type(parts(second, TextField.class).get(0), target.getPath());
        press(parts(second, Button.class).get(0));
        File big = new File(target, "media/film.bin");
        await("the big file to start", () -> big.isFile());
        // The second button pressed while film.bin is still arriving is the cancel, after which
        // the part already written must disappear.
        press(parts(second, Button.class).get(1));
        await("the part to be dropped", () -> !big.exists());
    }
}
