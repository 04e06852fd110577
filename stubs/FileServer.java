// Stand-in for the file server the applet talks to: it serves the JNLP page and the applet jar,
// and answers the applet's login, servlet and transfer requests from real folders under a root
// folder (root/machines/<name>/ is a machine, each subfolder a share). Listens on 127.0.0.1 only.
// Shell: java stubs/FileServer.java <rootDir> <port> [<jarFile>]; tests: new FileServer(root, 0, null).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileServer {
    /** An answer that ends the request: its text is the whole first line sent back. */
    static class Err extends RuntimeException {
        private static final long serialVersionUID = 1L;
        Err(String line) { super(line); }
    }

    static Err err(String msg) { return new Err("ERROR: " + msg); }

    private final File root;
    private final int port;
    private final File jar;
    private final String token = Long.toHexString(new Random().nextLong() & Long.MAX_VALUE);
    private HttpServer http;
    private ExecutorService pool;
    private boolean verbose;

    public FileServer(File root, int port, File jar) {
        this.root = root.getAbsoluteFile();
        this.port = port;
        this.jar = jar == null ? null : jar.getAbsoluteFile();
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: java stubs/FileServer.java <rootDir> <port> [<jarFile>]");
            System.exit(2);
        }
        FileServer s = new FileServer(new File(args[0]), Integer.parseInt(args[1]), args.length > 2 ? new File(args[2]) : null);
        s.verbose = true;
        s.start();
        System.out.println("File server stand-in on http://127.0.0.1:" + s.getPort() + "/filebrowser/");
    }

    public void start() throws IOException {
        for (String d : new String[] {"machines", "outbox", "tmp"})
            new File(root, d).mkdirs();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/filebrowser/", this::handle);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "filebrowser-http"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.start();
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
    }

    public int getPort() { return http.getAddress().getPort(); }

    public String sessionToken() { return token; }

    public String codeBase() { return "http://127.0.0.1:" + getPort() + "/filebrowser/"; }

    /** The applet parameters that the JNLP page carries. */
    public Map<String, String> pageParameters() {
        Map<String, String> p = new LinkedHashMap<>();
        String user = System.getProperty("user.name", "guest");
        if (user.isEmpty()) user = "guest";
        p.put("serverurl", "servlet");
        p.put("loginurl", "login");
        p.put("transferurl", "transfer");
        p.put("usersession", token);
        p.put("tmpdir", new File(root, "tmp").getPath());
        p.put("maxsearchdir", "10");
        p.put("locale", "en_US");
        p.put("username", user);
        p.put("mailserver", "127.0.0.1");
        p.put("senderaddress", user + "@localhost");
        p.put("replyto", "");
        p.put("sendereditable", "true");
        p.put("blind", "false");
        p.put("types", "WIN,NT,FTP,NFS,NETWARE");
        p.put("maxfilesize", "5");
        p.put("deniedhosts", "");
        List<String> hosts = new ArrayList<>();
        for (String name : machineNames()) {
            Properties mp = machineProps(name);
            hosts.add(name + "|" + mp.getProperty("type", "WIN").trim() + "|" + mp.getProperty("domain", "").trim());
        }
        p.put("hosts", String.join("^", hosts));
        p.put("config", "");
        p.put("windowsize", "700|400");
        p.put("windowlocation", "100|50");
        p.put("folder", "");
        Properties saved = load(new File(root, "settings.properties"));
        for (String k : new String[] {"windowsize", "windowlocation", "folder", "config"})
            if (saved.containsKey(k)) p.put(k, saved.getProperty(k));
        return p;
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/filebrowser/".length());
            Map<String, List<String>> q = parseForm(ex.getRequestURI().getRawQuery());
            switch (path) {
                case "filebrowser.jnlp": log(ex, q); sendBytes(ex, jnlp().getBytes(StandardCharsets.UTF_8), "application/x-java-jnlp-file", null); return;
                case "filebrowser.jar": log(ex, q); sendJar(ex); return;
                case "transfer": log(ex, q); transfer(ex, q); return;
                case "login": case "servlet": break;
                default: sendStatus(ex, 404); return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, List<String>> p = q;
            if (!"upload".equals(first(q, "func"))) {
                p = parseForm(new String(body, StandardCharsets.UTF_8));
                q.forEach(p::putIfAbsent);
            }
            log(ex, p);
            String answer;
            try {
                checkSession(p);
                answer = path.equals("login") ? login(p) : servlet(p, body);
            } catch (Err e) {
                answer = e.getMessage() + "\n";
            } catch (IOException | RuntimeException e) {
                answer = "ERROR: " + e + "\n";
            }
            sendBytes(ex, answer.getBytes(StandardCharsets.UTF_8), "text/plain; charset=UTF-8", null);
        } catch (Err e) {
            sendBytes(ex, (e.getMessage() + "\n").getBytes(StandardCharsets.UTF_8), "text/plain; charset=UTF-8", null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendStatus(ex, 500);
        } finally {
            ex.close();
        }
    }

    private void log(HttpExchange ex, Map<String, List<String>> p) {
        if (!verbose) return;
        StringBuilder sb = new StringBuilder(ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
        for (String k : new String[] {"func", "machine", "VMS", "dir", "filename"})
            if (p.containsKey(k)) sb.append(' ').append(k).append('=').append(first(p, k).trim());
        System.err.println(sb);
    }

    private static void sendStatus(HttpExchange ex, int code) throws IOException {
        ex.sendResponseHeaders(code, -1);
    }

    private static void sendBytes(HttpExchange ex, byte[] data, String type, String disposition) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (disposition != null) ex.getResponseHeaders().set("Content-Disposition", disposition);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", Long.toString(data.length));
            ex.sendResponseHeaders(200, -1);
            return;
        }
        ex.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(data); }
    }

    private void sendJar(HttpExchange ex) throws IOException {
        if (jar == null || !jar.isFile()) { sendStatus(ex, 404); return; }
        ex.getResponseHeaders().set("Last-Modified", httpDate(jar.lastModified()));
        sendBytes(ex, Files.readAllBytes(jar.toPath()), "application/java-archive", null);
    }

    private static String httpDate(long t) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(t));
    }

    static Map<String, List<String>> parseForm(String s) {
        Map<String, List<String>> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
            m.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return m;
    }

    static String first(Map<String, List<String>> p, String key) {
        List<String> l = p.get(key);
        return l == null || l.isEmpty() ? "" : l.get(0);
    }

    private void checkSession(Map<String, List<String>> p) {
        if (p.containsKey("usersession") && !first(p, "usersession").equals(token)) throw err("Session expired");
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private String jnlp() {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<jnlp spec=\"1.0+\" codebase=\"").append(codeBase()).append("\">\n")
          .append("  <information><title>File browser</title><vendor>File server stand-in</vendor></information>\n")
          .append("  <security><all-permissions/></security>\n")
          .append("  <resources><j2se version=\"1.6+\"/><jar href=\"filebrowser.jar\" main=\"true\"/></resources>\n")
          .append("  <applet-desc main-class=\"ServerConnection\" name=\"FileBrowser\" width=\"300\" height=\"100\">\n");
        for (Map.Entry<String, String> e : pageParameters().entrySet())
            sb.append("    <param name=\"").append(xml(e.getKey())).append("\" value=\"").append(xml(e.getValue())).append("\"/>\n");
        return sb.append("  </applet-desc>\n</jnlp>\n").toString();
    }

    // ---- files and machines ----

    /** The parts of a path typed with / or \ (doubled or not); ".." is refused. */
    static List<String> parts(String s) {
        List<String> l = new ArrayList<>();
        for (String x : s.split("[/\\\\]+")) {
            if (x.isEmpty() || x.equals(".")) continue;
            if (x.equals("..")) throw err("Invalid path " + s);
            l.add(x);
        }
        return l;
    }

    static File under(File base, String... paths) {
        File f = base;
        for (String p : paths) for (String x : parts(p)) f = new File(f, x);
        return f;
    }

    private static Properties load(File f) {
        Properties p = new Properties();
        if (f.isFile()) try (InputStream in = new FileInputStream(f)) { p.load(in); } catch (IOException e) { throw new UncheckedIOException(e); }
        return p;
    }

    private static void store(Properties p, File f) throws IOException {
        try (OutputStream out = new FileOutputStream(f)) { p.store(out, null); }
    }

    private List<String> machineNames() {
        String[] names = new File(root, "machines").list();
        if (names == null) return List.of();
        return Arrays.stream(names).filter(n -> new File(root, "machines/" + n).isDirectory()).sorted().collect(Collectors.toList());
    }

    private File machineDir(String name) {
        if (name.isEmpty() || parts(name).size() != 1 || !parts(name).get(0).equals(name)) throw err("Unknown host " + name);
        File d = new File(root, "machines/" + name);
        if (!d.isDirectory()) throw err("Unknown host " + name);
        return d;
    }

    private Properties machineProps(String name) {
        return load(new File(root, "machines/" + name + ".properties"));
    }

    private static boolean passOk(Properties mp, String pass) {
        String want = mp.getProperty("password", "");
        return want.isEmpty() || want.equals(pass);
    }

    private static String listLines(File dir, boolean withDirs, boolean withFiles, FileLine fl) {
        File[] fs = dir.listFiles();
        StringBuilder sb = new StringBuilder();
        if (fs == null) return "";
        Arrays.sort(fs);
        for (File f : fs) if (f.isDirectory() ? withDirs : withFiles) sb.append(fl.line(f));
        return sb.toString();
    }

    interface FileLine { String line(File f); }

    private static void deleteTree(File f) throws IOException {
        try (Stream<Path> s = Files.walk(f.toPath())) {
            for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
        }
    }

    // ---- login ----

    private String login(Map<String, List<String>> p) throws IOException {
        String func = first(p, "func"), name = first(p, "machine");
        switch (func) {
            case "getMachineType": {
                machineDir(name);
                Properties mp = machineProps(name);
                String type = mp.getProperty("type", "WIN").trim();
                return "?" + type + "\n" + (type.equals("NT") ? mp.getProperty("domain", "").trim() + "\n" : "");
            }
            case "expandMachine": {
                File d = machineDir(name);
                if (!passOk(machineProps(name), first(p, "pass"))) throw err("Invalid login");
                return listLines(d, true, false, f -> f.getName() + "\n");
            }
            case "mapNetwareUser": {
                machineDir(name);
                if (!passOk(machineProps(name), first(p, "nwpass"))) throw err("Invalid NetWare login");
                File f = new File(root, "machines/" + name + ".nwusers");
                synchronized (this) {
                    Properties users = load(f);
                    users.setProperty(first(p, "username"), first(p, "nwuser"));
                    store(users, f);
                }
                return "Mapped " + first(p, "username") + " to " + first(p, "nwuser") + "\n";
            }
            default:
                throw err("Unknown function " + func);
        }
    }

    // ---- servlet ----

    private String servlet(Map<String, List<String>> p, byte[] body) throws IOException {
        String func = first(p, "func");
        if (func.equals("saveSettings")) {
            File f = new File(root, "settings.properties");
            synchronized (this) {
                Properties s = load(f);
                for (String k : new String[] {"windowsize", "windowlocation", "folder", "config"})
                    if (p.containsKey(k)) s.setProperty(k, first(p, k));
                store(s, f);
            }
            return "OK\n";
        }
        String name = first(p, "machine"), vms = first(p, "VMS"), dirParam = first(p, "dir");
        File mdir = machineDir(name);
        if (!passOk(machineProps(name), first(p, "pass"))) throw err("Invalid login");
        File share = under(mdir, vms);
        File dir = under(share, dirParam);
        if (!dir.isDirectory()) throw err("No such folder " + (dirParam.isEmpty() ? vms : dirParam));
        String filename = first(p, "filename").trim();
        switch (func) {
            case "expandDir": {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                return listLines(dir, true, true, f -> (f.isDirectory() ? "d" : "-") + "\n" + f.getName() + "\n"
                        + (f.isDirectory() ? 0 : (int) Math.min(f.length(), Integer.MAX_VALUE)) + "\n" + df.format(new Date(f.lastModified())) + "\n");
            }
            case "check_for_existance_of_file":
                return (under(dir, filename).exists() ? "YES" : "NO") + "\n";
            case "createDir": {
                String newdir = first(p, "newdir").trim();
                File d = under(dir, newdir);
                if (newdir.isEmpty() || d.equals(dir)) throw err("No folder name given");
                if (d.exists()) throw err(newdir + " already exists");
                if (!d.mkdirs()) throw err("Cannot create " + newdir);
                return "OK\n";
            }
            case "rename": {
                String newName = first(p, "new_name").trim();
                File from = under(dir, filename), to = under(dir, newName);
                if (!from.exists() || from.equals(dir)) throw err("No such file " + filename);
                if (to.exists()) throw err(newName + " already exists");
                Files.move(from.toPath(), to.toPath());
                return "OK\n";
            }
            case "deleteFile": {
                StringBuilder sb = new StringBuilder();
                for (String n : filename.split("\\*")) {
                    n = n.trim();
                    if (n.isEmpty()) continue;
                    File f = under(dir, n);
                    if (!f.exists() || f.equals(dir)) { sb.append("ERROR: No such file ").append(n).append("\n"); continue; }
                    deleteTree(f);
                    sb.append("Deleted ").append(n).append("\n");
                }
                return sb.toString();
            }
            case "compress": return compress(dir, filename, first(p, "compressMethod"));
            case "mailFile": return mail(p, dir, filename);
            case "openFile": {
                File f = under(dir, filename);
                if (!f.isFile()) throw err("No such file " + filename);
                File tmp = new File(root, "tmp");
                tmp.mkdirs();
                String base = f.getName().replaceAll("[^A-Za-z0-9._-]", "_");
                Path copy = Files.createTempFile(tmp.toPath(), "nf", "_" + base);
                Files.copy(f.toPath(), copy, StandardCopyOption.REPLACE_EXISTING);
                return copy.getFileName() + "\n";
            }
            case "searchFile": return search(share, dir, vms, first(p, "pattern"), first(p, "maxsearchdir"));
            case "download_folder": {
                String files = listLines(dir, false, true, f -> f.getName() + "\n");
                if (files.isEmpty()) throw new Err("ERROR:empty directory");
                return files + "\n";
            }
            case "upload": {
                File f = under(dir, filename);
                if (filename.isEmpty() || f.equals(dir)) throw err("No file name given");
                if (f.exists() && !"true".equals(first(p, "replace"))) throw err(filename + " exists");
                Files.write(f.toPath(), body);
                return "OK\n";
            }
            default:
                throw err("Unknown function " + func);
        }
    }

    private static String compress(File dir, String filename, String method) throws IOException {
        File src = under(dir, filename);
        if (!src.exists() || src.equals(dir)) throw err("No such file " + filename);
        if (method.equals("gz")) {
            if (!src.isFile()) throw err(filename + " is a folder");
            try (OutputStream out = new GZIPOutputStream(new FileOutputStream(src.getPath() + ".gz"))) {
                Files.copy(src.toPath(), out);
            }
        } else if (method.equals("zip")) {
            Path base = src.toPath().getParent();
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(src.getPath() + ".zip"));
                 Stream<Path> s = Files.walk(src.toPath())) {
                for (Path x : s.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                    zip.putNextEntry(new ZipEntry(base.relativize(x).toString().replace(File.separatorChar, '/')));
                    Files.copy(x, zip);
                    zip.closeEntry();
                }
            }
        } else {
            throw err("Unknown compress method " + method);
        }
        return "OK\n";
    }

    private String mail(Map<String, List<String>> p, File dir, String filename) throws IOException {
        String from = first(p, "fromaddr").trim(), to = first(p, "toname").trim();
        if (from.isEmpty()) throw err("No sender address given");
        if (to.isEmpty()) throw err("No recipient given");
        List<File> files = new ArrayList<>();
        for (String n : filename.split("\\*,?")) {
            n = n.trim();
            if (n.isEmpty()) continue;
            File f = under(dir, n);
            if (!f.isFile()) throw err("No such file " + n);
            files.add(f);
        }
        String boundary = "=_filebrowser_" + System.nanoTime();
        StringBuilder m = new StringBuilder();
        String[][] headers = {{"From", from}, {"To", to}, {"Cc", first(p, "ccname")}, {"Bcc", first(p, "bccname")},
            {"Reply-To", first(p, "replyto")}, {"Subject", first(p, "subject")}, {"X-Mail-Server", first(p, "mailserver")}};
        for (String[] h : headers) m.append(h[0]).append(": ").append(h[1].replaceAll("[\r\n]+", " ")).append("\n");
        m.append("MIME-Version: 1.0\nContent-Type: multipart/mixed; boundary=\"").append(boundary).append("\"\n\n");
        m.append("--").append(boundary).append("\nContent-Type: text/plain; charset=UTF-8\n\n").append(first(p, "msgtext")).append("\n");
        for (File f : files) {
            m.append("--").append(boundary).append("\nContent-Type: application/octet-stream; name=\"").append(f.getName())
             .append("\"\nContent-Disposition: attachment; filename=\"").append(f.getName())
             .append("\"\nContent-Transfer-Encoding: base64\n\n")
             .append(Base64.getMimeEncoder(76, "\n".getBytes()).encodeToString(Files.readAllBytes(f.toPath()))).append("\n");
        }
        m.append("--").append(boundary).append("--\n");
        File outbox = new File(root, "outbox");
        outbox.mkdirs();
        Path msg = Files.createTempFile(outbox.toPath(), "mail-" + System.currentTimeMillis() + "-", ".eml");
        Files.write(msg, m.toString().getBytes(StandardCharsets.UTF_8));
        return "Mail sent to " + to + "\n";
    }

    private static String search(File share, File dir, String vms, String pattern, String maxDepth) throws IOException {
        StringBuilder re = new StringBuilder();
        for (char c : pattern.trim().toCharArray())
            re.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
        Pattern pat = Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        int depth;
        try { depth = Math.max(1, Integer.parseInt(maxDepth.trim()) + 1); } catch (NumberFormatException e) { depth = Integer.MAX_VALUE; }
        StringBuilder sb = new StringBuilder();
        try (Stream<Path> s = Files.walk(dir.toPath(), depth)) {
            for (Path x : s.filter(Files::isRegularFile).sorted().collect(Collectors.toList()))
                if (pat.matcher(x.getFileName().toString()).matches())
                    sb.append(vms).append("/").append(share.toPath().relativize(x).toString().replace(File.separatorChar, '/')).append("\n");
        }
        return sb.toString();
    }

    // ---- transfer ----

    private void transfer(HttpExchange ex, Map<String, List<String>> q) throws IOException {
        String func = first(q, "func"), local = first(q, "localfile");
        if (local.isEmpty() || local.contains("/") || local.contains("\\") || local.startsWith(".")) { sendStatus(ex, 403); return; }
        File f = new File(root, "tmp/" + local);
        if (!f.isFile()) { sendStatus(ex, 404); return; }
        List<String> names = parts(first(q, "filename"));
        String base = names.isEmpty() ? local : names.get(names.size() - 1);
        String ascii = base.replaceAll("[^\\x20-\\x7e]", "_").replace("\"", "_");
        String quoted = "filename=\"" + ascii + "\"" + (ascii.equals(base) ? ""
                : "; filename*=UTF-8''" + URLEncoder.encode(base, StandardCharsets.UTF_8).replace("+", "%20"));
        byte[] data = Files.readAllBytes(f.toPath());
        switch (func) {
            case "viewFile": sendBytes(ex, data, "text/plain; charset=UTF-8", null); break;
            case "downloadFile": sendBytes(ex, data, "application/octet-stream", "attachment; " + quoted); break;
            case "openFile": {
                String type = URLConnection.guessContentTypeFromName(base);
                sendBytes(ex, data, type == null ? "application/octet-stream" : type, "inline; " + quoted);
                break;
            }
            default: sendStatus(ex, 400);
        }
    }
}
