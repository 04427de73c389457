/*
 * Stand-in for the app's servers (light show, downloads, game, attendee sign-in, uploads): a small
 * HTTP server on loopback, built on the JDK's com.sun.net.httpserver. GET of a file answers its
 * bytes; GET of a folder answers the names of its files, one a line; a POST is kept in memory by
 * path (getPosted); /game/ is the game server (GameServer). The sign-in post to /attendee/login
 * (email=EMAIL) answers the profile of that email: the fields of FOLDER/attendee/profile.json, if
 * any, with the email as its id.
 * Run: java -cp target/classes stubserver.StubServer PORT FOLDER
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StubServer implements HttpHandler {

    private final File mFolder;
    private final HttpServer mServer;
    private final Map<String, List<byte[]>> mPosted = new HashMap<String, List<byte[]>>();

    public StubServer(int port, File folder) throws IOException {
        mFolder = folder;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this);
        mServer.createContext("/game/", new GameServer(folder));
        mServer.start();
    }

    /**
     * The bodies posted to path, oldest first.
     */
    public synchronized List<byte[]> getPosted(String path) {
        List<byte[]> posted = mPosted.get(path);
        return posted == null ? new ArrayList<byte[]>() : new ArrayList<byte[]>(posted);
    }

    public void stop() {
        mServer.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        File file = new File(mFolder, exchange.getRequestURI().getPath());
        byte[] body;
        if ("POST".equals(exchange.getRequestMethod())) {
            byte[] posted = readAll(exchange.getRequestBody());
            synchronized (this) {
                if (!mPosted.containsKey(exchange.getRequestURI().getPath())) {
                    mPosted.put(exchange.getRequestURI().getPath(), new ArrayList<byte[]>());
                }
                mPosted.get(exchange.getRequestURI().getPath()).add(posted);
            }
            body = new byte[0];
            if (exchange.getRequestURI().getPath().equals("/attendee/login")) {
                File fields = new File(mFolder, "attendee/profile.json");
                String profile = fields.isFile() ? new String(Files.readAllBytes(fields.toPath()), "UTF-8").trim() : "{}";
                profile = profile.substring(0, profile.length() - 1).trim();
                String email = GameServer.form(new String(posted, "UTF-8")).get("email");
                body = (profile + (profile.length() > 1 ? ", " : "") + "\"id\": " + GameServer.quote(email) + "}").getBytes("UTF-8");
            }
        } else if (file.isDirectory()) {
            String[] names = file.list();
            Arrays.sort(names);
            StringBuilder list = new StringBuilder();
            for (String name : names) {
                list.append(name).append('\n');
            }
            body = list.toString().getBytes("UTF-8");
        } else if (file.isFile()) {
            body = Files.readAllBytes(file.toPath());
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        answer(exchange, 200, body);
    }

    static byte[] readAll(java.io.InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        new StubServer(Integer.parseInt(args[0]), new File(args[1]));
    }
}
