/*
 * Stand-in for the app's web service, written for local runs and tests (not the real service).
 * An HTTP server on 127.0.0.1 that answers the app's requests by their "task" parameter (in the
 * query, or in a form-encoded POST body as the login sends it) from in-memory state seeded from
 * standin-seed.json (on the class path). Every API reply is
 * HTTP 200 with {"status": "ok"|"error", "data": ...}. It also serves placeholder pictures under
 * /images/ and the card customers' payment page /toolstream_update.html.
 *
 * Run: java -cp <classes>:<gson jar>:stubs/webservice/data com.velrorix.toolstream.standin.StandInServer [port]
 */
package com.velrorix.toolstream.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velrorix.toolstream.standin.Model.Account;
import com.velrorix.toolstream.standin.Model.Line;
import com.velrorix.toolstream.standin.Model.Order;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {
    public static final int DEFAULT_PORT = 8089;

    private final HttpServer http;
    private final ExecutorService pool;
    private State state;   // guarded by this
    private final List<String> requestLines = new ArrayList<>();   // guarded by this

    private StandInServer(HttpServer http) {
        this.http = http;
        this.pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        this.state = State.load();
        http.createContext("/", this::handle);
        http.setExecutor(pool);
    }

    /** Binds 127.0.0.1:port (0 picks a free port), seeds fresh state and starts serving. */
    public static StandInServer start(int port) {
        try {
            StandInServer server = new StandInServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException("cannot bind 127.0.0.1:" + port, e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Drops every change (sessions, PINs, baskets, orders, ...) and reseeds from the data file. */
    public synchronized void reset() {
        state = State.load();
        requestLines.clear();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The API address, e.g. http://127.0.0.1:8089/api */
    public String apiUrl() {
        return "http://127.0.0.1:" + port() + "/api";
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StandInServer server = start(port);
        System.out.println("Stand-in web service running at " + server.apiUrl() + " (images under /images/). Ctrl+C stops it.");
        Thread.currentThread().join();
    }

    // ---- read-only views for tests ----

    /** "METHOD path?query" of each request since the last reset, as a server's access log keeps them. */
    public synchronized List<String> requestLines() {
        return new ArrayList<>(requestLines);
    }

    /** Info requests the account made, oldest first: {action, date}. */
    public synchronized List<Map<String, String>> requests(String username) {
        return copy(account(username).requests);
    }

    /** Returns the account submitted, oldest first: {action, date, and every field sent}. */
    public synchronized List<Map<String, String>> returns(String username) {
        return copy(account(username).returns);
    }

    /** The basket: part code -> quantity, in the order added. */
    public synchronized Map<String, Integer> basket(String username) {
        return new LinkedHashMap<>(account(username).basket);
    }

    /** Watched part codes, in the order added. */
    public synchronized List<String> stockWatch(String username) {
        return new ArrayList<>(account(username).watch);
    }

    /** Order numbers, newest first (those placed through checkout included). */
    public synchronized List<String> orders(String username) {
        List<String> numbers = new ArrayList<>();
        for (Order o : state.ordersNewestFirst(account(username))) numbers.add(o.order);
        return numbers;
    }

    /** An order's lines: part code -> quantity; null when the account has no such order. */
    public synchronized Map<String, Integer> orderParts(String username, String order) {
        Order o = state.order(account(username), order);
        if (o == null) return null;
        Map<String, Integer> lines = new LinkedHashMap<>();
        for (Line l : o.parts) lines.put(l.part, l.quantity);
        return lines;
    }

    public synchronized int toolpoints(String username) {
        return state.balance(account(username));
    }

    public synchronized boolean hasPin(String deviceId) {
        return state.pins.containsKey(deviceId == null ? "" : deviceId);
    }

    public synchronized String dailyOffer() {
        return state.seed.dailyOffer;
    }

    private Account account(String username) {
        Account a = state.account(username);
        if (a == null) throw new IllegalArgumentException("no account " + username);
        return a;
    }

    private static List<Map<String, String>> copy(List<Map<String, String>> list) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> m : list) out.add(new LinkedHashMap<>(m));
        return out;
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
            q.putAll(query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            synchronized (this) {
                requestLines.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            }
            if (path.startsWith("/images/")) {
                send(exchange, "image/png", Images.png(path));
            } else if (path.equals("/toolstream_update.html")) {
                send(exchange, "text/html; charset=utf-8", paymentPage(q).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/api")) {
                send(exchange, "application/json; charset=utf-8", api(q).getBytes(StandardCharsets.UTF_8));
            } else {
                // The website's other pages (home, privacy, terms): a plain stand-in page.
                send(exchange, "text/html; charset=utf-8", ("<!DOCTYPE html><html><body><h1>Toolstream</h1><p>Stand-in page for "
                        + path.replaceAll("[^A-Za-z0-9/._-]", "") + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return q;
    }

    /** A request parameter, "" when absent (the app's client leaves out null values). */
    static String param(Map<String, String> q, String name) {
        return q.getOrDefault(name, "");
    }

    // ---- API ----

    private synchronized String api(Map<String, String> q) {
        JsonObject reply = new JsonObject();
        try {
            reply.addProperty("status", "ok");
            reply.add("data", task(param(q, "task"), q));
        } catch (Refused r) {
            reply.addProperty("status", "error");
            reply.add("data", r.data);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply.addProperty("status", "error");
            reply.add("data", Json.obj("message", "The stand-in service failed:", "error", e.toString()));
        }
        return Json.GSON.toJson(reply);
    }

    /** A task that needs a session: gets the state, the request's parameters and the session's account. */
    private interface Task {
        JsonElement run(State s, Map<String, String> q, Account a);
    }

    private static final Map<String, Task> TASKS = Map.ofEntries(
            Map.entry("account", (s, q, a) -> AccountTasks.account(s, a)),
            Map.entry("request", (s, q, a) -> AccountTasks.request(a, q)),
            Map.entry("toolpoints", AccountTasks::toolpoints),
            Map.entry("ordertrends", (s, q, a) -> AccountTasks.ordertrends(a)),
            Map.entry("ordertracking", AccountTasks::ordertracking),
            Map.entry("news", (s, q, a) -> AccountTasks.news(s)),
            Map.entry("reviews", (s, q, a) -> AccountTasks.reviews(s)),
            Map.entry("returns", AccountTasks::returns),
            Map.entry("types", (s, q, a) -> CatalogueTasks.types(s)),
            Map.entry("depts", (s, q, a) -> CatalogueTasks.depts(s, q)),
            Map.entry("subs", (s, q, a) -> CatalogueTasks.subs(s, q)),
            Map.entry("parts", (s, q, a) -> CatalogueTasks.parts(s, q)),
            Map.entry("search", (s, q, a) -> CatalogueTasks.search(s, q)),
            Map.entry("details", (s, q, a) -> CatalogueTasks.details(s, q)),
            Map.entry("stockwatch", CatalogueTasks::stockwatch),
            Map.entry("topproducts", (s, q, a) -> CatalogueTasks.topproducts(s, a)),
            Map.entry("basket", BasketTasks::basket),
            Map.entry("oneclick", (s, q, a) -> BasketTasks.oneclick(s, a)),
            Map.entry("delivery", BasketTasks::delivery),
            Map.entry("checkout", BasketTasks::checkout),
            Map.entry("redirect", (s, q, a) -> BasketTasks.redirect(s, a)));

    private JsonElement task(String task, Map<String, String> q) {
        State s = state;
        if (task.equals("startup")) return Json.obj("pin", s.pins.containsKey(param(q, "id")) ? "yes" : "no");
        if (task.equals("login")) return login(s, q);
        Task handler = TASKS.get(task);
        if (handler == null) throw new Refused("Unknown request.", task);
        String username = s.sessions.get(param(q, "token"));
        if (username == null) throw new Refused("Your session has expired.", "Please log in again.");
        return handler.run(s, q, s.account(username));
    }

    /**
     * user + pass (+ pin: becomes this device's PIN), or pin alone from a device that has one.
     * The app looks data.error and data.message up as string names (spaces as _), so both name
     * the string Login_fail; a wrong PIN clears the device's PIN and adds reset 1, pin "no".
     */
    private static JsonElement login(State s, Map<String, String> q) {
        String device = param(q, "id"), user = param(q, "user"), pass = param(q, "pass"), pin = param(q, "pin");
        String username;
        if (!user.isEmpty() || !pass.isEmpty()) {
            Account a = s.account(user);
            if (a == null || !a.password.equals(pass)) throw new Refused(Json.obj("error", "Login fail"));
            username = a.username;
            if (!pin.isEmpty()) s.pins.put(device, new String[] {pin, username});
        } else {
            String[] devicePin = s.pins.get(device);
            if (pin.isEmpty() || devicePin == null) throw new Refused(Json.obj("error", "Login fail"));
            if (!devicePin[0].equals(pin)) {
                s.pins.remove(device);
                throw new Refused(Json.obj("error", "Login fail", "message", "Login fail", "reset", 1, "pin", "no"));
            }
            username = devicePin[1];
        }
        String token = UUID.randomUUID().toString();
        s.sessions.put(token, username);
        return Json.obj("token", token);
    }

    /** The page the app opens for card payment: says whether the one-time token is valid, and uses it up. */
    private synchronized String paymentPage(Map<String, String> q) {
        String username = state.paymentTokens.remove(param(q, "token"));
        String body;
        if (!param(q, "task").equals("redirect") || username == null) {
            body = "<h1>Link not valid</h1><p>This payment link is not valid or has already been used.</p>";
        } else {
            Account a = state.account(username);
            BigDecimal net = state.net(a.basket);
            body = "<h1>Card payment</h1><p>Payment link valid for " + html(a.company) + " (account "
                    + html(a.accountnumber) + "): basket total " + net.add(state.vat(net)) + " " + html(a.currency)
                    + " including VAT.</p><p>This link has now been used.</p>";
        }
        return "<!DOCTYPE html>\n<!-- Stand-in for the app's web service, written for local runs and tests. -->\n"
                + "<html><head><meta charset=\"utf-8\"><title>Card payment</title></head><body>" + body + "</body></html>\n";
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
