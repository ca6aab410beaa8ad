package com.velrorix.toolstream;

import static com.velrorix.toolstream.CatalogueTest.detail;
import static com.velrorix.toolstream.CatalogueTest.list;
import static com.velrorix.toolstream.CatalogueTest.rowText;
import static com.velrorix.toolstream.CatalogueTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velrorix.toolstream.adapters.StockWatchAdapter;
import com.velrorix.toolstream.models.User;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 5: watching a product and the stock watch list. */
public class StockWatchTest extends StandInTestCase {

	/** Long-presses a row and picks Delete in its context menu. */
	static void deleteRow(ListView list, int position) {
		// A ListView only creates row children when it is laid out, so it is measured and laid out
		// at a fixed 480 by 800 pixels first. Without this, getChildAt(position) has no row to
		// long-press.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		// Forgetting earlier dialogs makes the dialog found next the context menu that the long
		// press opens, not one left over from before.
		ShadowAlertDialog.reset();
		list.getChildAt(position).performLongClick();
		AlertDialog menu = waitForDialog();
		// Position 0 is taken to be the delete entry, so reordering the menu's entries would make
		// this pick something else.
		menu.getListView().performItemClick(null, 0, 0);
		// Clearing again means a caller's next waitForDialog, such as the error dialog in
		// aRefusedRemoveShowsTheErrorDialog, cannot return the menu just used.
		ShadowAlertDialog.reset();
	}

	@Test
	public void aDueStatusWithoutADateIsListedAsDue() throws Exception {
		// The adapter is built on its own, with no service or screen, so only its rendering of one
		// JSON row is tested.
		StockWatchAdapter adapter = new StockWatchAdapter(app, LayoutInflater.from(app));
		// The row has the status Due but no date field.
		adapter.updateData(new JSONArray("[{\"part\":\"GM402\",\"name\":\"Cordless Jigsaw\",\"status\":\"Due\"}]"));
		View row = adapter.getView(0, null, new FrameLayout(app));
		// With no date to append, the subtitle is the due text followed by one trailing space and
		// nothing else.
		assertEquals(app.getString(R.string.stock_due) + " ", ((TextView) row.findViewById(R.id.stock_subtitle_label)).getText().toString());
	}

	@Test
	public void watchingAnOutOfStockProductPutsItInStockWatch() throws Exception {
		logIn("cardtrader", "card1234");
		ProductDetailActivity detail = detail("BD111");
		// BD111 cannot be added to the basket, which makes it the out-of-stock case this test
		// needs.
		assertFalse(detail.findViewById(R.id.product_add_to_basket_button).isEnabled());
		detail.findViewById(R.id.product_watch_button).performClick();
		assertEquals(app.getString(R.string.product_stockwatch_added),
				String.valueOf(shadowOf(waitForDialog()).getTitle()));
		// The new watch is appended after the account's existing GM402, so the order of this list
		// is part of the check.
		assertEquals(List.of("GM402", "BD111"), server().stockWatch("cardtrader"));

		// The list is awaited until it has two rows, and row 1 holds the product just added.
		ListView watched = list(start(StockWatchActivity.class), R.id.stock_watch_list_view, 2);
		assertEquals("Single Featherboard", rowText(watched, 1, R.id.stock_title_label));
	}

	@Test
	public void stockWatchListsStatusesOpensADetailAndDeletesOnTheStandIn() throws Exception {
		logIn("cardtrader", "card1234");
		// FX302 is added straight through the service with the logged-in token before the screen
		// opens, so the screen's first load already has two rows.
		call("task", "stockwatch", "action", "add", "part", "FX302", "token", new User(app).getToken());
		StockWatchActivity stockWatch = start(StockWatchActivity.class);
		ListView watched = list(stockWatch, R.id.stock_watch_list_view, 2);
		assertEquals("710W Hammer Drill", rowText(watched, 0, R.id.stock_title_label));
		// Row 0 shows the out-of-stock text and row 1 the in-stock text, one case of each.
		assertEquals(app.getString(R.string.stock_out_of_stock), rowText(watched, 0, R.id.stock_subtitle_label));
		assertEquals(app.getString(R.string.stock_in_stock), rowText(watched, 1, R.id.stock_subtitle_label));

		// Tapping row 1 must start a detail screen for FX302, so row order follows the service's
		// watch order.
		Intent opened = tap(stockWatch, watched, 1);
		assertEquals("FX302", opened.getStringExtra("productCode"));

		deleteRow(watched, 0);
		// Waits until the service's list is down to FX302 alone, which proves the row-0 delete
		// reached the service.
		waitFor(() -> server().stockWatch("cardtrader").equals(List.of("FX302")));
		// The screen's adapter has also dropped the deleted row, leaving 1 of the 2.
		assertEquals(1, watched.getAdapter().getCount());
	}

	@Test
	public void aRefusedRemoveShowsTheErrorDialog() throws Exception {
		// logIn hands back the token so the test can act on the service as the same account.
		String token = logIn("acctrader", "acct1234");
		StockWatchActivity stockWatch = start(StockWatchActivity.class);
		ListView watched = list(stockWatch, R.id.stock_watch_list_view, 2);
		// This account's first row is due and has text after "due ", unlike the dateless row
		// tested above.
		assertTrue(rowText(watched, 0, R.id.stock_subtitle_label).startsWith(app.getString(R.string.stock_due) + " "));
		// Removed meanwhile elsewhere: the stand-in refuses the screen's remove.
		call("task", "stockwatch", "action", "remove", "part", "BD111", "token", token);

		// The screen still shows BD111, so its remove reaches a service that no longer has it.
		deleteRow(watched, 0);
		AlertDialog error = waitForDialog();
		assertEquals(app.getString(R.string.error_occurred), String.valueOf(shadowOf(error).getTitle()));
		// Only the start of the message is compared, so any text the service appends after it does
		// not matter.
		assertTrue(dialogMessage(error).startsWith("This product is not in your stock watch."));
	}
}
