/*
 * Collects one damaged-product line (product code, quantity and damage description) and returns it
 * to the calling activity as string extras on a RESULT_OK intent. A code can be typed, which
 * starts a lookup once the code field loses focus, or scanned, which starts a barcode lookup from
 * onActivityResult. Both replies are handled in onDataDownloadSuccess, which either fills in the
 * server's part code and name or clears the code and marks the product as not found. Alert dialogs
 * are shown only between onResume and onPause.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.velrorix.toolstream.Helpers.TabMenuManager;
import com.velrorix.toolstream.models.User;
import com.velrorix.toolstream.models.WSResponse;
import com.velrorix.toolstream.webconnection.ToolstreamWebServiceClient;
import com.velrorix.toolstream.webconnection.WebClientResponseListener;

import org.json.JSONObject;

public class AddProductDamagedActivity extends Activity implements WebClientResponseListener {
	/**
	 * Provides the device id and token for every lookup request.
	 */
	private User mUser;

	private EditText mCodeTextEdit;
	private EditText mQtyTextEdit;
	/**
	 * Displays the found product's name in dark grey, or the not-found text in red.
	 */
	private TextView mProductDescriptionTextEdit;
	private EditText mDamageDescriptionTextEdit;

	/**
	 * It gates alert dialogs, being true from onResume until onPause.
	 */
	boolean isActive = false;
	/**
	 * Tags handed to the web client. onDataDownloadSuccess treats both alike and ignores replies
	 * with any other tag.
	 */
	private static final int ATTEMPT_PRODUCT_DATA = 1;
	private static final int ATTEMPT_BARCODE_DATA = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window feature requests after
		// content is set.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setProgressBarIndeterminateVisibility(false);
		getActionBar().setDisplayHomeAsUpEnabled(true);
       
		setContentView(R.layout.activity_add_product_damaged);

		// To prevent opening up keyboard
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		mCodeTextEdit = (EditText) findViewById(R.id.damage_add_code_text_edit);
		mQtyTextEdit = (EditText) findViewById(R.id.damage_add_qty_text_edit);
		mProductDescriptionTextEdit = (TextView) findViewById(R.id.damage_add_product_description_text_view);
		mDamageDescriptionTextEdit = (EditText) findViewById(R.id.damage_add_damage_description_text_edit);

		// Look up the product when the code field loses focus
		View.OnFocusChangeListener ofcListener = new MyFocusChangeListener();
		// Typed codes are looked up only through this listener.
		mCodeTextEdit.setOnFocusChangeListener(ofcListener);

		mUser = new User(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		isActive = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isActive = false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.tab_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		TabMenuManager tmm = new TabMenuManager(this);
		// Tab menu actions take precedence, and Home finishes the activity only when the manager
		// did not handle the item.
		boolean success = tmm.handleTabMenuAction(item.getItemId());

		if (!success) {
			switch (item.getItemId()) {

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

	private class MyFocusChangeListener implements android.view.View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			// Two or more characters start a lookup. A single character is never sent, yet it
			// passes the code check on add.
			if (!hasFocus && mCodeTextEdit.getText().length() > 1) {
				getProductDataForCode(mCodeTextEdit.getText().toString());
			}
		}
	}

	private void getProductDataForCode(String code) {
		ToolstreamWebServiceClient tws = new ToolstreamWebServiceClient(this, ATTEMPT_PRODUCT_DATA);

		setProgressBarIndeterminateVisibility(true);
		// Only the request uses the trimmed code. On success the field is overwritten with the
		// returned part.
		tws.getProductDetails(mUser.getDeviceID(), mUser.getToken(), code.trim(), getString(R.string.language_code), this);

	}

	/*** Called when we want to add item to shippment ***/
	public void addProductButtonPressed(View v) {

		// If the code field has focus, move on to the quantity field first
		if (mCodeTextEdit.hasFocus()) {
			// Shifting focus makes the code field lose focus and start its lookup, so validating
			// takes a second press.
			mQtyTextEdit.requestFocus();

		} else {
			// Validate if all required fields have enough data
			boolean isError = false;
			// Each failed check adds its message after this heading, so one alert lists every
			// problem at once.
			StringBuilder errorMessage = new StringBuilder(getString(R.string.missing_shippment_correct_following));

			if (mCodeTextEdit.getText().length() < 1) {
				errorMessage.append(getString(R.string.damaged_add_product_code_missing));
				isError = true;
			}

			if (mQtyTextEdit.getText().length() < 1) {
				errorMessage.append(getString(R.string.damaged_add_qty_missing));
				isError = true;
			} else {
				// Only whole numbers above zero that fit in an int pass. Decimals, embedded spaces,
				// zero, negatives and overflowing values fail.
				if (!isNumeric(mQtyTextEdit.getText().toString()) || Integer.parseInt(mQtyTextEdit.getText().toString()) < 1) {
					errorMessage.append(getString(R.string.damaged_add_qty_invalid));
					isError = true;
				}
			}

			if (mDamageDescriptionTextEdit.getText().length() < 1) {
				errorMessage.append(getString(R.string.damaged_add_description_missing));
				isError = true;
			}

			if (isError)
				showAlertDialog(getString(R.string.missing_shippment_problem_with_details), errorMessage.toString());
			else {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("code", mCodeTextEdit.getText().toString());
				returnIntent.putExtra("qty", mQtyTextEdit.getText().toString());
				// The quantity is returned unparsed, as text, along with the code and description.
				returnIntent.putExtra("description", mDamageDescriptionTextEdit.getText().toString());
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		}
	}

	
	
	public void barcodeButtonPressed(View v)
	{
		IntentIntegrator intentIntegrator = new IntentIntegrator(this);
		// The scanner returns its result through onActivityResult.
		intentIntegrator.initiateScan(IntentIntegrator.ALL_CODE_TYPES);
	}
	
	
	@Override
	public void onDataDownloadSuccess(JSONObject jsonObject, int tag) {
		setProgressBarIndeterminateVisibility(false);
		WSResponse resp = new WSResponse(jsonObject);

		// A reply that is not OK raises an alert with its message and error and changes no field.
		if (resp.isWebServiceResponceOk()) {
			if (tag == ATTEMPT_PRODUCT_DATA || tag == ATTEMPT_BARCODE_DATA) {
				if (resp.getData() != null && resp.getData().length() > 0) {
					// A missing "part" key gives an empty string from optString, which leads to
					// the not-found branch.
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
						// An empty code field makes validation fail until a product is found.
						mCodeTextEdit.setText("");
						mProductDescriptionTextEdit.setText(getString(R.string.text_barcode_product_not_found));
						mProductDescriptionTextEdit.setTextColor(Color.RED);
						showAlertDialog(getString(R.string.text_barcode_product_not_found), getString(R.string.text_barcode_product_invalid));
					}
				} 
				else
				{
					mCodeTextEdit.setText("");
					mProductDescriptionTextEdit.setText(getString(R.string.text_barcode_product_not_found));
					mProductDescriptionTextEdit.setTextColor(Color.RED);
					showAlertDialog(getString(R.string.text_barcode_product_not_found),getString(R.string.text_barcode_product_invalid));

				}
			} 
		} else
			showAlertDialog(getString(R.string.error_occurred),resp.getMessage()+" "+ resp.getError());

	}

	@Override
	public void onDataDownloadFailure(int statusCode, Throwable throwable, JSONObject error, int tag) {

		setProgressBarIndeterminateVisibility(false);
		// A network failure shows an alert with the throwable's message and leaves the fields as
		// they are.
		showAlertDialog(getString(R.string.error_network), throwable.getLocalizedMessage());

	}

	private void showAlertDialog(String title, String message) {
		// Messages raised while paused are discarded, not shown later.
		if (isActive) {

			AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
			dlgAlert.setMessage(message);
			dlgAlert.setTitle(title);
			dlgAlert.setPositiveButton(getString(R.string.continue_button), null);
			dlgAlert.setCancelable(true);
			dlgAlert.create().show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// retrieve scan result
		IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

		// Both a missing result and empty contents end in the same toast.
		if (scanningResult != null) {
			// we have a result
			String scanContent = scanningResult.getContents();

			if (scanContent != null && scanContent.length() > 0) {

				// With quantity focused, the next add press goes straight to validation. The typed
				// code is cleared first, so leaving the code edit fires no second lookup whose reply
				// could overwrite the scanned product.
				mCodeTextEdit.setText("");
				mQtyTextEdit.requestFocus();
				ToolstreamWebServiceClient tws = new ToolstreamWebServiceClient(this, ATTEMPT_BARCODE_DATA);

				setProgressBarIndeterminateVisibility(true);
				// The reply carries ATTEMPT_BARCODE_DATA and follows the same path as a typed-code
				// lookup.
				tws.getProductDataForBarcode(mUser.getDeviceID(), mUser.getToken(), scanContent, getString(R.string.language_code), this);
			} else {
				Toast toast = Toast.makeText(getApplicationContext(),getString(R.string.text_barcode_no_data_received),
						Toast.LENGTH_SHORT);
				toast.show();
			}
		} else {
			Toast toast = Toast.makeText(this, getString(R.string.text_barcode_no_data_received), Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/**
	 * Returns false whenever Integer.parseInt throws NumberFormatException, which covers null,
	 * empty, decimal and out-of-range input. For example, "7" returns true and "7.0" returns
	 * false.
	 */
	public static boolean isNumeric(String value) {
		boolean isParsable = true;
		try {
			@SuppressWarnings("unused")
			int x = Integer.parseInt(value);
			isParsable = true;
		} catch (NumberFormatException e) {
			isParsable = false;
		}
		return isParsable;
	}

}
