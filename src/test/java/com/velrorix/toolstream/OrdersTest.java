/*
 * Covers my orders, delivery info, my profile, recent orders, reorder and order trends, each run
 * as the same account. A test logs in, reads the expected data through call() or server(), opens a
 * screen and compares its views with that data. orders() extracts the account's order array,
 * withText walks the view tree for an exact text, rowText builds one row from an adapter, and
 * clickRow taps a row and returns the started intent. assertDetails then starts that intent and
 * checks every header line and the parts list against one order, so three tests share one
 * definition of a correct details screen. The reorder tests use ShadowAlertDialog to tell the
 * confirm dialog apart from the dialog the reply opens.
 */
package com.velrorix.toolstream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphView.GraphViewData;
import com.velrorix.toolstream.models.AppUtils;
import com.velrorix.toolstream.models.User;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 8: my orders, delivery info, my profile, reorder and order trends against the stand-in. */
public class OrdersTest extends StandInTestCase {

	/**
	 * One account whose orders, basket and trends all the tests read.
	 */
	private static final String USER = "cardtrader", PASS = "card1234";

	/** The account's orders as the stand-in gives them, newest first. */
	private JSONArray orders(String token) throws Exception {
		// The orders live at data.orders in the answer to the account task.
		return call("task", "account", "token", token).getJSONObject("data").getJSONArray("orders");
	}

	/** The first view under root that shows exactly this text, or null. */
	private static View withText(View root, String text) {
		// The root is checked before its children, so the search is depth-first and finds the
		// shallowest, leftmost match; equals() needs the whole text to match, case included.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return root;
		// A view that neither matches nor has children ends its branch with null.
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				// Stops at the first child subtree that holds a match instead of searching the
				// rest.
				if (found != null)
					return found;
			}
		// Null when nothing matches; callers that click the result at once fail with a
		// NullPointerException.
		return null;
	}

	private static String rowText(ListView list, int row, int id) {
		// Builds the row from the adapter with no convertView instead of reading a laid-out child,
		// so rows not on screen can be checked too.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	private static Intent clickRow(Activity activity, ListView list, int row) {
		// Taps the row with position and id equal, then waits for the activity it starts.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		return waitForNextActivity(activity);
	}

	/** Checks the details screen that the intent opens against the stand-in's order. */
	private void assertDetails(Intent intent, JSONObject order) throws Exception {
		// The row must open OrderDetailsActivity before its fields are checked.
		assertEquals(OrderDetailsActivity.class.getName(), intent.getComponent().getClassName());
		OrderDetailsActivity details = start(intent);
		// Expected strings are formatted with the same AppUtils date and currency helpers, so
		// locale formatting cannot make them differ.
		AppUtils utils = new AppUtils(details);
		assertEquals(details.getString(R.string.text_order_det_no, order.getString("order")),
				text(details, R.id.order_no_text_view));
		assertEquals(details.getString(R.string.text_order_det_date, utils.formatDateToLocale(order.getString("date"))),
				text(details, R.id.order_date_text_view));
		assertEquals(details.getString(R.string.text_order_det_status, order.getString("status")),
				text(details, R.id.order_status_text_view));
		// The total is formatted in the currency type stored for the logged-in User.
		assertEquals(details.getString(R.string.text_order_det_total,
				utils.formatCurrencyToLocale(order.getString("total"), new User(details).getCurrenctType())),
				text(details, R.id.order_total_text_view));
		ListView parts = (ListView) details.findViewById(R.id.order_list_view);
		// Every part of the order must have a row, and the first row must show the first part's
		// name.
		assertEquals(order.getJSONArray("parts").length(), parts.getCount());
		assertEquals(order.getJSONArray("parts").getJSONObject(0).getString("name"),
				rowText(parts, 0, R.id.text_order_det_title));
	}

	@Test
	public void myOrdersListsTheOrdersAndARowOpensItsDetails() throws Exception {
		JSONArray orders = orders(logIn(USER, PASS));
		MyOrdersMasterActivity activity = start(MyOrdersMasterActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.recent_orders_fragment_list_view);
		// The count comes from the server's own order list rather than the account answer, so the
		// screen must show every stored order.
		waitFor(() -> list.getCount() == server().orders(USER).size());

		JSONObject first = orders.getJSONObject(0);
		assertEquals(first.getString("order"), rowText(list, 0, R.id.text_order_title));
		AppUtils utils = new AppUtils(activity);
		assertEquals(activity.getString(R.string.text_orders_subtitle, utils.formatDateToLocale(first.getString("date")),
				utils.formatCurrencyToLocale(first.getString("total"), new User(activity).getCurrenctType())),
				rowText(list, 0, R.id.text_order_subtitle));

		// Row 1 must open the details of the second order, not the first.
		assertDetails(clickRow(activity, list, 1), orders.getJSONObject(1));
	}

	@Test
	public void deliveryInfoShowsTheUkSheetAndRecentOrdersOrBackReturnToTheList() throws Exception {
		logIn(USER, PASS);
		MyOrdersMasterActivity activity = start(MyOrdersMasterActivity.class);
		int count = server().orders(USER).size();
		waitFor(() -> ((ListView) activity.findViewById(R.id.recent_orders_fragment_list_view)).getCount() == count);
		View screen = activity.getWindow().getDecorView();
		// The delivery sheet has no id checked here, so its next-day description text identifies
		// it.
		String sheetText = activity.getString(R.string.order_delivery_next_day_description);

		activity.findViewById(R.id.delivery_info_button).performClick();
		waitFor(() -> withText(screen, sheetText) != null);
		// The sheet replaces the orders list and shows no map image.
		assertNull(activity.findViewById(R.id.recent_orders_fragment_list_view));
		assertNull(activity.findViewById(R.id.map_image_view));

		// Recent orders brings back the full list and removes the sheet.
		activity.findViewById(R.id.recent_orders_button).performClick();
		waitFor(() -> activity.findViewById(R.id.recent_orders_fragment_list_view) != null);
		assertEquals(count, ((ListView) activity.findViewById(R.id.recent_orders_fragment_list_view)).getCount());
		assertNull(withText(screen, sheetText));

		activity.findViewById(R.id.delivery_info_button).performClick();
		waitFor(() -> withText(screen, sheetText) != null);
		// Back from the sheet returns to the list instead of finishing the activity.
		activity.onBackPressed();
		waitFor(() -> activity.findViewById(R.id.recent_orders_fragment_list_view) != null);
		assertEquals(count, ((ListView) activity.findViewById(R.id.recent_orders_fragment_list_view)).getCount());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void turningTheScreenOnDeliveryInfoShowsOneOrdersListWhoseRowsOpenDetails() throws Exception {
		JSONArray orders = orders(logIn(USER, PASS));
		ActivityController<MyOrdersMasterActivity> screen = Robolectric.buildActivity(MyOrdersMasterActivity.class).setup();
		waitFor(() -> ((ListView) screen.get().findViewById(R.id.recent_orders_fragment_list_view)).getCount() == orders.length());
		screen.get().findViewById(R.id.delivery_info_button).performClick();
		// Running the main looper lets the fragment switch finish before the recreate.
		shadowOf(Looper.getMainLooper()).idle();

		MyOrdersMasterActivity turned = screen.recreate().get();
		waitFor(() -> turned.findViewById(R.id.recent_orders_fragment_list_view) != null
				&& ((ListView) turned.findViewById(R.id.recent_orders_fragment_list_view)).getCount() == orders.length());
		// After the turn exactly one fragment view may sit in main_frag_container.
		assertEquals(1, ((ViewGroup) turned.findViewById(R.id.main_frag_container)).getChildCount());
		assertDetails(clickRow(turned, (ListView) turned.findViewById(R.id.recent_orders_fragment_list_view), 0),
				orders.getJSONObject(0));
	}

	@Test
	public void anOrderWithoutADateShowsTheDateAsItCame() {
		// An empty date is returned unchanged rather than failing to parse.
		assertEquals("", new AppUtils(app).formatDateToLocale(""));
	}

	@Test
	public void myProfileShowsTheAccountAndItsRecentOrdersOpenDetails() throws Exception {
		String token = logIn(USER, PASS);
		JSONObject account = call("task", "account", "token", token).getJSONObject("data").getJSONObject("account");
		JSONArray orders = orders(token);
		MyProfileActivity activity = start(MyProfileActivity.class);
		ListView rows = (ListView) activity.findViewById(R.id.customerListView);
		// The profile list has four rows, one per label below.
		waitFor(() -> rows.getCount() == 4);

		assertEquals(account.getString("firstname") + " " + account.getString("lastname"), text(activity, R.id.text_title));
		assertEquals(account.getString("company"), text(activity, R.id.text_subtitle));
		// keys and labels pair by index, so row i must show label i with the account value of key
		// i; reordering one array breaks the check.
		String[] keys = {"accountnumber", "company", "payment", "toolpoints"};
		int[] labels = {R.string.text_profile_acc, R.string.text_profile_company, R.string.text_profile_payment,
				R.string.text_profile_toolpoints};
		for (int i = 0; i < 4; i++) {
			assertEquals(activity.getString(labels[i]), rowText(rows, i, R.id.text_groued_title));
			assertEquals(account.getString(keys[i]), rowText(rows, i, R.id.text_grouped_subtitle));
		}

		// The recent orders link is found by its exact text.
		withText(activity.getWindow().getDecorView(), activity.getString(R.string.text_profile_view_recent_orders))
				.performClick();
		Intent intent = waitForNextActivity(activity);
		assertEquals(RecentOrderActivity.class.getName(), intent.getComponent().getClassName());
		RecentOrderActivity recent = start(intent);
		ListView list = (ListView) recent.findViewById(R.id.recent_orders_list_view);
		assertEquals(orders.length(), list.getCount());
		assertEquals(orders.getJSONObject(0).getString("order"), rowText(list, 0, R.id.text_order_title));

		// Row 2 of the recent list must open the third order.
		assertDetails(clickRow(recent, list, 2), orders.getJSONObject(2));
	}

	@Test
	public void reorderAfterProceedPutsTheOrdersPartsInTheBasket() throws Exception {
		JSONObject order = orders(logIn(USER, PASS)).getJSONObject(0);
		// The order's parts as the server holds them, compared whole with the basket after the
		// reorder.
		Map<String, Integer> parts = server().orderParts(USER, order.getString("order"));
		// The details screen reads the order from the "details" extra as a JSON string.
		OrderDetailsActivity activity = start(new Intent(app, OrderDetailsActivity.class)
				.putExtra("details", order.toString()));
		View reorder = withText(activity.getWindow().getDecorView(), activity.getString(R.string.text_order_det_btn_reorder));

		reorder.performClick();
		AlertDialog confirm = waitForDialog();
		assertEquals(activity.getString(R.string.text_order_det_reorder_confirm_message), dialogMessage(confirm));
		// Declining the confirm dialog must leave the basket empty.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(server().basket(USER).isEmpty());

		// Clears the first confirm, so waitForDialog returns the new one.
		ShadowAlertDialog.reset();
		reorder.performClick();
		waitForDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for a dialog other than the confirm whose message is the reordered text, since the
		// confirm is still the latest dialog until the reply arrives.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != confirm
				&& activity.getString(R.string.text_order_det_reordered_items).equals(dialogMessage(ShadowAlertDialog.getLatestAlertDialog())));
		// The basket must equal the order's parts exactly: same part keys and same values.
		assertEquals(parts, server().basket(USER));
	}

	@Test
	public void aReorderTheServiceRefusesShowsItsMessage() throws Exception {
		JSONObject order = orders(logIn(USER, PASS)).getJSONObject(0);
		// An order number this account does not have.
		order.put("order", "999999");
		OrderDetailsActivity activity = start(new Intent(app, OrderDetailsActivity.class)
				.putExtra("details", order.toString()));
		withText(activity.getWindow().getDecorView(), activity.getString(R.string.text_order_det_btn_reorder)).performClick();
		AlertDialog confirm = waitForDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// Waits until the confirm is no longer the latest dialog, so the dialog read next is the
		// one opened by the refusal.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
		AlertDialog refused = waitForDialog();
		assertEquals(activity.getString(R.string.error_occurred), String.valueOf(shadowOf(refused).getTitle()));
		// The message shown is the service's own refusal text.
		assertEquals("Order not found. 999999", dialogMessage(refused));
		assertTrue(server().basket(USER).isEmpty());
	}

	@Test
	public void orderTrendsDrawsTheMonthlyOrderCountsWithMonthLabels() throws Exception {
		JSONArray trends = call("task", "ordertrends", "token", logIn(USER, PASS)).getJSONArray("data");
		OrderTrendsActivity activity = start(OrderTrendsActivity.class);
		// The graph is the first child added to graph_container.
		GraphView graph = (GraphView) ((LinearLayout) activity.findViewById(R.id.graph_container)).getChildAt(0);
		// The graph is made visible once the trend data has arrived, so visibility marks the load
		// as done.
		waitFor(() -> graph.getVisibility() == View.VISIBLE);

		// One series, with one point and one horizontal label per month in the answer.
		assertEquals(1, graph.getSeries().size());
		GraphViewData[] points = graph.getSeries().get(0).getValues();
		assertEquals(trends.length(), points.length);
		assertEquals(trends.length(), graph.getHorizontalLabels().length);
		double total = 0;
		for (int i = 0; i < trends.length(); i++) {
			JSONObject month = trends.getJSONObject(i);
			total += points[i].valueY;
			assertEquals(month.getDouble("count"), points[i].valueY, 0);
			// Timestamps are in seconds, so they are multiplied by 1000 for Date; for example
			// 86400 becomes 86400000 ms, one day after the epoch, and the label is that month
			// written as MMMyy.
			assertEquals(new SimpleDateFormat("MMMyy").format(new Date(month.getLong("timestamp") * 1000)),
					graph.getHorizontalLabels()[i]);
		}
		// The monthly counts must add up to the account's order count, so every order falls in
		// exactly one month shown.
		assertEquals(server().orders(USER).size(), total, 0);
		// A positive height means the graph was laid out, not just filled with data.
		assertTrue(graph.getHeight() > 0);
	}
}
