/*
 * Lists the subcategories of the category whose uid arrives in the launching intent, fetched once
 * from the web service in onCreate. A tapped row opens ProductListActivity with that subcategory's
 * uid and name. The search view in the action bar sends submitted queries to SearchProductActivity
 * and then collapses. The downloaded JSONArray is stored in categories as well as handed to the
 * adapter, and taps index into that stored array, so row positions must match array positions.
 * Error and network dialogs appear only while the activity is resumed.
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
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SearchView;

import com.velrorix.toolstream.Helpers.TabMenuManager;
import com.velrorix.toolstream.adapters.SubCategoryAdapter;
import com.velrorix.toolstream.models.User;
import com.velrorix.toolstream.models.WSResponse;
import com.velrorix.toolstream.webconnection.ToolstreamWebServiceClient;
import com.velrorix.toolstream.webconnection.WebClientResponseListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubCategoryActivity extends Activity implements WebClientResponseListener, OnItemClickListener  {

    /**
     * True from onResume until onPause and gates showAlertDialog.
     */
    boolean isActive = false;
    private final static int ATTEMPT_SUB_CATEGORIES_DATA = 1;
    
    /**
     * Parent category id read from the intent and sent as the subcategory request's parameter.
     */
    private String uid;
    private String name;
    private User user;
    private ListView categoriesListView;
    private SubCategoryAdapter categoriesAdapter;
    /**
     * The array last given to the adapter; onItemClick looks rows up in it by position, so it is
     * unset until the first successful reply.
     */
    private JSONArray categories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setProgressBarIndeterminateVisibility(false);
        
        setContentView(R.layout.activity_sub_category);
        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        categoriesListView = (ListView) findViewById(R.id.sub_category_list_view);
        categoriesAdapter = new SubCategoryAdapter(this, getLayoutInflater());
        categoriesListView.setAdapter(categoriesAdapter);
        categoriesListView.setOnItemClickListener(this);

        
        // A missing extra is read as null rather than thrown, and that null uid is then passed on
        // to getSubCategories.
        try {
            uid = getIntent().getStringExtra("uid");
            name = getIntent().getStringExtra("name");
        }
        catch(Exception ignore)
        {
            finish();
        }
        
        user = new User(SubCategoryActivity.this);
        
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Runs after user is created because the request reads its device ID and token.
        getSubCategories(uid);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
    }
 
    //mark the activity as inactive once it is paused
    protected void onPause() {
        super.onPause();
        isActive = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_menu, menu);

        // The SearchView is the action view of the search menu item, so it is found through that
        // item.
        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView(); // Get the SearchView set up in the action bar.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                                              // Listener for text changes
                                              @Override
                                              public boolean onQueryTextChange(String newText) {
                                                  // Returning true on each keystroke means typing
                                                  // alone does nothing; only a submitted query acts.
                                                  return true;
                                              }

                                              // Listener for query submission
                                              @Override
                                              public boolean onQueryTextSubmit(String query) {
                                                  // The search screen is launched first, then the view
                                                  // is iconified and its item collapsed so the action
                                                  // bar is back to normal on return.
                                                  handleSearch(query);

                                                  searchView.setIconified(true);
                                                  MenuItem item = menu.findItem(R.id.action_search);
                                                  item.collapseActionView();

                                                  return true;
                                              }
                                          }
        );
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = false;
        TabMenuManager tmm = new TabMenuManager(this);
        // Shared tab menu actions are tried first; the search item and up button are only reached
        // when it declines.
        success = tmm.handleTabMenuAction(item.getItemId());
        if (!success) {

            switch (item.getItemId()) {
            case R.id.action_search:
                //handled by the SearchView action view
                success = true;
                break;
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

    private void handleSearch(String searchTerm) {
        Intent searchProductIntent = new Intent(this, SearchProductActivity.class);
        searchProductIntent.putExtra("searchTerm", searchTerm);
        startActivity(searchProductIntent);

    }


    private void getSubCategories(String mainCategoryID) {
        ToolstreamWebServiceClient client = new ToolstreamWebServiceClient(this, ATTEMPT_SUB_CATEGORIES_DATA);
        setProgressBarIndeterminateVisibility(true);
        // The language code from resources selects which localized names the server returns.
        client.getSubCategories(user.getDeviceID(), user.getToken(), mainCategoryID, getString(R.string.language_code), this);
    }

    @Override
    public void onDataDownloadSuccess(JSONObject jsonObject, int tag) {
        setProgressBarIndeterminateVisibility(false);
        WSResponse resp = new WSResponse(jsonObject);
        if (resp.isWebServiceResponceOk()) {
            // Whatever getDataItems returns replaces both the stored array and the adapter's data,
            // with no check for an empty result.
            if (tag == ATTEMPT_SUB_CATEGORIES_DATA) {

                    categories = resp.getDataItems();
                    categoriesAdapter.updateData(categories);

            }
        } else {
            showAlertDialog(getString(R.string.error_occurred), resp.getMessage() + " " + resp.getError());
        }
    }


    @Override
    public void onDataDownloadFailure(int statusCode, Throwable throwable, JSONObject error, int tag) {
        setProgressBarIndeterminateVisibility(false);
        // Network failures show the throwable's localized message.
        showAlertDialog(getString(R.string.error_network), throwable.getLocalizedMessage());
        
    }
 
    /**
     * Dismiss-only dialog; the Continue button has no listener and simply closes it.
     */
    private void showAlertDialog(String title, String message)
	{
		// responses can arrive after the activity is paused;
		// don't show a dialog in that case
		if(isActive == true)
		{
			AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
            dlgAlert.setMessage(message);
            dlgAlert.setTitle(title);
		    dlgAlert.setPositiveButton(getString(R.string.continue_button), null);

            dlgAlert.setCancelable(true);
            dlgAlert.create().show();
		}
	}
    

    @Override
    public void onItemClick(AdapterView parent, View view, int index, long id) {
    	Intent productListIntent = new Intent(this, ProductListActivity.class);
    	// The tapped row's position indexes the stored array; optJSONObject gives null for a
    	// position outside it.
    	JSONObject item = categories.optJSONObject(index);
        // Both extras default to an empty string when the row lacks the key, so
        // ProductListActivity always receives uid and name.
        String uid = "";
        String name = "";

        if (item.has("uid")) {
            uid = item.optString("uid");
        }

        if (item.has("name")) {
            name = item.optString("name");

        }
        productListIntent.putExtra("uid", uid);
        productListIntent.putExtra("name", name);

    	startActivity(productListIntent);
	}
}
