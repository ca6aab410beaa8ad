package com.velrorix.toolstream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ToolpointsTest extends StandInTestCase {

	/**
	 * Every test here logs in as this account, so the balance checks depend on its points.
	 */
	private static final String USER = "acctrader";

	private ListView productList(ToolpointsActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.toolpoints_list_view);
		// The list fills asynchronously, so this blocks until exactly four rows exist, which is
		// the count every caller expects.
		waitFor(() -> list.getAdapter().getCount() == 4);
		return list;
	}

	/** Opens the detail of the product at index from the toolpoints list, as a tap would. */
	private ToolpointsDetailActivity openProduct(ToolpointsActivity activity, int index) {
		ListView list = productList(activity);
		// A fresh row view from getView stands in for the tapped child, so no layout is needed,
		// and index serves as both position and id.
		list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
		// The intent the tap started is launched, giving the detail screen itself.
		return start(waitForNextActivity(activity));
	}

	@Test
	public void collectListsProductsAndHowItWorksShowsTheBalance() throws Exception {
		logIn(USER, "acct1234");
		// The balance is read from the service before the screen opens, as the text each view is
		// expected to show.
		String balance = String.valueOf(server().toolpoints(USER));
		ToolpointsActivity activity = start(ToolpointsActivity.class);

		ListView list = productList(activity);
		assertEquals(balance, text(activity, R.id.toolpoints_to_spend));
		View cell = list.getAdapter().getView(0, null, list);
		assertEquals("Canvas Tool Bag", ((TextView) cell.findViewById(R.id.toolpoints_title)).getText().toString());
		assertEquals("250 points", ((TextView) cell.findViewById(R.id.toolpoints_points)).getText().toString());
		ProgressBar bar = (ProgressBar) cell.findViewById(R.id.toolpoints_progress_bar);
		// The bar runs from 0 to the product's 250-point cost.
		assertEquals(250, bar.getMax());
		// Progress is the balance capped at the cost: a balance of 400 gives 250, and a balance of
		// 100 gives 100.
		assertEquals(Math.min(250, server().toolpoints(USER)), bar.getProgress());

		// The how-it-works view replaces the product list, so the test waits for its balance field
		// and then expects the list view to be gone.
		activity.findViewById(R.id.toolpoints_how_works_button).performClick();
		waitFor(() -> activity.findViewById(R.id.toolpoints_to_spend_textview) != null);
		assertEquals(balance, text(activity, R.id.toolpoints_to_spend_textview));
		assertTrue(activity.findViewById(R.id.toolpoints_list_view) == null);

		// Collect brings the list back with the same four products and the same balance.
		activity.findViewById(R.id.toolpoints_collect_button).performClick();
		assertEquals(4, productList(activity).getAdapter().getCount());
		assertEquals(balance, text(activity, R.id.toolpoints_to_spend));
	}

	@Test
	public void redeemingLowersTheBalanceOnToolpointsAndHome() throws Exception {
		logIn(USER, "acct1234");
		int balance = server().toolpoints(USER);
		// This precondition makes product 0, at 250 points, affordable while the Sliding Mitre Saw
		// at index 3, redeemed for 6000 in the last test, stays out of reach.
		assertTrue(balance >= 250 && balance < 6000);
		// The controller is kept, unlike with start, so the screen's lifecycle can be driven again
		// after the redeem.
		ActivityController<ToolpointsActivity> screen = Robolectric.buildActivity(ToolpointsActivity.class).setup();
		ToolpointsActivity activity = screen.get();

		ToolpointsDetailActivity tooDear = openProduct(activity, 3);
		assertEquals("Sliding Mitre Saw", text(tooDear, R.id.toolpoints_detail_name));
		// The redeem button is disabled when the balance is below the cost.
		assertFalse(tooDear.findViewById(R.id.toolpoints_detail_redeem_button).isEnabled());

		ToolpointsDetailActivity detail = openProduct(activity, 0);
		assertEquals("250 points", text(detail, R.id.toolpoints_detail_points));
		// The detail screen shows the balance it was opened with.
		assertEquals(String.valueOf(balance), text(detail, R.id.toolpoints_detail_points_spend_value));
		Button redeem = (Button) detail.findViewById(R.id.toolpoints_detail_redeem_button);
		assertTrue(redeem.isEnabled());
		redeem.performClick();
		AlertDialog dialog = waitForDialog();
		assertEquals(detail.getString(R.string.toolpoints_detail_redeemed_success), dialogMessage(dialog));
		// The service's balance has already dropped by the 250 points by the time the success
		// dialog shows.
		assertEquals(balance - 250, server().toolpoints(USER));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button closes the detail screen as well as the dialog.
		waitFor(detail::isFinishing);

		// Coming back, the toolpoints screen fetches the balance again.
		screen.pause().stop().restart().start().resume();
		// After the restart the screen shows the new balance; a balance of 1000, for example, must
		// read 750.
		waitFor(() -> text(activity, R.id.toolpoints_to_spend).equals(String.valueOf(balance - 250)));
		HomeActivity home = start(HomeActivity.class);
		// The home label ends with a space and the new balance, so only that ending is compared.
		waitFor(() -> text(home, R.id.toolpoints_label).endsWith(" " + (balance - 250)));
	}

	@Test
	public void aRefusedRedeemShowsTheServersMessage() throws Exception {
		logIn(USER, "acct1234");
		int balance = server().toolpoints(USER);
		// The screen was opened with a balance the account no longer has.
		Intent intent = new Intent(app, ToolpointsDetailActivity.class).putExtra("name", "Sliding Mitre Saw")
				.putExtra("imageName", "tp04").putExtra("points", 6000).putExtra("collectedPoints", 6000);
		// The detail screen is started straight from the intent, without the list, so the
		// 6000-point balance it claims is never checked against the account.
		ToolpointsDetailActivity detail = start(intent);

		detail.findViewById(R.id.toolpoints_detail_redeem_button).performClick();
		AlertDialog dialog = waitForDialog();
		// The dialog shows the service's refusal text word for word, with the account's real
		// balance filled in.
		assertEquals("Not enough toolpoints: Sliding Mitre Saw needs 6000, your balance is " + balance + ".",
				dialogMessage(dialog));
		assertEquals(detail.getString(R.string.error_occurred), String.valueOf(shadowOf(dialog).getTitle()));
		// A refused redeem must leave the balance on the service unchanged.
		assertEquals(balance, server().toolpoints(USER));
		// Continue only dismisses the refusal: the screen stays open.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper's pending work first means a finish posted by the click would
		// already have taken effect before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(detail.isFinishing());
	}
}
