/*
 * Stand-in for the app's web service, written for local runs and tests (not the real service).
 * The state it works on: plain classes filled by Gson from standin-seed.json, plus the fields
 * (marked transient) that change while it runs.
 */
package com.velrorix.toolstream.standin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

final class Model {
    private Model() {}

    /** The whole seed file. */
    static final class Seed {
        int vatPercent;
        String dailyOffer;
        List<String> couriers = new ArrayList<>();
        List<DeliveryOption> deliveryOptions = new ArrayList<>();
        List<Brand> brands = new ArrayList<>();
        List<Part> parts = new ArrayList<>();
        List<Account> accounts = new ArrayList<>();
        List<NewsItem> news = new ArrayList<>();
        List<Review> reviews = new ArrayList<>();
        List<ToolpointsProduct> toolpointsProducts = new ArrayList<>();
    }

    static final class DeliveryOption {
        String code, name, type;
        BigDecimal price;
        BigDecimal freeOver;   // optional: delivery is free when the basket's net reaches it
    }

    static final class Brand {
        String uid, name;
        List<Dept> departments = new ArrayList<>();
    }

    static final class Dept {
        String uid, name, colour;
        List<Sub> subs = new ArrayList<>();
    }

    static final class Sub {
        String uid, name, image;
    }

    static final class Part {
        String code, sub, barcode, type, name, description;
        BigDecimal list;
        LinkedHashMap<String, BigDecimal> prices = new LinkedHashMap<>();  // quantity -> unit price
        int stock;                 // 0 out of stock, 1 low stock, 2 in stock
        Integer dueInDays;         // for stock 0: expected back in this many days from start
        List<String> offers = new ArrayList<>();  // appoffer, doubletoolpoints, offer
        transient String due;      // dd/MM/yyyy, set at load from dueInDays
        transient Brand brand;
        transient Sub subcategory;
    }

    static final class Address {
        String account, address;
    }

    static final class Line {
        String part;
        int quantity;
    }

    static final class Order {
        String order, date, status, delivery;
        List<Line> parts = new ArrayList<>();
        transient BigDecimal total;   // lines at their tier price plus delivery, set at load or checkout
    }

    static final class Account {
        String username, password, firstname, lastname, company, accountnumber, email, payment, currency;
        String defaultDelivery;
        List<Address> addresses = new ArrayList<>();
        List<String> stockwatch = new ArrayList<>();
        int redeemed;                 // toolpoints spent before the seed's "now"
        List<Order> orders = new ArrayList<>();
        transient LinkedHashMap<String, Integer> basket;
        transient LinkedHashSet<String> watch;
        transient List<Map<String, String>> requests;
        transient List<Map<String, String>> returns;
    }

    static final class NewsItem {
        String uid, date, preview, text;
    }

    static final class Review {
        String uid, date, preview;
    }

    static final class ToolpointsProduct {
        String uid, name;
        int points;
    }
}
