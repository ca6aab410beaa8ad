/*
 * Exercises LatestNewsActivity, which swaps a news list and a reviews list inside one screen and
 * opens a tapped item in WebBrowserActivity (news text) or WebBrowserImageActivity (review image).
 * Tests log in, start the activity, and use list() to wait until the named ListView exists and its
 * adapter holds the expected rows before reading cells or tapping. Cells are built straight from
 * the adapter, so checks do not depend on layout. Two tests recreate the activity, as a screen
 * turn does, to check that only one list remains and that a late reply for the destroyed screen
 * opens no dialog.
 */
package com.velrorix.toolstream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class NewsTest extends StandInTestCase {

	private static ListView list(LatestNewsActivity activity, int id, int count) {
		// The id is looked up again on every poll because switching lists replaces the view, and
		// the lookup is null until the new fragment is attached.
		waitFor(() -> activity.findViewById(id) != null
				&& ((ListView) activity.findViewById(id)).getAdapter().getCount() == count);
		return (ListView) activity.findViewById(id);
	}

	private static String cellText(ListView list, int index, int id) {
		// A null convertView makes the adapter build a new cell on each call.
		View cell = list.getAdapter().getView(index, null, list);
		return ((TextView) cell.findViewById(id)).getText().toString();
	}

	private static void tap(ListView list, int index) {
		// The position is passed as both position and row id, so the item click listener sees what
		// a touch on that row would give it.
		list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
	}

	@Test
	public void latestNewsListsTheNewsAndOpensAnItemsText() throws Exception {
		// The news task needs a logged-in token, so each news test logs in first.
		logIn("cardtrader", "card1234");
		LatestNewsActivity activity = start(LatestNewsActivity.class);

		ListView news = list(activity, R.id.latest_news_list_view, 4);
		assertEquals("2025-06-02", cellText(news, 0, R.id.press_date_label));
		assertEquals("Double toolpoints on selected lines", cellText(news, 0, R.id.press_title_label));
		assertEquals("Spring catalogue now available", cellText(news, 3, R.id.press_title_label));

		// Row 1 is the second news item; its text is expected in the browser page.
		tap(news, 1);
		Intent intent = waitForNextActivity(activity);
		assertEquals(WebBrowserActivity.class.getName(), intent.getComponent().getClassName());
		WebBrowserActivity browser = start(intent);
		WebView page = (WebView) browser.findViewById(R.id.press_web_browser);
		assertEquals("<h2>Later cut-off</h2><p>Orders placed by 5pm now ship for next working day delivery.</p>",
				shadowOf(page).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void turningTheScreenOnReviewsShowsOneNewsListWhoseItemsOpen() throws Exception {
		logIn("cardtrader", "card1234");
		// setup() takes the activity through create, start and resume, and the controller is kept
		// so that it can be recreated.
		ActivityController<LatestNewsActivity> screen = Robolectric.buildActivity(LatestNewsActivity.class).setup();
		list(screen.get(), R.id.latest_news_list_view, 4);
		screen.get().findViewById(R.id.news_reviews_button).performClick();
		list(screen.get(), R.id.reviews_list_view, 3);

		LatestNewsActivity turned = screen.recreate().get();
		ListView news = list(turned, R.id.latest_news_list_view, 4);
		// A fragment added again on recreation would leave two children in the container.
		assertEquals(1, ((ViewGroup) turned.findViewById(R.id.news_frag_container)).getChildCount());
		tap(news, 0);
		assertEquals(WebBrowserActivity.class.getName(), waitForNextActivity(turned).getComponent().getClassName());
	}

	@Test
	public void aReplyForTheScreenBeforeATurnShowsNoDialog() throws Exception {
		ActivityController<LatestNewsActivity> screen = Robolectric.buildActivity(LatestNewsActivity.class).setup();
		LatestNewsActivity before = screen.get();
		screen.recreate();
		// Clears the dialogs seen so far, so the null check below sees only what the stale reply
		// causes.
		ShadowAlertDialog.reset();
		// The news request (tag 1) of the screen that the turn destroyed is refused, as no one is logged in.
		before.onDataDownloadSuccess(call("task", "news", "token", ""), 1);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void reviewsListTheReviewsOpenAnImageAndReturnToTheNews() throws Exception {
		logIn("cardtrader", "card1234");
		LatestNewsActivity activity = start(LatestNewsActivity.class);
		list(activity, R.id.latest_news_list_view, 4);

		activity.findViewById(R.id.news_reviews_button).performClick();
		ListView reviews = list(activity, R.id.reviews_list_view, 3);
		assertEquals("Site test: gel knee pads", cellText(reviews, 0, R.id.press_title_label));
		assertEquals("Trade magazine review: 1400W plunge router", cellText(reviews, 2, R.id.press_title_label));

		tap(reviews, 0);
		Intent intent = waitForNextActivity(activity);
		assertEquals(WebBrowserImageActivity.class.getName(), intent.getComponent().getClassName());
		WebBrowserImageActivity image = start(intent);
		// The review id "r02" fills the api_url_image_review pattern to give the URL the image
		// screen must load.
		String url = String.format(activity.getString(R.string.api_url_image_review), "r02");
		assertEquals(url, shadowOf((WebView) image.findViewById(R.id.image_web_browser)).getLastLoadedUrl());

		// Switching back and forth must still rebuild each list with its full count.
		activity.findViewById(R.id.news_latest_button).performClick();
		list(activity, R.id.latest_news_list_view, 4);
		activity.findViewById(R.id.news_reviews_button).performClick();
		list(activity, R.id.reviews_list_view, 3);
		// Back from reviews returns to the news list and leaves the activity open.
		activity.onBackPressed();
		list(activity, R.id.latest_news_list_view, 4);
		assertEquals(false, activity.isFinishing());
	}
}
