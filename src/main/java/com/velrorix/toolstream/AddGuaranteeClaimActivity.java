/*
 * Collects one guarantee claim line (product code, quantity, receipt date, fault details and an
 * optional comment) and hands it back to the calling activity as string extras on a RESULT_OK
 * intent. The product can be typed or scanned. A typed code is looked up when the code field loses
 * focus, and a scanned barcode is looked up from onActivityResult. Both replies reach
 * onDataDownloadSuccess, which either fills the code and product name or clears the code and shows
 * a red not-found notice. The receipt date comes from a DatePickerFragment and is kept only as the
 * date button's text. Alerts appear only while the activity is resumed.
 */
package com.velrorix.toolstream;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.velrorix.toolstream.Helpers.TabMenuManager;
import com.velrorix.toolstream.fragments.DatePickerFragment;
import com.velrorix.toolstream.fragments.DatePickerListener;
import com.velrorix.toolstream.models.AppUtils;
import com.velrorix.toolstream.models.User;
import com.velrorix.toolstream.models.WSResponse;
import com.velrorix.toolstream.webconnection.ToolstreamWebServiceClient;
import com.velrorix.toolstream.webconnection.WebClientResponseListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class AddGuaranteeClaimActivity extends Activity implements WebClientResponseListener, DatePickerListener
{
	private AppUtils mUtils;
	/**
	 * Supplies the device id and token sent with every product and barcode lookup.
	 */
	private User mUser;

	private EditText mCodeTextEdit;
	private EditText mQtyTextEdit;
	/**
	 * Shows the looked-up product name in dark grey, or the not-found text in red.
	 */
	private TextView mProductDescriptionTextEdit;
	/**
	 * The button's own text is the only store of the receipt date. It stays empty until
	 * onDateSelected parses a date, and validation treats empty text as a missing date.
	 */
	private Button mDateButton;
	private EditText mFaultDetailsTextEdit;
	private EditText mCommentTextEdit;

	/**
	 * Alerts are shown only while it is true, from onResume until onPause.
	 */
	boolean isActive = false;
	/**
	 * Passed to the web client as tags so onDataDownloadSuccess can tell lookup replies apart from
	 * other tags. Both values are handled the same way there, and any other tag is ignored.
	 */
	private static final int ATTEMPT_PRODUCT_DATA = 1;
	private static final int ATTEMPT_BARCODE_DATA = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView below, or Android throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setProgressBarIndeterminateVisibility(false);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.activity_add_guarantee_claim_product);

		// To prevent opening up keyboard
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		mCodeTextEdit = (EditText) findViewById(R.id.add_guarantee_code_text_edit);
		mQtyTextEdit = (EditText) findViewById(R.id.add_guarantee_qty_text_edit);
		mProductDescriptionTextEdit = (TextView) findViewById(R.id.add_guarantee_product_description_text_view);

		mDateButton = (Button) findViewById(R.id.add_guarantee_date_button);
		mFaultDetailsTextEdit = (EditText) findViewById(R.id.add_guarantee_fault_details_text_edit);
		mCommentTextEdit = (EditText) findViewById(R.id.add_guarantee_coments_text_edit);

		// Look up the product when the code field loses focus
		View.OnFocusChangeListener ofcListener = new MyFocusChangeListener();
		// The code field's focus listener is the only trigger for typed-code lookups.
		mCodeTextEdit.setOnFocusChangeListener(ofcListener);

		mUser = new User(this);
		mUtils = new AppUtils(this);

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		isActive = true;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		isActive = false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.tab_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		TabMenuManager tmm = new TabMenuManager(this);
		// The shared tab menu gets the first chance at every item. Home and the default handling
		// run only when it reports the item as unhandled.
		boolean success = tmm.handleTabMenuAction(item.getItemId());

		if (!success)
		{
			switch (item.getItemId())
			{

				case android.R.id.home:
					// This is called when the Home (Up) button is pressed in
					// the action bar.

					finish();
					success = true;
					break;
				default:
					success = super.onOptionsItemSelected(item);
					break;
			}
		}

		return success;
	}

	private class MyFocusChangeListener implements android.view.View.OnFocusChangeListener
	{

		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{

			// At least two characters are needed to start a lookup, so a single typed character
			// never reaches the server, although validation accepts it.
			if (!hasFocus && mCodeTextEdit.getText().length() > 1)
			{
				getProductDataForCode(mCodeTextEdit.getText().toString());
			}
		}
	}

	private void getProductDataForCode(String code)
	{
		ToolstreamWebServiceClient tws = new ToolstreamWebServiceClient(this, ATTEMPT_PRODUCT_DATA);

		setProgressBarIndeterminateVisibility(true);
		// The code is trimmed only for the request. A successful reply then replaces the field
		// with the server's part value.
		tws.getProductDetails(mUser.getDeviceID(), mUser.getToken(), code.trim(), getString(R.string.language_code), this);

	}

	/*** Called when we want to add item to shippment ***/
	public void addProductButtonPressed(View v)
	{

		// If the code field has focus, move on to the quantity field first
		if (mCodeTextEdit.hasFocus())
		{
			// Moving focus away from the code field fires the focus listener, so the first press
			// starts a lookup and a second press is needed to validate.
			mQtyTextEdit.requestFocus();

		}
		else
		{
			// Validate if all required fields have enough data
			boolean isError = false;
			// Every failing check appends its own message after this heading. For example, an
			// empty code and an empty fault field produce one alert listing both.
			StringBuilder errorMessage = new StringBuilder(getString(R.string.missing_shippment_correct_following));

			if (mCodeTextEdit.getText().length() < 1)
			{
				errorMessage.append(getString(R.string.damaged_add_product_code_missing));
				isError = true;
			}

			if (mQtyTextEdit.getText().length() < 1)
			{
				errorMessage.append(getString(R.string.damaged_add_qty_missing));
				isError = true;
			}
			else
			{
				// The quantity must parse as a Java int greater than zero. "1.5", " 2", "0", "-3"
				// and values above 2147483647 are rejected.
				if (!isNumeric(mQtyTextEdit.getText().toString()) || Integer.parseInt(mQtyTextEdit.getText().toString()) < 1)
				{
					errorMessage.append(getString(R.string.damaged_add_qty_invalid));
					isError = true;
				}
			}

			// An unparsed or never-picked date leaves the button text empty, which fails here.
			if (mDateButton.getText().length() < 1)
			{
				errorMessage.append(getString(R.string.add_guarantee_receip_date_required));
				isError = true;
			}

			if (mFaultDetailsTextEdit.getText().length() < 1)
			{
				errorMessage.append(getString(R.string.add_guarantee_fault_details_required));
				isError = true;
			}

			if (isError)
				showAlertDialog(getString(R.string.missing_shippment_problem_with_details), errorMessage.toString());
			else
			{
				// All values, the quantity included, travel as raw strings. The caller must parse
				// the quantity itself.
				Intent returnIntent = new Intent();
				returnIntent.putExtra("code", mCodeTextEdit.getText().toString());
				returnIntent.putExtra("qty", mQtyTextEdit.getText().toString());

				returnIntent.putExtra("faultDetails", mFaultDetailsTextEdit.getText().toString());
				// The date is passed in the device's locale date format, as shown on the button,
				// not in a fixed pattern.
				returnIntent.putExtra("receiptDate", mDateButton.getText().toString());
				returnIntent.putExtra("comment", mCommentTextEdit.getText().toString());

				setResult(RESULT_OK, returnIntent);
				finish();
			}
		}
	}

	public void barcodeButtonPressed(View v)
	{
		IntentIntegrator intentIntegrator = new IntentIntegrator(this);
		// The scan result comes back through onActivityResult.
		intentIntegrator.initiateScan(IntentIntegrator.ALL_CODE_TYPES);
	}

	public void showDatePickerDialog(View v)
	{

		DatePickerFragment datePickerFragment = new DatePickerFragment();
		// Assign the listener that will be notified
		datePickerFragment.setDatePickerListener(this);
		// Show the DatePicker
		datePickerFragment.show(getFragmentManager(), "datePicker");
	}

	@Override
	public void onDataDownloadSuccess(JSONObject jsonObject, int tag)
	{
		setProgressBarIndeterminateVisibility(false);
		WSResponse resp = new WSResponse(jsonObject);

		// A reply that is not OK only raises an alert, leaving the code and description fields as
		// they were.
		if (resp.isWebServiceResponceOk())
		{
			if (tag == ATTEMPT_PRODUCT_DATA || tag == ATTEMPT_BARCODE_DATA)
			{
				if (resp.getData() != null && resp.getData().length() > 0)
				{
					// optString yields an empty string for a missing key, so a reply without
					// "part" takes the not-found branch.
					String productCode = resp.getData().optString("part");
					String productName = resp.getData().optString("name");

					if (productCode.length() > 0)
					{
						mCodeTextEdit.setText(productCode);
						mProductDescriptionTextEdit.setText(productName);
						mProductDescriptionTextEdit.setTextColor(Color.DKGRAY);
					}
					else
					{
						// Clearing the code makes the next validation fail until a product is
						// found.
						mCodeTextEdit.setText("");
						mProductDescriptionTextEdit.setText(getString(R.string.text_barcode_product_not_found));
						mProductDescriptionTextEdit.setTextColor(Color.RED);
						showAlertDialog(getString(R.string.text_barcode_product_not_found),
								getString(R.string.text_barcode_product_invalid));
					}
				}
				else
				{
					mCodeTextEdit.setText("");
					mProductDescriptionTextEdit.setText(getString(R.string.text_barcode_product_not_found));
					mProductDescriptionTextEdit.setTextColor(Color.RED);
					showAlertDialog(getString(R.string.text_barcode_product_not_found), getString(R.string.text_barcode_product_invalid));

				}
			}
		}
		else
			showAlertDialog(getString(R.string.error_occurred), resp.getMessage() + " " + resp.getError());

	}

	@Override
	public void onDataDownloadFailure(int statusCode, Throwable throwable, JSONObject error, int tag)
	{

		setProgressBarIndeterminateVisibility(false);
		// Network failures show the throwable's message in an alert. The form fields are not
		// touched.
		showAlertDialog(getString(R.string.error_network), throwable.getLocalizedMessage());

	}

	private void showAlertDialog(String title, String message)
	{
		// While paused, the message is dropped rather than queued for later.
		if (isActive)
		{

			AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
			dlgAlert.setMessage(message);
			dlgAlert.setTitle(title);
			dlgAlert.setPositiveButton(getString(R.string.continue_button), null);
			dlgAlert.setCancelable(true);
			dlgAlert.create().show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{

		// retrieve scan result
		IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

		// A null result and a result with no contents both end in the same toast.
		if (scanningResult != null)
		{
			// we have a result
			String scanContent = scanningResult.getContents();

			if (scanContent != null && scanContent.length() > 0)
			{

				// Leaving quantity focused means the next add press validates the form instead of
				// just moving focus. The typed code is cleared first, so leaving the code edit
				// fires no second lookup whose reply could overwrite the scanned product.
				mCodeTextEdit.setText("");
				mQtyTextEdit.requestFocus();
				ToolstreamWebServiceClient tws = new ToolstreamWebServiceClient(this, ATTEMPT_BARCODE_DATA);

				setProgressBarIndeterminateVisibility(true);
				// The reply comes back tagged ATTEMPT_BARCODE_DATA and is handled like a typed
				// lookup.
				tws.getProductDataForBarcode(mUser.getDeviceID(), mUser.getToken(), scanContent, getString(R.string.language_code), this);
			}
			else
			{
				Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.text_barcode_no_data_received),
						Toast.LENGTH_SHORT);
				toast.show();
			}
		}
		else
		{
			Toast toast = Toast.makeText(this, getString(R.string.text_barcode_no_data_received), Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/**
	 * Integer.parseInt throws NumberFormatException for null, empty, decimal or out-of-range text,
	 * so all of these return false. For example, "12" returns true and "12a" returns false.
	 */
	public static boolean isNumeric(String value)
	{
		boolean isParsable = true;
		try
		{
			@SuppressWarnings("unused")
			int x = Integer.parseInt(value);
			isParsable = true;
		}
		catch (NumberFormatException e)
		{
			isParsable = false;
		}
		return isParsable;
	}

	@Override
	public void onDateSelected(int day, int month, int year)
	{

		// The picker's month is 0-based, so a month index of 0 becomes 1 here.
		int monthOneBased = month + 1; // note +1 because this is 0-based

		String dateString = String.format("%s-%s-%s", day, monthOneBased, year);

		// With "yy", a year string that is not exactly two digits is read literally, so a
		// four-digit year is kept as given. "dd" also accepts a one-digit day.
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy");

		Date d = null;
		try
		{
			d = sdf.parse(dateString);
		}
		catch (Exception e)
		{
		}

		// When parsing fails, d stays null and the button keeps its previous text.
		if (d != null)
		{
			// The stored text uses the device's short date format, and this text is what the
			// result intent carries.
			DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(this);
			String date = dateFormat.format(d);
			// populate the Button with the date in the device's format
			mDateButton.setText(date);
		}
	}

}
