/*
 * Stand-in for the configuration and tracking server that the library talks to, which can't be had
 * here. Written from the library's callers.
 *
 * GET /config/?l=..&u=..&p=..&v=.. answers the configuration it was started with, where "{port}"
 * becomes its own port, and records the query. Every POST is answered 200, printed as one line with
 * its path and body, and kept.
 *
 * From the command line: java stubs/server/stub/StubServer.java PORT CONFIG.json (port 0: a free one)
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class StubServer {

    private final HttpServer mServer;
    private final String mConfiguration;
    private final List<String> mQueries = new ArrayList<>();
    private final List<String[]> mPosts = new ArrayList<>();

    private StubServer(int port, String configuration) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mConfiguration = configuration.replace("{port}", String.valueOf(getPort()));
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public static StubServer start(int port, String configuration) throws IOException {
        return new StubServer(port, configuration);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(Integer.parseInt(args[0]),
                new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
        System.out.println("listening at " + server.getUrl() + ", configuration at " + server.getUrl() + "/config/");
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    public synchronized List<String> getQueries() {
        return new ArrayList<>(mQueries);
    }

    /**
     * The body of the next POST to path that this caller has not taken yet, waiting for it up to
     * timeoutMillis; null if none came.
     */
    public synchronized String takePost(String path, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            for (String[] post : mPosts) {
                if (post[0].equals(path)) {
                    mPosts.remove(post);
                    return post[1];
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            wait(left);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] answer = new byte[0];
        int code = 200;
        if ("POST".equals(exchange.getRequestMethod())) {
            String body = read(exchange.getRequestBody());
            System.out.println("POST " + path + " " + body);
            synchronized (this) {
                mPosts.add(new String[]{path, body});
                notifyAll();
            }
        } else if (path.equals("/config/")) {
            synchronized (this) {
                mQueries.add(exchange.getRequestURI().getQuery());
            }
            answer = mConfiguration.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        } else {
            code = 404;
        }
        exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            body.write(buffer, 0, n);
        }
        return new String(body.toByteArray(), StandardCharsets.UTF_8);
    }
}
