package com.velrorix.toolstream;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.velrorix.toolstream.Helpers.TabMenuManager;
import com.velrorix.toolstream.models.User;
import com.velrorix.toolstream.models.WSResponse;
import com.velrorix.toolstream.webconnection.ToolstreamWebServiceClient;
import com.velrorix.toolstream.webconnection.WebClientResponseListener;

import org.json.JSONObject;

/**
 * Screen for entering one shortage line: product code, ordered and received quantities, and a
 * comment. On success the caller receives the "code", "qtyOrdered", "qtyReceived" and "comment"
 * extras with RESULT_OK.
 */
public class AddShortageProductActivity extends Activity implements WebClientResponseListener{
    private EditText mCodeTextEdit;
    private EditText mQtyOrderedTextEdit;
    private EditText mQtyReceivedTextEdit;
    private EditText mCommentTextEdit;
    private TextView mProductDescriptionTextView;
    private User mUser;
    /**
     * These tags go to the web client and come back in onDataDownloadSuccess. Both kinds of reply
     * are handled identically there.
     */
    private static final int ATTEMPT_PRODUCT_DATA = 1;
    private static final int ATTEMPT_BARCODE_DATA = 2;

    /**
     * It is true from onResume until onPause, and showAlertDialog only shows a dialog while it is
     * true.
     */
    boolean isActive = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, which would otherwise throw.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setProgressBarIndeterminateVisibility(false);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_add_shortage_product);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // referencing to view items
        mCodeTextEdit = (EditText) findViewById(R.id.shortage_code_text_edit);
        mQtyOrderedTextEdit = (EditText) findViewById(R.id.shortage_qty_ordered_text_edit);
        mQtyReceivedTextEdit = (EditText) findViewById(R.id.shortage_qty_received_text_edit);
        mProductDescriptionTextView = (TextView) findViewById(R.id.shortage_product_description_text_view);
        mCommentTextEdit = (EditText) findViewById(R.id.shortage_comment_text_edit);
        // listen for the change in value of the code edit
        mCodeTextEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // when code edit lost it's focus start trying to get product data
                if (!hasFocus && mCodeTextEdit.getText().length() > 1) {
                    // A lookup runs only for two or more characters: "A" is ignored and "AB" is
                    // sent. It fires each time focus leaves the edit, so leaving unchanged text
                    // sends the same request again.
                    getProductDataForCode(mCodeTextEdit.getText().toString());
                }
            }
        });

        mUser = new User(this);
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.tab_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The tab menu gets the first chance at the item. Home then finishes without setting a result,
     * so the caller sees RESULT_CANCELED.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        TabMenuManager tmm = new TabMenuManager(this);
        boolean success = tmm.handleTabMenuAction(item.getItemId());
        if (!success) {
            switch (item.getItemId()) {
                // Respond to the action bar's "Home" button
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
     * Clean up the code from leading and finishing spaces and submit it with the device token to get the product data
     * @param code product code that should be looked up
     */
    private void getProductDataForCode(String code) {
        // Get product details
        ToolstreamWebServiceClient tws = new ToolstreamWebServiceClient(this, ATTEMPT_PRODUCT_DATA);
        setProgressBarIndeterminateVisibility(true);
        tws.getProductDetails(mUser.getDeviceID(),
                              mUser.getToken(),
                              code.trim(),
                              getString(R.string.language_code),
                              this);
    }

    /**
     * A press while the code edit has focus only moves focus to the ordered quantity, which starts
     * the lookup. A later press validates. Every problem is collected into one message instead of
     * stopping at the first one, so two bad quantities add the same invalid text twice.
     */
    public void addProductButtonPressed(View v) {
        // if focus is on the code edit, finish the entry by moving focus to the ordered quantity edit
        if (mCodeTextEdit.hasFocus()) {
            mQtyOrderedTextEdit.requestFocus();
        } else {
            boolean isError = false;
            StringBuilder errorMessage = new StringBuilder();// to keep a track of entry errors
            errorMessage.append(getString(R.string.missing_shippment_correct_following));
            //check for product code
            if (mCodeTextEdit.getText().length() < 1) {
                errorMessage.append(getString(R.string.damaged_add_product_code_missing));
                isError = true;
            }
            //check for ordered quantity
            if (mQtyOrderedTextEdit.getText().length() < 1) {
                errorMessage.append(getString(R.string.shortage_qty_ordered_mising));
                isError = true;
            }
            else {
                // The emptiness check runs first, so isNumeric never sees an empty string here.
                if (!isNumeric(mQtyOrderedTextEdit.getText().toString())) {
                    errorMessage.append(getString(R.string.damaged_add_qty_invalid));
                    isError = true;
                }
            }
            //check for received quantity
            if (mQtyReceivedTextEdit.getText().length() < 1) {
                errorMessage.append(getString(R.string.shortage_qty_received_mising));
                isError = true;
            }
            else {
                if (!isNumeric(mQtyReceivedTextEdit.getText().toString())) {
                    errorMessage.append(getString(R.string.damaged_add_qty_invalid));
                    isError = true;
                }
            }
            if (isError) {
                showAlertDialog(getString(R.string.missing_shippment_problem_with_details), errorMessage.toString());
            } else {
                // Quantities are returned as the typed strings, already known to parse as int. The
                // caller must parse them itself.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("code", mCodeTextEdit.getText().toString());
                returnIntent.putExtra("qtyOrdered", mQtyOrderedTextEdit.getText().toString());
                returnIntent.putExtra("qtyReceived", mQtyReceivedTextEdit.getText().toString());
                returnIntent.putExtra("comment", mCommentTextEdit.getText().toString());
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        }
    }

    /**
     * Respond to the pressing of the barcode button, initiate barcode scan
     * @param v view that initiates the action
     */
    public void barcodeButtonPressed(View v) {
        IntentIntegrator intentIntegrator = new IntentIntegrator(this);
        intentIntegrator.initiateScan(IntentIntegrator.ALL_CODE_TYPES);
    }

    /**
     * Called when the data download succeeded
     * @param jsonObject - Object returned by the download
     * @param tag - Tag to distinguish between different web calls
     */
    @Override
    public void onDataDownloadSuccess(JSONObject jsonObject, int tag) {
        setProgressBarIndeterminateVisibility(false);
        final WSResponse resp = new WSResponse(jsonObject);
        if (resp.isWebServiceResponceOk()) {
            // Replies carrying any other tag are ignored.
            if (tag == ATTEMPT_PRODUCT_DATA || tag == ATTEMPT_BARCODE_DATA) {
                if (resp.getData() != null && resp.getData().length() > 0) {
                    // optString gives "" for a missing key, so a reply without "part" takes the
                    // not-found branch and clears the code.
                    final String productCode = resp.getData().optString("part");
                    final String productName = resp.getData().optString("name");
                    if (productCode.length() > 0) {
                        mCodeTextEdit.setText(productCode);
                        mProductDescriptionTextView.setText(productName);
                        mProductDescriptionTextView.setTextColor(Color.DKGRAY);
                    } else {
                        // The returned product data do not contain part information
                        mCodeTextEdit.setText("");
                        mProductDescriptionTextView.setText(getString(R.string.text_barcode_product_not_found));
                        mProductDescriptionTextView.setTextColor(Color.RED);
                        showAlertDialog(getString(R.string.text_barcode_product_not_found), getString(R.string.text_barcode_product_invalid));
                    }

                } else {
                    // No product details where returned
                    mCodeTextEdit.setText("");
                    mProductDescriptionTextView.setText(getString(R.string.text_barcode_product_not_found));
                    mProductDescriptionTextView.setTextColor(Color.RED);
                    showAlertDialog(getString(R.string.text_barcode_product_not_found), getString(R.string.text_barcode_product_invalid));
                }
            }
        } else {
            showAlertDialog(getString(R.string.error_occurred), resp.getMessage() + " " + resp.getError());
        }
    }

    @Override
    public void onDataDownloadFailure(int statusCode, Throwable throwable, JSONObject error, int tag) {
        setProgressBarIndeterminateVisibility(false);
        // A network failure leaves the code edit and description unchanged.
        showAlertDialog(getString(R.string.error_network), throwable.getLocalizedMessage());
    }

    /**
     * Show warning message
     */
    private void showAlertDialog(String title, String message) {
        // Dialogs requested while the activity is paused or stopped are dropped, not queued.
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
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        //retrieve scan result
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        // parseActivityResult returns null for request codes other than the scanner's, so those
        // also reach the else branch. A cancelled scan gives null contents.
        if (scanningResult != null) {
            //we have a result
            String scanContent = scanningResult.getContents();
            // The typed code is cleared first, so moving focus off the code edit fires no second
            // lookup whose reply could overwrite the scanned product.
            if (scanContent != null && scanContent.length() > 0) {
                // focus on the ordered quantity text edit
                mCodeTextEdit.setText("");
                mQtyOrderedTextEdit.requestFocus();
                // Get product data for this barcode from the servers
                ToolstreamWebServiceClient tws = new ToolstreamWebServiceClient(this, ATTEMPT_BARCODE_DATA);
                setProgressBarIndeterminateVisibility(true);
                tws.getProductDataForBarcode(mUser.getDeviceID(), mUser.getToken(), scanContent, getString(R.string.language_code), this);

            } else {
                Toast toast = Toast.makeText(getApplicationContext(),
                        getString(R.string.text_barcode_no_data_received), Toast.LENGTH_SHORT);
                toast.show();
            }
        } else {
            Toast toast = Toast.makeText(this, getString(R.string.text_barcode_no_data_received), Toast.LENGTH_SHORT);
            toast.show();
        }
    }
    
    /**
     * True only when Integer.parseInt accepts the whole string. "12", "-3" and "+4" pass, while
     * "3.5", " 5", "" and "3000000000", which overflows int, fail. Null also fails, since parseInt
     * throws NumberFormatException for it.
     */
    public static boolean isNumeric(String str)
    {
        boolean isNumber = false;
        try {
            Integer.parseInt(str);
            isNumber = true;
        }
        catch (NumberFormatException e) {
            // str is not a number, keep number flag as false
        }
        return isNumber;
    }
}
