/*
 * Shows the signed-in customer's profile. On creation it requests customer data from the web
 * service, sending the device ID, token and language code. On a good reply, onDataDownloadSuccess
 * fills the title, subtitle and a grouped list from the "account" object and keeps any "orders"
 * array. That array is the state shared with viewRecentOrdersButtonTapped, which passes it as a
 * JSON string to RecentOrderActivity; until such a reply arrives the intent carries no orders.
 * Service and network errors hide the title-bar spinner and raise a dialog only while the screen
 * is in the foreground.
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
import android.widget.ListView;
import android.widget.TextView;

import com.velrorix.toolstream.Helpers.TabMenuManager;
import com.velrorix.toolstream.adapters.GroupedListAdapter;
import com.velrorix.toolstream.models.GroupedListItem;
import com.velrorix.toolstream.models.User;
import com.velrorix.toolstream.models.WSResponse;
import com.velrorix.toolstream.webconnection.ToolstreamWebServiceClient;
import com.velrorix.toolstream.webconnection.WebClientResponseListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyProfileActivity extends Activity implements WebClientResponseListener {

    /**
     * Tag given to the web client and handed back to both callbacks, so a reply can be matched to
     * this request.
     */
    private static final int ATTEMPT_CUSTOMER_DATA = 1;
    /**
     * True from onResume until onPause, and dialogs are shown only while it is true.
     */
    boolean isActive = false;
    ListView customerListView;
    GroupedListAdapter groupedListAdapter;
    private TextView titleTextView, subTitleTextView;
    private User user;
    /**
     * Raw "orders" array from the last good reply; stays null until a reply containing that key
     * arrives.
     */
    private JSONArray ordersData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Progress indicator in the title bar
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setProgressBarIndeterminateVisibility(false);

        // setContentView must come after requestWindowFeature, because window features can only be
        // requested before content is added and the framework throws otherwise.
        setContentView(R.layout.activity_my_profile);

        titleTextView = (TextView) findViewById(R.id.text_title);
        subTitleTextView = (TextView) findViewById(R.id.text_subtitle);

        customerListView = (ListView) findViewById(R.id.customerListView);
        groupedListAdapter = new GroupedListAdapter(this, getLayoutInflater());
        customerListView.setAdapter(groupedListAdapter);

        user = new User(this);

        // Display progress bar while loading data.
        ToolstreamWebServiceClient tws = new ToolstreamWebServiceClient(this,
                ATTEMPT_CUSTOMER_DATA);
        // The spinner is turned on just before the request and turned off first thing in both
        // callbacks, whatever the outcome.
        setProgressBarIndeterminateVisibility(true);
        tws.getCustomerData(user.getDeviceID(), user.getToken(),
                getString(R.string.language_code), this);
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

    /**
     * An empty body means the Back key does not close this screen; the user leaves through other
     * controls such as the tab menu.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.my_profile_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean success = false;
        TabMenuManager tmm = new TabMenuManager(this);
        // TabMenuManager gets the first chance at every item, and the framework default is used
        // only when it reports false.
        success = tmm.handleTabMenuAction(id);

        // Other items that are not tabs.
        if (success == false) {
            success = super.onOptionsItemSelected(item);
        }

        return success;
    }

    @Override
    public void onDataDownloadSuccess(JSONObject jsonObject, int tag) {

        setProgressBarIndeterminateVisibility(false);
        // Replies with any other tag are ignored, though the spinner has already been hidden
        // above.
        if (tag == ATTEMPT_CUSTOMER_DATA) {
            WSResponse resp = new WSResponse(jsonObject);
            if (resp.isWebServiceResponceOk()) {

                // A good reply whose data is null or empty changes nothing on screen and leaves
                // ordersData as it was.
                if (resp.getData() != null && resp.getData().length() > 0) {
                    JSONObject accountData = resp.getData().optJSONObject("account");

                    // Missing name parts fall back to empty strings, so a customer with only a
                    // first name shows that name followed by a space.
                    titleTextView.setText(accountData.optString("firstname", "") + " "
                            + accountData.optString("lastname", ""));
                    subTitleTextView.setText(accountData.optString("company", ""));

                    // Each row pairs a localized label with one account field, which is blank when
                    // the field is absent; the four rows go to the adapter together.
                    ArrayList<GroupedListItem> array = new ArrayList<>();
                    array.add(new GroupedListItem(0, getString(R.string.text_profile_acc), accountData.optString(
                            "accountnumber", "")));
                    array.add(new GroupedListItem(1, getString(R.string.text_profile_company), accountData
                            .optString("company", "")));
                    array.add(new GroupedListItem(2, getString(R.string.text_profile_payment), accountData
                            .optString("payment", "")));
                    array.add(new GroupedListItem(2, getString(R.string.text_profile_toolpoints), accountData
                            .optString("toolpoints", "")));
                    groupedListAdapter.updateData(array);

                    // ordersData is overwritten only when the key is present, so a reply without
                    // orders keeps any earlier array.
                    if (resp.getData().has("orders")) {
                        this.ordersData = resp.getData().optJSONArray("orders");
                    }

                }

            } else {
                // Service-level errors show the service's message and error text joined by a
                // single space.
                showAlertDialog(getString(R.string.error_occurred),
                        resp.getMessage() + " " + resp.getError());
            }

        }

    }

    @Override
    public void onDataDownloadFailure(int statusCode, Throwable throwable, JSONObject error,
                                      int tag) {

        setProgressBarIndeterminateVisibility(false);

        // Network failures use the network-error title and the throwable's localized message, and
        // are dropped silently while the screen is paused.
        if (isActive) {
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);

            dlgAlert.setMessage(throwable.getLocalizedMessage());
            dlgAlert.setTitle(getString(R.string.error_network));
            dlgAlert.setPositiveButton(getString(R.string.continue_button),
                    null);
            dlgAlert.setCancelable(true);
            dlgAlert.create().show();
        }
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

    public void viewRecentOrdersButtonTapped(View v) {
        Intent recentOrdersIntent = new Intent(this, RecentOrderActivity.class);
        // The array is sent as its string form because a JSONArray cannot be put in an intent
        // directly; before data arrives no "orders" extra is added.
        if (this.ordersData != null) {
            recentOrdersIntent.putExtra("orders", this.ordersData.toString());
        }

        startActivity(recentOrdersIntent);
    }
}
