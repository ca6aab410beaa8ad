/*
 * Drives the basket screens end to end against the web service reached through StandInTestCase's
 * call. Static helpers log in, store the account's payment and currency, and fill the basket over
 * the service, so other tests can share them. Each test then opens a screen, acts on it, and
 * checks both the screen and the basket lines the service reports back. Asynchronous replies are
 * awaited with waitFor, waitForDialog, waitForNextActivity or settle.
 */
package com.velrorix.toolstream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velrorix.toolstream.models.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The basket screen, its quantity screen and express ordering, against the stand-in. */
public class BasketTest extends StandInTestCase {

	/** Logs in and stores the payment type and currency as HomeActivity does from the account. */
	static String logInAs(StandInTestCase test, String username, String password) throws Exception {
		// logIn returns the token that every later call passes along.
		String token = test.logIn(username, password);
		JSONObject account = test.call("task", "account", "token", token).getJSONObject("data").getJSONObject("account");
		// The screens read payment and currency through User, so they are written here before any
		// screen starts.
		User user = new User(test.app);
		user.setPaymentType(account.getString("payment"));
		user.setCurrenctType(account.getString("currency"));
		return token;
	}

	/** Clicks the view that shows the string's text. */
	static void click(Activity activity, int stringId) {
		ArrayList<View> found = new ArrayList<>();
		// Matches views by their shown text; the first match is clicked.
		activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(stringId), View.FIND_VIEWS_WITH_TEXT);
		// performClick returns true only when the view has a click listener, so this also checks
		// the view is clickable.
		assertTrue(found.get(0).performClick());
	}

	/** A basket screen showing its lines once the stand-in has answered. */
	static BasketActivity openBasket(int lines) {
		BasketActivity basket = start(BasketActivity.class);
		ListView list = basket.findViewById(R.id.basket_list_view);
		// Waits for both the row count and the total, since each comes from the service's reply.
		waitFor(() -> list.getAdapter().getCount() == lines && text(basket, R.id.text_total_value).length() > 0);
		// Lays out the rows so getChildAt finds them.
		shadowOf(list).populateItems();
		return basket;
	}

	private static String cellText(ListView list, int row, int id) {
		// row is a child index, which equals the list position only while the list is not
		// scrolled.
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	static JSONArray basketLines(StandInTestCase test, String token) throws Exception {
		return test.call("task", "basket", "token", token).getJSONObject("data").getJSONArray("basket");
	}

	/** Logs in and puts 2 x BD101 (35.00) and 1 x FX301 (8.50) in the basket. */
	static String fillBasket(StandInTestCase test, String username, String password) throws Exception {
		String token = logInAs(test, username, password);
		// 2 x BD101 makes a line total of 35.00, and with FX301 the basket totals 43.50.
		test.call("task", "basket", "action", "add", "part", "BD101", "qty", "2", "token", token);
		test.call("task", "basket", "action", "add", "part", "FX301", "qty", "1", "token", token);
		return token;
	}

	private String fillBasket() throws Exception {
		return fillBasket(this, "acctrader", "acct1234");
	}

	@Test
	public void theBasketListsItsLinesAndTotals() throws Exception {
		fillBasket();
		BasketActivity basket = openBasket(2);

		// The status counts units, 2 + 1 = 3, and the VAT of 8.70 is a fifth of the 43.50 total.
		assertEquals("3", text(basket, R.id.text_status_qty));
		assertEquals("£8.70", text(basket, R.id.text_vat_value));
		assertEquals("£43.50", text(basket, R.id.text_total_value));
		ListView list = basket.findViewById(R.id.basket_list_view);
		assertEquals("Router Table Push Block (pair)", cellText(list, 0, R.id.product_name_basket_label));
		assertEquals("BD101", cellText(list, 0, R.id.product_code_basket_label));
		assertEquals("Total: £35.00", cellText(list, 0, R.id.total_basket_label));
		assertEquals("Qty: 2", cellText(list, 0, R.id.qty_basket_label));
	}

	@Test
	public void tappingALineUpdatesItsQuantityAndCancelChangesNothing() throws Exception {
		String token = fillBasket();
		BasketActivity basket = openBasket(2);
		ListView list = basket.findViewById(R.id.basket_list_view);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The row tap starts UpdateBasketActivity; the same intent is used twice below to get two
		// fresh screens.
		Intent update = waitForNextActivity(basket);

		UpdateBasketActivity cancelled = start(update);
		assertEquals("Product code: BD101", text(cancelled, R.id.product_code_update_label));
		assertEquals("2", text(cancelled, R.id.qty_update_edit_text));
		((EditText) cancelled.findViewById(R.id.qty_update_edit_text)).setText("9");
		click(cancelled, R.string.cancel_button);
		assertTrue(cancelled.isFinishing());
		// The 9 typed before Cancel never reaches the service, so the quantity is still 2.
		assertEquals(2, basketLines(this, token).getJSONObject(0).getInt("quantity"));

		UpdateBasketActivity updated = start(update);
		((EditText) updated.findViewById(R.id.qty_update_edit_text)).setText("5");
		click(updated, R.string.update_button);
		// The update screen finishes only after the service answers, hence the wait.
		waitFor(updated::isFinishing);
		assertEquals(5, basketLines(this, token).getJSONObject(0).getInt("quantity"));
		// A newly opened basket screen must show the quantity the service now holds.
		BasketActivity again = openBasket(2);
		assertEquals("Qty: 5", cellText(again.findViewById(R.id.basket_list_view), 0, R.id.qty_basket_label));
	}

	@Test
	public void longPressDeletesALineAndTheMenuEmptiesTheBasket() throws Exception {
		String token = fillBasket();
		BasketActivity basket = openBasket(2);
		ListView list = basket.findViewById(R.id.basket_list_view);

		assertTrue(list.getChildAt(0).performLongClick());
		// The first option of the long-press dialog deletes the row, so BD101 goes and FX301 with
		// 1 unit remains.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> list.getAdapter().getCount() == 1 && text(basket, R.id.text_status_qty).equals("1"));
		assertEquals("FX301", basketLines(this, token).getJSONObject(0).getString("part"));

		// Emptying is offered from the menu while lines remain.
		assertTrue(shadowOf(basket).getOptionsMenu().findItem(R.id.action_delete).isEnabled());
		shadowOf(basket).clickMenuItem(R.id.action_delete);
		AlertDialog confirm = waitForDialog();
		assertEquals(basket.getString(R.string.text_basket_empty_confirm_message), dialogMessage(confirm));
		// Only the positive answer of the confirmation empties the basket.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals(basket.getString(R.string.text_basket_status_empty_label), text(basket, R.id.text_status));
		assertEquals(0, basketLines(this, token).length());
	}

	/**
	 * Clicks Add with whatever is typed, blank fields included, and returns the screen so the
	 * caller can read its messages.
	 */
	private ExpressBasketActivity expressOrder(String code, String qty) {
		ExpressBasketActivity express = start(ExpressBasketActivity.class);
		((EditText) express.findViewById(R.id.product_code_edit_text)).setText(code);
		((EditText) express.findViewById(R.id.qty_edit_text)).setText(qty);
		express.findViewById(R.id.add_to_basket_button).performClick();
		return express;
	}

	@Test
	public void expressOrderAddsAKnownCodeWithABlankQuantityAsOne() throws Exception {
		String token = logInAs(this, "acctrader", "acct1234");
		expressOrder("FX301", "");
		AlertDialog added = waitForDialog();
		// A blank quantity field is sent as 1.
		assertEquals("Code : FX301 x 1", dialogMessage(added));
		JSONObject line = basketLines(this, token).getJSONObject(0);
		assertEquals("FX301", line.getString("part"));
		assertEquals(1, line.getInt("quantity"));
	}

	@Test
	public void aPartlyCoveredBasketStillAsksBeforeEmptying() throws Exception {
		fillBasket();
		BasketActivity basket = openBasket(2);
		// The confirmation must still appear after the screen has gone through coverAndUncover.
		coverAndUncover(basket);
		shadowOf(basket).clickMenuItem(R.id.action_delete);
		assertEquals(basket.getString(R.string.text_basket_empty_confirm_message), dialogMessage(waitForDialog()));
	}

	@Test
	public void anExpressOrderLeftBeforeItsLookupAnswersAddsNothing() throws Exception {
		String token = logInAs(this, "acctrader", "acct1234");
		// A controller is kept so the lifecycle can be driven by hand.
		ActivityController<ExpressBasketActivity> screen = Robolectric.buildActivity(ExpressBasketActivity.class).setup();
		((EditText) screen.get().findViewById(R.id.product_code_edit_text)).setText("FX301");
		screen.get().findViewById(R.id.add_to_basket_button).performClick();
		// The screen is destroyed right after the tap, before the product lookup can answer.
		screen.pause().stop().destroy();
		// Lets any pending reply arrive, so an add sent late would show in the check below.
		settle();
		assertEquals(0, basketLines(this, token).length());
	}

	@Test
	public void expressOrderRefusesAnUnknownCodeAndAZeroQuantity() throws Exception {
		String token = logInAs(this, "acctrader", "acct1234");
		ExpressBasketActivity express = expressOrder("ZZ-999", "2");
		// The not-found message is formatted with the code that was typed.
		assertEquals(express.getString(R.string.error_express_product_not_found, "ZZ-999"), dialogMessage(waitForDialog()));

		// Clears the last dialog so waitForDialog finds the next one rather than this one.
		ShadowAlertDialog.reset();
		expressOrder("FX301", "0");
		assertEquals(express.getString(R.string.error_express_qty_invalid), dialogMessage(waitForDialog()));
		// Neither refused order may leave a line in the basket.
		assertEquals(0, basketLines(this, token).length());
	}
}
