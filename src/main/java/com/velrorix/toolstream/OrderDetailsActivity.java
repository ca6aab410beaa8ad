/*
 * Shows one order, received as a JSON string in the "details" intent extra, and lets the user
 * reorder or track it. onCreate parses that extra and closes the screen at once if parsing fails.
 * Otherwise, setUpListAdapter turns the "parts" array into list cells and setUpControls fills the
 * header and stores the order number. That number is the state the rest of the screen shares. The
 * reorder flow (confirm dialog, handleReorder, then one callback) sends it to the web service, and
 * the track action hands it to PackagesActivity.
 */
package com.velrorix.toolstream;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.velrorix.toolstream.Helpers.TabMenuManager;
import com.velrorix.toolstream.adapters.OrderDetailsCellAdapter;
import com.velrorix.toolstream.models.AppUtils;
import com.velrorix.toolstream.models.BasicCellItem;
import com.velrorix.toolstream.models.User;
import com.velrorix.toolstream.models.WSResponse;
import com.velrorix.toolstream.webconnection.ToolstreamWebServiceClient;
import com.velrorix.toolstream.webconnection.WebClientResponseListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderDetailsActivity extends Activity implements
		WebClientResponseListener {

	/**
	 * Tag for the only request this screen makes.
	 */
	private static final int ATTEMPT_REORDER = 1;
	private OrderDetailsCellAdapter orderAdapter;
	private ListView orderListView;
	private TextView orderNoTextView, totalTextView, dateTextView,
			statusTextView;
	/**
	 * Parsed "details" extra; it is non-null whenever setUpListAdapter and setUpControls run,
	 * because onCreate returns before them otherwise.
	 */
	private JSONObject orderDetails;
	/**
	 * Order number read in setUpControls; it is an empty string when the order has no "order"
	 * field, and is sent unchanged for both reorder and tracking.
	 */
	private String orderNo;
	/**
	 * True from onResume until onPause, and showAlertDialog does nothing while it is false.
	 */
	boolean isActive = false;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Progress indicator in the title bar
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setProgressBarIndeterminateVisibility(false);

		setContentView(R.layout.activity_order_details);

		orderListView = (ListView) findViewById(R.id.order_list_view);

		orderAdapter = new OrderDetailsCellAdapter(this, getLayoutInflater());
		orderListView.setAdapter(orderAdapter);

		orderNoTextView = (TextView) findViewById(R.id.order_no_text_view);
		dateTextView = (TextView) findViewById(R.id.order_date_text_view);
		statusTextView = (TextView) findViewById(R.id.order_status_text_view);
		totalTextView = (TextView) findViewById(R.id.order_total_text_view);

		user = new User(this);

		// Shows the up arrow, which arrives in onOptionsItemSelected as android.R.id.home.
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Any exception while reading or parsing the extra closes the screen. The return stops the
		// two setup calls below from using a null orderDetails.
		try {
			orderDetails = new JSONObject(getIntent().getStringExtra("details"));
		} catch (Exception e) {
			orderDetails = null;
			finish();
			return;
		}

		setUpListAdapter();
		setUpControls();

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
		getMenuInflater().inflate(R.menu.order_details_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		// Check for tab menu selection first.
		boolean success = false;
		TabMenuManager tmm = new TabMenuManager(this);
		success = tmm.handleTabMenuAction(id);
		if (success == false) {

			// Tab items win over these. Home closes this screen, and action_track_order opens
			// package tracking for orderNo.
			switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				success = true;
				break;
			case R.id.action_track_order:
				goToPackages();
				success = true;
				break;
			default:
				success = super.onOptionsItemSelected(item);
				break;
			}
		}

		return success;
	}

	@Override
	public void onBackPressed() {
		// Back simply finishes, the same as the up arrow.
		finish();
	}

	private void setUpControls() {
		AppUtils utils = new AppUtils(this);
		// Date and total are formatted for the device locale by AppUtils, the total with the
		// user's currency type; absent fields are formatted from empty strings.
		String date = utils.formatDateToLocale(orderDetails.optString("date",
				""));
		String total = utils.formatCurrencyToLocale(
				orderDetails.optString("total", ""),
				this.user.getCurrenctType());

		// used in the event that user wants to track the package
		this.orderNo = orderDetails.optString("order", "");

		// Each header line is a resource format string filled with one value; the order number
		// appears here as the raw field, not as orderNo.
		this.orderNoTextView.setText(String.format(
				getString(R.string.text_order_det_no),
				orderDetails.optString("order", "")));
		this.dateTextView.setText(String.format(
				getString(R.string.text_order_det_date), date));
		this.statusTextView
				.setText(String.format(getString(R.string.text_order_det_status),
						orderDetails.optString("status", "")));
		this.totalTextView.setText(String.format(
				getString(R.string.text_order_det_total), total));

	}

	private void setUpListAdapter() {

		// An order without a "parts" key never gives the adapter any data.
		if (orderDetails == null || !orderDetails.has("parts")) {
			return;
		}

		ArrayList<BasicCellItem> array = new ArrayList<BasicCellItem>();

		JSONArray orderArray = orderDetails.optJSONArray("parts");
		for (int i = 0; i < orderArray.length(); i++) {
			JSONObject jsonobject = orderArray.optJSONObject(i);
			// The icon URL is made by putting the part number into the api_url_image_icon format
			// string, and the no_image drawable is passed with every cell.
			String imgURL = String.format(
					getString(R.string.api_url_image_icon),
					jsonobject.optString("part", ""));

			String title = jsonobject.optString("name", "");
			// The subtitle fills two placeholders in order, for example part "A1" and quantity
			// "3"; both are read as strings.
			String subtitle = String.format(
					getString(R.string.text_order_det_part_qty),
					jsonobject.optString("part", ""),
					jsonobject.optString("quantity", ""));

			array.add(new BasicCellItem(title, subtitle, imgURL,
					R.drawable.no_image));
		}

		orderAdapter.updateData(array);

	}

	public void reOrderButtonTapped(View v) {
		// Nothing is sent until the user confirms. The cancel listener is empty, so that button
		// only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.text_order_det_reorder_confirm_title));
		builder.setMessage(
				getString(R.string.text_order_det_reorder_confirm_message))
				.setPositiveButton(getString(R.string.proceed_button),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								handleReorder();
							}
						}).setNegativeButton(getString(R.string.cancel_button),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						});

		// Create the AlertDialog
		AlertDialog dialog = builder.create();

		dialog.show();
	}

	@Override
	public void onDataDownloadSuccess(JSONObject jsonObject, int tag) {

		// Only ATTEMPT_REORDER is sent from this screen, so neither callback checks the tag. A
		// reply that reports an error shows the service's message instead of the reorder message.
		setProgressBarIndeterminateVisibility(false);
		WSResponse resp = new WSResponse(jsonObject);

		if (resp.isWebServiceResponceOk())
			showAlertDialog(
					getString(R.string.text_order_det_reorder_products),
					getString(R.string.text_order_det_reordered_items));
		else
			showAlertDialog(getString(R.string.error_occurred), resp.getMessage() + " " + resp.getError());
	}

	@Override
	public void onDataDownloadFailure(int statusCode, Throwable throwable,
									  JSONObject error, int tag) {
		setProgressBarIndeterminateVisibility(false);
		// Every transport failure gets the same generic problem text; the status code, throwable
		// and error body are not shown.
		showAlertDialog(getString(R.string.text_order_det_reorder_products),
				getString(R.string.text_wishlist_problem));

	}

	private void showAlertDialog(String title, String message) {

		if (isActive) {
			AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);

			dlgAlert.setMessage(message);
			dlgAlert.setTitle(title);
			dlgAlert.setPositiveButton(getString(R.string.text_ok), null);
			dlgAlert.setCancelable(true);
			dlgAlert.create().show();
		}
	}

	/**
	 * Sends the orderNo stored by setUpControls; the spinner stays on until one of the two
	 * callbacks hides it.
	 */
	private void handleReorder() {
		// Display progress bar while loading data.
		ToolstreamWebServiceClient client = new ToolstreamWebServiceClient(
				this, ATTEMPT_REORDER);
		setProgressBarIndeterminateVisibility(true);
		client.reorderOrder(this.user.getDeviceID(), this.user.getToken(),
				this.orderNo, this);
	}

	private void goToPackages() {
		// go to packages activity and pass in order id
		Intent packagesIntent = new Intent(this, PackagesActivity.class);
		if (this.orderNo != null) {
			packagesIntent.putExtra("orderNo", this.orderNo);
		}
		startActivity(packagesIntent);
	}

}
