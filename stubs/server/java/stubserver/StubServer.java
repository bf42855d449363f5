// Stand-in for the app's web API: a small HTTP server (JDK com.sun.net.httpserver) answering the paths the app calls, routed
// by path alone whatever the host, with state in memory seeded from stubserver/seed.json.
// Run: main(port); tests: StubServer.start(0) gives a free port, stop() ends it.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService executor;
    private final State state = State.fromSeed();
    private final Routes routes = new Routes();
    /** the market websocket; its front port is the server's port and passes plain HTTP on to `http` */
    public final MarketSocket market;

    private StubServer(int port) throws IOException {
        CoreRoutes.register(routes, state);
        FeedRoutes.register(routes, state);
        SharedRoutes.register(routes, state);
        UserRoutes.register(routes, state);
        HomeRoutes.register(routes, state);
        ForumRoutes.register(routes, state);
        BrandRoutes.register(routes, state);
        NewsRoutes.register(routes, state);
        MsgRoutes.register(routes, state);
        MarketRoutes.register(routes, state);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.start();
        market = MarketSocket.start(port, http.getAddress().getPort(), state);
        state.baseUrl = url();
    }

    /** Starts a server on the port, or on a free port when it is 0. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int port() {
        return market.port();
    }

    /** The value for the app's luncha.server property. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public State state() {
        return state;
    }

    public void stop() {
        market.stop();
        http.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            Req req = Req.read(exchange);
            if (req.path.startsWith("files/")) {
                serveFile(exchange, req.path.substring(6));
                return;
            }
            Routes.Route route = routes.find(req.path);
            if (route == null) {
                status = 404;
                answer = Answer.of(404, "no such path: " + req.path, null);
            } else {
                synchronized (state) {
                    answer = route.handle(req);
                }
            }
        } catch (Exception e) {
            status = 500;
            answer = Answer.of(500, String.valueOf(e), null);
        }
        if (answer instanceof Answer && ((Answer) answer).plain) answer = ((Answer) answer).data;
        byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        byte[] bytes;
        synchronized (state) {
            bytes = state.files.get(name);
        }
        if (bytes == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server on " + server.url() + " (run the app with -Dluncha.server=" + server.url() + ")");
        Thread.currentThread().join();
    }
}
