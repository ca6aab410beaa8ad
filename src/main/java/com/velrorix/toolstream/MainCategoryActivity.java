/*
 * Lists the categories under one parent, whose uid comes from the launching intent. The list is
 * filled from a web request made once in onCreate, and the reply is handed to the list adapter.
 * Tapping a row opens the subcategory activity with that row's uid and name. Submitting a search
 * query opens the product search activity instead.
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import com.velrorix.toolstream.Helpers.TabMenuManager;
import com.velrorix.toolstream.adapters.MainCategoryAdapter;
import com.velrorix.toolstream.models.User;
import com.velrorix.toolstream.models.WSResponse;
import com.velrorix.toolstream.webconnection.ToolstreamWebServiceClient;
import com.velrorix.toolstream.webconnection.WebClientResponseListener;

import org.json.JSONArray;
import org.json.JSONObject;

//to display Categories
public class MainCategoryActivity extends Activity implements
WebClientResponseListener, AdapterView.OnItemClickListener {
    private User user;
    private ListView categoriesListView;
    private MainCategoryAdapter categoriesAdapter;
    /**
     * uid, read from the intent, selects which categories are requested from the server.
     */
    private String uid, name;
    /**
     * Kept so onItemClick can map a tapped row position back to its JSON object.
     */
    private JSONArray categories;

    private static final int ATTEMPT_MAIN_CATEGORIES_DATA = 1;
    /**
     * True from onResume until onPause, and error dialogs are shown only while it is true.
     */
    boolean isActive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	setProgressBarIndeterminateVisibility(false);
	setContentView(R.layout.activity_main_category);
	getWindow().setSoftInputMode(
		WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	categoriesListView = (ListView) findViewById(R.id.main_category_list_view);
	// The adapter has no data until the category reply arrives.
	categoriesAdapter = new MainCategoryAdapter(this, getLayoutInflater());
	categoriesListView.setAdapter(categoriesAdapter);
	categoriesListView.setOnItemClickListener(this);

	try {
	    uid = getIntent().getStringExtra("uid");
	    name = getIntent().getStringExtra("name");
	} catch (Exception e) {
	    finish();
	}

	user = new User(this);

	getActionBar().setDisplayHomeAsUpEnabled(true);
	// Categories are requested only at creation, not again on resume.
	getMainCategories(uid);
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
    public boolean onCreateOptionsMenu(final Menu menu) {
	// Pull out search menu xml file.
	getMenuInflater().inflate(R.menu.search_menu, menu);

	final SearchView searchView = (SearchView) menu.findItem(
		R.id.action_search).getActionView();
	searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

	    @Override
	    public boolean onQueryTextSubmit(String query) {
		// After launching the search, the view is iconified and collapsed so it is closed when the
		// user comes back.
		handleSearch(query);
		searchView.setIconified(true);
		MenuItem item = menu.findItem(R.id.action_search);
		item.collapseActionView();
		return true;
	    }

	    @Override
	    public boolean onQueryTextChange(String newText) {
		// Returning true means typing alone triggers nothing; only a submitted query searches.
		return true;
	    }
	});

	return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	TabMenuManager tmm = new TabMenuManager(this);

	boolean success = tmm.handleTabMenuAction(item.getItemId());
	if (!success) {
	    switch (item.getItemId()) {
	    case android.R.id.home:
		finish();
		success = true;
		break;
	    // Consumed here because the SearchView itself handles the search item.
	    case R.id.action_search:
		success = true;
		break;
	    default:
		success = super.onOptionsItemSelected(item);
		break;
	    }
	}

	return success;
    }

    private void handleSearch(String searchTerm) {
	Intent searchProductIntent = new Intent(this, SearchProductActivity.class);
	// The query travels to the search activity under the "searchTerm" extra.
	searchProductIntent.putExtra("searchTerm", searchTerm);
	startActivity(searchProductIntent);
    }

    // Get categories
    private void getMainCategories(String categoryID) {
	ToolstreamWebServiceClient client = new ToolstreamWebServiceClient(
		this, ATTEMPT_MAIN_CATEGORIES_DATA);
	setProgressBarIndeterminateVisibility(true);
	client.getMainCategories(user.getDeviceID(), user.getToken(),
		categoryID, getString(R.string.language_code), this);
    }

    @Override
    public void onDataDownloadSuccess(JSONObject jsonObject, int tag) {
	setProgressBarIndeterminateVisibility(false);
	WSResponse resp = new WSResponse(jsonObject);

	if (resp.isWebServiceResponceOk()) {
	    if (tag == ATTEMPT_MAIN_CATEGORIES_DATA) {
		// Any successful reply replaces the adapter data, even when the list is empty.
		categories = resp.getDataItems();
		categoriesAdapter.updateData(categories);
	    }
	} else {
	    // The dialog text is the server message and error joined by a space.
	    showAlertDialog(getString(R.string.error_occurred),
		    resp.getMessage() + " " + resp.getError());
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
	// While the activity is paused, the error is dropped and no dialog is shown.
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
	Intent subCategoryIntent = new Intent(this, SubCategoryActivity.class);

	// The row position indexes the same array that was handed to the adapter.
	JSONObject item = categories.optJSONObject(index);
	String uid = "";
	String name = "";

	// A missing "uid" or "name" key is sent to the next activity as an empty string.
	if (item.has("uid"))
	    uid = item.optString("uid");

	if (item.has("name"))
	    name = item.optString("name");

	subCategoryIntent.putExtra("uid", uid);
	subCategoryIntent.putExtra("name", name);
	startActivity(subCategoryIntent);
    }
}
