/*
 * Stand-in for the app's web service, written for local runs and tests (not the real service).
 * Basket and ordering tasks: basket (view, add, set, remove, empty, reorder), oneclick,
 * delivery, checkout, redirect.
 */
package com.velrorix.toolstream.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.velrorix.toolstream.standin.Model.Account;
import com.velrorix.toolstream.standin.Model.Address;
import com.velrorix.toolstream.standin.Model.DeliveryOption;
import com.velrorix.toolstream.standin.Model.Line;
import com.velrorix.toolstream.standin.Model.Order;
import com.velrorix.toolstream.standin.Model.Part;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.Map;
import java.util.UUID;

import static com.velrorix.toolstream.standin.StandInServer.param;

final class BasketTasks {
    private BasketTasks() {}

    /** Every basket call answers the whole basket, after the action if one is given. */
    static JsonElement basket(State s, Map<String, String> q, Account a) {
        String action = param(q, "action");
        switch (action) {
            case "" -> { }
            case "add" -> {
                Part p = knownPart(s, q);
                a.basket.merge(p.code, quantity(q, 1), Integer::sum);
            }
            case "set" -> {
                Part p = knownPart(s, q);
                int qty = quantity(q, 0);
                if (qty == 0) a.basket.remove(p.code);
                else a.basket.put(p.code, qty);
            }
            case "remove" -> {
                Part p = knownPart(s, q);
                if (a.basket.remove(p.code) == null) throw new Refused("This product is not in your basket.", p.code);
            }
            case "empty" -> a.basket.clear();
            case "reorder" -> {
                Order o = s.order(a, param(q, "uid"));
                if (o == null) throw new Refused("Order not found.", param(q, "uid"));
                for (Line l : o.parts) a.basket.merge(s.part(l.part).code, l.quantity, Integer::sum);
            }
            default -> throw new Refused("Unknown basket action.", action);
        }
        return view(s, a);
    }

    private static Part knownPart(State s, Map<String, String> q) {
        Part p = s.part(param(q, "part"));
        if (p == null) throw new Refused("Product not found.", param(q, "part"));
        return p;
    }

    /** qty as a whole number of at least min. */
    private static int quantity(Map<String, String> q, int min) {
        try {
            int qty = Integer.parseInt(param(q, "qty").trim());
            if (qty >= min) return qty;
        } catch (NumberFormatException e) {
            // refused below
        }
        throw new Refused("Invalid quantity.", param(q, "qty"));
    }

    /** {totals: {net, vat}, basket: [{part, name, type, image, quantity, price, total}]}. */
    static JsonElement view(State s, Account a) {
        JsonArray lines = new JsonArray();
        a.basket.forEach((code, qty) -> {
            Part p = s.part(code);
            lines.add(Json.obj("part", p.code, "name", p.name, "type", p.type, "image", p.code,
                    "quantity", qty, "price", s.unitPrice(p, qty), "total", s.lineTotal(p, qty)));
        });
        BigDecimal net = s.net(a.basket);
        return Json.obj("totals", Json.obj("net", net, "vat", s.vat(net)), "basket", lines);
    }

    /**
     * The account's default delivery and first address with the basket's checksum; when there
     * are none (card customer, empty basket) checksum is "" and message says why.
     */
    static JsonElement oneclick(State s, Account a) {
        String message = "";
        if (a.payment.equalsIgnoreCase("card")) message = "Card customers pay through the website checkout.";
        else if (a.basket.isEmpty()) message = "Your basket is empty.";
        else if (a.addresses.isEmpty() || s.delivery(a.defaultDelivery) == null) message = "No default delivery address or option is set for your account.";
        if (!message.isEmpty()) return Json.obj("checksum", "", "delivery", "", "address", "", "message", message);
        return Json.obj("checksum", s.checksum(a.basket), "delivery", a.defaultDelivery,
                "address", a.addresses.get(0).account, "message", "");
    }

    /** Delivery options for one of the account's addresses, priced for the basket, and the checksum. */
    static JsonElement delivery(State s, Map<String, String> q, Account a) {
        address(a, param(q, "address"));
        BigDecimal net = s.net(a.basket);
        JsonArray options = new JsonArray();
        for (DeliveryOption d : s.seed.deliveryOptions)
            options.add(Json.obj("part", d.code, "name", d.name, "type", d.type,
                    "prices", Json.obj("1", s.deliveryPrice(d, net))));
        return Json.obj("checksum", s.checksum(a.basket), "products", options);
    }

    private static Address address(Account a, String account) {
        for (Address ad : a.addresses) if (ad.account.equals(account)) return ad;
        throw new Refused("Unknown delivery address.", account);
    }

    /** Places the basket as a New order (total = net + delivery) and empties the basket. */
    static JsonElement checkout(State s, Map<String, String> q, Account a) {
        if (a.payment.equalsIgnoreCase("card")) throw new Refused("Card customers pay through the website checkout.", "Order not placed.");
        if (a.basket.isEmpty()) throw new Refused("Your basket is empty.", "Order not placed.");
        if (!param(q, "checksum").equals(s.checksum(a.basket)))
            throw new Refused("Your basket has changed since checkout began; please check it and try again.", "Order not placed.");
        DeliveryOption d = s.delivery(param(q, "delivery"));
        if (d == null) throw new Refused("Unknown delivery option.", param(q, "delivery"));
        address(a, param(q, "address"));

        Order o = new Order();
        o.order = s.nextOrderNumber();
        o.date = LocalDateTime.now().format(State.DATE_TIME);
        o.status = "New";
        o.delivery = d.code;
        a.basket.forEach((code, qty) -> {
            Line l = new Line();
            l.part = code;
            l.quantity = qty;
            o.parts.add(l);
        });
        BigDecimal net = s.net(a.basket);
        o.total = State.money(net.add(s.deliveryPrice(d, net)));
        a.orders.add(o);
        a.basket.clear();
        return Json.obj("order", o.order, "total", o.total, "message", "Order placed.");
    }

    /** A one-time token for the card payment page /toolstream_update.html. */
    static JsonElement redirect(State s, Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        s.paymentTokens.put(token, a.username);
        return Json.obj("token", token);
    }
}
