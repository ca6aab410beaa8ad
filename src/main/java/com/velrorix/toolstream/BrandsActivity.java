/*
 * Lists brands fetched from the web service and opens MainCategoryActivity for a tapped brand,
 * passing its uid and name. A search box in the action bar sends its query to
 * SearchProductActivity. The brands request is sent once from onCreate. Its data items are kept in
 * brands for click lookups, while the adapter only gets each name turned into a lowercase,
 * underscore-joined image name. Server and network errors appear as dialogs only while the screen
 * is active.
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
import com.velrorix.toolstream.adapters.BrandsListAdapter;
import com.velrorix.toolstream.models.User;
import com.velrorix.toolstream.models.WSResponse;
import com.velrorix.toolstream.webconnection.ToolstreamWebServiceClient;
import com.velrorix.toolstream.webconnection.WebClientResponseListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrandsActivity extends Activity implements WebClientResponseListener, AdapterView.OnItemClickListener {

    /**
     * Set in onResume and cleared in onPause. Dialogs are only shown while it is true.
     */
    boolean isActive = false;

    /**
     * Tag of the only request this screen makes, checked in the success callback.
     */
    private static final int ATTEMPT_BRANDS_DATA = 1;
    private ListView brandsListView;
    private BrandsListAdapter brandsAdapter;
    private User user;
    /**
     * Raw array from the last brands reply. onItemClick indexes it with the list position, which
     * works because showData gives the adapter one entry per brand in the same order.
     */
    private JSONArray brands;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setProgressBarIndeterminateVisibility(false);

        setContentView(R.layout.activity_brands);

        //Hide keyboard onscreen
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        brandsListView  = (ListView)findViewById(R.id.brands_list_view);
        brandsAdapter   = new BrandsListAdapter(this,getLayoutInflater());
        brandsListView.setAdapter(brandsAdapter);
        brandsListView.setOnItemClickListener(this);

        user = new User(this);

        // Show the up arrow back to home
        getActionBar().setDisplayHomeAsUpEnabled(true);

        getBrands();
    }

    protected void onResume() {
        super.onResume();
        isActive = true;
    }

    protected void onPause() {
        super.onPause();
        isActive = false;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        final SearchView searchView = (SearchView)menu.findItem(R.id.action_search).getActionView();

        // Configure the search info and add any event listeners...
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // User has pressed a key...
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // User has finished typing...
                handleSearch(query);
                // After the query is handed off, the search view is iconified and its menu item
                // collapsed, leaving the action bar as it was before the search.
                searchView.setIconified(true);
                MenuItem item = menu.findItem(R.id.action_search);
                item.collapseActionView();
                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // If the tab menu action was handled then don't carry on
        TabMenuManager tmm = new TabMenuManager(this);
        boolean success = tmm.handleTabMenuAction(item.getItemId());

        if (!success) {
            switch (item.getItemId()) {
                // The up arrow set in onCreate just finishes this screen, returning to whichever
                // activity started it.
                case android.R.id.home:
                    finish();
                    success = true;
                    break;
                // The search item is reported as handled here, because its action view does the
                // work through the query listener.
                case R.id.action_search:
                    success = true;
                    break;
                default:
                    success = super.onOptionsItemSelected(item);
            }
        }

        return success;
    }

    private void getBrands() {
        ToolstreamWebServiceClient client = new ToolstreamWebServiceClient(this, ATTEMPT_BRANDS_DATA);
        setProgressBarIndeterminateVisibility(true);
        client.getBrands(user.getDeviceID(),user.getToken(),this);
    }

    /**
     * Example: a brand named "Big Tool Co" becomes "big_tool_co", since replace swaps every space.
     * The resulting list has one entry per element of the array, in the same order.
     */
    private void showData(JSONArray array) {
        ArrayList<String> imageArray = new ArrayList<String>();
        for( int i = 0; i < array.length(); i++ ) {
            String imageName = array.optJSONObject(i).optString("name");
            imageArray.add(imageName.toLowerCase().replace(" ","_"));
        }
        brandsAdapter.updateData(imageArray);
    }

    private void handleSearch(String searchTerm) {
        Intent searchProductIntent = new Intent(this,SearchProductActivity.class);
        searchProductIntent.putExtra("searchTerm", searchTerm);
        startActivity(searchProductIntent);
    }

    @Override
    public void onDataDownloadSuccess(JSONObject jsonObject, int tag) {
        setProgressBarIndeterminateVisibility(false);
        WSResponse resp = new WSResponse(jsonObject);
        if (resp.isWebServiceResponceOk()) {
            if(tag == ATTEMPT_BRANDS_DATA) {
                // Stored before showData runs, so onItemClick can look up each tapped row's uid
                // and name.
                brands = resp.getDataItems();
                showData(brands);
            }
        } else {
            showAlertDialog(getString(R.string.error_occurred), resp.getMessage() + " " + resp.getError());
        }
    }

    @Override
    public void onDataDownloadFailure(int statusCode, Throwable throwable, JSONObject error, int tag) {
        setProgressBarIndeterminateVisibility(false);
        showAlertDialog(getString(R.string.error_network), throwable.getLocalizedMessage());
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

    @Override
    public void onItemClick(AdapterView parent, View view, int index, long id) {
        Intent mainCategoryIntent = new Intent(this,MainCategoryActivity.class);
        // The uid and name go to MainCategoryActivity, and a missing key is sent as an empty
        // string.
        JSONObject item = brands.optJSONObject(index);
        String uid = "";
        String name = "";
        if (item.has("uid")) {
            uid = item.optString("uid");
        }
        if (item.has("name")) {
            name = item.optString("name");
        }
        mainCategoryIntent.putExtra("uid", uid);
        mainCategoryIntent.putExtra("name", name);
        startActivity(mainCategoryIntent);
    }
}
