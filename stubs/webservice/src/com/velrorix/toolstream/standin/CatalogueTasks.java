/*
 * Stand-in for the app's web service, written for local runs and tests (not the real service).
 * Catalogue tasks: types, depts, subs, parts, search, details, stockwatch, topproducts.
 */
package com.velrorix.toolstream.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velrorix.toolstream.standin.Model.Account;
import com.velrorix.toolstream.standin.Model.Brand;
import com.velrorix.toolstream.standin.Model.Dept;
import com.velrorix.toolstream.standin.Model.Line;
import com.velrorix.toolstream.standin.Model.Order;
import com.velrorix.toolstream.standin.Model.Part;
import com.velrorix.toolstream.standin.Model.Sub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.velrorix.toolstream.standin.StandInServer.param;

final class CatalogueTasks {
    private CatalogueTasks() {}

    /** Brands [{uid, name}]; the app picks drawable brand_<name lower-cased, spaces as _>. */
    static JsonElement types(State s) {
        JsonArray out = new JsonArray();
        for (Brand b : s.brands.values()) out.add(Json.obj("uid", b.uid, "name", b.name));
        return out;
    }

    /** A brand's departments [{uid, name, count, colour}]; count = parts in the department. */
    static JsonElement depts(State s, Map<String, String> q) {
        Brand b = s.brands.get(param(q, "type"));
        if (b == null) throw new Refused("Unknown brand.", param(q, "type"));
        JsonArray out = new JsonArray();
        for (Dept d : b.departments) {
            int count = 0;
            for (Sub sub : d.subs) count += partsOf(s, sub).size();
            out.add(Json.obj("uid", d.uid, "name", d.name, "count", count, "colour", d.colour));
        }
        return out;
    }

    /** A department's subcategories [{uid, name, count, image}]. */
    static JsonElement subs(State s, Map<String, String> q) {
        Dept d = s.depts.get(param(q, "dept"));
        if (d == null) throw new Refused("Unknown department.", param(q, "dept"));
        JsonArray out = new JsonArray();
        for (Sub sub : d.subs)
            out.add(Json.obj("uid", sub.uid, "name", sub.name, "count", partsOf(s, sub).size(), "image", sub.image));
        return out;
    }

    private static List<Part> partsOf(State s, Sub sub) {
        List<Part> list = new ArrayList<>();
        for (Part p : s.parts.values()) if (p.sub.equals(sub.uid)) list.add(p);
        return list;
    }

    /**
     * sub = a subcategory uid (one section titled with its name), or dailyoffer, appoffers,
     * doubletoolpoints, offers (the parts carrying that offer, one section per brand).
     */
    static JsonElement parts(State s, Map<String, String> q) {
        String sub = param(q, "sub");
        String offer = switch (sub) {
            case "dailyoffer" -> "dailyoffer";
            case "appoffers" -> "appoffer";
            case "doubletoolpoints" -> "doubletoolpoints";
            case "offers" -> "offer";
            default -> null;
        };
        if (offer != null) {
            List<Part> list = new ArrayList<>();
            for (Part p : s.parts.values()) if (s.hasOffer(p, offer)) list.add(p);
            return offer.equals("dailyoffer") ? s.sections(list, p -> "Daily offer") : s.sections(list, p -> p.brand.name);
        }
        Sub subcategory = s.subs.get(sub);
        if (subcategory == null) throw new Refused("Unknown product list.", sub);
        return s.sections(partsOf(s, subcategory), p -> subcategory.name);
    }

    /** Case-insensitive match of the query in part code, name and description; [] when none. */
    static JsonElement search(State s, Map<String, String> q) {
        String text = param(q, "search").trim().toLowerCase(Locale.ROOT);
        List<Part> found = new ArrayList<>();
        if (!text.isEmpty()) {
            for (Part p : s.parts.values()) {
                if ((p.code + "\n" + p.name + "\n" + p.description).toLowerCase(Locale.ROOT).contains(text)) found.add(p);
            }
        }
        return s.sections(found, p -> p.brand.name);
    }

    /** By part= or barcode=; an unknown product gives data {} (no "part", as the screens test). */
    static JsonElement details(State s, Map<String, String> q) {
        Part p = q.containsKey("part") ? s.part(param(q, "part")) : s.barcodes.get(param(q, "barcode").trim());
        if (p == null) return new JsonObject();
        return Json.obj("part", p.code, "name", p.name, "title", p.name, "type", p.type,
                "description", p.description, "barcode", p.barcode, "list", State.money(p.list),
                "image", p.code, "stock", String.valueOf(p.stock), "offers", s.offersJson(p),
                "prices", p.prices);
    }

    /** The account's watched parts; action=add|remove part=code changes them first. */
    static JsonElement stockwatch(State s, Map<String, String> q, Account a) {
        String action = param(q, "action");
        if (!action.isEmpty()) {
            Part p = s.part(param(q, "part"));
            if (p == null) throw new Refused("Product not found.", param(q, "part"));
            switch (action) {
                case "add" -> a.watch.add(p.code);
                case "remove" -> {
                    if (!a.watch.remove(p.code)) throw new Refused("This product is not in your stock watch.", p.code);
                }
                default -> throw new Refused("Unknown stock watch action.", action);
            }
        }
        JsonArray out = new JsonArray();
        for (String code : a.watch) {
            Part p = s.part(code);
            out.add(Json.obj("part", p.code, "name", p.name, "status", s.stockStatus(p), "image", p.code));
        }
        return out;
    }

    /**
     * {part: [{part, name, type, image, quantity, orders, percent}]}: the parts of the account's
     * orders that are not Cancelled, by quantity ordered, most first; percent is relative to the top one.
     */
    static JsonElement topproducts(State s, Account a) {
        Map<String, Integer> quantity = new LinkedHashMap<>();
        Map<String, Integer> orders = new HashMap<>();
        for (Order o : s.ordersNewestFirst(a)) {
            if (o.status.equalsIgnoreCase("Cancelled")) continue;
            for (Line l : o.parts) {
                String code = s.part(l.part).code;
                quantity.merge(code, l.quantity, Integer::sum);
                orders.merge(code, 1, Integer::sum);
            }
        }
        List<String> codes = new ArrayList<>(quantity.keySet());
        codes.sort((x, y) -> quantity.get(y) - quantity.get(x) != 0 ? quantity.get(y) - quantity.get(x) : x.compareTo(y));
        JsonArray out = new JsonArray();
        for (String code : codes) {
            Part p = s.part(code);
            int percent = Math.round(100f * quantity.get(code) / quantity.get(codes.get(0)));
            out.add(Json.obj("part", p.code, "name", p.name, "type", p.type, "image", p.code,
                    "quantity", quantity.get(code), "orders", orders.get(code), "percent", percent));
        }
        return Json.obj("part", out);
    }
}
