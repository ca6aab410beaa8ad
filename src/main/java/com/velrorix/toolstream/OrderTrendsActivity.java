/*
 * Draws a line graph of order counts over time. onCreate builds a hidden LineGraphView, sets its
 * label colours and adds it to graph_container. getTrendsData then requests the trends, and
 * onDataDownloadSuccess passes the reply's data items to updateGraph. updateGraph plots one point
 * per item, labels each one by month, and makes the graph visible once at least one item is
 * plotted. Failures show a dialog only while the screen is in the foreground.
 */
package com.velrorix.toolstream;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphView.GraphViewData;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.LineGraphView;
import com.velrorix.toolstream.Helpers.TabMenuManager;
import com.velrorix.toolstream.models.User;
import com.velrorix.toolstream.models.WSResponse;
import com.velrorix.toolstream.webconnection.ToolstreamWebServiceClient;
import com.velrorix.toolstream.webconnection.WebClientResponseListener;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderTrendsActivity extends Activity implements
		WebClientResponseListener {

	private User mUser;
	/**
	 * Tag for the single trends request, checked in onDataDownloadSuccess.
	 */
	private static final int ATTEMPT_ORDER_TRENDS = 1;
	/**
	 * True from onResume until onPause, and alerts are skipped while it is false.
	 */
	boolean isActive = false;
	private GraphView mGraphView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Progress indicator in the title bar
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setProgressBarIndeterminateVisibility(false);

		setContentView(R.layout.activity_order_trends);

		mUser = new User(this);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Built in code with an empty title and added to graph_container below, not inflated from
		// the layout.
		mGraphView = new LineGraphView(this, "");
		mGraphView
				.getGraphViewStyle()
				.setHorizontalLabelsColor(
						getResources().getColor(R.color.order_trends_graph_label));
		mGraphView.getGraphViewStyle().setVerticalLabelsColor(
				getResources().getColor(R.color.order_trends_graph_label));

		// Hidden until trend data arrives.
		mGraphView.setVisibility(View.INVISIBLE);

		LinearLayout layout = (LinearLayout) findViewById(R.id.graph_container);
		layout.addView(mGraphView);

		getTrendsData();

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

	private void getTrendsData() {

		// Display progress bar while loading data.
		ToolstreamWebServiceClient tws = new ToolstreamWebServiceClient(this,
				ATTEMPT_ORDER_TRENDS);
		setProgressBarIndeterminateVisibility(true);
		tws.getOrderTrends(mUser.getDeviceID(), mUser.getToken(), this);

	}

	@Override
	public void onDataDownloadSuccess(JSONObject jsonObject, int tag) {

		setProgressBarIndeterminateVisibility(false);
		if (tag == ATTEMPT_ORDER_TRENDS) {
			WSResponse resp = new WSResponse(jsonObject);
			if (resp.isWebServiceResponceOk()) {

				// Trends are read from getDataItems rather than getData. A missing or empty array
				// leaves the graph hidden, and no dialog is shown.
				if (resp.getDataItems() != null
						&& resp.getDataItems().length() > 0) {

					updateGraph(resp.getDataItems());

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

	/**
	 * Updates the graph with a JSONArray
	 * 
	 * @param trendsData items with a "count" and a "timestamp" in seconds
	 */
	public void updateGraph(JSONArray trendsData) {

		if (trendsData.length() > 0) {

			// Points and labels share an index, so label i belongs to point i.
			GraphViewData[] values = new GraphViewData[trendsData.length()];
			String[] horizontalLabels = new String[trendsData.length()];

			for (int i = 0; i < trendsData.length(); i++) {

				JSONObject item = trendsData.optJSONObject(i);
				// A missing count or timestamp defaults to 0.0.
				Double count = item.optDouble("count", 0.0);
				Double timestamp = item.optDouble("timestamp", 0.0);
				String formattedDate = "";

				try {
					Date date = new Date();
					// Timestamps are in seconds and Date takes milliseconds, hence the factor of
					// 1000; for example, 1500 becomes 1500000.
					date.setTime((long) (timestamp * 1000));
					// MMMyy gives the short month name followed by a two-digit year. If formatting
					// throws, that label stays empty and only a debug line is logged.
					formattedDate = new SimpleDateFormat("MMMyy").format(date);
				} catch (Exception ex) {
					Log.d("Toolstream",
							"DATE FORMAT EXCEPTION: " + ex.getMessage());
				}

				// X positions are spaced 20 apart by index, not by time. Three items land at 0, 20
				// and 40, so uneven gaps between timestamps are drawn as equal steps.
				values[i] = new GraphViewData(i * 20, count);
				horizontalLabels[i] = formattedDate;

			}

			// All points go into one series, and the labels are set as a whole array.
			GraphViewSeries series = new GraphViewSeries(values);
			mGraphView.addSeries(series);
			mGraphView.setHorizontalLabels(horizontalLabels);

			// Visibility = visible
			mGraphView.setVisibility(View.VISIBLE);

		} else {
			// Hide Graph View
			mGraphView.setVisibility(View.INVISIBLE);
		}

	}

}
