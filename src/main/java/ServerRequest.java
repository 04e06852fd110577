import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * One form POST of a parameter table to a server URL, relative to the applet's code base. A
 * String[] value is sent as the same key repeated.
 */
class ServerRequest {
    private final ServerConnection connection;
    private final Hashtable table;
    private final String url;

    ServerRequest(ServerConnection connection, Hashtable table, String url) {
        this.connection = connection;
        this.table = table;
        this.url = url;
    }

    String form() {
        StringBuffer sb = new StringBuffer();
        // Keys come in Hashtable order, which need not match the order they were put in.
        for (Enumeration e = table.keys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            Object value = table.get(key);
            // Any value that is not a String[] is sent as its toString().
            String[] values = value instanceof String[] ? (String[]) value : new String[] {value.toString()};
            for (int i = 0; i < values.length; i++) {
                // '&' goes only between pairs: a key a holding {"1", "2"} gives "a=1&a=2".
                if (sb.length() > 0)
                    sb.append('&');
                sb.append(UrlEncoder.encode(key, "UTF8", '%')).append('=').append(UrlEncoder.encode(values[i], "UTF8", '%'));
            }
        }
        return sb.toString();
    }

    HttpURLConnection connect(String spec) throws IOException {
        // spec is resolved against the code base, so a relative path reaches the applet's own
        // server and an absolute URL is used as is.
        HttpURLConnection uc = (HttpURLConnection) new URL(connection.getCodeBase(), spec).openConnection();
        // No caches, so every request reaches the server.
        uc.setUseCaches(false);
        uc.setDoOutput(true);
        return uc;
    }

    /**
     * Sends the table as the request body and gives the answer's lines.
     */
    BufferedReader openReader() throws IOException {
        HttpURLConnection uc = connect(url);
        uc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = uc.getOutputStream();
        // The body is sent as UTF-8, the same charset the values were percent-encoded in.
        out.write(form().getBytes("UTF-8"));
        out.close();
        return answer(uc);
    }

    /**
     * A refused session gives an IOException whose message starts with "ERROR:".
     */
    static BufferedReader answer(HttpURLConnection uc) throws IOException {
        int code = uc.getResponseCode();
        // 401 and 403 get their own message before getInputStream, which throws a plain
        // IOException for any error code.
        if (code == HttpURLConnection.HTTP_UNAUTHORIZED || code == HttpURLConnection.HTTP_FORBIDDEN)
            throw new IOException("ERROR: Session refused (" + code + ")");
        return new BufferedReader(new InputStreamReader(uc.getInputStream(), "UTF-8"));
    }
}
