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
import com.velrorix.toolstream.adapters.MostOrderedAdapter;
import com.velrorix.toolstream.models.User;
import com.velrorix.toolstream.models.WSResponse;
import com.velrorix.toolstream.webconnection.ToolstreamWebServiceClient;
import com.velrorix.toolstream.webconnection.WebClientResponseListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class managing MostOrderedActivity screen.
 */
public class MostOrderedActivity extends Activity implements WebClientResponseListener, AdapterView.OnItemClickListener {

    private MostOrderedAdapter mOrderAdapter;
    private ListView mOrdersListView;
    JSONArray mOrdersData;
    private User mUser;
    /**
     * Set true in onResume and false in onPause, and showAlertDialog only shows alerts while it
     * is true.
     */
    boolean isActive = false;
    private static final int ATTEMPT_MOST_ORDERED = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setProgressBarIndeterminateVisibility(false);

        setContentView(R.layout.activity_most_ordered);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        mOrdersListView = (ListView) findViewById(R.id.most_ordered_list_view);
        // The adapter is attached empty. Rows appear only after updateData receives the downloaded
        // list.
        mOrderAdapter = new MostOrderedAdapter(this, getLayoutInflater());
        mOrdersListView.setAdapter(mOrderAdapter);
        mOrdersListView.setOnItemClickListener(this);
        mUser = new User(this);
        // The request starts at once, and the success callback fills the list.
        getMostOrderedProducts();

    }
    /**
     * UI Callback when the activity is just about to show on screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
    }

    /**
     * UI Callback when the activity is just about to hide.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
    }

    /**
     * UI Callback - setup options menu
     * @param menu - menu object
     * @return - true to show menu, false to not
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tab_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Callback function to handle the selected menu item
     * @param item - selected item
     * @return true if item is handled, false otherwise.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success;
        TabMenuManager tmm = new TabMenuManager(this);
        success = tmm.handleTabMenuAction(item.getItemId());
        if (!success) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    this.finish();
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
     * Request most ordered products from the web server
     */
    private void getMostOrderedProducts() {
        ToolstreamWebServiceClient tws = new ToolstreamWebServiceClient(this, ATTEMPT_MOST_ORDERED);
        setProgressBarIndeterminateVisibility(true);
        tws.getTopProducts(mUser.getDeviceID(), mUser.getToken(), getString(R.string.language_code), this);
    }

    /**
     * WS response callback method.
     * @param jsonObject - response json
     * @param tag - indicates request type
     */
    @Override
    public void onDataDownloadSuccess(JSONObject jsonObject, int tag) {
        setProgressBarIndeterminateVisibility(false);
        // Only the most-ordered tag is handled. Any other tag just clears the progress indicator.
        if(tag == ATTEMPT_MOST_ORDERED) {
            WSResponse resp = new WSResponse(jsonObject);

            if (resp.isWebServiceResponceOk() ) {
                // The list is replaced only when the data holds "part". Otherwise the previous
                // contents stay.
                if (resp.getData() != null && resp.getData().length() > 0 && resp.getData().has("part")) {
                    mOrdersData = resp.getData().optJSONArray("part");
                    mOrderAdapter.updateData(mOrdersData);
                }
            } else {
                showAlertDialog(getString(R.string.error_occurred), resp.getMessage() + " " + resp.getError());
            }
        }
    }

    /**
     * WS response failure callback method.
     * @param statusCode - failure status code
     * @param throwable - error throwable
     * @param error - error json
     * @param tag - indicates request type
     */
    @Override
    public void onDataDownloadFailure(int statusCode, Throwable throwable, JSONObject error, int tag) {
        setProgressBarIndeterminateVisibility(false);
        showAlertDialog(getString(R.string.error_network), throwable.getLocalizedMessage());
    }


    /**
     * Alerts the user.
     * @param title - message title.
     * @param message - message content
     */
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
     * Item clicked callback method
     * @param parent - calling view
     * @param view - source view
     * @param index - clicked item index
     * @param id - clicked item id
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int index, long id) {
        // Rows whose item lacks "part" are ignored on click.
        JSONObject item = mOrderAdapter.getItem(index);

        if (item.has("part")) {
            String productCode = item.optString("part");

            Intent productDetailsIntent = new Intent(this, ProductDetailActivity.class);
            productDetailsIntent.putExtra("productCode", productCode);
            // The detail screen opened from this list does not show recommended products.
            productDetailsIntent.putExtra("showRecommendedProducts", false);
            startActivity(productDetailsIntent);
        }
    }
}
