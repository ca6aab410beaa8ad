/*
 * Drives the catalogue screens with Robolectric while logged in as the account customer. It covers
 * going from brands to departments, subcategories, a product list and a detail screen, plus
 * action-bar search, the detail screen's figures and recommended gallery, adding to the basket,
 * most ordered and barcode re-order. The static helpers list, row, rowText, tap and search are
 * reused by other test classes. A list is first waited on until its adapter reaches an exact row
 * count, and each row is built straight from the adapter. A tap hands back the intent the screen
 * started, and the test starts that intent for the next step. Basket effects are checked in
 * server().basket for the account, and scan registers a scanner app so ReOrderActivity's scan
 * request can be answered with receiveResult.
 */
package com.velrorix.toolstream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.velrorix.toolstream.adapters.MainCategoryAdapter;
import com.velrorix.toolstream.models.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 5: browsing, search, product detail, adding to the basket, most ordered and re-order. */
public class CatalogueTest extends StandInTestCase {

	/** Waits for the list to hold count rows and gives it. */
	static ListView list(Activity activity, int id, int count) {
		ListView list = (ListView) activity.findViewById(id);
		// The adapter must hold exactly count rows, not at least that many, so callers give the
		// full total including any section header rows.
		waitFor(() -> list.getAdapter().getCount() == count);
		return list;
	}

	static View row(ListView list, int position) {
		// Passing no recycled view builds a new, unattached row from the adapter, so the result
		// does not depend on the ListView having been laid out or scrolled.
		return list.getAdapter().getView(position, null, list);
	}

	static String rowText(ListView list, int position, int id) {
		// If the row has no view with this id, findViewById gives null and getText throws a
		// NullPointerException rather than failing an assertion.
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	/** Taps a row and gives the intent of the screen it opens. */
	static Intent tap(Activity activity, ListView list, int position) {
		// The position is passed as both position and row id, and the listener is given the
		// freshly built row rather than an on-screen child.
		list.performItemClick(row(list, position), position, position);
		// The intent is returned but not started; callers pass it to start to create the next
		// screen.
		return waitForNextActivity(activity);
	}

	/** Types a query into the screen's action bar search, submits it and gives the intent it starts. */
	static Intent search(Activity activity, String query) {
		// The search view is the action view of the action_search item in the menu that
		// Robolectric recorded for this activity. A screen without that item fails here with a
		// NullPointerException.
		SearchView searchView = (SearchView) shadowOf(activity).getOptionsMenu()
				.findItem(R.id.action_search).getActionView();
		// Passing true submits the query as the keyboard's search key would, and that submit is
		// what makes the screen start its results activity.
		searchView.setQuery(query, true);
		return waitForNextActivity(activity);
	}

	/** Opens a product's detail as the lists do, and waits for its details. */
	static ProductDetailActivity detail(String code) {
		// These are the two extras the list screens put on a detail intent.
		// showRecommendedProducts false keeps the gallery out of the tests that use this helper.
		ProductDetailActivity detail = start(new Intent(RuntimeEnvironment.getApplication(),
				ProductDetailActivity.class).putExtra("productCode", code).putExtra("showRecommendedProducts", false));
		// The code label is set only when the detail reply arrives, so it serves as the sign that
		// the screen has loaded.
		waitFor(() -> text(detail, R.id.product_code_label).equals(code));
		return detail;
	}

	@Test
	public void browsingGoesFromBrandsThroughDepartmentsAndSubcategoriesToAProduct() throws Exception {
		logIn("acctrader", "acct1234");
		BrandsActivity brands = start(BrandsActivity.class);
		// Ten brands are expected. The third row, at position 2, is the brand whose image and
		// departments are checked next.
		ListView brandList = list(brands, R.id.brands_list_view, 10);
		ImageView fixman = (ImageView) row(brandList, 2).findViewById(R.id.brand_image);
		// getCreatedFromResId gives the drawable resource the adapter set, so the image is matched
		// by resource id rather than by pixels.
		assertEquals(R.drawable.brand_fixman, shadowOf(fixman.getDrawable()).getCreatedFromResId());

		MainCategoryActivity depts = start(tap(brands, brandList, 2));
		ListView deptList = list(depts, R.id.main_category_list_view, 2);
		assertEquals("Hand Tools", rowText(deptList, 0, R.id.main_cat_title_label));
		// Product counts are shown in brackets, so a department with three products reads (3).
		assertEquals("(3)", rowText(deptList, 0, R.id.main_cat_count_label));
		View colour = row(deptList, 0).findViewById(R.id.main_cat_color_view);
		// The colour strip is a ColorDrawable background, and its ARGB value comes from the
		// department data.
		assertEquals(0xFF1F6FB2, ((ColorDrawable) colour.getBackground()).getColor());

		SubCategoryActivity subs = start(tap(depts, deptList, 0));
		ListView subList = list(subs, R.id.sub_category_list_view, 2);
		assertEquals("Screwdrivers", rowText(subList, 0, R.id.sub_cat_title_label));
		assertEquals("(2)", rowText(subList, 0, R.id.sub_cat_count_label));

		ProductListActivity products = start(tap(subs, subList, 0));
		// The product list takes its title from the tapped subcategory.
		assertEquals("Screwdrivers", products.getTitle().toString());
		// Three rows hold two products. Row 0 is the section header named after the subcategory
		// and rows 1 and 2 are products, so the first product is at position 1.
		ListView productList = list(products, R.id.product_list_list_view, 3);
		assertEquals("Screwdrivers", rowText(productList, 0, R.id.text_section_name_label));
		assertEquals("Screwdriver Set 6pc", rowText(productList, 1, R.id.product_title_label));
		assertEquals("FX301", rowText(productList, 1, R.id.product_subtitle_label));

		ProductDetailActivity detail = start(tap(products, productList, 1));
		// The detail's full name differs from the list's short title, so the test waits for the
		// name itself.
		waitFor(() -> text(detail, R.id.product_name_label).equals("Six Piece Screwdriver Set"));
	}

	@Test
	public void searchFromBrandsListsTheMatchingProductsInSections() throws Exception {
		logIn("acctrader", "acct1234");
		SearchProductActivity results = start(search(start(BrandsActivity.class), "glue"));
		// Two brands' sections, each a header and two products.
		ListView resultList = list(results, R.id.search_list_view, 6);
		assertEquals("Elmers", rowText(resultList, 0, R.id.text_section_name_label));
		// Position 5 is the second product of the second brand: header 0, products 1 and 2, header
		// 3, products 4 and 5.
		assertEquals("KG502", rowText(resultList, 5, R.id.product_subtitle_label));
		// The row's intent carries the part code under productCode, the extra the detail screen is
		// opened with.
		assertEquals("KG502", tap(results, resultList, 5).getStringExtra("productCode"));
	}

	@Test
	public void searchFromACategoryListThatMatchesNothingShowsTheNoProductsDialog() throws Exception {
		logIn("acctrader", "acct1234");
		// Started directly with the brand uid extra that the brands list passes, so the brands
		// screen is skipped.
		MainCategoryActivity depts = start(new Intent(app, MainCategoryActivity.class).putExtra("uid", "b03"));
		// The departments are waited for so the screen has finished loading before its search is
		// used.
		list(depts, R.id.main_category_list_view, 2);
		SearchProductActivity results = start(search(depts, "no such thing"));
		AlertDialog dialog = waitForDialog();
		// A search with no matches shows this dialog instead of an empty list.
		assertEquals(app.getString(R.string.search_results_no_products), dialogMessage(dialog));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// OK on the dialog closes the results screen.
		waitFor(results::isFinishing);
	}

	@Test
	public void productDetailShowsTheProductAndItsGalleryOpensARecommendedOne() throws Exception {
		String token = logIn("acctrader", "acct1234");
		// Home stores the account's recommended products; the detail screen's gallery shows them.
		new User(app).setRecomendedProduct(call("task", "account", "token", token)
				.getJSONObject("data").getJSONObject("account").getJSONArray("products"));
		// Here showRecommendedProducts is true, the case that fills the gallery from the products
		// stored just above.
		ProductDetailActivity detail = start(new Intent(app, ProductDetailActivity.class)
				.putExtra("productCode", "BD101").putExtra("showRecommendedProducts", true));
		waitFor(() -> text(detail, R.id.product_code_label).equals("BD101"));

		assertEquals("Router Table Push Block (pair)", text(detail, R.id.product_name_label));
		// This product shows a fixed offer banner text, and the label is made visible.
		assertEquals(app.getString(R.string.product_banner_appoffers), text(detail, R.id.product_offer_price_label));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.product_offer_price_label).getVisibility());
		assertEquals("Push Block", text(detail, R.id.product_type_label));
		assertEquals("Rubber-soled push blocks that keep hands clear of the cutter.",
				text(detail, R.id.product_description_label));
		assertEquals("5060000101013", text(detail, R.id.product_barcode_label));
		// Stock level 2 is shown both as a string and as the matching stock_2 icon resource.
		assertEquals(app.getString(R.string.product_stock_2), text(detail, R.id.product_stock_label));
		ImageView stockIcon = (ImageView) detail.findViewById(R.id.product_stock_image_view);
		assertEquals(R.drawable.stock_2, shadowOf(stockIcon.getDrawable()).getCreatedFromResId());
		// Prices are checked with contains, so the currency symbol and formatting around the
		// number do not affect the check.
		assertTrue(text(detail, R.id.product_price_list_label).contains("24.99"));
		// Two quantity breaks are listed under the 24.99 list price: quantity 1 at 17.50 and
		// quantity 6 at 16.20.
		assertEquals("1", text(detail, R.id.product_qty_1_label));
		assertTrue(text(detail, R.id.product_price_1_label).contains("17.50"));
		assertEquals("6", text(detail, R.id.product_qty_2_label));
		assertTrue(text(detail, R.id.product_price_2_label).contains("16.20"));

		LinearLayout gallery = (LinearLayout) detail.findViewById(R.id.mygallery);
		// The gallery must hold at least one recommended item for the tap below.
		assertTrue(gallery.getChildCount() > 0);
		((LinearLayout) gallery.getChildAt(0)).getChildAt(0).performClick();
		// Tapping the first gallery item opens the first stored recommended product by its part
		// code.
		Intent opened = waitForNextActivity(detail);
		assertEquals(new User(app).getRecommendedProduct().getJSONObject(0).getString("part"),
				opened.getStringExtra("productCode"));
		// The default of true makes a missing extra fail as well, so the opened detail must carry
		// showRecommendedProducts explicitly set to false.
		assertFalse(opened.getBooleanExtra("showRecommendedProducts", true));
	}

	@Test
	public void addToBasketWithABlankQuantityPutsOneInTheStandInsBasket() throws Exception {
		logIn("acctrader", "acct1234");
		ProductDetailActivity detail = detail("FX301");
		// For this product the watch button starts disabled.
		assertFalse(detail.findViewById(R.id.product_watch_button).isEnabled());
		detail.findViewById(R.id.product_add_to_basket_button).performClick();
		// An empty quantity field counts as one. The confirmation dialog's message is the product
		// name, and FX301 reaches 1 in the account's basket on the server.
		assertEquals("Six Piece Screwdriver Set", dialogMessage(waitForDialog()));
		assertEquals(Integer.valueOf(1), server().basket("acctrader").get("FX301"));

		((EditText) detail.findViewById(R.id.product_qty_edit_text)).setText("4");
		// Clears the recorded dialogs so waitForDialog waits for the second add's dialog instead
		// of returning the first.
		ShadowAlertDialog.reset();
		detail.findViewById(R.id.product_add_to_basket_button).performClick();
		waitForDialog();
		// Quantities accumulate on the server: 1 from the blank add plus 4 gives 5.
		assertEquals(Integer.valueOf(5), server().basket("acctrader").get("FX301"));
	}

	@Test
	public void anAddToBasketThatFailsOnTheNetworkSaysSo() throws Exception {
		logIn("acctrader", "acct1234");
		ProductDetailActivity detail = detail("FX301");
		// The add to basket request (tag 3) did not reach the service.
		detail.onDataDownloadFailure(0, new java.net.ConnectException("Connection refused"), null, 3);
		AlertDialog failed = waitForDialog();
		assertEquals(app.getString(R.string.error_network), String.valueOf(shadowOf(failed).getTitle()));
		assertEquals("Connection refused", dialogMessage(failed));
	}

	@Test
	public void aDepartmentWithoutAColourIsListedWithoutOne() throws Exception {
		// The adapter is built straight from the application context, with no activity or login.
		MainCategoryAdapter adapter = new MainCategoryAdapter(app, LayoutInflater.from(app));
		// The department JSON has no colour field, and its count is given as a string.
		adapter.updateData(new JSONArray("[{\"uid\":\"d9\",\"name\":\"Clamps\",\"count\":\"4\"}]"));
		View row = adapter.getView(0, null, new FrameLayout(app));
		assertEquals("Clamps", ((TextView) row.findViewById(R.id.main_cat_title_label)).getText().toString());
		// A missing colour gives a transparent strip rather than an exception.
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) row.findViewById(R.id.main_cat_color_view).getBackground()).getColor());
	}

	@Test
	public void aZeroOrTextQuantityShowsTheInvalidQuantityDialogAndAddsNothing() throws Exception {
		logIn("acctrader", "acct1234");
		ProductDetailActivity detail = detail("FX301");
		// Zero and non-numeric text are both refused, and each shows the invalid quantity dialog.
		for (String quantity : new String[] {"0", "two"}) {
			// Reset on each pass so the second dialog is not mistaken for the first.
			ShadowAlertDialog.reset();
			((EditText) detail.findViewById(R.id.product_qty_edit_text)).setText(quantity);
			detail.findViewById(R.id.product_add_to_basket_button).performClick();
			assertEquals(app.getString(R.string.error_express_qty_invalid), dialogMessage(waitForDialog()));
		}
		// Neither attempt added anything to the account's basket.
		assertTrue(server().basket("acctrader").isEmpty());
	}

	@Test
	public void mostOrderedListsTheAccountsPartsByQuantityAndARowOpensItsDetail() throws Exception {
		logIn("acctrader", "acct1234");
		MostOrderedActivity mostOrdered = start(MostOrderedActivity.class);
		// The screen lists ten parts, and the first row is the part ordered in the greatest
		// quantity.
		ListView orderedList = list(mostOrdered, R.id.most_ordered_list_view, 10);
		assertEquals("Grip Work Gloves (Large)", rowText(orderedList, 0, R.id.text_most_ordered_title));
		assertEquals("SL821", rowText(orderedList, 0, R.id.text_most_ordered_subtitle));
		ProgressBar second = (ProgressBar) row(orderedList, 1).findViewById(R.id.most_ordered_progress_bar);
		// The second row's bar is set to a maximum of 36 with progress 20 from the account's order
		// figures.
		assertEquals(36, second.getMax());
		assertEquals(20, second.getProgress());
		assertEquals("FX301", tap(mostOrdered, orderedList, 1).getStringExtra("productCode"));
	}

	/** Installs a scanner app, taps Scan product and gives the request sent to the scanner. */
	IntentForResult scan(ReOrderActivity reOrder) {
		// IntentIntegrator only launches a scan if an app from its target list answers its SCAN
		// intent. The first listed package is registered with Robolectric's package manager, with
		// a CaptureActivity and a matching filter.
		String scanner = IntentIntegrator.TARGET_BARCODE_SCANNER_ONLY.get(0);
		ComponentName scanActivity = new ComponentName(scanner, scanner + ".CaptureActivity");
		shadowOf(reOrder.getPackageManager()).addActivityIfNotPresent(scanActivity);
		IntentFilter filter = new IntentFilter(scanner + ".SCAN");
		// An implicit intent resolves only to activities whose filter includes the DEFAULT
		// category.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(reOrder.getPackageManager()).addIntentFilterForActivity(scanActivity, filter);
		ArrayList<View> buttons = new ArrayList<>();
		// The scan button is found by its label text rather than by id.
		reOrder.getWindow().getDecorView().findViewsWithText(buttons,
				app.getString(R.string.text_re_order_button_scan_product), View.FIND_VIEWS_WITH_TEXT);
		buttons.get(0).performClick();
		// The scan launch is read from the for-result queue. Robolectric records the same launch
		// as a plain started activity too, and that entry is popped next so later
		// waitForNextActivity calls do not return the scanner intent.
		IntentForResult request = shadowOf(reOrder).getNextStartedActivityForResult();
		shadowOf(reOrder).getNextStartedActivity();
		// The launch must carry IntentIntegrator's request code for its result to be read back as
		// a scan.
		assertEquals(IntentIntegrator.REQUEST_CODE, request.requestCode);
		return request;
	}

	static Intent scanned(String barcode) {
		// Builds the extras a scanner returns: the barcode under SCAN_RESULT and its format,
		// EAN_13.
		return new Intent().putExtra("SCAN_RESULT", barcode).putExtra("SCAN_RESULT_FORMAT", "EAN_13");
	}

	@Test
	public void reOrderOpensTheScannedProductsDetail() throws Exception {
		logIn("acctrader", "acct1234");
		ReOrderActivity reOrder = start(ReOrderActivity.class);
		// Answers the scan request as the scanner would. The barcode is shown on screen, looked
		// up, and its product FX301 is opened.
		shadowOf(reOrder).receiveResult(scan(reOrder).intent, Activity.RESULT_OK, scanned("5060000103017"));
		assertEquals("5060000103017", text(reOrder, R.id.scannedResultTextView));
		assertEquals("FX301", waitForNextActivity(reOrder).getStringExtra("productCode"));
	}

	@Test
	public void reOrderWithAnUnknownBarcodeShowsTheNotFoundDialog() throws Exception {
		logIn("acctrader", "acct1234");
		ReOrderActivity reOrder = start(ReOrderActivity.class);
		shadowOf(reOrder).receiveResult(scan(reOrder).intent, Activity.RESULT_OK, scanned("1234567890128"));
		assertEquals(app.getString(R.string.text_barcode_product_not_found),
				String.valueOf(shadowOf(waitForDialog()).getTitle()));
		// Nothing is started for an unknown barcode.
		assertEquals(null, shadowOf(reOrder).getNextStartedActivity());
	}

	@Test
	public void aCancelledScanShowsTheNoDataToast() throws Exception {
		logIn("acctrader", "acct1234");
		ReOrderActivity reOrder = start(ReOrderActivity.class);
		shadowOf(reOrder).receiveResult(scan(reOrder).intent, Activity.RESULT_CANCELED, null);
		// A cancelled scan with no data gives a toast rather than a dialog.
		assertEquals(app.getString(R.string.text_barcode_no_data_received), ShadowToast.getTextOfLatestToast());
	}
}
