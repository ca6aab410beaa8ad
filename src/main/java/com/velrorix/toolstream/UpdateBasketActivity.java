/*
 * Lets the user change the quantity of one basket line, identified by a product code passed in the
 * intent along with the current quantity. attemptUpdate checks that the entered text parses as an
 * int. Only then does it send the product code and quantity, with the user's device ID and token,
 * to the web service. Invalid input instead shows an alert titled with the product label. A
 * successful response closes the screen, a network failure shows an alert, and dialogs appear only
 * while isActive says the screen is resumed.
 */
package com.velrorix.toolstream;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.velrorix.toolstream.Helpers.TabMenuManager;
import com.velrorix.toolstream.models.User;
import com.velrorix.toolstream.webconnection.ToolstreamWebServiceClient;
import com.velrorix.toolstream.webconnection.WebClientResponseListener;

import org.json.JSONObject;

@SuppressWarnings("all")
public class UpdateBasketActivity extends Activity implements WebClientResponseListener{

	/**
	 * True from onResume until onPause, and only then are dialogs shown.
	 */
	boolean isActive = false;
	
	/**
	 * Tag given to the web service client. The callbacks here act the same whatever tag comes
	 * back.
	 */
	private static final int ATTEMPT_BASKET_UPDATE = 1;
	
	private TextView productCodeTextView;
	private TextView qtyEditText;
	
	private String productCode;
	
	private User user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView so the title bar spinner can be toggled during
		// the request.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setProgressBarIndeterminateVisibility(false);
		setContentView(R.layout.activity_update_basket);
		
		productCodeTextView = (TextView)findViewById(R.id.product_code_update_label);
		qtyEditText = (EditText)findViewById(R.id.qty_update_edit_text);
		
		user = new User(this);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		try {
			productCode=getIntent().getStringExtra("part");
			productCodeTextView.setText(String.format(getString(R.string.update_basket_product_code), productCode));
			// The quantity arrives as a string extra and prefills the field.
			qtyEditText.setText(getIntent().getStringExtra("qty"));
		} catch (Exception e) {
			finish();
		}
				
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
		getMenuInflater().inflate(R.menu.tab_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		TabMenuManager tmm = new TabMenuManager(this);
		boolean success = tmm.handleTabMenuAction(item.getItemId());

		if (!success) {
            switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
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
	
	public void attemptCancel(View v) {
		finish();
	}
	
	public void attemptUpdate(View v) {

		if(isNumeric(qtyEditText.getText().toString())) {
			// make webservice call to update the basket
			ToolstreamWebServiceClient tws = new ToolstreamWebServiceClient(this, ATTEMPT_BASKET_UPDATE);
			setProgressBarIndeterminateVisibility(true);
			// The typed text is sent as it is, not the parsed int, so inputs such as "+5" or "007"
			// pass the check and are sent unchanged.
			tws.updateBasket(user.getDeviceID(), user.getToken(), productCode, qtyEditText.getText().toString(), this);
		}
		else {
			showAlertDialog(productCodeTextView.getText().toString(), getString(R.string.error_express_qty_invalid));
		}
		
	}
	
	/**
	 * True only when Integer.parseInt accepts the text. "12" and "-3" pass, while "", "1.5" and
	 * values outside int range such as "3000000000" fail. Null also fails, because parseInt throws
	 * NumberFormatException for it.
	 */
	public static boolean isNumeric(String str) {
		boolean isOK = true;
		try {
			Integer.parseInt(str);
		} catch(NumberFormatException e) {
			isOK = false;
		}
		return isOK;
	}
	

	
	@Override
	public void onDataDownloadSuccess(JSONObject jsonObject, int tag) {
		// Any successful response closes the screen without reading the body.
		setProgressBarIndeterminateVisibility(false);
		
		// webservice call succeeded
		finish();
		
	}

	@Override
	public void onDataDownloadFailure(int statusCode, Throwable throwable,
			JSONObject error, int tag) {
		
		setProgressBarIndeterminateVisibility(false);
		// Shows the network error's localized message, provided the screen is still resumed.
		showAlertDialog(getString(R.string.error_network),
				throwable.getLocalizedMessage());
	}

	private void showAlertDialog(String title, String message) {
		
		if (isActive) {
			AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
			dlgAlert.setMessage(message);
			dlgAlert.setTitle(title);
			dlgAlert.setPositiveButton(getString(R.string.continue_button), null);
			dlgAlert.setCancelable(true);
			dlgAlert.create().show();
		}
	}
	
	
	
}
