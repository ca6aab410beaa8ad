/*
 * Tests the Home screen and what it leads to. This covers the twelve tiles and the Requests dialog
 * behind tile 10, the header figures, the account data Home stores in User, action-bar search, the
 * tab menu, the More screen's links and logout. It also covers replies that are odd, late or
 * refused. home() logs in, starts Home and waits until User holds a contact name, a daily offer
 * and recommended products, so that all three of Home's replies have arrived. Some tests call
 * onDataDownloadSuccess directly with a request tag to feed a chosen reply to the screen without
 * any request.
 */
package com.velrorix.toolstream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.SearchView;
import android.widget.TextView;

import com.velrorix.toolstream.models.User;
import com.velrorix.toolstream.webconnection.WebClientResponseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 4: Home, its header and tiles, the Requests dialog, search, the tab menu, More and logout. */
public class HomeTest extends StandInTestCase {

	/** Logs in as the account customer and opens Home, waiting for its three answers. */
	private HomeActivity home() throws Exception {
		logIn("acctrader", "acct1234");
		HomeActivity home = start(HomeActivity.class);
		User user = new User(home);
		// A new User is read on each poll, and each condition depends on a different one of Home's
		// three replies.
		waitFor(() -> !user.getContactName().isEmpty() && !user.getDailyOffer().isEmpty()
				&& user.getRecommendedProduct().length() > 0);
		return home;
	}

	private static void tapTile(HomeActivity home, int position) {
		GridView grid = (GridView) home.findViewById(R.id.grid_view);
		// Builds the tile view from the adapter and passes the position as both position and id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	private static String tileText(GridView grid, int position) {
		return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.grid_label)).getText().toString();
	}

	private static String title(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getTitle());
	}

	@Test
	public void homeShowsTheTilesAndTheAccountFiguresAndStoresTheAccountData() throws Exception {
		HomeActivity home = home();
		JSONObject account = call("task", "account", "token", new User(home).getToken())
				.getJSONObject("data").getJSONObject("account");

		GridView grid = (GridView) home.findViewById(R.id.grid_view);
		// Twelve tiles, with products first and returns last.
		assertEquals(12, grid.getAdapter().getCount());
		assertEquals(home.getString(R.string.products_text), tileText(grid, 0));
		assertEquals(home.getString(R.string.returns_text), tileText(grid, 11));
		// The toolpoints label is waited for until it ends with a space and the account's points
		// as the server holds them.
		waitFor(() -> text(home, R.id.toolpoints_label).endsWith(" " + server().toolpoints("acctrader")));
		assertEquals(home.getString(R.string.watching_label_text) + "\n 2", text(home, R.id.watching_label));
		// The account's stock string is parsed as a float and shown with two decimals in the
		// default locale, then a percent sign. Under a UK locale "12.5" reads 12.50%.
		assertEquals(home.getString(R.string.stock_label_text) + "\n "
				+ String.format("%.2f", Float.valueOf(account.getString("stock"))) + "%", text(home, R.id.stock_label));

		User user = new User(home);
		assertEquals("Owen Price", user.getContactName());
		assertEquals(account.getString("email"), user.getContactEmail());
		// User keeps the payment type, currency, daily offer and recommended products taken from
		// Home's replies.
		assertEquals("account", user.getPaymentType());
		assertEquals("GBP", user.getCurrenctType());
		assertEquals(server().dailyOffer(), user.getDailyOffer());
		assertEquals(account.getJSONArray("products").toString(), user.getRecommendedProduct().toString());
	}

	@Test
	public void eachTileOpensItsScreen() throws Exception {
		HomeActivity home = home();
		// The null entry is tile 10, which opens the Requests dialog instead of a screen.
		Class<?>[] screens = {BrandsActivity.class, ExpressBasketActivity.class, MyOrdersMasterActivity.class,
				StockWatchActivity.class, OrderTrackingActivity.class, MostOrderedActivity.class,
				ToolpointsActivity.class, PromotionsActivity.class, OrderTrendsActivity.class,
				LatestNewsActivity.class, null, ReturnsSupportActivit.class};
		for (int i = 0; i < 12; i++) {
			tapTile(home, i);
			if (screens[i] == null) {
				AlertDialog requests = waitForDialog();
				assertEquals(home.getString(R.string.request_info_title), title(requests));
				requests.dismiss();
				// Dismissing the Requests dialog starts nothing.
				assertEquals(null, shadowOf(home).getNextStartedActivity());
			} else {
				assertEquals(screens[i].getName(), waitForNextActivity(home).getComponent().getClassName());
			}
		}
	}

	@Test
	public void eachRequestIsSentAndAcknowledged() throws Exception {
		HomeActivity home = home();
		for (int which = 0; which < 4; which++) {
			tapTile(home, 10);
			AlertDialog requests = waitForDialog();
			// Picks request item which, from 0 to 3, and each item sends its own action.
			shadowOf(requests).clickOnItem(which);
			// Waits until the list dialog has been replaced, so the thanks dialog is the one read.
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != requests);
			AlertDialog thanks = waitForDialog();
			assertEquals(home.getString(R.string.request_info_responce_title), title(thanks));
			assertEquals(home.getString(R.string.request_info_responce), dialogMessage(thanks));
			thanks.dismiss();
		}
		List<String> actions = new ArrayList<>();
		for (Map<String, String> request : server().requests("acctrader"))
			actions.add(request.get("action"));
		// The server receives the four actions in item order.
		assertEquals(List.of("statement", "invoice", "catalogue", "emailclub"), actions);
	}

	@Test
	public void aSearchFromTheActionBarOpensTheSearchResults() throws Exception {
		HomeActivity home = home();
		SearchView searchView = (SearchView) shadowOf(home).getOptionsMenu().findItem(R.id.action_search).getActionView();
		searchView.setQuery("hammer", true);

		Intent intent = waitForNextActivity(home);
		assertEquals(SearchProductActivity.class.getName(), intent.getComponent().getClassName());
		// The query is passed to the results screen as the searchTerm extra.
		assertEquals("hammer", intent.getStringExtra("searchTerm"));
	}

	/** Taps a tab item that the screen's own options menu holds. */
	private static boolean tab(Activity activity, int id) {
		// Fails with a clear assertion if the screen's menu lacks the item, before trying to click
		// it.
		assertNotNull(shadowOf(activity).getOptionsMenu().findItem(id));
		return shadowOf(activity).clickMenuItem(id);
	}

	@Test
	public void theTabMenuOpensEachScreenButNotASecondCopyOfTheCurrentOne() throws Exception {
		HomeActivity home = home();
		int[] items = {R.id.action_reorder, R.id.action_profile, R.id.action_basket, R.id.action_more};
		Class<?>[] screens = {ReOrderActivity.class, MyProfileActivity.class, BasketActivity.class, MoreActivity.class};
		for (int i = 0; i < items.length; i++) {
			assertTrue(tab(home, items[i]));
			assertEquals(screens[i].getName(), waitForNextActivity(home).getComponent().getClassName());
		}
		assertTrue(tab(home, R.id.action_home));
		// Home's own tab starts nothing, while each of the other four tabs starts its own screen.
		assertEquals(null, shadowOf(home).getNextStartedActivity());

		MoreActivity more = start(MoreActivity.class);
		tab(more, R.id.action_more);
		// The same rule holds on More: its own tab starts nothing, while the home tab starts Home.
		assertEquals(null, shadowOf(more).getNextStartedActivity());
		tab(more, R.id.action_home);
		assertEquals(HomeActivity.class.getName(), waitForNextActivity(more).getComponent().getClassName());
	}

	@Test
	public void moreShowsItsInformationAndItsLinksOpenTheirAddresses() {
		MoreActivity more = start(MoreActivity.class);
		// viewWithText returns the view showing that string. These three only need to be present.
		LoginTest.viewWithText(more, R.string.text_more_aboutus_content);
		LoginTest.viewWithText(more, R.string.text_more_contactus_content);
		LoginTest.viewWithText(more, R.string.app_version);

		// Each pair holds a link's label and the string its VIEW intent must carry as data.
		int[][] links = {{R.string.text_more_website, R.string.text_more_web_url},
				{R.string.text_more_privacy_policy, R.string.text_more_privacy_policy_url},
				{R.string.text_more_terms, R.string.text_more_terms_file_name}};
		for (int[] link : links) {
			LoginTest.viewWithText(more, link[0]).performClick();
			Intent intent = shadowOf(more).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(more.getString(link[1]), intent.getDataString());
		}
	}

	@Test
	public void logoutAsksFirstAndYesClearsTheTokenAndOpensTheLoginScreen() throws Exception {
		HomeActivity home = home();
		String token = new User(home).getToken();

		tab(home, R.id.action_logout);
		AlertDialog ask = waitForDialog();
		assertEquals(home.getString(R.string.text_logout_confirmation), dialogMessage(ask));
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs any work posted by No before checking, so a late change to the token or a started
		// screen would show.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(token, new User(home).getToken());
		assertEquals(null, shadowOf(home).getNextStartedActivity());

		tab(home, R.id.action_logout);
		AlertDialog again = waitForDialog();
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent login = waitForNextActivity(home);
		assertEquals(MainActivity.class.getName(), login.getComponent().getClassName());
		// The signed-in screens go with the task, so Back on the login screen cannot show them.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// Yes empties the stored token.
		assertEquals("", new User(home).getToken());
	}

	@Test
	public void aStockFigureThatIsNoNumberAndADailyOfferWithoutPartsLeaveHomeWorking() throws Exception {
		HomeActivity home = home();
		String offer = new User(home).getDailyOffer();
		// The dashboard request (tag 1) answered with an empty stock figure.
		home.onDataDownloadSuccess(new JSONObject("{\"status\":\"ok\",\"data\":{\"account\":{\"stock\":\"\"}}}"), 1);
		// An empty stock string is shown as 0.00 per cent rather than breaking the screen.
		assertEquals(home.getString(R.string.stock_label_text) + "\n " + String.format("%.2f", 0f) + "%", text(home, R.id.stock_label));
		// The daily offer request (tag 2) answered with an item that lists no parts today.
		home.onDataDownloadSuccess(new JSONObject("{\"status\":\"ok\",\"data\":[{\"title\":\"Daily\",\"parts\":[]}]}"), 2);
		// An offer with no parts leaves the stored daily offer as it was.
		assertEquals(offer, new User(home).getDailyOffer());
	}

	@Test
	public void aReplyForAScreenThatATurnDestroyedChangesNothing() throws Exception {
		String token = logIn("acctrader", "acct1234");
		JSONObject account = call("task", "account", "token", token);
		JSONObject basket = call("task", "basket", "action", "add", "part", "FX301", "qty", "1", "token", token);
		// Home's dashboard, My orders' orders and the basket (each tag 1) answer only after the turn.
		for (Object[] screen : new Object[][] { { HomeActivity.class, account }, { MyOrdersMasterActivity.class, account },
				{ BasketActivity.class, basket } }) {
			// Each screen is set up and recreated as on a rotation. Its old instance then gets the
			// reply, and the test passes if nothing throws.
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(
					((Class<?>) screen[0]).asSubclass(Activity.class)).setup();
			WebClientResponseListener before = (WebClientResponseListener) controller.get();
			controller.recreate();
			before.onDataDownloadSuccess((JSONObject) screen[1], 1);
		}
	}

	@Test
	public void anExpiredTokenShowsTheErrorDialog() {
		// A token the server does not accept turns Home's first reply into an error dialog.
		new User(app).setToken("expired-token");
		Activity home = start(HomeActivity.class);

		AlertDialog dialog = waitForDialog();
		assertEquals(home.getString(R.string.error_occurred), title(dialog));
		// The dialog message is the server's own text.
		assertEquals("Your session has expired. Please log in again.", dialogMessage(dialog));
	}
}
