// Part of the stand-in for the app's web API: the market websocket (Java-WebSocket) pushing live candles to the kline
// channels a connection subscribed to, and the front port that hands websocket upgrades to it and every other request
// to the HTTP server, so both answer on the one port the luncha.server setting names.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Frames in: {"event":"addchannel"|"removechannel","type":"kline","symbol":PAIR,"exchanger":EX,"klinetype":TYPE} and
 * {"event":"ping",...} (answered with a pong). Frames out, every PUSH_MILLIS for each channel: the channel's newest
 * candle as {"code":0,"msg":"kline_PAIR_TYPE","data":[[ms,open,high,low,close,volume]]}.
 */
public final class MarketSocket {
    static final long PUSH_MILLIS = 300;

    private final State state;
    private final int httpPort;
    private final ServerSocket front;
    private final Sockets sockets;
    private final ExecutorService pipes = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stubserver-front");
        t.setDaemon(true);
        return t;
    });
    private final ScheduledExecutorService pusher = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stubserver-market");
        t.setDaemon(true);
        return t;
    });
    /** the client ends of the websocket connections through the front port */
    private final Set<Socket> socketClients = ConcurrentHashMap.newKeySet();
    /** the kline channels of each connection, as "exchanger|pair|klinetype" */
    private final Map<WebSocket, Set<String>> channels = new ConcurrentHashMap<>();
    /** every text frame the app sent, in order */
    public final List<String> received = new CopyOnWriteArrayList<>();
    /** websocket connections opened so far */
    public final AtomicInteger opened = new AtomicInteger();

    private MarketSocket(int port, int httpPort, State state) throws IOException {
        this.state = state;
        this.httpPort = httpPort;
        sockets = new Sockets();
        sockets.setReuseAddr(true);
        sockets.setDaemon(true);
        sockets.start();
        try {
            sockets.started.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        front = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        pipes.execute(this::accept);
        pusher.scheduleAtFixedRate(this::push, PUSH_MILLIS, PUSH_MILLIS, TimeUnit.MILLISECONDS);
    }

    static MarketSocket start(int port, int httpPort, State state) throws IOException {
        return new MarketSocket(port, httpPort, state);
    }

    public int port() {
        return front.getLocalPort();
    }

    /** The kline channels subscribed now, over all connections ("exchanger|pair|klinetype"). */
    public List<String> subscriptions() {
        List<String> all = new ArrayList<>();
        for (Set<String> set : channels.values()) all.addAll(set);
        return all;
    }

    /** Moves the market clock on: candles and prices then read as at that later time. */
    public void skip(long millis) {
        synchronized (state) {
            JsonObject clock = state.find("market_clock", 1);
            clock.addProperty("offset", clock.get("offset").getAsLong() + millis);
        }
    }

    /** Drops every websocket connection as a lost network would: the sockets close with no closing handshake. */
    public void drop() throws IOException {
        for (Socket client : socketClients) client.close();
    }

    public void stop() {
        pusher.shutdownNow();
        try {
            front.close();
            drop();
            sockets.stop(1000);
        } catch (IOException | InterruptedException ignored) {
        }
        pipes.shutdownNow();
    }

    private void push() {
        for (Map.Entry<WebSocket, Set<String>> entry : channels.entrySet()) {
            for (String channel : entry.getValue()) send(entry.getKey(), channel);
        }
    }

    private void send(WebSocket connection, String channel) {
        String[] key = channel.split("\\|");
        JsonObject frame = new JsonObject();
        synchronized (state) {
            JsonObject pair = MarketRoutes.pair(state, key[0], key[1]);
            long step = MarketRoutes.step(key[2]);
            if (pair == null || step == 0) return;
            long now = MarketRoutes.now(state);
            JsonArray data = new JsonArray();
            data.add(MarketRoutes.candle(pair, step, now / step * step, now));
            frame.addProperty("code", 0);
            frame.addProperty("msg", "kline_" + key[1] + "_" + key[2]);
            frame.add("data", data);
        }
        if (connection.isOpen()) connection.send(frame.toString());
    }

    private final class Sockets extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);

        Sockets() {
            super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket connection, ClientHandshake handshake) {
            opened.incrementAndGet();
            channels.put(connection, ConcurrentHashMap.newKeySet());
        }

        @Override
        public void onClose(WebSocket connection, int code, String reason, boolean remote) {
            channels.remove(connection);
        }

        @Override
        public void onMessage(WebSocket connection, String message) {
            received.add(message);
            JsonObject frame;
            try {
                frame = new JsonParser().parse(message).getAsJsonObject();
            } catch (RuntimeException e) {
                return;
            }
            String event = frame.has("event") ? frame.get("event").getAsString() : "";
            if (event.equals("ping")) {
                JsonObject pong = new JsonObject();
                pong.addProperty("event", "pong");
                pong.addProperty("time", System.currentTimeMillis());
                connection.send(pong.toString());
                return;
            }
            if (!frame.has("type") || !frame.get("type").getAsString().equals("kline") || !channels.containsKey(connection)) return;
            String channel = frame.get("exchanger").getAsString() + "|" + frame.get("symbol").getAsString() + "|" + frame.get("klinetype").getAsString();
            if (event.equals("addchannel")) {
                channels.get(connection).add(channel);
                send(connection, channel);
            } else if (event.equals("removechannel")) {
                channels.get(connection).remove(channel);
            }
        }

        @Override
        public void onError(WebSocket connection, Exception e) {
        }
    }

    private void accept() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                pipes.execute(() -> serve(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Reads the request head, then joins the client to the websocket server (an upgrade) or to the HTTP server. */
    private void serve(Socket client) {
        try {
            InputStream in = new BufferedInputStream(client.getInputStream());
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            byte[] end = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int matched = 0, b;
            while (matched < end.length && (b = in.read()) >= 0) {
                head.write(b);
                matched = b == end[matched] ? matched + 1 : b == '\r' ? 1 : 0;
            }
            boolean upgrade = head.toString(StandardCharsets.ISO_8859_1).toLowerCase(Locale.ROOT).contains("upgrade: websocket");
            Socket backend = new Socket(InetAddress.getLoopbackAddress(), upgrade ? sockets.getPort() : httpPort);
            if (upgrade) socketClients.add(client);
            backend.getOutputStream().write(head.toByteArray());
            AtomicInteger running = new AtomicInteger(2);
            InputStream back = backend.getInputStream();
            pipes.execute(() -> pump(back, backend, client, running));
            pump(in, client, backend, running);
        } catch (IOException e) {
            close(client);
        }
    }

    /** Copies from one end to the other until it ends; when both directions have ended, or on an error, closes both. */
    private void pump(InputStream in, Socket from, Socket to, AtomicInteger running) {
        byte[] buffer = new byte[8192];
        boolean clean = false;
        try {
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
                out.flush();
            }
            to.shutdownOutput();
            clean = true;
        } catch (IOException ignored) {
        }
        if (!clean || running.decrementAndGet() == 0) {
            close(from);
            close(to);
        }
    }

    private void close(Socket socket) {
        socketClients.remove(socket);
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
