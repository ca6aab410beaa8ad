/*
 * Tests the guarantee claim form. It covers adding a product line with a receipt date from a date
 * picker, ticking the four confirmation checks on their own screen, and submitting. Sent fields
 * are read through lastReturn and stored claims through server().returns. Typing, pressing
 * labelled buttons, returning from child screens and submitting reuse ReturnsTest's helpers.
 * tickChecks opens the checks screen from the claim and ticks the first count boxes in CHECKS
 * order. A claim with all four ticks is sent, a claim with three is refused, and a second submit
 * tap sends nothing more.
 */
package com.velrorix.toolstream;

import static com.velrorix.toolstream.CatalogueTest.list;
import static com.velrorix.toolstream.CatalogueTest.rowText;
import static com.velrorix.toolstream.ReturnsTest.addLine;
import static com.velrorix.toolstream.ReturnsTest.lastReturn;
import static com.velrorix.toolstream.ReturnsTest.openAdd;
import static com.velrorix.toolstream.ReturnsTest.press;
import static com.velrorix.toolstream.ReturnsTest.returnTo;
import static com.velrorix.toolstream.ReturnsTest.submit;
import static com.velrorix.toolstream.ReturnsTest.type;
import static com.velrorix.toolstream.ReturnsTest.typeCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Issue 10: the guarantee claim, its lines and its four checks. */
public class GuaranteeClaimTest extends StandInTestCase {

	/**
	 * The four boxes in screen order. tickChecks ticks a prefix of this array, so a count of 3
	 * leaves the fourth unticked.
	 */
	static final int[] CHECKS = { R.id.confirmation_1_checkbox, R.id.confirmation_2_checkbox,
			R.id.confirmation_3_checkbox, R.id.confirmation_4_checkbox };

	/** Opens the checks screen from the claim and ticks the first count boxes. */
	static ConfirmChecksActivity tickChecks(GuaranteeClaimActivity claim, int count) {
		press(claim, R.string.activity_confirm_checks, 0);
		// peek reads the checks request without removing it from the started-for-result queue.
		ConfirmChecksActivity checks = start(shadowOf(claim).peekNextStartedActivityForResult().intent);
		for (int i = 0; i < count; i++)
			((CheckBox) checks.findViewById(CHECKS[i])).performClick();
		return checks;
	}

	@Test
	public void aClaimWithItsLineDateChecksAndLabelsIsSent() throws Exception {
		logIn("acctrader", "acct1234");
		GuaranteeClaimActivity claim = start(GuaranteeClaimActivity.class);
		AddGuaranteeClaimActivity add = openAdd(claim);
		// Typing the code in lower case fills in the product description. The line is later listed
		// in upper case as TR101.
		typeCode(add, R.id.add_guarantee_code_text_edit, "tr101", R.id.add_guarantee_qty_text_edit,
				R.id.add_guarantee_product_description_text_view, "1400W Plunge Router");
		type(add, R.id.add_guarantee_qty_text_edit, "1");
		Button date = (Button) add.findViewById(R.id.add_guarantee_date_button);
		// Before a date is picked, the button shows no text, only its hint.
		assertEquals("", date.getText().toString());
		assertEquals(app.getString(R.string.add_guarantee_date_hint), date.getHint().toString());
		date.performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Sets the picker to 5 March 2024 and confirms it with the positive button.
		picker.updateDate(2024, Calendar.MARCH, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The expected text uses the context's short date format, so the check holds whatever the
		// date order of the device locale.
		String picked = android.text.format.DateFormat.getDateFormat(add)
				.format(new GregorianCalendar(2024, Calendar.MARCH, 5).getTime());
		waitFor(() -> date.getText().toString().equals(picked));
		type(add, R.id.add_guarantee_fault_details_text_edit, "Motor stops under load");
		type(add, R.id.add_guarantee_coments_text_edit, "Bought in March");
		addLine(claim, add);
		ListView rows = list(claim, R.id.guarantee_list_view, 1);
		// Each line reads its code followed by its quantity.
		assertEquals("TR101 - Qty 1", rowText(rows, 0, R.id.guarantee_claim_code));
		assertEquals("Receipt date: " + picked, rowText(rows, 0, R.id.guarantee_claim_date));

		ConfirmChecksActivity checks = tickChecks(claim, 4);
		// The checks screen loads its English explanation page from the app's assets.
		assertEquals("file:///android_asset/guarantee_claims_webview_content_en.html",
				shadowOf((WebView) checks.findViewById(R.id.claim_checks_web_view)).getLastLoadedUrl());
		// Leaving by the home arrow still carries the ticks back, and the claim's label then reads
		// confirmed.
		shadowOf(checks).clickMenuItem(android.R.id.home);
		returnTo(claim, checks);
		assertEquals(app.getString(R.string.add_guarantee_confirmation_label_confirmed),
				text(claim, R.id.guarantee_confirmation_text_view));
		// The quantity of labels required is sent as label_qty.
		type(claim, R.id.guarantee_qty_required_text_edit, "2");
		submit(claim, R.id.guarantee_name_text_edit, R.id.guarantee_email_text_edit, R.string.guarantee_confirmation_title);

		Map<String, String> sent = lastReturn();
		assertEquals("guaranteeClaim", sent.get("action"));
		// Each ticked check is sent as 1. The first line's fields carry the _1 suffix.
		for (String check : new String[] { "sales_receipt_checked", "failure_checked", "fluids_checked", "accessories_checked" })
			assertEquals("1", sent.get(check));
		assertEquals("2", sent.get("label_qty"));
		assertEquals("TR101", sent.get("plu_1"));
		assertEquals(picked, sent.get("date_1"));
		assertEquals("Motor stops under load", sent.get("fault_1"));
	}

	/** A claim form with one line, the contact fields and one label filled in, as the add screen returns it. */
	private static GuaranteeClaimActivity filledClaim() {
		GuaranteeClaimActivity claim = start(GuaranteeClaimActivity.class);
		press(claim, R.string.damaged_delivery_add_product, 0);
		// Answers the add screen's request directly with the extras it returns, so no add screen
		// is created.
		shadowOf(claim).receiveResult(shadowOf(claim).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("code", "TR101").putExtra("qty", "1").putExtra("receiptDate", "05/03/2024")
						.putExtra("faultDetails", "Motor stops").putExtra("comment", ""));
		type(claim, R.id.guarantee_name_text_edit, "Owen Price");
		type(claim, R.id.guarantee_email_text_edit, "owen@pricebuilding.example");
		type(claim, R.id.guarantee_qty_required_text_edit, "1");
		return claim;
	}

	@Test
	public void aSecondTapWhileTheClaimIsSentSendsItOnce() throws Exception {
		logIn("acctrader", "acct1234");
		GuaranteeClaimActivity claim = filledClaim();
		ConfirmChecksActivity checks = tickChecks(claim, 4);
		// Saving on the checks screen is the other way back to the claim.
		press(checks, R.string.claim_checks_save_button, 0);
		returnTo(claim, checks);

		press(claim, R.string.submit_button, 0);
		press(claim, R.string.submit_button, 0);
		assertEquals(app.getString(R.string.guarantee_confirmation_title), String.valueOf(shadowOf(waitForDialog()).getTitle()));
		settle();
		// Two quick taps give one confirmation dialog and, once settled, exactly one stored claim
		// for the account.
		assertEquals(1, server().returns("acctrader").size());
	}

	@Test
	public void withThreeChecksTheClaimIsRefusedWithItsMessage() throws Exception {
		logIn("acctrader", "acct1234");
		GuaranteeClaimActivity claim = filledClaim();

		ConfirmChecksActivity checks = tickChecks(claim, 3);
		press(checks, R.string.claim_checks_save_button, 0);
		returnTo(claim, checks);
		// With three ticks, the claim's label asks for the checks to be confirmed before
		// submitting.
		assertEquals(app.getString(R.string.guarantee_before_submit_confirm),
				text(claim, R.id.guarantee_confirmation_text_view));

		press(claim, R.string.submit_button, 0);
		assertEquals(app.getString(R.string.missing_shippment_correct_following)
				+ app.getString(R.string.guarantee_confirmation_checks_required), dialogMessage(waitForDialog()));
		assertTrue(server().returns("acctrader").isEmpty());
	}
}
