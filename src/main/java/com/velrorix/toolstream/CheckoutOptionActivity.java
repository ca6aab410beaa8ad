/*
 * Lists delivery options for the basket and forwards the chosen one to the confirmation screen.
 * onCreate reads the address, account, item count and net total from the launching intent, shows
 * the address and calls getOptionsData. getOptionsData asks ToolstreamWebServiceClient for
 * delivery data using the user's device id, token and account. A successful reply stores the
 * "products" array and the "checksum" from the response data and hands the array to the list
 * adapter. Tapping a row reads that option's id, name and price and starts
 * CheckoutConfirmationActivity with them, the values received from the previous screen and the
 * checksum.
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
import android.widget.TextView;

import com.velrorix.toolstream.Helpers.TabMenuManager;
import com.velrorix.toolstream.adapters.DeliveryOptionCellAdapter;
import com.velrorix.toolstream.models.User;
import com.velrorix.toolstream.models.WSResponse;
import com.velrorix.toolstream.webconnection.ToolstreamWebServiceClient;
import com.velrorix.toolstream.webconnection.WebClientResponseListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckoutOptionActivity extends Activity implements WebClientResponseListener, android.widget.AdapterView.OnItemClickListener {
    /* Controls
    ---------------------------------------------------------------------- */
    private DeliveryOptionCellAdapter optionsAdapter;
    private ListView optionsListView;
    private TextView addressTextView;

    /* Data
    ---------------------------------------------------------------------- */
    private JSONArray options;
    private User user;
    private String address;
    private String account;
    /**
     * Comes from the delivery-data reply rather than the intent, and is passed on unchanged to the
     * confirmation screen.
     */
    private String checksum;
    private int basketItemsCount;
    private float basketNetTotal;

    /* Web Service
    ---------------------------------------------------------------------- */
    private final static int ATTEMPT_DELIVERY_DATA = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView; the spinner stays hidden except while delivery
        // data loads.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setProgressBarIndeterminateVisibility(false);
        
        setContentView(R.layout.activity_checkout_option);
        
        // Controls
        optionsListView = (ListView) findViewById(R.id.options_list_view);
        optionsAdapter = new DeliveryOptionCellAdapter(this,getLayoutInflater());
        optionsListView.setAdapter(optionsAdapter);
        // Row taps are handled by this activity's onItemClick.
        optionsListView.setOnItemClickListener(this);
        
        this.addressTextView = (TextView) findViewById(R.id.address_label);
        
        // Get passed data
        try {
            // A failure here calls finish(), but finish() does not return from onCreate, so the
            // user object and the options request below still run.
            this.address = getIntent().getStringExtra("address");
            this.account = getIntent().getStringExtra("account");
            this.basketItemsCount = getIntent().getIntExtra("basketItemsCount", 0);
            this.basketNetTotal = getIntent().getFloatExtra("basketNetTotal", 0);
            this.addressTextView.setText(this.address);
        }
        catch (Exception e) {
            finish();
        }
        
        user = new User(this);
        
        // The request starts as soon as the screen is created; the list stays empty until the
        // reply arrives.
        getOptionsData();  
    }
    
    /**
     * True from onResume until onPause, and dialogs are only shown while it is true.
     */
    boolean isActive = false;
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
        getMenuInflater().inflate(R.menu.tab_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Shared tab menu actions are tried first; only items TabMenuManager does not handle reach the
     * local switch, where Up closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        TabMenuManager tmm = new TabMenuManager(this);
        boolean success = tmm.handleTabMenuAction(item.getItemId());
        if (!success) {
            // Handle local menu item presses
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
    
    /**
     * The reply returns to the listener methods tagged ATTEMPT_DELIVERY_DATA, and both of them
     * hide the spinner again.
     */
    private void getOptionsData() {
        // Request delivery options data
        ToolstreamWebServiceClient tws = new ToolstreamWebServiceClient(this,CheckoutOptionActivity.ATTEMPT_DELIVERY_DATA);
        setProgressBarIndeterminateVisibility(true);
        tws.getDeliveryData(this.user.getDeviceID(),this.user.getToken(), this.account, this);
    }
    
    /* 
     * WebClientResponseListener Methods
     * -------------------------------------------------------------------- */
    @Override
    public void onDataDownloadSuccess(JSONObject jsonObject, int tag) {
        setProgressBarIndeterminateVisibility(false);
        WSResponse resp = new WSResponse(jsonObject);
        
        if (resp.isWebServiceResponceOk()) {
            // Process Response
            switch (tag) {
            case CheckoutOptionActivity.ATTEMPT_DELIVERY_DATA:
                // The same array object goes to the adapter, so a row index in onItemClick picks
                // the matching option. optJSONArray yields null when "products" is missing or not
                // an array, and optString yields an empty string for a missing checksum.
                options = resp.getData().optJSONArray("products");
                this.checksum = resp.getData().optString("checksum");
                optionsAdapter.updateData(options);
                break;
            }
        }
        else {
            // Show web service error
            showAlertDialog(getString(R.string.error_occurred),resp.getMessage() + " " + resp.getError());
        }
    }

    @Override
    public void onDataDownloadFailure(int statusCode, Throwable throwable, JSONObject error, int tag) {
        setProgressBarIndeterminateVisibility(false);
        showAlertDialog(getString(R.string.error_network),throwable.getLocalizedMessage());
    }
    
    /**
     * Single-button, cancelable dialog; skipped entirely while the screen is paused.
     */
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
        // index is the tapped row, which is the same position in options because the adapter was
        // given that array.
        JSONObject optionData = options.optJSONObject(index);
        Intent confirmationIntent = new Intent(this, CheckoutConfirmationActivity.class);
        
        String deliveryOptionId = "";
        String deliveryOptionName = "";
        String deliveryCost = "";
        
        // Get prices if available
        if (optionData.has("prices")) {
            // The delivery cost is the "1" entry inside "prices"; if either key is missing the
            // cost string stays empty.
            JSONObject pricesData = optionData.optJSONObject("prices");
            if (pricesData.has("1")) {
                deliveryCost = pricesData.optString("1");
            }
        }
        
        // Delivery option id
        if (optionData.has("part")) {
            deliveryOptionId = optionData.optString("part");
        }
        
        // Delivery option name
        if (optionData.has("name")) {
            deliveryOptionName = optionData.optString("name");
        }
        
        // The confirmation screen reads the delivery cost as a float
        float deliveryCostValue = 0;
        // Example: "4.99" parses to 4.99f; an empty or non-numeric value throws
        // NumberFormatException and becomes 0, so the confirmation total is then the basket total
        // alone.
        try {
            deliveryCostValue = Float.parseFloat(deliveryCost);
        }
        catch (NumberFormatException e) {
            deliveryCostValue = 0;
        }
        
        // Pass parameters
        confirmationIntent.putExtra("deliveryOptionId",deliveryOptionId);
        confirmationIntent.putExtra("deliveryOptionName",deliveryOptionName);
        confirmationIntent.putExtra("deliveryCost",deliveryCostValue);
        confirmationIntent.putExtra("basketItemsCount", this.basketItemsCount);
        confirmationIntent.putExtra("basketNetTotal", this.basketNetTotal);
        confirmationIntent.putExtra("address", this.address);
        confirmationIntent.putExtra("account", this.account);
        confirmationIntent.putExtra("checksum",this.checksum);
        // The extra keys above must match the ones CheckoutConfirmationActivity.onCreate reads,
        // and the cost must stay a float because it is read with getFloatExtra.
        startActivity(confirmationIntent);
    }
    
}
