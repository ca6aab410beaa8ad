/*
 * Login screen. On creation it asks the server whether this device has a PIN and sets the PIN
 * label to match the answer. A login sends the device id, username, password, PIN, OS version and
 * device model. Both replies arrive in onDataDownloadSuccess and are told apart by tag. A reply
 * with a token stores it and opens the home activity; a reply without one shows an error built
 * from string resources named after the server's text.
 */
package com.velrorix.toolstream;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.velrorix.toolstream.models.AppUtils;
import com.velrorix.toolstream.models.User;
import com.velrorix.toolstream.models.WSResponse;
import com.velrorix.toolstream.webconnection.ToolstreamWebServiceClient;
import com.velrorix.toolstream.webconnection.WebClientResponseListener;

import org.json.JSONObject;

//Startup Screen
//User can either login with username and password 
//or use quick login via stored pin associated with device
public class MainActivity extends Activity implements WebClientResponseListener {

	private User user;
	/**
	 * Request tags echoed back by the web client to tell a login reply from a PIN-check reply.
	 */
	private static final int ATTEMPT_LOGIN = 1;
	private static final int ATTEMPT_PIN = 2;

	EditText usernameEditView, passwordEditView, pinEditView;
	private String deviceOS, deviceModel;
	TextView pinLabel;
	/**
	 * True from onResume until onPause, and controls whether login and network dialogs appear.
	 */
	boolean isActive = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setProgressBarIndeterminateVisibility(false); 
		setContentView(R.layout.activity_main);
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
		
		//User fields to do login
		user = new User(this);
		usernameEditView = (EditText) findViewById(R.id.username_edit_text);
		passwordEditView = (EditText) findViewById(R.id.password_edit_text);
		pinEditView = (EditText) findViewById(R.id.pin_edit_text);

		pinEditView.setOnKeyListener(new View.OnKeyListener() {
	        @Override
	        public boolean onKey(View v, int keyCode, KeyEvent event) {
	        	boolean result = false;
	            // Only the key-down of Enter submits, so the matching key-up does not send a
	            // second login; returning true consumes the event.
	            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
	            	attemptLogin(null);
					result = true;
	            }
				return result;
	        }
		});

		//User Pin label
		pinLabel = (TextView) findViewById(R.id.pin_label);
		setUpPinLabel();
		// For example, brand "abc" and model "X1" give "ABC X1".
		deviceModel = Build.BRAND.toUpperCase() + " " + Build.MODEL;
		deviceOS = Build.VERSION.RELEASE;
		
		//Get pin associated with device url call
		ToolstreamWebServiceClient tws = new ToolstreamWebServiceClient(this,ATTEMPT_PIN);
		setProgressBarIndeterminateVisibility(true); 
        tws.checkPin(user.getDeviceID(), this);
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
	
	/**
	 * Back is swallowed, so the user cannot leave the login screen with it.
	 */
	@Override
	public void onBackPressed() {
	    //do nothing
	}
		
	//Open Website link
	public void goToBecomeStockist(View view) {
		String websiteURL = getResources().getString(R.string.website_url); 
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(websiteURL));
		startActivity(browserIntent);
	}

	//Make a login web service call
	public void attemptLogin(View view) {
		ToolstreamWebServiceClient tws = new ToolstreamWebServiceClient(
				this, ATTEMPT_LOGIN);
		setProgressBarIndeterminateVisibility(true); 
		
		// Field text is read at tap time, and empty fields are sent as empty strings.
		tws.loginUsernamePassword(user.getDeviceID(), usernameEditView
				.getText().toString(), passwordEditView.getText().toString(),
				pinEditView.getText().toString(), deviceOS, deviceModel, this);
	}
	
	private void setUpPinLabel() {
		// The "checking" text stays unless the stored value is "yes" or "no", compared ignoring
		// case.
		pinLabel.setText(getString(R.string.pin_checking));
		if (user.getPinAssociatedWithDevice().equalsIgnoreCase("yes")) 
			pinLabel.setText(getString(R.string.pin_login)); 

		if (user.getPinAssociatedWithDevice().equalsIgnoreCase("no")) 
			pinLabel.setText(getString(R.string.pin_quick_access)); 
	}

	@Override
	public void onDataDownloadSuccess(JSONObject jsonObject, int tag) {
		setProgressBarIndeterminateVisibility(false); 
		
		if (tag == ATTEMPT_PIN) {
			WSResponse resp = new WSResponse(jsonObject); 
			//Set pin associated
			user.setPinAssociatedWithDevice(resp.getPin());				
			setUpPinLabel(); 
		} else {
			WSResponse resp = new WSResponse(jsonObject); 
			//Login attempt
			if (resp.getToken() == null) {
				String message = new String();
				//Retrieve error message from the app's string resources
				if (resp.getError() != null) {
					AppUtils au = new AppUtils(this);
					// Server text becomes a resource name by replacing spaces with underscores;
					// for example, "bad password" looks up "bad_password".
					message = au.getStringResourceByName(resp.getError().replace(" ", "_"));
				} 
				
				// When both error and message are present, the message wins because it is assigned
				// last.
				if (resp.getMessage() != null) {
					AppUtils au = new AppUtils(this);
					message = au.getStringResourceByName(resp.getMessage().replace(" ", "_"));
				} 

				//Need to reset pin 
				if (resp.getPinReset() == 1)  {
					message = message + " - " + getString(R.string.error_pin_reset); 								
    			  	user.setPinAssociatedWithDevice(resp.getPin()); 
    			  	setUpPinLabel();
				}
				
				// If the activity is paused, the dialog is skipped, but the PIN changes above
				// still apply.
				if (isActive) { 
					AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
					dlgAlert.setMessage(message);
					dlgAlert.setTitle(getString(R.string.error_login_problem));
					dlgAlert.setPositiveButton(getString(R.string.continue_button), null);
					dlgAlert.setCancelable(true);
					dlgAlert.create().show();
				}
			} else { 
				//Update user information and go to Home
				user.setToken(resp.getToken());
	
				// The fields are cleared because this activity is not finished and may be shown
				// again when the user comes back.
				usernameEditView.setText("");
				passwordEditView.setText("");
				pinEditView.setText("");
	
				//go to Home Activity
				Intent homeIntent = new Intent(this, HomeActivity.class);
				startActivity(homeIntent);
			}
		}

	}

	@Override
	public void onDataDownloadFailure(int statusCode, Throwable throwable, JSONObject error, int tag) {
		setProgressBarIndeterminateVisibility(false); 
		
		if (isActive) {
			//network error received
			AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
			dlgAlert.setMessage(throwable.getLocalizedMessage());
			dlgAlert.setTitle(getString(R.string.error_network));
			dlgAlert.setPositiveButton(getString(R.string.continue_button), null);
			dlgAlert.setCancelable(true);
			dlgAlert.create().show();
		}
	}

}
