import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Plays the applet's host: starts the server stand-in over a temporary machines folder, then the
 * real ServerConnection with its own AppletStub and AppletContext, which records what the applet
 * asks the browser to show.
 */
public abstract class AppletHarness implements AppletStub, AppletContext {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected File root;
    protected FileServer server;
    protected Map<String, String> parameters;
    protected ServerConnection applet;
    protected AppContext frame;
    protected final Vector<URL> documents = new Vector<URL>();
    protected String appletStatus;

    /** Lays out the machines before the start: none by default. */
    protected void machines() throws Exception {
    }

    @Before
    public void startApplet() throws Exception {
        root = tmp.newFolder("root");
        new File(root, "machines").mkdirs();
        // The machine folders are laid out before the server starts.
        machines();
        server = new FileServer(root, 0, null);
        server.start();
        parameters = server.pageParameters();
        // Static settings changed by one test, such as maxFileSizeText, do not carry into the next
        // applet.
        AppConfig.reset();
        applet = new ServerConnection();
        applet.setStub(this);
        applet.init();
        frame = applet.frame;
    }

    @After
    public void stopApplet() {
        // Disposes every window, so the next test's window() cannot find a dialog left from this
        // one.
        for (Window w : Window.getWindows())
            w.dispose();
        server.stop();
    }

    /** A machine folder with its config and the given files ("share/dir/name" = "text"). */
    protected File machine(String name, String type, String domain, String password, String... files) throws Exception {
        File dir = new File(root, "machines/" + name);
        dir.mkdirs();
        write(new File(root, "machines/" + name + ".properties"), "type=" + type + "\ndomain=" + domain + "\npassword=" + password + "\n");
        // Names and texts come in pairs. A last name with no text is skipped.
        for (int i = 0; i + 1 < files.length; i += 2)
            write(new File(dir, files[i]), files[i + 1]);
        return dir;
    }

    protected static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
    }

    protected static String read(File f) throws Exception {
        InputStream in = f.toURI().toURL().openStream();
        String text = new String(in.readAllBytes(), "UTF-8");
        in.close();
        return text;
    }

    /** Waits up to ten seconds for a condition the applet reaches on another thread. */
    protected static void await(String what, Check check) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (check.ok())
                return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    protected interface Check {
        boolean ok() throws Exception;
    }

    /** The showing dialog of a class, once it appears. */
    protected static <T extends Window> T window(final Class<T> type) throws Exception {
        final Object[] found = new Object[1];
        await(type.getName(), new Check() {
            public boolean ok() {
                for (Window w : Window.getWindows())
                    if (w.getClass() == type && w.isShowing())
                        found[0] = w;
                return found[0] != null;
            }
        });
        return type.cast(found[0]);
    }

    /**
     * Does a step on the AWT event thread, as a click is handled there, and waits until it is
     * done; a step that opens a modal dialog counts as done once the dialog waits for its answer.
     */
    protected static void act(final Step step) throws Exception {
        final Throwable[] failed = new Throwable[1];
        // A throwable on the event thread would never reach the test, so it is kept and rethrown
        // here.
        EventQueue.invokeLater(() -> {
            try {
                step.run();
            } catch (Throwable t) {
                failed[0] = t;
            }
        });
        // This empty task runs once the step has returned, or once a modal dialog the step opened
        // has begun to pump the event queue itself.
        EventQueue.invokeAndWait(() -> { });
        // Errors such as assertion failures keep their own type. Any other throwable is wrapped.
        if (failed[0] instanceof Error)
            throw (Error) failed[0];
        if (failed[0] != null)
            throw new RuntimeException(failed[0]);
    }

    protected interface Step {
        void run() throws Exception;
    }

    /** Chooses a command of the main window's menu. */
    protected void command(final String name) throws Exception {
        act(() -> frame.handleCommand(name));
    }

    /** Types a text into a field. */
    protected static void type(final java.awt.TextField field, final String text) throws Exception {
        act(() -> field.setText(text));
    }

    protected String status() throws Exception {
        // Takes the frame's second component to be the status area.
        final java.awt.TextArea area = (java.awt.TextArea) frame.getComponent(1);
        final String[] text = new String[1];
        act(() -> text[0] = area.getText());
        return text[0];
    }

    /** Selects the tree row of an item, as a click would. */
    protected void select(final Object item) throws Exception {
        act(() -> frame.browser.setSelectedNode(frame.browser.findNode(item)));
    }

    /** Presses a button as a click would. */
    protected static void press(final java.awt.Button b) throws Exception {
        act(() -> {
            for (java.awt.event.ActionListener l : b.getActionListeners())
                l.actionPerformed(new java.awt.event.ActionEvent(b, java.awt.event.ActionEvent.ACTION_PERFORMED, b.getActionCommand()));
        });
    }

    /** The buttons and text fields of a window, in the order they were added. */
    protected static <T extends java.awt.Component> Vector<T> parts(java.awt.Container c, Class<T> type) {
        Vector<T> found = new Vector<T>();
        for (java.awt.Component child : c.getComponents()) {
            if (type.isInstance(child))
                found.add(type.cast(child));
            // Nested containers are searched depth first, so parts come in the order they were
            // added.
            if (child instanceof java.awt.Container)
                found.addAll(parts((java.awt.Container) child, type));
        }
        return found;
    }

    /** Answers the login prompt that is showing. */
    protected void login(String user, String password, String path) throws Exception {
        Dialog prompt = window(Dialog.class);
        // The prompt's fields are, in order: user, password and path.
        Vector<java.awt.TextField> fields = parts(prompt, java.awt.TextField.class);
        type(fields.get(0), user);
        type(fields.get(1), password);
        type(fields.get(2), path);
        press(parts(prompt, java.awt.Button.class).get(0));
    }

    /** Clicks the file list's row of a name: count 2 is a double click, ctrl adds to the selection. */
    protected void click(String name, final int count, boolean ctrl) throws Exception {
        final FileListPanel list = frame.fileList;
        int row = listed().indexOf(name);
        if (row < 0)
            throw new AssertionError(name + " is not listed");
        // Aims 5 pixels into the row, taking the header and each row to be 25 pixels high. Row 0
        // gives y 30, row 2 gives y 80.
        final int y = 25 * (row + 1) + 5, mods = ctrl ? java.awt.event.InputEvent.CTRL_DOWN_MASK : 0;
        act(() -> {
            for (int c = 1; c <= count; c++) {
                // The click count rises 1, 2, … as real clicks do, so a count of 2 ends with a
                // double click.
                list.dispatchEvent(new java.awt.event.MouseEvent(list, java.awt.event.MouseEvent.MOUSE_PRESSED, 0, mods, 10, y, c, false));
                list.dispatchEvent(new java.awt.event.MouseEvent(list, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, mods, 10, y, c, false));
            }
        });
    }

    /** The names listed in the file list. */
    protected Vector<String> listed() throws Exception {
        final Vector<String> names = new Vector<String>();
        act(() -> {
            for (int i = 0; i < frame.fileList.getRowCount(); i++)
                names.add(frame.fileList.getRow(i).getCell(0).getText());
        });
        return names;
    }

    protected NetworkMachine host(String name) {
        for (Object m : frame.hosts.getHosts())
            if (((NetworkMachine) m).getName().equals(name))
                return (NetworkMachine) m;
        return null;
    }

    // AppletStub
    public boolean isActive() { return true; }
    /**
     * The document base is the same as the code base.
     */
    public URL getDocumentBase() { return getCodeBase(); }
    public URL getCodeBase() {
        try {
            return new URL(server.codeBase());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    public String getParameter(String name) { return parameters.get(name); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) { }

    // AppletContext
    public AudioClip getAudioClip(URL url) { return null; }
    public Image getImage(URL url) { return null; }
    public Applet getApplet(String name) { return applet; }
    public Enumeration<Applet> getApplets() { return new Vector<Applet>().elements(); }
    /**
     * Both forms record the URL and ignore the target. Tests read them by index in the order
     * shown.
     */
    public void showDocument(URL url) { documents.add(url); }
    public void showDocument(URL url, String target) { documents.add(url); }
    public void showStatus(String status) { appletStatus = status; }
    public void setStream(String key, InputStream stream) { }
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return new Vector<String>().iterator(); }
}
