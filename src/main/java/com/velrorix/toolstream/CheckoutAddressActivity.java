/*
 * Address step of the non-card checkout. It takes the basket count and net total from
 * BasketActivity, fetches the account's addresses, and on a tap sends the chosen address and
 * account to CheckoutOptionActivity along with those two basket values. The address request is
 * sent once from onCreate. Its reply fills both the list adapter and the addresses array used for
 * click lookups. Errors appear as dialogs only while the screen is active.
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
import android.widget.AdapterView;
import android.widget.ListView;

import com.velrorix.toolstream.Helpers.TabMenuManager;
import com.velrorix.toolstream.adapters.AddressSingleCellAdapter;
import com.velrorix.toolstream.models.User;
import com.velrorix.toolstream.models.WSResponse;
import com.velrorix.toolstream.webconnection.ToolstreamWebServiceClient;
import com.velrorix.toolstream.webconnection.WebClientResponseListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckoutAddressActivity extends Activity implements WebClientResponseListener, AdapterView.OnItemClickListener {

    /**
     * Set in onResume and cleared in onPause, and only while it is true are dialogs shown.
     */
    boolean isActive = false;

    private static final int ATTEMPT_ADDRESS_DATA = 1;
    private AddressSingleCellAdapter addressAdapter;
    private ListView addressListView;
    private User user;
    /**
     * Addresses from the last reply. onItemClick indexes this array with the list position, which
     * matches the rows because the adapter is given the same array.
     */
    JSONArray addresses;
    private int basketItemsCount;
    private float basketNetTotal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setProgressBarIndeterminateVisibility(false);

        setContentView(R.layout.activity_checkout_address);

        addressListView = (ListView)findViewById(R.id.address_list_view);
        addressAdapter = new AddressSingleCellAdapter(this,getLayoutInflater());
        addressListView.setAdapter(addressAdapter);
        addressListView.setOnItemClickListener(this);

        user = new User(this);

        try {
            // Missing extras default to 0. This screen only forwards the two values to the next
            // step.
            basketItemsCount = getIntent().getIntExtra("basketItemsCount", 0);
            basketNetTotal = getIntent().getFloatExtra("basketNetTotal", 0);
        } catch (Exception e) {
            finish();
        }

        getAddressData();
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
        // Only the shared tab menu is inflated. The home id is still handled in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.tab_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // If the tab menu action was handled then don't carry on
        TabMenuManager tmm = new TabMenuManager(this);
        boolean success = tmm.handleTabMenuAction(item.getItemId());

        if (!success) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    finish();
                    success = true;
                    break;
                default:
                    success = super.onOptionsItemSelected(item);
            }
        }

        return success;
    }

    private void getAddressData() {
        ToolstreamWebServiceClient tws = new ToolstreamWebServiceClient(this, ATTEMPT_ADDRESS_DATA);
        setProgressBarIndeterminateVisibility(true);
        // Fetches the account data in the language from resources, and the address list is nested
        // inside it.
        tws.getAccountData(user.getDeviceID(), user.getToken(), getString(R.string.language_code), this);
    }

    @Override
    public void onDataDownloadSuccess(JSONObject jsonObject, int tag) {
        setProgressBarIndeterminateVisibility(false);
        WSResponse resp = new WSResponse(jsonObject);
        if (resp.isWebServiceResponceOk()) {
            if(tag == ATTEMPT_ADDRESS_DATA) {
                // Expects data to hold an "account" object containing an "addresses" array.
                addresses = resp.getData().optJSONObject("account").optJSONArray("addresses");
                addressAdapter.updateData(addresses);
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
        Intent optionsIntent = new Intent(this,CheckoutOptionActivity.class);
        JSONObject item = addresses.optJSONObject(index);
        String address = "";
        String account = "";
        if (item.has("address")) {
            address = item.optString("address");
        }
        if (item.has("account")) {
            account = item.optString("account");
        }
        optionsIntent.putExtra("address", address);
        optionsIntent.putExtra("account", account);
        // The count and total from the basket screen are forwarded unchanged.
        optionsIntent.putExtra("basketItemsCount", basketItemsCount);
        optionsIntent.putExtra("basketNetTotal", basketNetTotal);
        startActivity(optionsIntent);
    }
}
