package com.velrorix.toolstream;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.velrorix.toolstream.Helpers.TabMenuManager;
import com.velrorix.toolstream.models.AppUtils;
import com.velrorix.toolstream.models.User;
import com.velrorix.toolstream.models.WSResponse;
import com.velrorix.toolstream.webconnection.ToolstreamWebServiceClient;
import com.velrorix.toolstream.webconnection.WebClientResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity where user can report missing shipment
 */
public class MissingShipmentActivity extends Activity implements AdapterView.OnItemSelectedListener, WebClientResponseListener {

    private EditText mNameTextView, mEmailTextView;
    private JSONArray mDataArray;
    private AppUtils mUtils;
    /**
     * Set true in onResume and false in onPause, and it gates every dialog shown here.
     */
    boolean isActive=false;
    private Spinner mOrdersSpinner;
    private User mUser;
    /**
     * Tags are handed to the web client and come back in the callbacks, so one listener can tell
     * the orders request from the submit request.
     */
    private static final int ATTEMPT_ORDERS = 1;
    private static final int ATTEMPT_SUBMIT = 2;

    /**
     * Activity View Controller callback method.
     * @param savedInstanceState - saved instance state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the framework throws. The
        // indicator stays off until a request starts.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setProgressBarIndeterminateVisibility(false);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_missing_shipment);
        // Keeps the soft keyboard hidden when the screen opens, even though editable fields are
        // present.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mOrdersSpinner = (Spinner) findViewById(R.id.orders_spinner);
        mNameTextView = (EditText) findViewById(R.id.missing_shipment_name_text_view);
        mEmailTextView = (EditText) findViewById(R.id.missing_shipment_email_text_view);

        mUser = new User(this);
        mUtils = new AppUtils(this);
        // Name and email are prefilled from the stored contact details and can be edited before
        // submitting.
        mNameTextView.setText(mUser.getContactName());
        mEmailTextView.setText(mUser.getContactEmail());

        // The spinner stays empty until the orders response arrives, and attemptSubmit rejects
        // submission until then.
        getOrdersData();
    }

    /**
     * Activity View Controller callback method.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isActive=true;
    }

    /**
     * Activity View Controller callback method.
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
        // The shared tab menu gets the first chance at every item. Only items it does not handle
        // fall through to Up or the default.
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
     * Initiates request to web server.
     */
    private void getOrdersData(){
        ToolstreamWebServiceClient tws = new ToolstreamWebServiceClient(this, ATTEMPT_ORDERS);
        setProgressBarIndeterminateVisibility(true);
        tws.getAccountData(mUser.getDeviceID(), mUser.getToken(), getString(R.string.language_code), this);
    }


    /**
     * Adds order details to the spinner list.
     * @param array - list of order details
     */
    private void addOrdersToSpinner(JSONArray array){
        List<String> list = new ArrayList<String>();

        // Spinner rows are built one-to-one and in order from the array, so a spinner position is
        // also an index into mDataArray.
        for(int i=0; i<array.length(); i++) {
            JSONObject item = array.optJSONObject(i);

            // optString gives an empty string for a missing "order" or "date", so such a row still
            // appears with blank parts.
            String rowText = String.format(getString(R.string.missing_shippment_spinner_text),item.optString("order"), mUtils.formatDateToLocale(item.optString("date")));
            list.add(rowText);
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mOrdersSpinner.setAdapter(dataAdapter);
        mOrdersSpinner.setOnItemSelectedListener(this);
    }

    /**
     * Checks if all the fields are correct and filled, returns error message if not, and makes a request to webservice if yes.
     * @param v - submit button.
     */
    public void attemptSubmit(View v){
        boolean isError=false;
        StringBuilder errorMessage = new StringBuilder();
        // The header comes first and each failed check appends its own line, so all problems show
        // in one dialog.
        errorMessage.append(getString(R.string.missing_shippment_correct_following));

        if(mNameTextView.getText().length()<1){
            errorMessage.append(getString(R.string.missing_shippment_name_missing));
            isError=true;
        }

        if(mEmailTextView.getText().length()<1){
            errorMessage.append(getString(R.string.missing_shippment_email_missing));
            isError=true;
        }

        // Returns -1 when the spinner has no items.
        int selectedOrderIndex = mOrdersSpinner.getSelectedItemPosition();
        // Also catches the case where orders have not loaded yet or the list came back empty.
        if (mDataArray == null || mDataArray.length() < 1 || selectedOrderIndex < 0) {
            errorMessage.append(getString(R.string.missing_shippment_order_required));
            isError=true;
        }

        if(isError){
            showAlertDialog(getString(R.string.missing_shippment_problem_with_details),errorMessage.toString());
        }
        else{
            // The index is valid here because the spinner rows mirror mDataArray.
            JSONObject orderDetails = mDataArray.optJSONObject(selectedOrderIndex);
            String orderNo = orderDetails.optString("order");

            ToolstreamWebServiceClient tws = new ToolstreamWebServiceClient(this, ATTEMPT_SUBMIT);
            setProgressBarIndeterminateVisibility(true);
            tws.submitMissingShipment(mUser.getDeviceID(), mUser.getToken(), mNameTextView.getText().toString(),mEmailTextView.getText().toString(),orderNo, this);

        }

    }

    /**
     * Selected item callback function
     * @param parent - parent view (spinner with data)
     * @param view - selected option object
     * @param pos - array position of selected item
     * @param id - id of selected item
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos,
                               long id) { }

    /**
     * No item selected callback function - nothing to do here.
     * @param arg0 - not used.
     */
    @Override
    public void onNothingSelected(AdapterView<?> arg0) {}

    /**
     * WS response callback method.
     * @param jsonObject - response json
     * @param tag - indicates request type
     */
    @Override
    public void onDataDownloadSuccess(JSONObject jsonObject, int tag) {
        // The progress indicator is cleared on every response before the tag is checked.
        setProgressBarIndeterminateVisibility(false);
        WSResponse resp = new WSResponse(jsonObject);

        if(resp.isWebServiceResponceOk() ) {
            if(tag==ATTEMPT_ORDERS && resp.getData()!=null && resp.getData().length()>0){
                mDataArray = resp.getData().optJSONArray("orders");
                // Without an orders array the spinner stays empty and submit asks for an order.
                if (mDataArray != null) addOrdersToSpinner(mDataArray);
            }
            // The confirmation only appears while the screen is active. Its button closes the
            // screen.
            if(tag==ATTEMPT_SUBMIT && isActive){
                AlertDialog.Builder builder = new AlertDialog.Builder(MissingShipmentActivity.this );
                builder.setTitle(R.string.missing_shippment_confirmation_title);
                builder.setMessage(R.string.missing_shippment_confirmation_message);
                builder.setPositiveButton(getString(R.string.continue_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id){
                        MissingShipmentActivity.this.finish();
                    }
                });
                builder.show();
            }
        }
        else{
            // The message and error text are joined with one space.
            showAlertDialog(getString(R.string.error_occurred),resp.getMessage()+" "+resp.getError());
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
    private void showAlertDialog(String title,String message){
        // While paused the alert is dropped, not queued, so the user never sees it.
        if(isActive) {
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
            dlgAlert.setMessage(message);
            dlgAlert.setTitle(title);
            dlgAlert.setPositiveButton(getString(R.string.continue_button), null);
            dlgAlert.setCancelable(true);
            dlgAlert.create().show();
        }
    }
}
