/*
 * Collects a damaged-delivery report and submits it. The form is prefilled with the user's contact
 * name and email. Products are added through AddProductDamagedActivity, whose result
 * onActivityResult turns into a row in mDataArray, and a long press on a row offers deletion.
 * submitButtonPressed checks that name, email, dispatch note and at least one product are present,
 * then sends them with the device id and token through ToolstreamWebServiceClient tagged
 * ATTEMPT_SUBMIT. A successful reply shows a confirmation whose button closes the screen, and
 * errors show a dismissable dialog while the screen is active.
 */
package com.velrorix.toolstream;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.velrorix.toolstream.Helpers.TabMenuManager;
import com.velrorix.toolstream.adapters.ReturnsDamagedProductAdapter;
import com.velrorix.toolstream.models.AppUtils;
import com.velrorix.toolstream.models.BasicCellItem;
import com.velrorix.toolstream.models.User;
import com.velrorix.toolstream.models.WSResponse;
import com.velrorix.toolstream.webconnection.ToolstreamWebServiceClient;
import com.velrorix.toolstream.webconnection.WebClientResponseListener;

import java.util.ArrayList;

import org.json.JSONObject;

public class DamagedDeliveryActivity extends Activity implements WebClientResponseListener {
    /* Controls
    ---------------------------------------------------------------------- */
    private EditText mNameTextEdit;
    private EditText mEmailTextEdit;
    private EditText mDispatchNoteTextEdit;
    private ListView mProductsListView;
    private ReturnsDamagedProductAdapter mProductsAdapter;
    
    /* Data
    ---------------------------------------------------------------------- */
    private ArrayList<BasicCellItem> mDataArray;
    private User mUser;
    private AppUtils mUtils;
    
    /* Request Codes
    ---------------------------------------------------------------------- */
    static final int ADD_PRODUCT_REQUEST = 0;
    
    /* Webservice
    ---------------------------------------------------------------------- */
    private final static int ATTEMPT_SUBMIT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setProgressBarIndeterminateVisibility(false);
        
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // Set content view
        setContentView(R.layout.activity_damaged_delivery);
        // Keeps the soft keyboard hidden when the form opens, even though it starts with text
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        // Controls
        mNameTextEdit = (EditText) findViewById(R.id.damaged_delivery_name_text_edit);
        mEmailTextEdit = (EditText) findViewById(R.id.damaged_delivery_email_text_edit);
        mDispatchNoteTextEdit = (EditText) findViewById(R.id.damaged_delivery_dispatch_note_text_edit);
        mProductsListView = (ListView) findViewById(R.id.damaged_list_view);
        
        mProductsAdapter = new ReturnsDamagedProductAdapter(this,getLayoutInflater());
        mProductsListView.setAdapter(mProductsAdapter);
        
        // Bind long press menu to list
        this.registerForContextMenu(mProductsListView);
        
        // Set data
        mUser = new User(this);
        // Backs the product rows; every change to it is followed by updateData, so rows and list
        // indices stay aligned.
        mDataArray = new ArrayList<BasicCellItem>();
        
        // Set default values
        mNameTextEdit.setText(mUser.getContactName());
        mEmailTextEdit.setText(mUser.getContactEmail());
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

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, v, menuInfo);
      menu.setHeaderTitle(this.getResources().getString(R.string.text_basket_context_menu_title));
      MenuInflater inflater = getMenuInflater();
      // The list is registered for context menus in onCreate, so a long press on a product row
      // opens this basket menu, whose delete item onContextItemSelected handles.
      inflater.inflate(R.menu.basket_context_menu, menu);
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position is the long-pressed row, which equals its index in mDataArray because the
        // adapter is fed that list.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        boolean handled = false;
        
        if (item.getItemId() == R.id.basket_delete_cell) {
            mDataArray.remove(info.position);
            mProductsAdapter.updateData(mDataArray);
            handled = true;
        }
        else {
            handled = super.onContextItemSelected(item);
        }
        
        return handled;
    }
    
    /**
     * The chosen product comes back through onActivityResult under ADD_PRODUCT_REQUEST.
     */
    public void addProductButtonPressed(View v) {
        Intent addProductIntent = new Intent(this,AddProductDamagedActivity.class);
        // Start for result
        startActivityForResult(addProductIntent,ADD_PRODUCT_REQUEST);
    }
    
    /**
     * Every check runs, so all missing items are listed together: with an empty email and no
     * products the message is the header followed by the email and product texts. The report is
     * sent only when no check fails.
     */
    public void submitButtonPressed(View v) {
        boolean isError = false;
        StringBuilder errorMessage = new StringBuilder(getString(R.string.missing_shippment_correct_following));
        
        if (mNameTextEdit.getText().length() < 1) {
            errorMessage.append(getString(R.string.missing_shippment_name_missing));
            isError = true;
        }
        
        if (mEmailTextEdit.getText().length() < 1) {
            errorMessage.append(getString(R.string.missing_shippment_email_missing));
            isError = true;
        }
        
        if (mDispatchNoteTextEdit.getText().length() < 1) {
            // Dispatch note is required
            errorMessage.append(getString(R.string.damaged_delivery_dispatch_missing));
            isError = true;
        }

        
        if (mDataArray.size() < 1) {
            // Products are required
            errorMessage.append(getString(R.string.damaged_delivery_product_required));
            isError = true;
        }
        
        if (isError) {
            showAlertDialog(getString(R.string.missing_shippment_problem_with_details), errorMessage.toString());
        }
        else {
            // Submit damaged delivery report
            ToolstreamWebServiceClient tws = new ToolstreamWebServiceClient(this,DamagedDeliveryActivity.ATTEMPT_SUBMIT);
            setProgressBarIndeterminateVisibility(true);
            // The whole product list is sent together with the trimmed-free text of the three
            // fields, and the reply returns tagged ATTEMPT_SUBMIT.
            tws.submitDamagedDelivery(mUser.getDeviceID(), mUser.getToken(), mNameTextEdit.getText().toString(), mEmailTextEdit.getText().toString(), mDispatchNoteTextEdit.getText().toString(), mDataArray, this);
        }
    }

    /**
     * Only the add-product request code is handled; any other code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == DamagedDeliveryActivity.ADD_PRODUCT_REQUEST) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                // Reached only for RESULT_OK, so a canceled add leaves the list unchanged.
                String code = data.getStringExtra("code");
                String qty = data.getStringExtra("qty");
                String description = data.getStringExtra("description");
                
                // The row's first value is the code and quantity put into the
                // damaged_delivery_returns_prod_qty format, and its second is the description.
                BasicCellItem item = new BasicCellItem(String.format(getString(R.string.damaged_delivery_returns_prod_qty), code,qty),description);
                mDataArray.add(item);
                mProductsAdapter.updateData(mDataArray);
            }
        }
    }
    
    /* 
     * WebClientResponseListener Methods
     * -------------------------------------------------------------------- */
    @Override
    public void onDataDownloadSuccess(JSONObject jsonObject, int tag) {
        setProgressBarIndeterminateVisibility(false);
        WSResponse resp = new WSResponse(jsonObject);
        
        if (resp.isWebServiceResponceOk()) {
            switch (tag) {
            case DamagedDeliveryActivity.ATTEMPT_SUBMIT:
                // The confirmation appears only while the screen is active, and its single button
                // finishes the screen, so the form is left only after the user acknowledges.
                if (isActive) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.damaged_delivery_confirmation_title);
                    builder.setMessage(R.string.damaged_delivery_confirmation_message);
                    builder.setPositiveButton(getString(R.string.continue_button), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    });
                    builder.show();
                }
                break;
            }
        }
        else {
            // Show web service error
            showAlertDialog(getString(R.string.error_occurred), resp.getMessage() + " " + resp.getError());
        }
    }

    @Override
    public void onDataDownloadFailure(int statusCode, Throwable throwable, JSONObject error, int tag) {
        // Shows the throwable's localized message under the network error title.
        setProgressBarIndeterminateVisibility(false);
        showAlertDialog(getString(R.string.error_network), throwable.getLocalizedMessage());
    }

    /**
     * Cancelable, single-button dialog; nothing is shown while the screen is paused.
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
    
}
