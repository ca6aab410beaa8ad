package com.velrorix.toolstream;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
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
 * Activity class for adding a wrong product.
 */
public class AddWrongProductActivity extends Activity implements WebClientResponseListener {

    private static final int ATTEMPT_PRODUCT_ORDERED_DATA = 1;
    private static final int ATTEMPT_PRODUCT_RECEIVED_DATA = 2;
    private static final int ATTEMPT_BARCODE_ORDERED_DATA = 3;
    private static final int ATTEMPT_BARCODE_RECEIVED_DATA = 4;

    boolean isActive = false;

    private EditText mCodeOrderedTextEdit;
    private TextView mProductOrderedDescriptionTextEdit;

    private EditText mCodeReceivedTextEdit;
    private TextView mProductReceivedDescriptionTextEdit;

    private EditText mQtyReceivedTextEdit;
    private EditText mCommentTextEdit;

    private int mBarcodeTag;
    private User mUser;

    /**
     * Called on activity creation.
     *
     * @param savedInstanceState state of activity from last close.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // add progress icon to action bar
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setProgressBarIndeterminateVisibility(false);

        // add up button
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // content view
        setContentView(R.layout.activity_add_wrong_product);
        // Keeps the keyboard closed when the screen opens, since the fields can be filled by
        // scanning.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // setup widgets
        mCodeOrderedTextEdit = (EditText)this.findViewById(R.id.wrong_product_ordered_code_text_edit);
        mProductOrderedDescriptionTextEdit = (TextView)this.findViewById(R.id.wrong_product_ordered_description_text_view);
        mCodeReceivedTextEdit = (EditText)this.findViewById(R.id.wrong_product_received_code_text_edit);
        mProductReceivedDescriptionTextEdit = (TextView)this.findViewById(R.id.wrong_product_received_description_text_view);
        mQtyReceivedTextEdit = (EditText)this.findViewById(R.id.wrong_product_qty_received_text_edit);
        mCommentTextEdit = (EditText)this.findViewById(R.id.wrong_product_comment_text_edit);

        // on focus changed events
        mCodeOrderedTextEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // A lookup starts only when the field loses focus and holds at least two
                    // characters, so a single character is never sent.
                    if (mCodeOrderedTextEdit.getText().length() > 1) {
                        getProductDataForCode(mCodeOrderedTextEdit.getText().toString(), ATTEMPT_PRODUCT_ORDERED_DATA);
                    }
                }
            }
        });

        mCodeReceivedTextEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (mCodeReceivedTextEdit.getText().length() > 1) {
                        getProductDataForCode(mCodeReceivedTextEdit.getText().toString(), ATTEMPT_PRODUCT_RECEIVED_DATA);
                    }
                }
            }
        });

        mUser = new User(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set in onResume and cleared in onPause, so the flag is false whenever the activity is
        // paused, even while it is still visible.
        isActive = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
    }

    /**
     * Creating the action bar object from menu file.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.tab_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles press action from menu.
     *
     * @param item that was pressed.
     * @return true if event consumed or action handled, false otherwise.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        TabMenuManager tmm = new TabMenuManager(this);
        // Tab menu items take precedence, and only the items they do not handle fall through to
        // the up button and default handling.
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

    /**
     * Creating the web service client to fetch the code and name of the product from the code.
     *
     * @param code The code of the product.
     * @param tag The unique tag of the request.
     */
    private void getProductDataForCode(String code, int tag) {
        ToolstreamWebServiceClient tws = new ToolstreamWebServiceClient(this, tag);
        // The progress indicator is turned off in both the success and the failure callback,
        // including for responses with unhandled tags.
        this.setProgressBarIndeterminateVisibility(true);
        // The code is trimmed for the lookup only. The field keeps whatever was typed until a
        // successful reply replaces it.
        tws.getProductDetails(mUser.getDeviceID(), mUser.getToken(), code.trim(), getString(R.string.language_code), this);
    }

    /**
     * Called when add button pressed.
     *
     * @param v The add button.
     */
    public void addProductButtonPressed(View v) {

        // make sure whole page filled in
        if (mCodeOrderedTextEdit.hasFocus()) {
            mQtyReceivedTextEdit.requestFocus();
        } else if (mCodeReceivedTextEdit.hasFocus()) {
            mQtyReceivedTextEdit.requestFocus();
        } else {
            boolean isError = false;
            StringBuilder errorMessage = new StringBuilder(getString(R.string.missing_shippment_correct_following));
            // Each problem appends its own text after the common header, so the user sees every
            // missing item at once. The comment field is optional and never checked.
            if (mCodeOrderedTextEdit.getText().length() < 1) {
                errorMessage.append(getString(R.string.wrong_product_ordered_missing));
                isError = true;
            }
            if (mCodeReceivedTextEdit.getText().length() < 1) {
                errorMessage.append(getString(R.string.wrong_product_received_missing));
                isError = true;
            }
            if (mQtyReceivedTextEdit.getText().length() < 1) {
                errorMessage.append(getString(R.string.damaged_add_qty_missing));
                isError = true;
            } else if (!isNumeric(mQtyReceivedTextEdit.getText().toString()) || Integer.parseInt(mQtyReceivedTextEdit.getText().toString()) < 1) {
                errorMessage.append(getString(R.string.damaged_add_qty_invalid));
                isError = true;
            }

            // error message
            if (isError) {
                showAlertDialog(getString(R.string.missing_shippment_problem_with_details), errorMessage.toString());
            } else {
                // return activity result
                Intent returnIntent = new Intent();
                // The codes are returned as displayed, untrimmed. They are the server's code only
                // if a lookup succeeded after the last edit.
                returnIntent.putExtra("codeOrdered", mCodeOrderedTextEdit.getText().toString());
                returnIntent.putExtra("codeReceived", mCodeReceivedTextEdit.getText().toString());
                returnIntent.putExtra("qty", mQtyReceivedTextEdit.getText().toString());
                returnIntent.putExtra("comments", mCommentTextEdit.getText().toString());
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        }
    }

    /**
     * Called when barcode from product ordered button is pressed.
     *
     * @param v The button pressed.
     */
    public void barcodeProductOrderedButtonPressed(View v) {
        // The scan result comes back in onActivityResult, which reads this tag to choose which
        // side to fill. Starting a second scan before the first returns redirects the result.
        mBarcodeTag = ATTEMPT_BARCODE_ORDERED_DATA;

        //scan
        IntentIntegrator intentIntegrator = new IntentIntegrator(this);
        intentIntegrator.initiateScan(IntentIntegrator.ALL_CODE_TYPES);
    }

    /**
     * Called when barcode from product received button is pressed.
     *
     * @param v The button pressed.
     */
    public void barcodeProductReceivedButtonPressed(View v) {
        mBarcodeTag = ATTEMPT_BARCODE_RECEIVED_DATA;

        //scan
        IntentIntegrator intentIntegrator = new IntentIntegrator(this);
        intentIntegrator.initiateScan(IntentIntegrator.ALL_CODE_TYPES);
    }

    /**
     * Callback for json data download success.
     *
     * @param response The json object downloaded.
     * @param tag The tag identifier of the request.
     */
    @Override
    public void onDataDownloadSuccess(JSONObject response, int tag) {
        this.setProgressBarIndeterminateVisibility(false);
        WSResponse resp = new WSResponse(response);
        if (resp.isWebServiceResponceOk()) {
            // Only the four lookup tags are handled. Tags 1 and 3 fill the ordered side and tags 2
            // and 4 the received side, so the product and barcode variants of each side must stay
            // paired in these checks.
            if ((tag == ATTEMPT_PRODUCT_ORDERED_DATA) || (tag == ATTEMPT_PRODUCT_RECEIVED_DATA) || (tag == ATTEMPT_BARCODE_ORDERED_DATA) || (tag == ATTEMPT_BARCODE_RECEIVED_DATA) ) {
                //check product name is present
                if ((resp.getData() != null) && (resp.getData().length() > 0)) {
                    // optString returns an empty string when the key is absent, so a reply without
                    // "part" takes the not-found branch below.
                    String productCode = resp.getData().optString("part");
                    String productName = resp.getData().optString("name");
                    if (productCode.length() > 0) {
                        if ((tag == ATTEMPT_PRODUCT_ORDERED_DATA) || (tag == ATTEMPT_BARCODE_ORDERED_DATA)) {
                            // The field is overwritten with the code from the server, which can
                            // differ from what was typed or scanned. Dark gray replaces any red
                            // left by an earlier failed lookup.
                            mCodeOrderedTextEdit.setText(productCode);
                            mProductOrderedDescriptionTextEdit.setText(productName);
                            mProductOrderedDescriptionTextEdit.setTextColor(Color.DKGRAY);
                        } else {
                            mCodeReceivedTextEdit.setText(productCode);
                            mProductReceivedDescriptionTextEdit.setText(productName);
                            mProductReceivedDescriptionTextEdit.setTextColor(Color.DKGRAY);
                        }
                    } else {
                        if ((tag == ATTEMPT_PRODUCT_ORDERED_DATA) || (tag == ATTEMPT_BARCODE_ORDERED_DATA)) {
                            // A code that is not found is cleared, so the add button's validation
                            // then reports this side as missing.
                            mCodeOrderedTextEdit.setText("");
                            mProductOrderedDescriptionTextEdit.setText(getString(R.string.text_barcode_product_not_found));
                            mProductOrderedDescriptionTextEdit.setTextColor(Color.RED);
                        } else {
                            mCodeReceivedTextEdit.setText("");
                            mProductReceivedDescriptionTextEdit.setText(getString(R.string.text_barcode_product_not_found));
                            mProductReceivedDescriptionTextEdit.setTextColor(Color.RED);
                        }
                        showAlertDialog(getString(R.string.text_barcode_product_not_found), getString(R.string.text_barcode_product_invalid));
                    }

                } else {
                    // A null or empty data object is treated the same as an unknown product code.
                    if ((tag == ATTEMPT_PRODUCT_ORDERED_DATA) || (tag == ATTEMPT_BARCODE_ORDERED_DATA)) {
                        mCodeOrderedTextEdit.setText("");
                        mProductOrderedDescriptionTextEdit.setText(getString(R.string.text_barcode_product_not_found));
                        mProductOrderedDescriptionTextEdit.setTextColor(Color.RED);
                    } else {
                        mCodeReceivedTextEdit.setText("");
                        mProductReceivedDescriptionTextEdit.setText(getString(R.string.text_barcode_product_not_found));
                        mProductReceivedDescriptionTextEdit.setTextColor(Color.RED);
                    }
                    showAlertDialog(getString(R.string.text_barcode_product_not_found), getString(R.string.text_barcode_product_invalid));
                }
            }
        } else {
            // A service-level error is reported for every tag, and the fields are left unchanged.
            showAlertDialog(getString(R.string.error_occurred), resp.getMessage() + " " + resp.getError());
        }
    }

    /**
     * Callback for json data download failure.
     *
     * @param statusCode The status code of the request.
     * @param throwable Reason for the failure.
     * @param errorResponse Error json response.
     * @param tag The tag identifier of the request.
     */
    @Override
    public void onDataDownloadFailure(int statusCode, Throwable throwable, JSONObject errorResponse, int tag) {
        this.setProgressBarIndeterminateVisibility(false);
        showAlertDialog(getString(R.string.error_network), throwable.getLocalizedMessage());
    }

    /**
     * Shows an alert dialog while the activity is active.
     */
    private void showAlertDialog(String title, String message) {

        // Dialogs are shown only while isActive is true, so a lookup response arriving after
        // onPause updates the fields but its alert is silently dropped.
        if (isActive) {
            AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);

            dlgAlert.setMessage(message);
            dlgAlert.setTitle(title);
            dlgAlert.setPositiveButton(getString(R.string.continue_button), null);
            dlgAlert.setCancelable(true);
            dlgAlert.create().show();
        }
    }

    /**
     * Result from barcode scanning activity.
     *
     * @param requestCode The code of the returned request.
     * @param resultCode The result code of the request.
     * @param intent Result intent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for request codes the scanner did not issue, so any
        // other activity result also shows the no-data toast.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if(scanningResult != null) {
            //barcode result received
            String scanContent = scanningResult.getContents();
            // A cancelled scan gives no contents and only shows a toast. No request is made.
            if ((scanContent != null) && (scanContent.length() > 0)) {

                mQtyReceivedTextEdit.requestFocus();

                // The barcode tag routes the response to the side chosen when the scan started.
                // The scanned text is sent without trimming.
                ToolstreamWebServiceClient tws = new ToolstreamWebServiceClient(this, mBarcodeTag);
                this.setProgressBarIndeterminateVisibility(true);
                tws.getProductDataForBarcode(mUser.getDeviceID(), mUser.getToken(), scanContent, getString(R.string.language_code), this);

            } else {
                Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.text_barcode_no_data_received), Toast.LENGTH_SHORT);
                toast.show();
            }

        } else {
            // no scan result
            Toast toast = Toast.makeText(this, getString(R.string.text_barcode_no_data_received), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Checks if string parses as an integer.
     *
     * @param s String to check.
     * @return true if it parses as an integer, false otherwise.
     */
    public static boolean isNumeric(String s) {
        boolean result = false;
        try {
            Integer.parseInt(s);
            result = true;
        } catch(NumberFormatException e) {
            // error not integer
        }
        return result;
    }
}
