/*
 * Runs checkout end to end with data held on the server, read back through call and server(). An
 * account customer goes from the basket through the address, delivery option and confirmation
 * screens or uses fast checkout. A card customer is instead sent to a payment page in the browser.
 * fillBasket from BasketTest takes the login and returns the token used here to read the account's
 * orders and basket. toConfirmation then picks the second address and the second delivery option.
 * Each placed order is found by the number parsed from the result dialog's title.
 */
package com.velrorix.toolstream;

import static com.velrorix.toolstream.BasketTest.basketLines;
import static com.velrorix.toolstream.BasketTest.click;
import static com.velrorix.toolstream.BasketTest.fillBasket;
import static com.velrorix.toolstream.BasketTest.openBasket;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Checkout through address, delivery option and confirmation, fast checkout and card checkout. */
public class CheckoutTest extends StandInTestCase {

	/** From the basket's Checkout button to the confirmation for the second address and Next working day. */
	private static CheckoutConfirmationActivity toConfirmation() {
		BasketActivity basket = openBasket(2);
		basket.findViewById(R.id.checkout_button).performClick();
		// Each step's intent is waited for and then started, so each screen is created in turn.
		CheckoutAddressActivity address = start(waitForNextActivity(basket));
		ListView addresses = address.findViewById(R.id.address_list_view);
		waitFor(() -> addresses.getAdapter().getCount() == 2);
		// populateItems lays out the list's child views, so that getChildAt(1), the second
		// address, exists to be clicked.
		shadowOf(addresses).populateItems();
		addresses.performItemClick(addresses.getChildAt(1), 1, 1);

		CheckoutOptionActivity option = start(waitForNextActivity(address));
		assertEquals("Yard 2, Bridge Street, Newport NP20 4AA", text(option, R.id.address_label));
		ListView options = option.findViewById(R.id.options_list_view);
		waitFor(() -> options.getAdapter().getCount() == 3);
		shadowOf(options).populateItems();
		// Position 1 is the second of the three options, the one whose label the confirmation
		// later shows as Next working day.
		options.performItemClick(options.getChildAt(1), 1, 1);
		return start(waitForNextActivity(option));
	}

	private JSONArray orders(String token) throws Exception {
		return call("task", "account", "token", token).getJSONObject("data").getJSONArray("orders");
	}

	/** The order with this number in the account's orders, or null. */
	private JSONObject order(String token, String number) throws Exception {
		JSONArray orders = orders(token);
		// Order numbers are compared as strings, and the first match is returned.
		for (int i = 0; i < orders.length(); i++)
			if (orders.getJSONObject(i).getString("order").equals(number))
				return orders.getJSONObject(i);
		return null;
	}

	/** The order number from an "Order No. %s" dialog. */
	private static String orderNumber(AlertDialog dialog) {
		String title = String.valueOf(shadowOf(dialog).getTitle());
		// The title is passed as the failure message, so a failed check shows what the dialog
		// actually said.
		assertTrue(title, title.startsWith("Order No. "));
		// For a title "Order No. 1042", dropping the 10-character prefix leaves "1042".
		return title.substring("Order No. ".length());
	}

	@Test
	public void anAccountCustomerChecksOutThroughAddressOptionAndConfirmation() throws Exception {
		String token = fillBasket(this, "acctrader", "acct1234");
		CheckoutConfirmationActivity confirm = toConfirmation();
		// 3 items for £53.45 exc. VAT, which is 43.50 net plus 9.95 for Next working day.
		assertEquals("3 items, £53.45 exc. VAT", text(confirm, R.id.confirmation_total_label));
		assertEquals("Yard 2, Bridge Street, Newport NP20 4AA", text(confirm, R.id.confirmation_address_label));
		assertEquals("Next working day", text(confirm, R.id.confirmation_delivery_label));

		click(confirm, R.string.checkout_confirmation_submit_order);
		AlertDialog done = waitForDialog();
		assertEquals(confirm.getString(R.string.text_basket_checkout_submitted), dialogMessage(done));
		// The server's order total matches the shown 53.45 within 0.001, and the basket is left
		// empty.
		assertEquals(53.45, order(token, orderNumber(done)).getDouble("total"), 0.001);
		assertEquals(0, basketLines(this, token).length());
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// OK on the done dialog goes back to the basket screen.
		assertEquals(BasketActivity.class.getName(), waitForNextActivity(confirm).getComponent().getClassName());
	}

	@Test
	public void aPartlyCoveredConfirmationSendsTheOrderOnceAndShowsItsResult() throws Exception {
		String token = fillBasket(this, "acctrader", "acct1234");
		CheckoutConfirmationActivity confirm = toConfirmation();
		int orderCount = orders(token).length();
		// After coverAndUncover runs on the confirmation screen, Submit is tapped twice in a row.
		coverAndUncover(confirm);

		click(confirm, R.string.checkout_confirmation_submit_order);
		click(confirm, R.string.checkout_confirmation_submit_order);
		orderNumber(waitForDialog());
		settle();
		// requestLines lists every request the server received. Exactly one line with
		// task=checkout means the second tap sent nothing, and the account gains exactly one
		// order.
		assertEquals(1, server().requestLines().stream().filter(line -> line.contains("task=checkout")).count());
		assertEquals(orderCount + 1, orders(token).length());
	}

	@Test
	public void aChangedBasketRefusesTheCheckoutChecksum() throws Exception {
		String token = fillBasket(this, "acctrader", "acct1234");
		CheckoutConfirmationActivity confirm = toConfirmation();
		int orderCount = orders(token).length();
		// A third line is added through the API after the confirmation screen was built, so the
		// basket no longer matches what it shows.
		call("task", "basket", "action", "add", "part", "KG501", "qty", "1", "token", token);

		click(confirm, R.string.checkout_confirmation_submit_order);
		AlertDialog refused = waitForDialog();
		assertEquals(confirm.getString(R.string.error_occurred), String.valueOf(shadowOf(refused).getTitle()));
		// The server refuses the order with a "Your basket has changed" message.
		assertTrue(dialogMessage(refused).startsWith("Your basket has changed"));
		// No order is created, and all three basket lines remain.
		assertEquals(orderCount, orders(token).length());
		assertEquals(3, basketLines(this, token).length());
	}

	@Test
	public void theConfirmationShowsItsTotalOnADecimalCommaDevice() throws Exception {
		Locale before = Locale.getDefault();
		// The German locale formats decimals with a comma, so the total appears as 53,45.
		Locale.setDefault(Locale.GERMANY);
		try {
			fillBasket(this, "acctrader", "acct1234");
			CheckoutConfirmationActivity confirm = toConfirmation();
			// The screen stays open while showing a comma-formatted amount, and the order can
			// still be submitted.
			assertFalse(confirm.isFinishing());
			String total = text(confirm, R.id.confirmation_total_label);
			assertTrue(total, total.startsWith("3 items, 53,45") && total.endsWith("exc. VAT"));

			click(confirm, R.string.checkout_confirmation_submit_order);
			orderNumber(waitForDialog());
		} finally {
			// Restores the previous locale even when an assertion fails, so later tests run under
			// it.
			Locale.setDefault(before);
		}
	}

	@Test
	public void fastCheckoutPlacesTheOrderWithTheAccountDefaults() throws Exception {
		String token = fillBasket(this, "acctrader", "acct1234");
		BasketActivity basket = openBasket(2);
		basket.findViewById(R.id.fast_checkout_button).performClick();
		AlertDialog proceed = waitForDialog();
		assertEquals(basket.getString(R.string.text_basket_checkout_online_confirm_message), dialogMessage(proceed));
		proceed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// The confirm dialog is replaced by the result dialog. Waiting for a different dialog
		// stops waitForDialog from returning the confirm dialog again.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != proceed);
		AlertDialog done = waitForDialog();
		JSONObject order = order(token, orderNumber(done));
		// As in the full checkout, the order is the net amount plus the Next working day charge.
		assertEquals(53.45, order.getDouble("total"), 0.001); // 43.50 net + Next working day 9.95
		assertEquals(0, basketLines(this, token).length());
	}

	@Test
	public void aCardCustomerIsSentToThePaymentPageAfterConfirming() throws Exception {
		fillBasket(this, "cardtrader", "card1234");
		BasketActivity basket = openBasket(2);
		// A card-paying account has fast checkout disabled.
		assertFalse(basket.findViewById(R.id.fast_checkout_button).isEnabled());
		basket.findViewById(R.id.checkout_button).performClick();
		AlertDialog divert = waitForDialog();
		// Checkout shows a card payment dialog instead of opening the address screen.
		assertEquals(basket.getString(R.string.text_basket_checkout_card_payment), String.valueOf(shadowOf(divert).getTitle()));
		divert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Intent browser = waitForNextActivity(basket);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The browser is sent to the website's redirect page with a non-empty token appended.
		String prefix = basket.getString(R.string.website_url) + "/toolstream_update.html?task=redirect&token=";
		String url = browser.getDataString();
		assertTrue(url, url.startsWith(prefix) && url.length() > prefix.length());
		// The test fetches the URL itself and checks that the served page carries the payment link
		// text for this account.
		try (InputStream page = new URL(url).openStream()) {
			assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("Payment link valid for Hart Joinery Ltd"));
		}
	}
}
