package standin.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's own servers (not the real service; no copy of it): its HTTP API, its web
 * pages and its room socket, answered on 127.0.0.1 from data kept in memory ({@link Store},
 * seeded from seed.json). The app is pointed at it by the system property meshow.server
 * (http://127.0.0.1:PORT), which ServerUrl reads. Only the requests the app's jobs send are
 * answered; each part registers its own in standin.server.parts (see {@link Routes}).
 * <p>
 * Start: {@code java -cp <build class path> standin.server.StandInServer [PORT]} (0 or nothing: a
 * free port); it prints the setting to give the app. Tests: {@link #start(int)} with 0, then
 * {@link #useInApp()}.
 */
public final class StandInServer {

    public static final String PROPERTY = "meshow.server";

    private final HttpServer http;
    private final RoomSocket socket;
    private final Store store;
    private final Routes routes;

    private StandInServer(HttpServer http, RoomSocket socket, Store store, Routes routes) {
        this.http = http;
        this.socket = socket;
        this.store = store;
        this.routes = routes;
    }

    /** Starts the HTTP side on the port (0: a free one) and the room socket on a free port. */
    public static StandInServer start(int port) throws IOException {
        Store store = Store.seeded();
        Routes routes = Routes.load();
        RoomSocket socket = new RoomSocket(routes, store);
        try {
            socket.startAndWait();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        store.socketAddress = "ws://127.0.0.1:" + socket.getPort() + "/";
        store.socket = socket;
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        StandInServer server = new StandInServer(http, socket, store, routes);
        store.baseUrl = server.baseUrl();
        http.createContext("/", server::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-http");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The value of the setting meshow.server for this server. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public Store store() {
        return store;
    }

    public RoomSocket socket() {
        return socket;
    }

    /** Points the app, in this process, at this server. */
    public StandInServer useInApp() {
        System.setProperty(PROPERTY, baseUrl());
        return this;
    }

    public void stop() {
        http.stop(0);
        try {
            socket.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (baseUrl().equals(System.getProperty(PROPERTY))) System.clearProperty(PROPERTY);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            ApiCall call = new ApiCall(exchange.getRequestMethod(), baseUrl(), exchange.getRequestURI().getPath(),
                    exchange.getRequestURI().getRawQuery(), readBody(exchange.getRequestBody()));
            Routes.Api answer = call.funcTag() != 0 ? routes.funcs.get(call.funcTag()) : routes.paths.get(call.path);
            JsonObject reply = answer == null ? null : answer.answer(call, store);
            if (reply != null) {
                send(exchange, 200, "application/json; charset=utf-8", reply.toString());
            } else if (call.funcTag() == 0 && "GET".equals(call.method)) {
                // A web page (h5) the app opens: a plain page that names it.
                send(exchange, 200, "text/html; charset=utf-8", "<html><head><title>" + call.path
                        + "</title></head><body><h1>Stand-in page</h1><p>" + call.path + "</p></body></html>");
            } else {
                System.err.println("stand-in: no answer for " + call);
                send(exchange, 404, "application/json; charset=utf-8", Reply.error(Reply.NOT_SERVED).toString());
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e));
        }
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String readBody(InputStream in) throws IOException {
        return new String(readBytes(in), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StandInServer server = start(port);
        System.out.println(PROPERTY + "=" + server.baseUrl());
        System.out.println("room socket: " + server.store.socketAddress);
        Thread.currentThread().join();
    }
}
