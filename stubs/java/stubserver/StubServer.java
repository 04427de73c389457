/*
 * Stand-in for the app's servers (light show and the other downloads): a small HTTP server on
 * loopback, built on the JDK's com.sun.net.httpserver. GET of a file answers its bytes; GET of a
 * folder answers the names of its files, one a line.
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
import java.util.Arrays;

public class StubServer implements HttpHandler {

    private final File mFolder;
    private final HttpServer mServer;

    public StubServer(int port, File folder) throws IOException {
        mFolder = folder;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this);
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        File file = new File(mFolder, exchange.getRequestURI().getPath());
        byte[] body;
        if (file.isDirectory()) {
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
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        new StubServer(Integer.parseInt(args[0]), new File(args[1]));
    }
}
