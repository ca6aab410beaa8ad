/*
 * Builds a basket summary from a web-service reply. The constructor reads data.totals for net and
 * VAT and keeps each both as a raw float and as a locale currency string formatted through
 * AppUtils with the user's stored currency. It also sums item quantities from data.basket.
 */
package com.velrorix.toolstream.models;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

public class Basket {

	private static final String CHECKOUT_STRING = "/toolstream_update.html?task=redirect&token=";
	private String basketNetTotalFormatted;
	private String basketVatTotalFormatted;
	private float basketNetTotal;
	private float basketVatTotal;
	private int totalItemsInBasket;
	private JSONArray basketItems;
	private User user;

	public Basket() {
	}

	/**
	 * Requires data.data, its totals object and its basket array; if any is missing this throws
	 * NullPointerException. An unset user currency reads as "", so AppUtils keeps the locale's own
	 * currency.
	 */
	public Basket(JSONObject data, User aUser, Context aContext) {
		this.user = aUser;
		JSONObject dataBasket = data.optJSONObject("data");
		JSONObject basketTotal = dataBasket.optJSONObject("totals");
		basketItems = dataBasket.optJSONArray("basket");

		AppUtils utils = new AppUtils(aContext);

		basketNetTotalFormatted = utils.formatCurrencyToLocale(basketTotal.optString("net", ""), aUser.getCurrenctType());
		basketVatTotalFormatted = utils.formatCurrencyToLocale(basketTotal.optString("vat", ""), aUser.getCurrenctType());
		basketNetTotal = (float) basketTotal.optDouble("net", 0);
		basketVatTotal = (float) basketTotal.optDouble("vat", 0);
		totalItemsInBasket = getTotalQtyFromBasket(basketItems);
	}

	public String getVatFormatted() {
		return basketVatTotalFormatted;
	}

	public String getNetFormatted() {
		return basketNetTotalFormatted;
	}
	
	public float getNet() {
		return basketNetTotal;
	}
	
	public float getVat() {
		return basketVatTotal;
	}

	public int getBasketCount() {
		return totalItemsInBasket;
	}

	public JSONArray getBasketItems() {
		return basketItems;
	}
	
	public User getUser() {
		return user;
	}

	/**
	 * Appends the token as given, with no encoding, to a path that has no host.
	 */
	public static String getCheckoutURLFromToken(String token) {
		return CHECKOUT_STRING + token;
	}

	/**
	 * Sums each item's quantity and counts a missing quantity as 0, so items with quantity 2 and 3
	 * give 5. Every array element must be an object.
	 */
	private int getTotalQtyFromBasket(JSONArray basket) {
		JSONObject item;
		int numberOfItems = 0;

		for (int i = 0; i < basket.length(); i++) {
			item = basket.optJSONObject(i);
			numberOfItems += item.optInt("quantity", 0);
		}

		return numberOfItems;
	}
}
