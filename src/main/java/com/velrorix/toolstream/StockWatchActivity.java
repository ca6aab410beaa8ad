/*
 * Shows the user's stock watch list loaded from the web service when the screen is created. A long
 * press removes an entry and a tap opens its product details. The load and remove requests share
 * this activity as listener and are told apart by tag. A successful reply to either replaces the
 * adapter's data with the returned items when there are any. Removal takes the row out of the
 * adapter immediately and then asks the server to drop the part. Errors go to showAlertDialog,
 * which shows nothing while the activity is paused.
 */
package com.velrorix.toolstream;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.velrorix.toolstream.Helpers.TabMenuManager;
import com.velrorix.toolstream.adapters.StockWatchAdapter;
import com.velrorix.toolstream.models.User;
import com.velrorix.toolstream.models.WSResponse;
import com.velrorix.toolstream.webconnection.ToolstreamWebServiceClient;
import com.velrorix.toolstream.webconnection.WebClientResponseListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class StockWatchActivity extends Activity implements WebClientResponseListener, OnItemClickListener {
    /**
     * True from onResume until onPause and gates showAlertDialog.
     */
    boolean isActive = false;
    /**
     * Tag for the initial list load.
     */
    private final static int ATTEMPT_STOCK_WATCH = 1;
    /**
     * Tag for a removal; its success reply is also treated as a fresh list.
     */
    private final static int ATTEMPT_REMOVE_FROM_STOCK_WATCH = 2;
    private User mUser;
    private ListView mStockWatchListView;
    /**
     * Last non-empty item array received from the server, the same array handed to the adapter.
     */
    private JSONArray mDataArray;
    private MenuItem mDeleteButton;
    private StockWatchAdapter mStockAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested once content
        // is added.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setProgressBarIndeterminateVisibility(false);

        setContentView(R.layout.activity_stock_watch);
        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        mStockWatchListView = (ListView) findViewById(R.id.stock_watch_list_view);

        mStockAdapter = new StockWatchAdapter(this, getLayoutInflater());
        mStockWatchListView.setAdapter(mStockAdapter);
        // Taps go to onItemClick, while long presses open the context menu registered below.
        mStockWatchListView.setOnItemClickListener(this);

        registerForContextMenu(mStockWatchListView);

        mUser = new User(StockWatchActivity.this);
        // Loading starts in onCreate, so the list is fetched once per creation, not on every
        // resume.
        getStockWatchData();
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
        getMenuInflater().inflate(R.menu.tab_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = false;
        // Shared tab menu actions take precedence; only unhandled ids reach the up-button case and
        // then the framework.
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

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(getResources().getString(R.string.text_basket_context_menu_title));
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.basket_context_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        boolean handled = false;
        // info.position is the long-pressed row's position, used directly as the adapter index.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (item.getItemId() == R.id.basket_delete_cell) {
            removeProductFromStockWatch(info.position);
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;

    }

    private void getStockWatchData() {
        ToolstreamWebServiceClient tws = new ToolstreamWebServiceClient(this, ATTEMPT_STOCK_WATCH);
        setProgressBarIndeterminateVisibility(true);
        // The language code comes from resources, so the request follows the device's localized
        // strings.
        tws.getStockWatch(mUser.getDeviceID(), mUser.getToken(), getString(R.string.language_code), this);
    }

    private void removeProductFromStockWatch(int index) {
        // Only rows whose object has a part key can be removed; for others the delete choice does
        // nothing.
        JSONObject obj = mStockAdapter.getItem(index);
        if (obj.has("part")) {
            // The row leaves the list at once, before the server has answered the removal request.
            mStockAdapter.removeItem(index);
            ToolstreamWebServiceClient tws = new ToolstreamWebServiceClient(this, ATTEMPT_REMOVE_FROM_STOCK_WATCH);
            setProgressBarIndeterminateVisibility(true);
            tws.removeFromStockWatch(mUser.getDeviceID(), mUser.getToken(), obj.optString("part"), this);
        }
    }


    @Override
    public void onDataDownloadSuccess(JSONObject jsonObject, int tag) {
        setProgressBarIndeterminateVisibility(false);
        WSResponse resp = new WSResponse(jsonObject);
        // Both the load response and the remove response refresh the list from the returned
        // items; an error answer to either shows the error dialog.
        if (tag == ATTEMPT_STOCK_WATCH || tag == ATTEMPT_REMOVE_FROM_STOCK_WATCH) {
                if (resp.isWebServiceResponceOk()) {
                    // An empty or absent item array leaves the adapter as it is. If the reply to
                    // removing one of three parts lists the remaining two, the adapter shows those
                    // two; if it lists none, the locally trimmed list stays on screen.
                    if (resp.getDataItems() != null && resp.getDataItems().length() > 0) {
                        mDataArray = resp.getDataItems();
                        mStockAdapter.updateData(mDataArray);
                    }
                } else {
                    showAlertDialog(getString(R.string.error_occurred), resp.getMessage() + " " + resp.getError());
                }
        }
    }

    @Override
    public void onDataDownloadFailure(int statusCode, Throwable throwable, JSONObject error, int tag) {
        setProgressBarIndeterminateVisibility(false);
        // Network failures show the throwable's localized message.
        showAlertDialog(getString(R.string.error_network), throwable.getLocalizedMessage());

    }

    /**
     * Dismiss-only dialog; Continue has no listener and simply closes it.
     */
    private void showAlertDialog(String title, String message) {
        // responses can arrive after the activity is paused;
        // don't show a dialog in that case
        if (isActive == true) {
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
        // Rows are JSON objects from the adapter; a tap opens details only when the row carries a
        // part code.
        JSONObject item = mStockAdapter.getItem(index);
        if (item.has("part")) {
            String productCode = item.optString("part");
            Intent productDetailsIntent = new Intent(this, ProductDetailActivity.class);
            productDetailsIntent.putExtra("productCode", productCode);
            // Product details opened from the watch list are told not to show recommended
            // products.
            productDetailsIntent.putExtra("showRecommendedProducts", false);
            startActivity(productDetailsIntent);
        }

    }


}
