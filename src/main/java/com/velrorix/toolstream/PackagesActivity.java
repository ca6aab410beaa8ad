package com.velrorix.toolstream;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.velrorix.toolstream.Helpers.TabMenuManager;
import com.velrorix.toolstream.adapters.PackageSingleCellAdapter;
import com.velrorix.toolstream.models.User;
import com.velrorix.toolstream.models.WSResponse;
import com.velrorix.toolstream.webconnection.ToolstreamWebServiceClient;
import com.velrorix.toolstream.webconnection.WebClientResponseListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the packages of one order, named by the "orderNo" extra. They are fetched once in
 * onCreate, and tapping a row opens TrackingEventsActivity for that package.
 */
public class PackagesActivity extends Activity implements WebClientResponseListener, OnItemClickListener {
	
	private ListView packageListView;
	private PackageSingleCellAdapter packageAdapter;
	
	/**
	 * Kept so onItemClick can map a row index back to its JSON object. It is set only when the
	 * response has both "courier" and "packages".
	 */
	private JSONArray       packages; // Packages data
	private User            user; // Currently logged in user
	private String orderNo;
	
	// Text views used to display courier and status data
	private TextView courierTextView;
	private TextView courierSubLabelTextView;
	
	// Control what to do with web service response
	private static final int ATTEMPT_PACKAGES              = 1;
	
	/**
	 * Read by showAlertDialog, so dialogs appear only between onResume and onPause.
	 */
	boolean isActive = false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView. It enables the title-bar spinner that is shown
		// while a request runs.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setProgressBarIndeterminateVisibility(false); 
		setContentView(R.layout.activity_packages);
			
		packageListView = (ListView)findViewById(R.id.package_list_view);
		packageAdapter = new PackageSingleCellAdapter(this, getLayoutInflater());
		packageListView.setAdapter(packageAdapter);
		packageListView.setOnItemClickListener(this);
		
		courierTextView         = (TextView)findViewById(R.id.courier_text_view);
		courierSubLabelTextView = (TextView)findViewById(R.id.courier_sub_label_text_view);
			
		user = new User(this);
		// Configure action bar for this activity (display back button)
		getActionBar().setDisplayHomeAsUpEnabled(true); 
				
		// Get order number from passed intent
		orderNo = getIntent().getStringExtra("orderNo");
		// If there was problem close activity
		if (orderNo == null) {
			finish();
		} 
		
		// Make call to web service with order number
		ToolstreamWebServiceClient client = new ToolstreamWebServiceClient(this, ATTEMPT_PACKAGES);
		// Both onDataDownloadSuccess and onDataDownloadFailure hide the spinner again.
		setProgressBarIndeterminateVisibility(true);
		client.getPackagesData(user.getDeviceID(), orderNo, 
				                 user.getToken(), getString(R.string.language_code),this);	
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		isActive = true;
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		isActive = false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		getMenuInflater().inflate(R.menu.tab_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		TabMenuManager tmm = new TabMenuManager(this);
		// Tab menu actions take priority; the home button closes the screen only when the tab menu
		// does not handle the item.
		boolean success = tmm.handleTabMenuAction(item.getItemId());
		if(!success){
			switch(item.getItemId()){
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
			}
		}
		return success;
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
		
	/**
	 * Called when request is successfully made to web service
	 * @param jsonObject - Json response from web service
	 * @param tag        - Integer that identifies sender for multiple call to web service
	 */
	@Override
	public void onDataDownloadSuccess(JSONObject jsonObject, int tag) {
		
		setProgressBarIndeterminateVisibility(false);
		
		WSResponse resp = new WSResponse(jsonObject);
	
		if (resp.isWebServiceResponceOk()) {
				
			if (tag == ATTEMPT_PACKAGES) {
				
				// Check to see if there are data in packages
				if (resp.getData() != null && resp.getData().length() > 0) {
				
					// The courier labels and the list are filled only when "courier" is present,
					// so a response with "packages" but no "courier" shows no list.
					if(resp.getData().has("courier")){
						// Set courier text view
						courierSubLabelTextView.setText(resp.getData().optString("courier","").toUpperCase());
						
						// Set default label
						courierTextView.setText(getString(R.string.text_tracking_courier_name)); 
						if(resp.getData().has("packages")){
							packages = resp.getData().optJSONArray("packages");
							setUpListView(packages);
						}
					}

				} else { 
			
					// Print no data message
					courierTextView.setText(getString(R.string.text_tracking_no_data));
					
					// Status will indicate this request should be tried later
					courierSubLabelTextView.setText(getString(R.string.text_tracking_try_later));
				
				}
			}					
				
		} else {
			// The message and the error text are joined with a single space.
			showAlertDialog(getString(R.string.error_occurred), resp.getMessage() + " " + resp.getError());			
		}
	}

	
	/**
	 * Called when requests to web service fails
	 * @param statusCode
	 * @param throwable
	 * @param error
	 * @param tag - Integer that identifies sender for multiple call to web service
	 */
	@Override
	public void onDataDownloadFailure(int statusCode, Throwable throwable, JSONObject error, int tag) {
		
		setProgressBarIndeterminateVisibility(false);
		showAlertDialog(getString(R.string.error_network), throwable.getLocalizedMessage());	
	}
	
	private void showAlertDialog(String title, String message){
		if(isActive) {
			AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
			dlgAlert.setMessage(message);
			dlgAlert.setTitle(title);
			dlgAlert.setPositiveButton(getString(R.string.continue_button), null);					
			dlgAlert.setCancelable(true);
			dlgAlert.create().show();
		}
	}
	
	/**
	 * Rows keep the array order, so row i is packages[i] when onItemClick looks it up.
	 */
	private void setUpListView(JSONArray array) {
		ArrayList<String> packagesArray = new ArrayList<String>();
		for(int i=0; i < array.length(); i++) {			
			packagesArray.add(array.optJSONObject(i).optString("package"));		
		}
		packageAdapter.updateData(packagesArray);
	}
	

	
	@Override
	public void onItemClick(AdapterView parent, View view, int index, long id) {
		Intent trackingEventsIntent = new Intent(this, TrackingEventsActivity.class);
		JSONObject obj = packages.optJSONObject(index);
		String image = obj.optString("image");
		String packageId = obj.optString("package");
		JSONArray eventsArray = obj.optJSONArray("events");
		trackingEventsIntent.putExtra("image", image);
		trackingEventsIntent.putExtra("packageId", packageId);
		// A JSONArray cannot be put in an Intent extra directly, so the events are passed as a
		// JSON string; a package without events passes an empty list.
		trackingEventsIntent.putExtra("eventsArray", eventsArray == null ? "[]" : eventsArray.toString());
		startActivity(trackingEventsIntent);
	}
}
