package com.velrorix.toolstream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Issue 8: track my order, its packages and a package's image and events against the stand-in. */
public class TrackingTest extends StandInTestCase {

	private static final String USER = "cardtrader", PASS = "card1234";

	/**
	 * The row is built fresh through the adapter's getView rather than taken from the list's
	 * children, so the list never has to be laid out.
	 */
	private static String rowText(ListView list, int row, int id) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	/**
	 * clickRow taps a row using a fresh view at that position and returns the intent of the
	 * activity the tap started.
	 */
	private static Intent clickRow(Activity activity, ListView list, int row) {
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		return waitForNextActivity(activity);
	}

	@Test
	public void trackMyOrderShowsTheCourierPackagesAndAPackagesImageAndEvents() throws Exception {
		String token = logIn(USER, PASS);
		// The expected orders come straight from the service's account task, so the test does not
		// depend on a fixed order count.
		JSONArray orders = call("task", "account", "token", token).getJSONObject("data").getJSONArray("orders");
		OrderTrackingActivity activity = start(OrderTrackingActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.orders_tracking_list_view);
		// The list loads asynchronously, so the test waits until it shows as many rows as the
		// service returned.
		waitFor(() -> list.getCount() == orders.length());
		// The second order is used, so the account must have at least two orders.
		int row = 1;
		String orderNo = orders.getJSONObject(row).getString("order");
		assertEquals(orderNo, rowText(list, row, R.id.text_tracking_title));

		Intent intent = clickRow(activity, list, row);
		assertEquals(PackagesActivity.class.getName(), intent.getComponent().getClassName());
		// The order number travels to the packages screen as the orderNo extra.
		assertEquals(orderNo, intent.getStringExtra("orderNo"));
		// The expected courier and packages are fetched the same way the packages screen asks for
		// them.
		JSONObject tracking = call("task", "ordertracking", "uid", orderNo, "token", token).getJSONObject("data");
		JSONArray packages = tracking.getJSONArray("packages");
		PackagesActivity packagesScreen = start(intent);
		ListView packageList = (ListView) packagesScreen.findViewById(R.id.package_list_view);
		waitFor(() -> packageList.getCount() == packages.length());
		assertEquals(packagesScreen.getString(R.string.text_tracking_courier_name), text(packagesScreen, R.id.courier_text_view));
		// The sub label is the courier name in upper case: "dpd", for example, must show as "DPD".
		assertEquals(tracking.getString("courier").toUpperCase(), text(packagesScreen, R.id.courier_sub_label_text_view));
		assertEquals(packages.getJSONObject(0).getString("package"), rowText(packageList, 0, R.id.package_title));

		Intent eventsIntent = clickRow(packagesScreen, packageList, 0);
		assertEquals(TrackingEventsActivity.class.getName(), eventsIntent.getComponent().getClassName());
		TrackingEventsActivity events = start(eventsIntent);
		// The package image must decode to a bitmap with a real width, not merely an empty
		// drawable.
		BitmapDrawable image = (BitmapDrawable) ((ImageView) events.findViewById(R.id.event_image_view)).getDrawable();
		assertTrue(image.getBitmap().getWidth() > 0);
		JSONArray expected = packages.getJSONObject(0).getJSONArray("events");
		ListView eventList = (ListView) events.findViewById(R.id.events_list_view);
		assertEquals(expected.length(), eventList.getCount());
		// Each event is a two-element array; element 0 becomes the row's title.
		assertEquals(expected.getJSONArray(0).getString(0), rowText(eventList, 0, R.id.tracking_event_title));
		// Element 1 of the same event becomes the subtitle.
		assertEquals(expected.getJSONArray(0).getString(1), rowText(eventList, 0, R.id.tracking_event_subtitle));
	}

	@Test
	public void aPackageWithoutEventsOpensItsImageWithAnEmptyEventList() throws Exception {
		String token = logIn(USER, PASS);
		String orderNo = call("task", "account", "token", token).getJSONObject("data").getJSONArray("orders")
				.getJSONObject(0).getString("order");
		// The packages screen is opened directly with the orderNo extra, skipping the orders list.
		PackagesActivity packagesScreen = start(new Intent(app, PackagesActivity.class).putExtra("orderNo", orderNo));
		ListView packageList = (ListView) packagesScreen.findViewById(R.id.package_list_view);
		// Waiting for the real reply first means the injected reply below replaces the packages
		// rather than being overwritten by a late download.
		waitFor(() -> packageList.getCount() > 0);
		// The tracking request (tag 1) answered with a package that has no events yet.
		packagesScreen.onDataDownloadSuccess(new JSONObject(
				"{\"status\":\"ok\",\"data\":{\"courier\":\"dpd\",\"packages\":[{\"package\":\"PK-NEW\",\"image\":\"\"}]}}"), 1);
		// The injected reply leaves exactly its single package, PK-NEW, in the list.
		assertEquals(1, packageList.getCount());

		TrackingEventsActivity events = start(clickRow(packagesScreen, packageList, 0));
		// A package with no events and an empty image string must still open the events screen
		// rather than closing it.
		assertFalse(events.isFinishing());
		assertEquals(0, ((ListView) events.findViewById(R.id.events_list_view)).getCount());
	}

	@Test
	public void trackOnAnOrdersDetailsOpensItsPackages() throws Exception {
		String token = logIn(USER, PASS);
		JSONObject order = call("task", "account", "token", token).getJSONObject("data")
				.getJSONArray("orders").getJSONObject(0);
		// The package count is taken from the service so the final wait has a number to reach.
		int packages = call("task", "ordertracking", "uid", order.getString("order"), "token", token)
				.getJSONObject("data").getJSONArray("packages").length();
		// The order is passed to the details screen as its JSON text in the details extra.
		OrderDetailsActivity details = start(new Intent(app, OrderDetailsActivity.class)
				.putExtra("details", order.toString()));

		// clickMenuItem returns true only when the track item exists and its click was handled.
		assertTrue(shadowOf(details).clickMenuItem(R.id.action_track_order));
		Intent intent = waitForNextActivity(details);
		assertEquals(order.getString("order"), intent.getStringExtra("orderNo"));
		PackagesActivity packagesScreen = start(intent);
		// The track action reaches a packages screen that loads the order's full package list.
		waitFor(() -> ((ListView) packagesScreen.findViewById(R.id.package_list_view)).getCount() == packages);
	}
}
