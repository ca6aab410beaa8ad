/*
 * Robolectric tests for PromotionsActivity that log in on the test server, start the screen and
 * drive its tabs by clicking buttons and running the main looper. Expected list content comes from
 * asking the server for the same "parts" data the screen loads, rendered by rows() in the
 * "[title]code " shape that shown() builds from the ListView, so the two strings can be compared
 * whole. The daily-tab tests store a product code through User, open the tab and check its labels,
 * the server's basket and the stock watch. open() sets the token field, so it must run before any
 * helper that calls the server.
 */
package com.velrorix.toolstream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.velrorix.toolstream.fragments.DailyPromotionsFragment;
import com.velrorix.toolstream.models.TableSectionItem;
import com.velrorix.toolstream.models.User;

import java.time.Duration;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PromotionsTest extends StandInTestCase {

	/**
	 * Session token from the latest open(); rows, dailyOfferAsHomeStoresIt and openDaily send it,
	 * so they only work after open().
	 */
	private String token;

	private PromotionsActivity open() throws Exception {
		return open("acctrader", "acct1234");
	}

	private PromotionsActivity open(String user, String password) throws Exception {
		// logIn stores the token through User before the activity exists, so the screen's first
		// requests already carry it.
		token = logIn(user, password);
		return start(PromotionsActivity.class);
	}

	/** The list a tab shows, once its rows have arrived and been laid out. */
	private static ListView list(PromotionsActivity activity, int id) {
		// Waits until the tab's list exists and holds at least one row; a list that stays empty
		// fails after waitFor's 30-second limit.
		waitFor(() -> activity.findViewById(id) != null && ((ListView) activity.findViewById(id)).getCount() > 0);
		ListView list = (ListView) activity.findViewById(id);
		// A further second of looper time lets layout run, so that tap() finds child views for the
		// visible rows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return list;
	}

	/** Rows expected for a stand-in list: a header per section, then its parts' codes. */
	private String rows(String sub) throws Exception {
		// The reply's data array holds sections, each with a title and a parts array.
		JSONArray sections = call("task", "parts", "sub", sub, "token", token).getJSONArray("data");
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < sections.length(); i++) {
			// A section titled A with parts whose codes are X1 and X2 becomes "[A]X1 X2 ", the
			// same shape shown() gives for a header row followed by two product rows.
			rows.append('[').append(sections.getJSONObject(i).getString("title")).append(']');
			JSONArray parts = sections.getJSONObject(i).getJSONArray("parts");
			for (int p = 0; p < parts.length(); p++)
				rows.append(parts.getJSONObject(p).getString("code")).append(' ');
		}
		return rows.toString();
	}

	private static String shown(ListView list) {
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			TableSectionItem item = (TableSectionItem) list.getItemAtPosition(i);
			// Header rows render as "[title]"; every other row renders as its subtitle plus a
			// space, so the comparison with rows() holds only when product rows carry the part
			// code as subtitle.
			rows.append(item.getType() == TableSectionItem.TYPE_SECTION_NAME ? "[" + item.getTitle() + "]" : item.getSubtitle() + " ");
		}
		return rows.toString();
	}

	/** A finger tap in the middle of a list row. */
	private static void tap(ListView list, int position) {
		// getChildAt counts only the rows on screen, so the adapter position is shifted by the
		// first visible position; a row that is scrolled out of view gives null here.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		// Both events share the down time t and the release comes 50 ms later, a short press that
		// the list treats as a click rather than a long press.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// The list performs the click through posted work, so the looper must run before the test
		// looks for a started activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The product Home stores as the day's offer: the first part the stand-in lists for dailyoffer. */
	private String dailyOfferAsHomeStoresIt() throws Exception {
		// Reads the "part" field of the first part in the first section of the dailyoffer reply;
		// an empty reply throws here.
		String code = call("task", "parts", "sub", "dailyoffer", "token", token).getJSONArray("data")
				.getJSONObject(0).getJSONArray("parts").getJSONObject(0).getString("part");
		// Saves the code where the daily tab reads it, as Home would.
		new User(app).setDailyOffer(code);
		return code;
	}

	/** Opens the daily tab and waits until it shows the product's details. */
	private JSONObject openDaily(PromotionsActivity activity, String code) throws Exception {
		// The details are fetched first so the test knows which name the label should reach;
		// optString below gives "" when the reply has no name.
		JSONObject details = call("task", "details", "part", code, "token", token).getJSONObject("data");
		activity.findViewById(R.id.daily_button).performClick();
		waitFor(() -> activity.findViewById(R.id.product_name_label) != null
				&& text(activity, R.id.product_name_label).equals(details.optString("name")));
		return details;
	}

	private static String title(AlertDialog dialog) {
		// String.valueOf turns a missing title into "null" instead of throwing.
		return String.valueOf(shadowOf(dialog).getTitle());
	}

	@Test
	public void opensOnAppOffersAndEachTabShowsItsListWhoseProductRowsOpenTheirDetail() throws Exception {
		PromotionsActivity activity = open();
		ListView appOnly = list(activity, R.id.app_only_list_view);
		assertEquals(rows("appoffers"), shown(appOnly));

		// The double points tab first shows an info dialog; its positive button must be pressed
		// before that tab's list is checked.
		activity.findViewById(R.id.double_points_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(rows("doubletoolpoints"), shown(list(activity, R.id.double_points_list_view)));
		activity.findViewById(R.id.clerance_button).performClick();
		ListView clearance = list(activity, R.id.clerance_list_view);
		assertEquals(rows("offers"), shown(clearance));

		// Position 0 is a section header, so tapping it must start nothing.
		tap(clearance, 0);
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Position 1 is the first product row; its subtitle must travel as the productCode extra.
		tap(clearance, 1);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(((TableSectionItem) clearance.getItemAtPosition(1)).getSubtitle(), detail.getStringExtra("productCode"));
		assertTrue(detail.getBooleanExtra("showRecommendedProducts", false));
	}

	@Test
	public void theDoublePointsInfoShowsOnEachVisitUntilDontShowAgainIsChosen() throws Exception {
		PromotionsActivity activity = open();
		list(activity, R.id.app_only_list_view);
		View doublePoints = activity.findViewById(R.id.double_points_button);

		doublePoints.performClick();
		AlertDialog info = waitForDialog();
		assertEquals(activity.getString(R.string.promotions_text_double_toolpoints), title(info));
		assertEquals(activity.getString(R.string.promotions_text_double_toolpoints_info), dialogMessage(info));
		info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(rows("doubletoolpoints"), shown(list(activity, R.id.double_points_list_view)));

		// Leaving for another tab and coming back must show the info again, as a new dialog
		// object.
		activity.findViewById(R.id.app_only_button).performClick();
		doublePoints.performClick();
		AlertDialog again = waitForDialog();
		assertTrue(again != info);
		assertEquals(activity.getString(R.string.promotions_text_dont_show_again),
				again.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// The negative button carries the "don't show again" text checked just above.
		again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Lets any work posted by the button run before the next visit.
		shadowOf(Looper.getMainLooper()).idle();

		activity.findViewById(R.id.app_only_button).performClick();
		doublePoints.performClick();
		// The latest dialog is still the dismissed one and is not showing, so the third visit
		// created no new dialog.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(again, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(rows("doubletoolpoints"), shown(list(activity, R.id.double_points_list_view)));
	}

	@Test
	public void theDailyTabShowsTheStoredOfferAndAddsItToTheBasketWithAQuantity() throws Exception {
		PromotionsActivity activity = open();
		String code = dailyOfferAsHomeStoresIt();
		JSONObject details = openDaily(activity, code);

		assertEquals(code, text(activity, R.id.product_code_label));
		assertEquals(details.getString("type"), text(activity, R.id.product_type_label));
		assertEquals(details.getString("description"), text(activity, R.id.product_description_label));
		assertEquals(details.getString("barcode"), text(activity, R.id.product_barcode_label));
		// Stock label and offer banner are compared with resource strings, with the offer price
		// cut off by formatting the banner with "".
		assertEquals(activity.getString(R.string.product_stock_2), text(activity, R.id.product_stock_label));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.product_offer_price_label).getVisibility());
		assertTrue(text(activity, R.id.product_offer_price_label)
				.startsWith(String.format(activity.getString(R.string.product_banner_offer), "")));
		// The product is in stock here, so the watch button starts disabled.
		assertFalse(activity.findViewById(R.id.product_watch_button).isEnabled());

		EditText qty = (EditText) activity.findViewById(R.id.product_qty_edit_text);
		Button add = (Button) activity.findViewById(R.id.product_add_to_basket_button);
		// A quantity of 0 is rejected with an error dialog and leaves the account's basket empty.
		qty.setText("0");
		add.performClick();
		assertEquals(activity.getString(R.string.error_express_qty_invalid), dialogMessage(waitForDialog()));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		assertTrue(server().basket("acctrader").isEmpty());

		// A valid quantity adds the line, so the server's basket then maps the code to 3.
		qty.setText("3");
		add.performClick();
		AlertDialog added = waitForDialog();
		assertEquals(activity.getString(R.string.error_expres_added_basket), title(added));
		assertEquals(details.getString("name"), dialogMessage(added));
		assertEquals(Map.of(code, 3), server().basket("acctrader"));
	}

	@Test
	public void aDailyProductThatArrivesAfterTheTabWasLeftKeepsTheScreen() throws Exception {
		PromotionsActivity activity = open();
		String code = dailyOfferAsHomeStoresIt();
		openDaily(activity, code);
		// The fragment is captured while the daily tab is showing, since leaving the tab replaces
		// it in the container.
		DailyPromotionsFragment daily = (DailyPromotionsFragment) activity.getFragmentManager()
				.findFragmentById(R.id.promotions_main_frag_container);
		activity.findViewById(R.id.app_only_button).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		// The details request (tag 1) answers only now.
		daily.onDataDownloadSuccess(call("task", "details", "part", code, "token", token), 1);
		// Only checks that the late reply did not mark the activity as finishing.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void anOutOfStockDailyOfferCanOnlyBeWatched() throws Exception {
		// A different account, so basket and stock-watch state are kept apart from the other
		// tests.
		PromotionsActivity activity = open("cardtrader", "card1234");
		// The day's offer has sold out since Home stored it.
		String code = "BD111";
		// Checked first so the closing assertion shows that the watch click added the code.
		assertFalse(server().stockWatch("cardtrader").contains(code));
		assertEquals("0", call("task", "details", "part", code, "token", token).getJSONObject("data").getString("stock"));
		new User(app).setDailyOffer(code);
		JSONObject details = openDaily(activity, code);

		assertEquals(activity.getString(R.string.product_stock_0), text(activity, R.id.product_stock_label));
		// Sold-out stock disables both the basket button and the quantity field; only watching is
		// left.
		assertFalse(activity.findViewById(R.id.product_add_to_basket_button).isEnabled());
		assertFalse(activity.findViewById(R.id.product_qty_edit_text).isEnabled());
		activity.findViewById(R.id.product_watch_button).performClick();
		AlertDialog watched = waitForDialog();
		assertEquals(activity.getString(R.string.product_stockwatch_added), title(watched));
		assertEquals(details.getString("name"), dialogMessage(watched));
		assertTrue(server().stockWatch("cardtrader").contains(code));
	}
}
