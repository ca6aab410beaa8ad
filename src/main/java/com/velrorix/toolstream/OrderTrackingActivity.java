/*
 * Lists the user's recent orders and opens package tracking for the one tapped. onCreate sets up
 * the list and calls getRecentOrders, which asks for the customer data. On a good reply,
 * onDataDownloadSuccess keeps the "orders" array and hands it to OrderTrackingAdapter. onItemClick
 * then reads the tapped row back from the adapter and starts PackagesActivity with its order
 * number. Errors show a dialog only while the screen is in the foreground.
 */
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
import android.widget.ListView;

import com.velrorix.toolstream.Helpers.TabMenuManager;
import com.velrorix.toolstream.adapters.OrderTrackingAdapter;
import com.velrorix.toolstream.models.User;
import com.velrorix.toolstream.models.WSResponse;
import com.velrorix.toolstream.webconnection.ToolstreamWebServiceClient;
import com.velrorix.toolstream.webconnection.WebClientResponseListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderTrackingActivity extends Activity implements
		WebClientResponseListener, AdapterView.OnItemClickListener {

	private OrderTrackingAdapter mOrderAdapter;
	private ListView mOrdersListView;
	private static final int ATTEMPT_RECENT_ORDERS = 1;
	private User mUser;
	/**
	 * Last "orders" array received; it is the same array the adapter was last given.
	 */
	JSONArray mOrdersData;
	/**
	 * True from onResume until onPause, and alerts are skipped while it is false.
	 */
	boolean isActive = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Progress indicator in the title bar
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setProgressBarIndeterminateVisibility(false);

		setContentView(R.layout.activity_order_tracking);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		mOrdersListView = (ListView) findViewById(R.id.orders_tracking_list_view);
		mOrderAdapter = new OrderTrackingAdapter(this, getLayoutInflater());
		mOrdersListView.setAdapter(mOrderAdapter);
		// Row taps come back to this activity's onItemClick.
		mOrdersListView.setOnItemClickListener(this);

		mUser = new User(this);

		getRecentOrders();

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
		boolean success = false;

		// Check TabMenu first
		TabMenuManager tmm = new TabMenuManager(this);
		success = tmm.handleTabMenuAction(item.getItemId());
		if (!success) {

			switch (item.getItemId()) {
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

	/**
	 * Recent orders come from the general customer-data request; only its "orders" part is used
	 * here.
	 */
	private void getRecentOrders() {

		// Display progress bar while loading data.
		ToolstreamWebServiceClient tws = new ToolstreamWebServiceClient(this,
				ATTEMPT_RECENT_ORDERS);
		setProgressBarIndeterminateVisibility(true);
		tws.getCustomerData(mUser.getDeviceID(), mUser.getToken(),
				getString(R.string.language_code), this);

	}

	@Override
	public void onDataDownloadSuccess(JSONObject jsonObject, int tag) {

		setProgressBarIndeterminateVisibility(false);
		if (tag == ATTEMPT_RECENT_ORDERS) {
			WSResponse resp = new WSResponse(jsonObject);
			if (resp.isWebServiceResponceOk()) {

				if (resp.getData() != null && resp.getData().length() > 0) {
					// The list keeps whatever it had when the reply lacks data or an "orders" key.
					if (resp.getData().has("orders")) {

						mOrdersData = resp.getData().optJSONArray("orders");
						mOrderAdapter.updateData(mOrdersData);

					}
				}

			} else {
				showAlertDialog(getString(R.string.error_occurred),
						resp.getMessage() + " " + resp.getError());
			}

		}

	}

	@Override
	public void onDataDownloadFailure(int statusCode, Throwable throwable,
			JSONObject error, int tag) {
		setProgressBarIndeterminateVisibility(false);
		// The failure text comes straight from the throwable's localized message.
		showAlertDialog(getString(R.string.error_network),
				throwable.getLocalizedMessage());

	}

	private void showAlertDialog(String title, String message) {

		if (isActive) {
			AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);

			dlgAlert.setMessage(message);
			dlgAlert.setTitle(title);
			dlgAlert.setPositiveButton(getString(R.string.continue_button),
					null);
			dlgAlert.setCancelable(true);
			dlgAlert.create().show();
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int index, long id) {

		JSONObject item = mOrderAdapter.getItem(index);
		// Rows without an "order" field do nothing when tapped.
		if (item.has("order")) {
			String orderNo = item.optString("order");

			// go to packages activity and pass in order id
			Intent packagesIntent = new Intent(this, PackagesActivity.class);
			packagesIntent.putExtra("orderNo", orderNo);
			startActivity(packagesIntent);

		}
	}
}
