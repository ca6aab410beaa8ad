package com.velrorix.toolstream;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.velrorix.toolstream.Helpers.TabMenuManager;
import com.velrorix.toolstream.fragments.DeliveryInfoFragment;
import com.velrorix.toolstream.fragments.NoUKDeliveryInfoFragment;
import com.velrorix.toolstream.fragments.RecentOrdersFragment;
import com.velrorix.toolstream.fragments.RecentOrdersListener;
import com.velrorix.toolstream.models.User;
import com.velrorix.toolstream.models.WSResponse;
import com.velrorix.toolstream.webconnection.ToolstreamWebServiceClient;
import com.velrorix.toolstream.webconnection.WebClientResponseListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class managing recent orders and delivery info.
 */
public class MyOrdersMasterActivity extends Activity implements WebClientResponseListener, RecentOrdersListener {

    private RecentOrdersFragment mRecentOrderFragment;
    private User mUser;
    private JSONArray mOrderArray;
    /**
     * True between onResume and onPause, and alerts only show while it is true.
     */
    boolean isActive=false;
    private Button mOrdersButton, mDeliveryButton;
    /**
     * True while the recent orders tab is shown. Each tab handler does nothing if its tab is
     * already selected.
     */
    private boolean isOrdersSelected;

    private static final int ATTEMPT_RECENT_ORDERS=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setProgressBarIndeterminateVisibility(false);
        setContentView(R.layout.activity_my_order_master);
        mOrdersButton = (Button) findViewById(R.id.recent_orders_button);
        mDeliveryButton = (Button) findViewById(R.id.delivery_info_button);
        // The first colour marks the selected tab and the second the unselected one. The same pair
        // is swapped in both tap handlers.
        mOrdersButton.setBackgroundColor(Color.parseColor("#19569A"));

        isOrdersSelected=true;
        mUser = new User(this);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        fm.beginTransaction();
        // After a rotation the restored fragments are dropped, so the screen starts again on
        // recent orders, as the tab state above says.
        if (savedInstanceState != null) {
            fm.popBackStackImmediate();
            ft.remove(fm.findFragmentById(R.id.main_frag_container));
        }
        mRecentOrderFragment = new RecentOrdersFragment();
        // The delegate is set before the fragment is added, so order presses reach
        // onRecentOrderPressed.
        mRecentOrderFragment.setDelegate(this);
        ft.add(R.id.main_frag_container, mRecentOrderFragment);
        ft.commit();
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // The request may return after the fragment is attached. The result is cached in
        // mOrderArray for later tab switches.
        getRecentOrders();
    }


    /**
     * UI Callback when the activity is just about to show on screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isActive=true;
    }

    /**
     * UI Callback when the activity is just about to hide.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isActive=false;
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
     * Returns to the recent orders tab before leaving the screen.
     */
    @Override
    public void onBackPressed() {
        // Back from the delivery tab returns to recent orders instead of leaving the screen.
        if(!isOrdersSelected) recentOrdersButtonTapped(null);
        else super.onBackPressed();

    }

    /**
     * Request recent orders from the web server
     */
    private void getRecentOrders() {
        ToolstreamWebServiceClient tws = new ToolstreamWebServiceClient(this, ATTEMPT_RECENT_ORDERS);
        setProgressBarIndeterminateVisibility(true);
        tws.getCustomerData(mUser.getDeviceID(), mUser.getToken(), getString(R.string.language_code), this);
    }


    /**
     * WS response callback method.
     * @param jsonObject - response json
     * @param tag - indicates request type
     */
    @Override
    public void onDataDownloadSuccess(JSONObject jsonObject, int tag) {
        setProgressBarIndeterminateVisibility(false);
        if(tag==ATTEMPT_RECENT_ORDERS) {
            WSResponse resp = new WSResponse(jsonObject);

            if (resp.isWebServiceResponceOk()) {
                if (resp.getData() != null && resp.getData().length() > 0 && resp.getData().has("orders")) {
                    // optJSONArray gives null if "orders" is not an array. The fragment then
                    // receives null.
                    mOrderArray = resp.getData().optJSONArray("orders");

                    if (mRecentOrderFragment != null) {
                        mRecentOrderFragment.updateData(mOrderArray);
                    }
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
     * Recent orders button pressed callback method.
     * @param v calling view.
     */
    public void recentOrdersButtonTapped(View v) {
        if(!isOrdersSelected) {
            mOrdersButton.setBackgroundColor(Color.parseColor("#19569A"));
            mDeliveryButton.setBackgroundColor(Color.parseColor("#84A8D2"));
            isOrdersSelected=true;
            // The delivery fragment was added with addToBackStack, so popping restores the recent
            // orders fragment.
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStackImmediate();
            }

            // Cached orders are reused. The orders are fetched again only if no data has arrived
            // yet.
            if (mOrderArray != null) {
                mRecentOrderFragment.updateData(mOrderArray);
            } else {
                getRecentOrders();
            }
        }
    }


    /**
     * Delivery info button pressed callback method.
     * @param v calling view.
     */
    public void deliveryInfoButtonTapped(View v){
        if(isOrdersSelected) {

            // based on the language show the UK or the non-UK delivery info
            Fragment deliveryInfoFragment;

            // Language code "en" shows the UK delivery info. Any other code gets the non-UK
            // fragment with that code passed in.
            if(getString(R.string.language_code).equalsIgnoreCase("en")){
                deliveryInfoFragment = new DeliveryInfoFragment();
            }
            else{
                deliveryInfoFragment = new NoUKDeliveryInfoFragment();
                ((NoUKDeliveryInfoFragment)deliveryInfoFragment).setLanguage(getString(R.string.language_code));
            }

            mOrdersButton.setBackgroundColor(Color.parseColor("#84A8D2"));
            mDeliveryButton.setBackgroundColor(Color.parseColor("#19569A"));
            isOrdersSelected=false;

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.fade_in,
                    R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
            transaction.replace(R.id.main_frag_container, deliveryInfoFragment);
            // This back stack entry is what recentOrdersButtonTapped pops to undo the replace.
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    /**
     * Recent order selected callback method
     * @param index - selected item array index
     */
    @Override
    public void onRecentOrderPressed(int index) {
        Intent orderDetailsIntent = new Intent(this, OrderDetailsActivity.class);
        String detailsAsString = null;
        try
        {
            // The index comes from the fragment and is read from mOrderArray. On any exception it
            // is logged, and the "details" extra is sent as null.
            detailsAsString = mOrderArray.get(index).toString();
        }
        catch (Exception e)
        {
            Log.d("Toolstream","Exception: "+e.getMessage());
        }

        orderDetailsIntent.putExtra("details", detailsAsString);
        startActivity(orderDetailsIntent);
    }
}
