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
import android.widget.AdapterView;
import android.widget.ListView;

import com.velrorix.toolstream.Helpers.TabMenuManager;
import com.velrorix.toolstream.adapters.ProductListAdapter;
import com.velrorix.toolstream.models.TableSection;
import com.velrorix.toolstream.models.TableSectionItem;
import com.velrorix.toolstream.models.User;
import com.velrorix.toolstream.models.WSResponse;
import com.velrorix.toolstream.webconnection.ToolstreamWebServiceClient;
import com.velrorix.toolstream.webconnection.WebClientResponseListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs a product search for the "searchTerm" extra as soon as the screen is created. Tapping a
 * product row opens its details.
 */
public class SearchProductActivity extends Activity implements WebClientResponseListener, AdapterView.OnItemClickListener {

	// static members
	private static final int ATTEMPT_SEARCH = 1;
	/**
	 * True from onResume until the next onPause, and result dialogs are shown only while it is
	 * true.
	 */
	boolean isActive;

	// member variables
	private ListView mSearchListView;
	private ProductListAdapter mProductsAdapter;
	private String mSearchTerm;
	private User user;
	private JSONArray mProducts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must be requested before setContentView so that the spinner can be shown during the
		// search.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setProgressBarIndeterminateVisibility(false);
		setContentView(R.layout.activity_search_product);

		// assign the controls
		mSearchListView = (ListView) findViewById(R.id.search_list_view);
		mProductsAdapter = new ProductListAdapter(this, getLayoutInflater());
		mSearchListView.setAdapter(mProductsAdapter);
		mSearchListView.setOnItemClickListener(this);

		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// get the search term
		try {
			// finish() does not leave onCreate, so the user is still created and the search still
			// starts after this catch.
			mSearchTerm = getIntent().getStringExtra("searchTerm");
		} catch (Exception ex) {
			finish();
		}

		// create the user object
		user = new User(this);

		// initiate the search api call
		getSearch(mSearchTerm);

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

	public boolean onOptionsItemSelected(MenuItem item) {
		TabMenuManager tmm = new TabMenuManager(this);
		boolean success = tmm.handleTabMenuAction(item.getItemId());
		if (!success) {
			switch (item.getItemId()) {
			case android.R.id.home:
				// the Up button closes this activity
				finish();
				success = true;
				break;
			default:
				success = super.onOptionsItemSelected(item);
			}
		}

		return success;
	}

	private void getSearch(String searchTerm) {

		ToolstreamWebServiceClient client = new ToolstreamWebServiceClient(this, ATTEMPT_SEARCH);
		setProgressBarIndeterminateVisibility(true);
		// The language code comes from resources, so the search follows the app's current locale.
		client.getProductSearch(user.getDeviceID(), user.getToken(), searchTerm, getString(R.string.language_code), this);

	}

	// WebClientResponseListener Implemented Methods

	@Override
	public void onDataDownloadSuccess(JSONObject jsonObject, int tag) {
		setProgressBarIndeterminateVisibility(false);

		// Get the response from the object
		WSResponse resp = new WSResponse(jsonObject);

		if (resp.isWebServiceResponceOk()) {
			// response was ok, get to work

			switch (tag) {

			case ATTEMPT_SEARCH:
				mProducts = resp.getDataItems();
				// An empty result shows a dialog whose Continue button closes the search. If the
				// activity is not active, nothing is shown and the list stays empty.
				if (mProducts.length() > 0) {
					// show the results
					TableSection sectionData = new TableSection(mProducts);
					mProductsAdapter.updateData(sectionData);
				} else {
					if (isActive) {
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						// Set Dialog Message
						builder.setTitle(getString(R.string.search_results));
						builder.setMessage(getString(R.string.search_results_no_products));
						// Positive button and listener
						builder.setPositiveButton(getString(R.string.continue_button), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								finish();
							}
						});
						builder.show();

					}
				}

				break;

			}

		} else {
			// there is an error in the response
			if (isActive) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// Set Dialog Message
				builder.setTitle(getString(R.string.error_occurred));
				builder.setMessage(resp.getMessage() + " " + resp.getError());
				// Positive button and listener
				builder.setPositiveButton(getString(R.string.continue_button), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				});
				builder.show();
			}

		}

	}

	@Override
	public void onDataDownloadFailure(int statusCode, Throwable throwable, JSONObject error, int tag) {
		setProgressBarIndeterminateVisibility(false);
		if (isActive) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Set Dialog Message
			builder.setTitle(getString(R.string.error_network));
			builder.setMessage(throwable.getLocalizedMessage());
			// Positive button and listener
			builder.setPositiveButton(getString(R.string.continue_button), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					finish();
				}
			});
			builder.show();
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int index, long id) {

		// get the item
		TableSectionItem item = mProductsAdapter.getItem(index);

		if (item.getType() == TableSectionItem.TYPE_PRODUCT) {
			// For product rows, the subtitle holds the product code. Rows of any other type do
			// nothing when tapped.
			String productCode = item.getSubtitle();

			Intent productDetailsIntent = new Intent(this, ProductDetailActivity.class);
			productDetailsIntent.putExtra("productCode", productCode);
			// Asks the detail screen to show recommended products as well.
			productDetailsIntent.putExtra("showRecommendedProducts", true);

			startActivity(productDetailsIntent);

		}
	}

}
