/*
 * Scans a barcode with the ZXing IntentIntegrator, looks the code up through the web service and
 * opens product details for the match. scanProductTapped starts the scanner, and onActivityResult
 * receives the scan and sends a request tagged ATTEMPT_BARCODE_DATA. onDataDownloadSuccess turns
 * the reply into a Product and starts ProductDetailActivity when the product has a code. Empty
 * scans give a short toast, while service errors and lookups with no product show an alert, but
 * only while the activity is resumed.
 */
package com.velrorix.toolstream;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.velrorix.toolstream.Helpers.TabMenuManager;
import com.velrorix.toolstream.models.Product;
import com.velrorix.toolstream.models.ProductManager;
import com.velrorix.toolstream.models.User;
import com.velrorix.toolstream.models.WSResponse;
import com.velrorix.toolstream.webconnection.ToolstreamWebServiceClient;
import com.velrorix.toolstream.webconnection.WebClientResponseListener;

import org.json.JSONObject;

public class ReOrderActivity extends Activity implements WebClientResponseListener {

    /**
     * Tag sent with the barcode request and checked in onDataDownloadSuccess; replies carrying any
     * other tag are ignored.
     */
    private static final int ATTEMPT_BARCODE_DATA = 1;

    /**
     * True from onResume until onPause. The failure and error alerts are shown only while it is
     * true.
     */
    boolean isActive = false;
    private TextView scannedBarcode;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView so the title spinner can be shown during the lookup.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setProgressBarIndeterminateVisibility(false);
        setContentView(R.layout.activity_re_order);
        // UI setup
        this.scannedBarcode = (TextView) findViewById(R.id.scannedResultTextView);
        this.user = new User(this);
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
     * Left empty, so Back does nothing on this screen.
     */
    @Override
    public void onBackPressed(){}

    /*---------------------------------------------------------------------------
     * MENU BUTTONS
     *---------------------------------------------------------------------------*/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.tab_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        TabMenuManager tmm = new TabMenuManager(this);
        // The tab menu handler gets the item first. Anything it does not handle goes to the
        // default handling, since this screen has no Up case.
        boolean success = tmm.handleTabMenuAction(item.getItemId());
        if (!success) {
            success = super.onOptionsItemSelected(item);
        }
        return success;
    }

    /*---------------------------------------------------------------------------
     * BARCODE SCANNING
     *---------------------------------------------------------------------------*/

    public void scanProductTapped(View v) {
        IntentIntegrator intentIntegrator = new IntentIntegrator(this);
        // Accepts every barcode format the scanner supports; the result comes back through
        // onActivityResult.
        intentIntegrator.initiateScan(IntentIntegrator.ALL_CODE_TYPES);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results the scanner did not start; that case lands
        // in the outer else and shows the same no-data toast.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanningResult != null) {
            //we have a result
            String scanContent = scanningResult.getContents();
            // Null or empty contents skip the lookup and show a toast instead.
            if ((scanContent != null) && (scanContent.length() > 0) ) {
                // The scanned text is shown at once, before the lookup answers.
                scannedBarcode.setText(scanContent);

                ToolstreamWebServiceClient tws = new ToolstreamWebServiceClient(this, ATTEMPT_BARCODE_DATA);
                setProgressBarIndeterminateVisibility(true);
                tws.getProductDataForBarcode(this.user.getDeviceID(), this.user.getToken(), scanContent, getString(R.string.language_code), this);
            }
            else {
                Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.text_barcode_no_data_received), Toast.LENGTH_SHORT);
                toast.show();
            }
        }
        else {
            Toast toast = Toast.makeText(this, getString(R.string.text_barcode_no_data_received), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /*-------------------------------------------------------------------------------------
     * WebClientResponseListener METHODS HANDLE
     *-------------------------------------------------------------------------------------*/

    @Override
    public void onDataDownloadSuccess(JSONObject jsonObject, int tag) {
        setProgressBarIndeterminateVisibility(false);
        if (tag == ATTEMPT_BARCODE_DATA) {
            WSResponse resp = new WSResponse(jsonObject);
            if (resp.isWebServiceResponceOk()) {
                // An OK reply can still carry no data. That case and a product with an empty code
                // both end in the not-found alert instead of opening details.
                if ((resp.getData() != null) && (resp.getData().length() > 0)) {
                    ProductManager pm = new ProductManager(this);
                    final Product product = pm.getProductDataFromDetails(resp.getData()); // get full data
                    String productCode = product.code;
                    if (productCode.length() > 0) {
                        Intent productDetailsIntent= new Intent(this, ProductDetailActivity.class);
                        productDetailsIntent.putExtra("productCode", productCode);
                        productDetailsIntent.putExtra("showRecommendedProducts", true);
                        startActivity(productDetailsIntent);
                    }
                    else {
                        showAlertDialog(getString(R.string.text_barcode_product_not_found), getString(R.string.text_barcode_product_invalid));
                    }
                }
                else {
                    showAlertDialog(getString(R.string.text_barcode_product_not_found), getString(R.string.text_barcode_product_invalid));
                }
            } else {
                showAlertDialog(getString(R.string.error_occurred), resp.getMessage() + " " + resp.getError());
            }
        }
    }

    @Override
    public void onDataDownloadFailure(int statusCode, Throwable throwable, JSONObject error, int tag) {
        // The spinner is cleared even when the alert is held back because the activity is paused.
        setProgressBarIndeterminateVisibility(false);
        if (isActive) {
            AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(ReOrderActivity.this);
            dlgAlert.setMessage(throwable.getLocalizedMessage());
            dlgAlert.setTitle(getString(R.string.error_network));
            dlgAlert.setPositiveButton(getString(R.string.continue_button), null);
            dlgAlert.setCancelable(true);
            dlgAlert.create().show();
        }
    }

    /*---------------------------------------------------------------------------
     * CUSTOM METHODS
     *---------------------------------------------------------------------------*/

    private void showAlertDialog(String title, String message) {
        if (isActive) {
            AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(ReOrderActivity.this);
            dlgAlert.setMessage(message);
            dlgAlert.setTitle(title);
            dlgAlert.setPositiveButton(getString(R.string.continue_button), null);
            dlgAlert.setCancelable(true);
            dlgAlert.create().show();
        }
    }

}
