/*
 * Stand-in for the app's web service, written for local runs and tests (not the real service).
 * Account tasks: account, request, toolpoints, ordertrends, ordertracking, news, reviews, returns.
 */
package com.velrorix.toolstream.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.velrorix.toolstream.standin.Model.Account;
import com.velrorix.toolstream.standin.Model.Address;
import com.velrorix.toolstream.standin.Model.Line;
import com.velrorix.toolstream.standin.Model.NewsItem;
import com.velrorix.toolstream.standin.Model.Order;
import com.velrorix.toolstream.standin.Model.Part;
import com.velrorix.toolstream.standin.Model.Review;
import com.velrorix.toolstream.standin.Model.ToolpointsProduct;

import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static com.velrorix.toolstream.standin.StandInServer.param;

final class AccountTasks {
    private static final DateTimeFormatter EVENT_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final Set<String> REQUESTS = Set.of("statement", "invoice", "catalogue", "emailclub", "listedstockist");

    private AccountTasks() {}

    /** {account: {...}, orders: [...]}: one reply serves the header, profile, checkout and orders screens. */
    static JsonElement account(State s, Account a) {
        JsonArray products = new JsonArray();
        for (Part p : s.recommended(a)) products.add(Json.obj("part", p.code, "name", p.name, "image", p.code));
        JsonArray addresses = new JsonArray();
        for (Address ad : a.addresses) addresses.add(Json.obj("address", ad.address, "account", ad.account));
        JsonArray orders = new JsonArray();
        for (Order o : s.ordersNewestFirst(a)) {
            JsonArray lines = new JsonArray();
            for (Line l : o.parts) {
                Part p = s.part(l.part);
                lines.add(Json.obj("part", p.code, "name", p.name, "quantity", l.quantity));
            }
            orders.add(Json.obj("order", o.order, "date", o.date, "total", o.total, "status", o.status, "parts", lines));
        }
        return Json.obj("account", Json.obj(
                "firstname", a.firstname, "lastname", a.lastname, "company", a.company,
                "accountnumber", a.accountnumber, "email", a.email, "payment", a.payment,
                "currency", a.currency, "toolpoints", s.balance(a), "watching", a.watch.size(),
                "stock", s.catalogueInStockPercent(), "products", products, "addresses", addresses),
                "orders", orders);
    }

    /** Records an info request (statement, invoice, catalogue, emailclub, listedstockist). */
    static JsonElement request(Account a, Map<String, String> q) {
        String action = param(q, "action");
        if (!REQUESTS.contains(action)) throw new Refused("Unknown request.", action);
        Map<String, String> record = new LinkedHashMap<>();
        record.put("action", action);
        record.put("date", LocalDateTime.now().format(State.DATE_TIME));
        a.requests.add(record);
        return Json.obj("action", action);
    }

    /** {balance, products: [{uid, name, points}]}; action=redeem uid=... spends points first. */
    static JsonElement toolpoints(State s, Map<String, String> q, Account a) {
        String action = param(q, "action");
        if (action.equals("redeem")) {
            ToolpointsProduct product = null;
            for (ToolpointsProduct t : s.seed.toolpointsProducts) if (t.uid.equals(param(q, "uid"))) product = t;
            if (product == null) throw new Refused("Unknown toolpoints product.", param(q, "uid"));
            int balance = s.balance(a);
            if (balance < product.points) {
                return Json.obj("result", "refused", "balance", balance, "message",
                        "Not enough toolpoints: " + product.name + " needs " + product.points + ", your balance is " + balance + ".");
            }
            a.redeemed += product.points;
            return Json.obj("result", "success", "balance", s.balance(a),
                    "message", product.name + " redeemed for " + product.points + " toolpoints.");
        }
        if (!action.isEmpty()) throw new Refused("Unknown toolpoints action.", action);
        JsonArray products = new JsonArray();
        for (ToolpointsProduct t : s.seed.toolpointsProducts) products.add(Json.obj("uid", t.uid, "name", t.name, "points", t.points));
        return Json.obj("balance", s.balance(a), "products", products);
    }

    /** [{count, timestamp}]: orders per month, every month from the first order's to the last's. */
    static JsonElement ordertrends(Account a) {
        TreeMap<YearMonth, Integer> counts = new TreeMap<>();
        for (Order o : a.orders) counts.merge(YearMonth.from(LocalDateTime.parse(o.date, State.DATE_TIME)), 1, Integer::sum);
        JsonArray out = new JsonArray();
        if (counts.isEmpty()) return out;
        for (YearMonth m = counts.firstKey(); !m.isAfter(counts.lastKey()); m = m.plusMonths(1)) {
            long start = m.atDay(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
            out.add(Json.obj("count", counts.getOrDefault(m, 0), "timestamp", start));
        }
        return out;
    }

    /**
     * {courier, packages: [{package, image, events}]}: the courier is picked by order number, one
     * package per 10 units ordered, events (newest first) follow from the order's date and status.
     */
    static JsonElement ordertracking(State s, Map<String, String> q, Account a) {
        Order o = s.order(a, param(q, "uid"));
        if (o == null) throw new Refused("Order not found.", param(q, "uid"));
        String courier = s.seed.couriers.get((int) (Long.parseLong(o.order) % s.seed.couriers.size()));
        LocalDateTime placed = LocalDateTime.parse(o.date, State.DATE_TIME);
        List<String[]> events = new ArrayList<>();
        events.add(new String[] {"Order received", placed.format(EVENT_TIME)});
        switch (o.status) {
            case "Processed" -> {
                events.add(new String[] {"Dispatched with " + courier, placed.plusDays(1).withHour(16).withMinute(0).format(EVENT_TIME)});
                events.add(new String[] {"Delivered", placed.plusDays(2).withHour(11).withMinute(30).format(EVENT_TIME)});
            }
            case "Cancelled" -> events.add(new String[] {"Order cancelled", placed.plusHours(2).format(EVENT_TIME)});
            default -> events.add(new String[] {"Awaiting dispatch", placed.format(EVENT_TIME)});
        }
        JsonArray eventsJson = new JsonArray();
        for (int i = events.size() - 1; i >= 0; i--) eventsJson.add(Json.arr(List.of(events.get(i)[0], events.get(i)[1])));

        int units = 0;
        for (Line l : o.parts) units += l.quantity;
        JsonArray packages = new JsonArray();
        for (int i = 1; i <= Math.max(1, (units + 9) / 10); i++) {
            String id = o.order + "-" + i;
            String image = Base64.getEncoder().encodeToString(Images.png("package/" + id));
            packages.add(Json.obj("package", id, "image", image, "events", eventsJson));
        }
        return Json.obj("courier", courier, "packages", packages);
    }

    static JsonElement news(State s) {
        List<NewsItem> list = new ArrayList<>(s.seed.news);
        list.sort((x, y) -> y.date.compareTo(x.date));
        JsonArray out = new JsonArray();
        for (NewsItem n : list) out.add(Json.obj("uid", n.uid, "date", n.date, "preview", n.preview, "text", n.text));
        return out;
    }

    static JsonElement reviews(State s) {
        List<Review> list = new ArrayList<>(s.seed.reviews);
        list.sort((x, y) -> y.date.compareTo(x.date));
        JsonArray out = new JsonArray();
        for (Review r : list) out.add(Json.obj("uid", r.uid, "date", r.date, "preview", r.preview));
        return out;
    }

    /**
     * Checks and records a return. missingShipment names one of the account's orders; the other
     * kinds list product_count lines plu_1..plu_n of catalogue parts with their fields.
     */
    static JsonElement returns(State s, Map<String, String> q, Account a) {
        String action = param(q, "action");
        require(q, "contact_name", "contact_email");
        switch (action) {
            case "missingShipment" -> {
                require(q, "order_id");
                if (s.order(a, param(q, "order_id")) == null) throw new Refused("Order not found.", param(q, "order_id"));
            }
            case "damagedDelivery" -> {
                require(q, "dispatch_note_num");
                lines(s, q, "qty");
            }
            case "incorrectQuantity" -> {
                require(q, "dispatch_note_num");
                lines(s, q, "qtyOrdered", "qtyReceived");
            }
            case "wrongProduct" -> {
                require(q, "dispatch_number");
                int n = lines(s, q, "qty");
                for (int i = 1; i <= n; i++) {
                    if (s.part(param(q, "plu_received_" + i)) == null)
                        throw new Refused("Product not found in line " + i + ".", param(q, "plu_received_" + i));
                }
            }
            case "sample" -> lines(s, q);
            case "guaranteeClaim" -> {
                for (String check : List.of("sales_receipt_checked", "failure_checked", "fluids_checked", "accessories_checked")) {
                    if (!param(q, check).equals("1"))
                        throw new Refused("Please confirm all four checks before submitting a guarantee claim.", "Claim not sent.");
                }
                whole(q, "label_qty", 1);
                int n = lines(s, q, "qty");
                for (int i = 1; i <= n; i++) require(q, "date_" + i);
            }
            default -> throw new Refused("Unknown return type.", action);
        }
        Map<String, String> record = new LinkedHashMap<>(q);
        record.keySet().removeAll(List.of("id", "task", "token", "lang"));
        record.put("date", LocalDateTime.now().format(State.DATE_TIME));
        a.returns.add(record);
        return Json.obj("action", action, "reference", a.accountnumber + "-R" + a.returns.size());
    }

    private static void require(Map<String, String> q, String... fields) {
        for (String f : fields) {
            if (param(q, f).isBlank()) throw new Refused("Please fill in " + label(f) + ".", "Details missing.");
        }
    }

    /** "qty_2" -> "the quantity of line 2", for messages the user reads. */
    private static String label(String field) {
        String line = field.matches(".*_\\d+") ? " of line " + field.substring(field.lastIndexOf('_') + 1) : "";
        String name = line.isEmpty() ? field : field.substring(0, field.lastIndexOf('_'));
        return switch (name) {
            case "contact_name" -> "your name";
            case "contact_email" -> "your email address";
            case "order_id" -> "the order";
            case "dispatch_note_num", "dispatch_number" -> "the dispatch note number";
            case "label_qty" -> "the number of labels";
            case "product_count" -> "the number of products";
            case "plu" -> "the product code";
            case "plu_received" -> "the product code received";
            case "qty" -> "the quantity";
            case "qtyOrdered" -> "the quantity ordered";
            case "qtyReceived" -> "the quantity received";
            case "date" -> "the date of purchase";
            default -> name;
        } + line;
    }

    private static int whole(Map<String, String> q, String field, int min) {
        try {
            int n = Integer.parseInt(param(q, field).trim());
            if (n >= min) return n;
        } catch (NumberFormatException e) {
            // refused below
        }
        throw new Refused("Please give a whole number for " + label(field) + ".", param(q, field));
    }

    /**
     * Checks product_count against the plu_i lines sent, that each plu_i is a catalogue part and
     * that each quantity field is a whole number (qtyReceived may be 0, the others at least 1).
     */
    private static int lines(State s, Map<String, String> q, String... quantities) {
        int n = whole(q, "product_count", 1);
        long sent = q.keySet().stream().filter(k -> k.matches("plu_\\d+")).count();
        if (sent != n) throw new Refused("The form lists " + n + " products but " + sent + " were sent.", "Return not sent.");
        for (int i = 1; i <= n; i++) {
            require(q, "plu_" + i);
            if (s.part(param(q, "plu_" + i)) == null) throw new Refused("Product not found in line " + i + ".", param(q, "plu_" + i));
            for (String f : quantities) whole(q, f + "_" + i, f.equals("qtyReceived") ? 0 : 1);
        }
        return n;
    }
}
