/*
 * Robolectric tests of the returns and support menu and its six report forms, driving each form as
 * a user would and checking what the test server records. The static helpers are shared with other
 * test classes: openAdd starts the add screen that a form asks for, typeCode and scan fill in a
 * product line, addLine and returnTo pass the closed add screen's result back to the form, and
 * submit fills in the contact fields and confirms. Robolectric does not deliver activity results
 * by itself, so returnTo replays them through the form's shadow. lastReturn reads the newest
 * report the server stored for the account.
 */
package com.velrorix.toolstream;

import static com.velrorix.toolstream.CatalogueTest.list;
import static com.velrorix.toolstream.CatalogueTest.rowText;
import static com.velrorix.toolstream.CatalogueTest.scanned;
import static com.velrorix.toolstream.CatalogueTest.tap;
import static com.velrorix.toolstream.StockWatchTest.deleteRow;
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.zxing.integration.android.IntentIntegrator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 10: the Returns & support menu and its report forms. */
public class ReturnsTest extends StandInTestCase {

	/**
	 * Replaces the whole text of the EditText with the given id; a view of another type throws
	 * ClassCastException.
	 */
	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Taps the index-th button showing the given text (e.g. the second Scan product button). */
	static void press(Activity activity, int textId, int index) {
		// findViewsWithText matches any view showing the text, so non-buttons such as labels are
		// removed before index picks one in view-tree order; an index past the matches throws
		// IndexOutOfBoundsException.
		ArrayList<View> views = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(views, activity.getString(textId), View.FIND_VIEWS_WITH_TEXT);
		views.removeIf(view -> !(view instanceof Button));
		views.get(index).performClick();
	}

	/** Taps Add product on a form and starts the add screen it asks for. */
	static <T extends Activity> T openAdd(Activity form) {
		press(form, R.string.damaged_delivery_add_product, 0);
		// peek leaves the request queued, because returnTo later takes the same intent with
		// getNextStartedActivityForResult; calling get here would make returnTo find nothing.
		return start(shadowOf(form).peekNextStartedActivityForResult().intent);
	}

	/** Taps Add product on the add screen, which closes it, and hands its result to the form. */
	static void addLine(Activity form, Activity add) {
		// Tapping Add product on the add screen finishes it when its fields pass, which returnTo
		// asserts.
		press(add, R.string.damaged_delivery_add_product, 0);
		returnTo(form, add);
	}

	/** Hands the result of a screen that has closed to the form that started it, as the framework does. */
	static void returnTo(Activity form, Activity closed) {
		// Fails when the screen stayed open, for example because a validation dialog appeared
		// instead of a result.
		assertTrue(closed.isFinishing());
		// The form gets its original request intent together with the closed screen's result code
		// and result intent.
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent,
				shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
	}

	/** Types a code and moves on to the next field, which looks it up; waits for the shown name. */
	static void typeCode(Activity add, int codeId, String code, int nextId, int nameId, String name) {
		// Focusing the code field first makes the later focus move to nextId a real focus loss,
		// which is what sets off the lookup.
		add.findViewById(codeId).requestFocus();
		type(add, codeId, code);
		add.findViewById(nextId).requestFocus();
		// Waits until the looked-up name appears, within waitFor's 30-second limit.
		waitFor(() -> text(add, nameId).equals(name));
	}

	/** Taps the index-th Scan product button and answers as the host's scanner app would. */
	static void scan(Activity add, int index, String barcode) {
		// Registers a capture activity with a SCAN intent filter under the first package in
		// IntentIntegrator's scanner-only list, so the scan request resolves to an installed app.
		String scanner = IntentIntegrator.TARGET_BARCODE_SCANNER_ONLY.get(0);
		ComponentName capture = new ComponentName(scanner, scanner + ".CaptureActivity");
		shadowOf(add.getPackageManager()).addActivityIfNotPresent(capture);
		IntentFilter filter = new IntentFilter(scanner + ".SCAN");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(add.getPackageManager()).addIntentFilterForActivity(capture, filter);
		press(add, R.string.text_re_order_button_scan_product, index);
		IntentForResult request = shadowOf(add).getNextStartedActivityForResult();
		// Makes sure the request came from IntentIntegrator before answering it with a RESULT_OK
		// intent carrying the barcode.
		assertEquals(IntentIntegrator.REQUEST_CODE, request.requestCode);
		shadowOf(add).receiveResult(request.intent, Activity.RESULT_OK, scanned(barcode));
	}

	/** Fills in the contact fields, taps Submit and waits for the confirmation with the given title. */
	static void submit(Activity form, int nameId, int emailId, int titleId) {
		// Fixed contact values; tests asserting contact_name rely on this name.
		type(form, nameId, "Owen Price");
		type(form, emailId, "owen@pricebuilding.example");
		press(form, R.string.submit_button, 0);
		AlertDialog confirmation = waitForDialog();
		assertEquals(form.getString(titleId), String.valueOf(shadowOf(confirmation).getTitle()));
		confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Pressing the confirmation's positive button finishes the form; the test waits for that
		// before reading the server.
		waitFor(form::isFinishing);
	}

	static Map<String, String> lastReturn() {
		// The last report in the server's list for the account; throws when nothing was sent.
		List<Map<String, String>> returns = server().returns("acctrader");
		return returns.get(returns.size() - 1);
	}

	@Test
	public void theMenuListsTheSixKindsAndEachRowOpensItsForm() throws Exception {
		logIn("acctrader", "acct1234");
		ReturnsSupportActivit menu = start(ReturnsSupportActivit.class);
		// The menu must show exactly six rows before they are checked.
		ListView rows = list(menu, R.id.returns_list_view, 6);
		// titles and forms are parallel arrays in menu order: row i must show titles[i] and open
		// forms[i].
		int[] titles = { R.string.returns_not_delivered, R.string.returns_arrived_damaged, R.string.returns_wrong_product,
				R.string.returns_missing_item, R.string.returns_return_sample, R.string.returns_guarantee_claim };
		Class<?>[] forms = { MissingShipmentActivity.class, DamagedDeliveryActivity.class, WrongProductActivity.class,
				ShortageActivity.class, SampleReturnActivity.class, GuaranteeClaimActivity.class };
		for (int i = 0; i < 6; i++) {
			assertEquals(app.getString(titles[i]), rowText(rows, i, R.id.returns_title));
			assertEquals(forms[i].getName(), tap(menu, rows, i).getComponent().getClassName());
		}
	}

	@Test
	public void notDeliveredReportsTheOrderPickedFromTheAccountsOrders() throws Exception {
		logIn("acctrader", "acct1234");
		MissingShipmentActivity form = start(MissingShipmentActivity.class);
		Spinner orders = (Spinner) form.findViewById(R.id.orders_spinner);
		// The spinner is filled by a web reply, so the test waits for its six entries.
		waitFor(() -> orders.getAdapter() != null && orders.getAdapter().getCount() == 6);
		assertTrue(String.valueOf(orders.getAdapter().getItem(0)).startsWith("Order 700312 ("));
		// Selecting entry 2 picks the order whose id 700233 is expected in the sent report.
		orders.setSelection(2);
		submit(form, R.id.missing_shipment_name_text_view, R.id.missing_shipment_email_text_view,
				R.string.missing_shippment_confirmation_title);
		assertEquals("missingShipment", lastReturn().get("action"));
		assertEquals("700233", lastReturn().get("order_id"));
		assertEquals("Owen Price", lastReturn().get("contact_name"));
	}

	@Test
	public void eachFormAndAddScreenStillShowsItsChecksAfterBeingPartlyCovered() throws Exception {
		logIn("acctrader", "acct1234");
		for (Class<? extends Activity> screen : List.of(MissingShipmentActivity.class, DamagedDeliveryActivity.class,
				WrongProductActivity.class, ShortageActivity.class, SampleReturnActivity.class, GuaranteeClaimActivity.class,
				AddSampleProductActivity.class, AddShortageProductActivity.class)) {
			Activity form = start(screen);
			// Pauses and resumes without stopping the screen; the checks below must still work
			// afterwards.
			coverAndUncover(form);
			// Clears earlier dialogs, so waitForDialog sees only the one this press produces.
			ShadowAlertDialog.reset();
			// Empty fields: Submit, or Add product (twice, as the first only leaves the code field), lists what is missing.
			boolean isForm = !screen.getSimpleName().startsWith("Add");
			press(form, isForm ? R.string.submit_button : R.string.damaged_delivery_add_product, 0);
			if (!isForm)
				press(form, R.string.damaged_delivery_add_product, 0);
			// The class name is the failure message, so a failing screen names itself.
			assertTrue(screen.getSimpleName(), dialogMessage(waitForDialog())
					.startsWith(app.getString(R.string.missing_shippment_correct_following)));
		}
	}

	@Test
	public void notDeliveredWithAnAccountReplyWithoutOrdersKeepsTheForm() throws Exception {
		logIn("acctrader", "acct1234");
		MissingShipmentActivity form = start(MissingShipmentActivity.class);
		Spinner orders = (Spinner) form.findViewById(R.id.orders_spinner);
		waitFor(() -> orders.getAdapter() != null && orders.getAdapter().getCount() == 6);
		// The orders request (tag 1) answered without an orders array.
		form.onDataDownloadSuccess(new JSONObject("{\"status\":\"ok\",\"data\":{\"account\":{}}}"), 1);
		// The only check is that this reply without an orders array does not mark the form as
		// finishing.
		assertFalse(form.isFinishing());
	}

	@Test
	public void notDeliveredWithoutANameShowsItsMessageAndSendsNothing() throws Exception {
		logIn("acctrader", "acct1234");
		MissingShipmentActivity form = start(MissingShipmentActivity.class);
		Spinner orders = (Spinner) form.findViewById(R.id.orders_spinner);
		waitFor(() -> orders.getAdapter() != null && orders.getAdapter().getCount() == 6);
		// An empty name with a valid email must give the header message followed by the
		// name-missing message, and nothing is stored.
		type(form, R.id.missing_shipment_name_text_view, "");
		type(form, R.id.missing_shipment_email_text_view, "owen@pricebuilding.example");
		press(form, R.string.submit_button, 0);
		assertEquals(app.getString(R.string.missing_shippment_correct_following)
				+ app.getString(R.string.missing_shippment_name_missing), dialogMessage(waitForDialog()));
		assertTrue(server().returns("acctrader").isEmpty());
	}

	@Test
	public void damagedDeliveryListsTypedLinesDeletesOneAndSubmitsTheRest() throws Exception {
		logIn("acctrader", "acct1234");
		DamagedDeliveryActivity form = start(DamagedDeliveryActivity.class);
		// Each line holds: typed code, code the add screen shows after lookup, looked-up name,
		// quantity and damage reason.
		String[][] lines = { { "fx301", "FX301", "Six Piece Screwdriver Set", "2", "Case split" },
				{ "sl801", "SL801", "Claw Hammer 16oz", "1", "Handle cracked" },
				{ "el202", "EL202", "Interior PVA Wood Glue 1L", "3", "Tub split" } };
		for (String[] line : lines) {
			AddProductDamagedActivity add = openAdd(form);
			typeCode(add, R.id.damage_add_code_text_edit, line[0], R.id.damage_add_qty_text_edit,
					R.id.damage_add_product_description_text_view, line[2]);
			// The typed lower-case code is shown in upper case once looked up.
			assertEquals(line[1], text(add, R.id.damage_add_code_text_edit));
			type(add, R.id.damage_add_qty_text_edit, line[3]);
			type(add, R.id.damage_add_damage_description_text_edit, line[4]);
			addLine(form, add);
		}
		ListView rows = list(form, R.id.damaged_list_view, 3);
		assertEquals("FX301 - 2", rowText(rows, 0, R.id.return_damaged_title));
		assertEquals("Case split", rowText(rows, 0, R.id.return_damaged_subtitle));
		// After the first row is deleted the remaining lines are numbered from 1 in list order, so
		// SL801 becomes plu_1 and EL202 becomes plu_2.
		deleteRow(rows, 0);
		assertEquals(2, rows.getAdapter().getCount());

		type(form, R.id.damaged_delivery_dispatch_note_text_edit, "DN-5521");
		submit(form, R.id.damaged_delivery_name_text_edit, R.id.damaged_delivery_email_text_edit,
				R.string.damaged_delivery_confirmation_title);
		Map<String, String> sent = lastReturn();
		assertEquals("damagedDelivery", sent.get("action"));
		assertEquals("2", sent.get("product_count"));
		assertEquals("SL801", sent.get("plu_1"));
		assertEquals("1", sent.get("qty_1"));
		assertEquals("Handle cracked", sent.get("reason_1"));
		assertEquals("EL202", sent.get("plu_2"));
		assertEquals("3", sent.get("qty_2"));
		assertEquals("DN-5521", sent.get("dispatch_note_num"));
	}

	@Test
	public void shortageSendsAScannedLineWithItsQuantities() throws Exception {
		logIn("acctrader", "acct1234");
		ShortageActivity form = start(ShortageActivity.class);
		AddShortageProductActivity add = openAdd(form);
		// The scanned barcode must resolve to code KR602, which fills the code field and the name.
		scan(add, 0, "5060000106025");
		waitFor(() -> text(add, R.id.shortage_code_text_edit).equals("KR602"));
		assertEquals("Pocket Hole Screws 32mm (500)", text(add, R.id.shortage_product_description_text_view));
		type(add, R.id.shortage_qty_ordered_text_edit, "10");
		type(add, R.id.shortage_qty_received_text_edit, "6");
		type(add, R.id.shortage_comment_text_edit, "One box short");
		addLine(form, add);
		ListView rows = list(form, R.id.shortage_list_view, 1);
		// The row title joins code, ordered quantity and received quantity.
		assertEquals("KR602 - Ordered 10 - Received 6", rowText(rows, 0, R.id.return_damaged_title));

		type(form, R.id.shortage_dispatch_note_text_edit, "DN-6610");
		submit(form, R.id.shortage_name_text_edit, R.id.shortage_email_text_edit, R.string.shortage_confirmation_title);
		Map<String, String> sent = lastReturn();
		assertEquals("incorrectQuantity", sent.get("action"));
		assertEquals("KR602", sent.get("plu_1"));
		assertEquals("10", sent.get("qtyOrdered_1"));
		assertEquals("6", sent.get("qtyReceived_1"));
		assertEquals("One box short", sent.get("comments_1"));
	}

	@Test
	public void wrongProductSendsTheTypedOrderedAndTheScannedReceivedProduct() throws Exception {
		logIn("acctrader", "acct1234");
		WrongProductActivity form = start(WrongProductActivity.class);
		AddWrongProductActivity add = openAdd(form);
		typeCode(add, R.id.wrong_product_ordered_code_text_edit, "gm401", R.id.wrong_product_qty_received_text_edit,
				R.id.wrong_product_ordered_description_text_view, "18V Cordless Drill Driver");
		// Index 1 is the second Scan product button on this screen, whose result fills the
		// received-product fields.
		scan(add, 1, "5060000110022");
		waitFor(() -> text(add, R.id.wrong_product_received_description_text_view).equals("Router Collet 1/4in"));
		type(add, R.id.wrong_product_qty_received_text_edit, "1");
		type(add, R.id.wrong_product_comment_text_edit, "Collet instead of a drill");
		addLine(form, add);
		ListView rows = list(form, R.id.wrong_product_list_view, 1);
		// The row title combines the typed ordered code, the scanned received code and the
		// quantity.
		assertEquals("Ordered GM401 - Received TR102 - Qty 1", rowText(rows, 0, R.id.return_damaged_title));

		type(form, R.id.wrong_product_dispatch_note_text_edit, "DN-7001");
		submit(form, R.id.wrong_product_name_text_edit, R.id.wrong_product_email_text_edit,
				R.string.wrong_product_confirmation_title);
		Map<String, String> sent = lastReturn();
		assertEquals("wrongProduct", sent.get("action"));
		assertEquals("GM401", sent.get("plu_1"));
		assertEquals("TR102", sent.get("plu_received_1"));
		assertEquals("DN-7001", sent.get("dispatch_number"));
	}

	@Test
	public void sampleReturnShowsNotFoundForAnUnknownCodeAndSendsAKnownOne() throws Exception {
		logIn("acctrader", "acct1234");
		SampleReturnActivity form = start(SampleReturnActivity.class);
		AddSampleProductActivity add = openAdd(form);
		// An unknown code shows the not-found text in the name label, opens an invalid-product
		// dialog and clears the code field.
		typeCode(add, R.id.add_sample_code_text_edit, "ZZ-999", R.id.add_sample_comment_text_edit,
				R.id.add_sample_product_description_text_view, app.getString(R.string.text_barcode_product_not_found));
		AlertDialog notFound = waitForDialog();
		assertEquals(app.getString(R.string.text_barcode_product_invalid), dialogMessage(notFound));
		assertEquals("", text(add, R.id.add_sample_code_text_edit));
		// The dialog is dismissed before the known code is typed into the emptied field.
		notFound.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		typeCode(add, R.id.add_sample_code_text_edit, "el202", R.id.add_sample_comment_text_edit,
				R.id.add_sample_product_description_text_view, "Interior PVA Wood Glue 1L");
		type(add, R.id.add_sample_comment_text_edit, "Sample not needed");
		addLine(form, add);
		// The added line shows only its code as the row title.
		assertEquals("EL202", rowText(list(form, R.id.sample_list_view, 1), 0, R.id.return_damaged_title));

		submit(form, R.id.sample_name_text_edit, R.id.sample_email_text_edit, R.string.sample_confirmation_title);
		Map<String, String> sent = lastReturn();
		assertEquals("sample", sent.get("action"));
		assertEquals("EL202", sent.get("plu_1"));
		assertEquals("Sample not needed", sent.get("comments_1"));
	}
}
