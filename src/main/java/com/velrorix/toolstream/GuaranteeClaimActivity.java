/*
 * Collects a guarantee claim and sends it to the web service. The claim holds contact name and
 * email prefilled from User, products added one at a time through AddGuaranteeClaimActivity, four
 * confirmation flags set in ConfirmChecksActivity, and a label quantity. Results from both child
 * screens arrive in onActivityResult and are told apart by request code. submitButtonPressed
 * validates everything before one ToolstreamWebServiceClient call tagged ATTEMPT_SUBMIT, whose
 * reply comes back through onDataDownloadSuccess or onDataDownloadFailure. A successful reply
 * shows a dialog whose Continue button closes the screen.
 */
package com.velrorix.toolstream;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velrorix.toolstream.Helpers.TabMenuManager;
import com.velrorix.toolstream.adapters.GuaranteeClaimAdapter;
import com.velrorix.toolstream.models.AppUtils;
import com.velrorix.toolstream.models.GuaranteeClaimItem;
import com.velrorix.toolstream.models.User;
import com.velrorix.toolstream.models.WSResponse;
import com.velrorix.toolstream.webconnection.ToolstreamWebServiceClient;
import com.velrorix.toolstream.webconnection.WebClientResponseListener;

import java.util.ArrayList;

import org.json.JSONObject;

public class GuaranteeClaimActivity extends Activity implements WebClientResponseListener{
    static final int ADD_PRODUCT_REQUEST = 0;  // The request code for adding new item
    static final int SELECT_CONFIRMATION_REQUEST = 1;  // The request code for selecting confirmation
    /**
     * Tag given to the web client and checked in onDataDownloadSuccess; it shares the value 1 with
     * SELECT_CONFIRMATION_REQUEST, but tags and activity request codes are compared in separate
     * places, so they never collide.
     */
    private static final int ATTEMPT_SUBMIT = 1;
    /**
     * Set in onResume, cleared in onPause, and checked before any dialog is built so none is
     * shown while the screen is not in the foreground.
     */
    boolean isActive = false;

    private EditText mNameTextEdit;
    private EditText mEmailTextEdit;
    private TextView mConfirmationTextView;
    private EditText mLableQtyTextEdit;
    private ListView mProductsListView;
    private GuaranteeClaimAdapter mProductsAdapter;

    private User mUser;
    private AppUtils mUtils;
    /**
     * Owned by this activity; the adapter is handed the list again through updateData after every
     * add or remove, and submitting needs at least one entry.
     */
    private ArrayList<GuaranteeClaimItem> mDataArray;
    /**
     * The four flags start false, go to ConfirmChecksActivity as chbx1 to chbx4, and are replaced
     * by its result; submitting needs all four true.
     */
    private boolean mConfirmation1;
    private boolean mConfirmation2;
    private boolean mConfirmation3;
    private boolean mConfirmation4;
    /** True from the tap that sends the claim until a reply says it was not recorded, so it is sent once. */
    private boolean mSubmitting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView; the spinner it
        // enables is shown only while a submit request is pending.
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setProgressBarIndeterminateVisibility(false);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_guarantee_claim);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mNameTextEdit = (EditText) findViewById(R.id.guarantee_name_text_edit);
        mEmailTextEdit = (EditText) findViewById(R.id.guarantee_email_text_edit);
        mConfirmationTextView = (TextView) findViewById(R.id.guarantee_confirmation_text_view);
        mLableQtyTextEdit = (EditText) findViewById(R.id.guarantee_qty_required_text_edit);
        mProductsListView = (ListView) findViewById(R.id.guarantee_list_view);

        mProductsAdapter = new GuaranteeClaimAdapter(this, getLayoutInflater());
        mProductsListView.setAdapter(mProductsAdapter);
        // Long-pressing a product row opens the context menu used to delete it.
        registerForContextMenu(mProductsListView);

        // User supplies the prefilled contact details and the device ID and token sent with the
        // claim.
        mUser = new User(this);
        mDataArray = new ArrayList<GuaranteeClaimItem>();
        mNameTextEdit.setText(mUser.getContactName());
        mEmailTextEdit.setText(mUser.getContactEmail());

        mConfirmation1 = false;
        mConfirmation2 = false;
        mConfirmation3 = false;
        mConfirmation4 = false;
    }

    @Override
    protected void onResume()
    {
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The shared tab menu gets the first chance at every item; only items it does not handle
        // fall through to the Up button or the default handling.
        TabMenuManager tmm = new TabMenuManager(this);
        boolean success = tmm.handleTabMenuAction(item.getItemId());
        if (success == false){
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
        // info.position is used directly as the index into mDataArray, so the list rows must stay
        // in the same order as the array.
        AdapterView.AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
        boolean success;
        if (item.getItemId() == R.id.basket_delete_cell) {
            mDataArray.remove(info.position);
            mProductsAdapter.updateData(mDataArray);
            success = true;
        } else {
            success = super.onContextItemSelected(item);
        }
        return success;
    }

    public void addProductButtonPressed(View v){
        Intent addGuaranteeClaimProductIntent = new Intent(this, AddGuaranteeClaimActivity.class);
        startActivityForResult(addGuaranteeClaimProductIntent, ADD_PRODUCT_REQUEST);
    }

    public void submitButtonPressed(View v){
        boolean isError = false;
        // Every failed check appends its own text, so one dialog lists all problems; an empty name
        // with no products gives two appended lines.
        StringBuilder errorMessage = new StringBuilder(getString(R.string.missing_shippment_correct_following));
        if (mNameTextEdit.getText().length() < 1) {
            errorMessage.append(getString(R.string.missing_shippment_name_missing));
            isError = true;
        }
        if (mEmailTextEdit.getText().length() < 1){
            errorMessage.append(getString(R.string.missing_shippment_email_missing));
            isError = true;
        }
        if (mDataArray.size() < 1){
            errorMessage.append(getString(R.string.damaged_delivery_product_required));
            isError = true;
        }
        if (!mConfirmation1 || !mConfirmation2 || !mConfirmation3 || !mConfirmation4){
            errorMessage.append(getString(R.string.guarantee_confirmation_checks_required));
            isError = true;
        }
        if (mLableQtyTextEdit.getText().length() < 1){
            errorMessage.append(getString(R.string.guarantee_label_qty_required));
            isError = true;
        } else if (!isNumeric(mLableQtyTextEdit.getText().toString())){
            errorMessage.append(getString(R.string.guarantee_label_qty_invalid));
            isError = true;
        }
        if (isError) {
            showAlertDialog(getString(R.string.missing_shippment_problem_with_details), errorMessage.toString());
        } else if (!mSubmitting) {
            mSubmitting = true;
            ToolstreamWebServiceClient tws = new ToolstreamWebServiceClient(this, ATTEMPT_SUBMIT);
            setProgressBarIndeterminateVisibility(true);
            tws.submitGuaranteeClaim(mUser.getDeviceID(), mUser.getToken(), mNameTextEdit.getText().toString(),
                    mEmailTextEdit.getText().toString(), mLableQtyTextEdit.getText().toString(), mDataArray, this);
        }
    }

    public void confirmationButtonClicked(View v){
        Intent confirmChecksIntent = new Intent(this, ConfirmChecksActivity.class);
        confirmChecksIntent.putExtra("chbx1", mConfirmation1);
        confirmChecksIntent.putExtra("chbx2", mConfirmation2);
        confirmChecksIntent.putExtra("chbx3", mConfirmation3);
        confirmChecksIntent.putExtra("chbx4", mConfirmation4);
        startActivityForResult(confirmChecksIntent, SELECT_CONFIRMATION_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ADD_PRODUCT_REQUEST){
            if(resultCode == RESULT_OK){
                // The extra names must match what AddGuaranteeClaimActivity puts in its result; a
                // missing extra comes back as null.
                String code = data.getStringExtra("code");
                String qty = data.getStringExtra("qty");
                String faultDetails = data.getStringExtra("faultDetails");
                String receiptDate = data.getStringExtra("receiptDate");
                String comment = data.getStringExtra("comment");
                // The constructor takes receiptDate before faultDetails, which is the reverse of
                // the order they are read above.
                GuaranteeClaimItem item = new GuaranteeClaimItem(code, qty, receiptDate, faultDetails, comment);
                mDataArray.add(item);
                mProductsAdapter.updateData(mDataArray);
            }
        }
        if (requestCode == SELECT_CONFIRMATION_REQUEST){
            if(resultCode == RESULT_OK){
                // A missing extra defaults to false, so it counts as unchecked.
                mConfirmation1 = data.getBooleanExtra("chbx1", false);
                mConfirmation2 = data.getBooleanExtra("chbx2", false);
                mConfirmation3 = data.getBooleanExtra("chbx3", false);
                mConfirmation4 = data.getBooleanExtra("chbx4", false);
                boolean allSelected = true;
                if (!mConfirmation1 || !mConfirmation2 || !mConfirmation3 || !mConfirmation4){
                    allSelected = false;
                }
                // The label turns black with the confirmed text only when all four are set; any
                // unchecked box brings back the red prompt.
                if (allSelected) {
                    mConfirmationTextView.setText(getString(R.string.add_guarantee_confirmation_label_confirmed));
                    mConfirmationTextView.setTextColor(Color.BLACK);
                } else {
                    mConfirmationTextView.setText(getString(R.string.guarantee_before_submit_confirm));
                    mConfirmationTextView.setTextColor(Color.RED);
                }
            }
        }
    }

    @Override
    public void onDataDownloadSuccess(JSONObject jsonObject, int tag) {
        setProgressBarIndeterminateVisibility(false);
        WSResponse resp = new WSResponse(jsonObject);
        if (resp.isWebServiceResponceOk()) {
            // If the reply arrives while the screen is paused, no dialog is built and the screen
            // stays open, with mSubmitting still true.
            if (tag == ATTEMPT_SUBMIT && isActive) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.guarantee_confirmation_title);
                builder.setMessage(R.string.guarantee_confirmation_message);
                builder.setPositiveButton(getString(R.string.continue_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
                builder.show();
            }
        } else {
            // Clearing the flag on a rejected reply lets the user correct the details and submit
            // again.
            mSubmitting = false;
            showAlertDialog(getString(R.string.error_occurred), resp.getMessage()+" "+resp.getError());
        }
    }

    @Override
    public void onDataDownloadFailure(int statusCode, Throwable throwable, JSONObject error, int tag) {
        setProgressBarIndeterminateVisibility(false);
        // A network failure also clears the flag, so the claim can be retried.
        mSubmitting = false;
        showAlertDialog(getString(R.string.error_network), throwable.getLocalizedMessage());

    }

    /**
     * Builds a dismiss-only dialog; when the screen is not active, the message is dropped.
     */
    private void showAlertDialog(String title, String message){
        if (isActive) {
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
            dlgAlert.setMessage(message);
            dlgAlert.setTitle(title);
            dlgAlert.setPositiveButton(getString(R.string.continue_button), null);
            dlgAlert.setCancelable(true);
            dlgAlert.create().show();
        }
    }

    /**
     * Reports whether the text parses as an int without throwing; for example "12" gives true and
     * "12a" gives false.
     */
    public static boolean isNumeric(String str)
    {
        boolean isNum;
        try
        {
            Integer.parseInt(str);
            isNum = true;
        }
        catch(NumberFormatException nfe)
        {
            isNum = false;
        }
        return isNum;
    }
}
