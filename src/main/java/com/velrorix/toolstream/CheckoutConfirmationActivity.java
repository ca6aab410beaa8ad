/*
 * Shows the final order summary and submits a one-click order. onCreate reads the basket count,
 * net total, delivery choice, address, account and checksum from the launching intent and fills
 * three labels. submitOrder sends the delivery option id, account and checksum with the user's
 * device id and token through ToolstreamWebServiceClient. The reply comes back to
 * onDataDownloadSuccess or onDataDownloadFailure tagged ATTEMPT_SUBMIT_ORDER. The submitting flag
 * is set before the request and cleared in both callbacks, and isActive, kept by onResume and
 * onPause, decides whether any dialog is shown; a confirmed order's OK button leads back to
 * BasketActivity.
 */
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
import android.widget.TextView;

import com.velrorix.toolstream.Helpers.TabMenuManager;
import com.velrorix.toolstream.models.AppUtils;
import com.velrorix.toolstream.models.User;
import com.velrorix.toolstream.models.WSResponse;
import com.velrorix.toolstream.webconnection.ToolstreamWebServiceClient;
import com.velrorix.toolstream.webconnection.WebClientResponseListener;

import org.json.JSONObject;

public class CheckoutConfirmationActivity extends Activity implements WebClientResponseListener {
    /* Controls
    ---------------------------------------------------------------------- */
    private TextView totalTextView;
    private TextView addressTextView;
    private TextView deliveryTextView;

    /* Data
    ---------------------------------------------------------------------- */
    private int basketItemsCount;
    /**
     * Net basket total before delivery; onCreate adds the delivery cost to it for the displayed
     * total.
     */
    private float basketNetTotal;
    /**
     * deliveryOptionId, account and checksum are only stored here and sent unchanged by
     * submitOrder.
     */
    private String deliveryOptionId;
    private String account;
    private String checksum;
    /**
     * Supplies the currency type used for formatting and the device id and token sent with the
     * order.
     */
    private User user;
    private AppUtils utils;
    /** True while the order is being sent, so a second tap cannot send it again. */
    private boolean submitting;

    /* Web Service
    ---------------------------------------------------------------------- */
    private final static int ATTEMPT_SUBMIT_ORDER = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The progress feature must be requested before setContentView; the spinner starts hidden
        // and is shown only while an order request is pending.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setProgressBarIndeterminateVisibility(false);
        
        setContentView(R.layout.activity_checkout_confirmation);
        // Controls
        totalTextView = (TextView) findViewById(R.id.confirmation_total_label);
        addressTextView = (TextView) findViewById(R.id.confirmation_address_label);
        deliveryTextView = (TextView) findViewById(R.id.confirmation_delivery_label);
        
        // Get passed data
        this.user = new User(this);
        this.utils = new AppUtils(this);
        // Any exception while reading extras or setting labels closes the screen with finish().
        // Missing numeric extras fall back to 0, so a launch without them shows a zero total
        // rather than failing.
        try {
            this.basketItemsCount = getIntent().getIntExtra("basketItemsCount", 0);
            this.basketNetTotal = getIntent().getFloatExtra("basketNetTotal", 0);
            this.deliveryOptionId = getIntent().getStringExtra("deliveryOptionId");
            this.account = getIntent().getStringExtra("account");
            this.checksum = getIntent().getStringExtra("checksum");
            String deliveryOptionName = getIntent().getStringExtra("deliveryOptionName");
            float deliveryCost = getIntent().getFloatExtra("deliveryCost",0);
            String address = getIntent().getStringExtra("address");
            
            // Set labels formatted
            String totalExcVat = String.format(java.util.Locale.ROOT, "%.2f", basketNetTotal + deliveryCost);
            // totalExcVat is the net total plus delivery to two decimals, e.g. 12.5 + 4.99 gives
            // "17.49". The root locale keeps the point that formatCurrencyToLocale parses.
            String totalCost = String.format(getString(R.string.checkout_confirmation_price_formatted), utils.formatCurrencyToLocale(totalExcVat, this.user.getCurrenctType()));
            // The items-total string resource is filled with the item count and the already
            // currency-formatted total string.
            this.totalTextView.setText(String.format(getString(R.string.checkout_confirmation_items_total),this.basketItemsCount, totalCost));
            
            
            this.addressTextView.setText(address);
            this.deliveryTextView.setText(deliveryOptionName);
        }
        catch (Exception e) {
            finish();
        }    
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
     * Called from the layout's button, hence the View parameter. The submitting guard drops taps
     * while a request is pending, so at most one order request is outstanding; only the two
     * callbacks clear it.
     */
    public void submitOrder(View v) {
        if (submitting) return;
        submitting = true;
        // Submit the order
        ToolstreamWebServiceClient tws = new ToolstreamWebServiceClient(this,CheckoutConfirmationActivity.ATTEMPT_SUBMIT_ORDER);
        setProgressBarIndeterminateVisibility(true);
        // This activity is passed as the listener, so the result arrives in the callbacks below
        // with the ATTEMPT_SUBMIT_ORDER tag.
        tws.submitOneClickOrder(this.user.getDeviceID(),this.user.getToken(), this.deliveryOptionId, this.account, this.checksum, this);
    }
    
    /* 
     * WebClientResponseListener Methods
     * -------------------------------------------------------------------- */
    @Override
    public void onDataDownloadSuccess(JSONObject jsonObject, int tag) {
        setProgressBarIndeterminateVisibility(false);
        // Clearing the flag as soon as any reply arrives lets the user try again after a rejected
        // or incomplete response.
        submitting = false;
        WSResponse resp = new WSResponse(jsonObject);
        
        // The order data is examined only when the service reports success; otherwise the service
        // message and error are joined with a space into one error dialog.
        if (resp.isWebServiceResponceOk()) {
            // Process Response
            switch (tag) {
            case CheckoutConfirmationActivity.ATTEMPT_SUBMIT_ORDER:
                // A non-empty "order" value in the response data is what marks the order as
                // placed; without it the dialog switches to the problem text.
                String orderNo = "";
                // Check for reference first
                if (resp.getData().has("order")) {
                    orderNo = resp.getData().optString("order");
                }

                // Construct order text and messages
                String title = String.format(getString(R.string.text_basket_checkout_orderno),orderNo);
                String message = getString(R.string.text_basket_checkout_submitted);

                // Change the text in case of fail
                if (orderNo.length() <= 0) {
                    // Example: data {"order":"12345"} keeps the order-number title and submitted
                    // message; data without "order" leaves orderNo empty, so the problem title and
                    // resp.getMessage() are shown instead.
                    title = getString(R.string.text_basket_checkout_problem);
                    message = resp.getMessage();
                }
                
                // Display confirmation
                if (isActive) {
                    // If the screen is paused when the reply arrives, no dialog is built, so
                    // dismissCheckout is not reached from this reply.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(title);
                    builder.setMessage(message);
                    builder.setPositiveButton(getString(R.string.text_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // OK is the dialog's only button and always leads back to the basket,
                            // in both the success and the problem case.
                            dismissCheckout();
                        }
                    });
                    builder.show();
                }
                break;
            }
        }
        else {
            // Show web service error
            showAlertDialog(getString(R.string.error_occurred),resp.getMessage() + " " + resp.getError(),getString(R.string.continue_button));
        }
    }
    
    /**
     * FLAG_ACTIVITY_CLEAR_TOP means that if a BasketActivity is already in the task, the
     * activities above it, including these checkout screens, are removed and it comes to the
     * front.
     */
    private void dismissCheckout() {
        // Go to basket
        Intent basketIntent = new Intent(this, BasketActivity.class);
        basketIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(basketIntent);
    }

    @Override
    public void onDataDownloadFailure(int statusCode, Throwable throwable, JSONObject error, int tag) {
        // A network failure resets the spinner and the guard, then shows the throwable's localized
        // message.
        setProgressBarIndeterminateVisibility(false);
        submitting = false;
        showAlertDialog(getString(R.string.error_network),throwable.getLocalizedMessage(),getString(R.string.continue_button));
    }
    
    /**
     * Builds a cancelable dialog whose single button only dismisses it; nothing is shown while the
     * screen is paused.
     */
    private void showAlertDialog(String title, String message, String buttonTitle) {
        if (isActive) {
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
            dlgAlert.setMessage(message);
            dlgAlert.setTitle(title);
            dlgAlert.setPositiveButton(buttonTitle, null);
            dlgAlert.setCancelable(true);
            dlgAlert.create().show();
        }
    }

}
