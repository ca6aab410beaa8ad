/*
 * Collects a contact name, an email and a list of sample products, checks them, and sends them
 * through the web service client. onCreate prefills name and email from User.
 * addProductButtonPressed opens AddSampleProductActivity for a result, and onActivityResult
 * appends each returned product to mDataArray; the context menu delete also removes from
 * mDataArray, and each change passes the whole list to the adapter again. submitButtonPressed
 * either shows one combined error dialog or starts a request tagged ATTEMPT_SUBMIT. The listener
 * callbacks hide the spinner and show dialogs only while isActive is true.
 */
package com.velrorix.toolstream;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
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

public class SampleReturnActivity extends Activity implements WebClientResponseListener {

    // static variables
    final static int ADD_PRODUCT_REQUEST = 0;
    /**
     * The tag given to the web client comes back in the callbacks, and the confirmation dialog is
     * shown only for this tag.
     */
    private static final int ATTEMPT_SUBMIT = 1;
    /**
     * True from onResume until the next onPause, and dialogs are shown only while it is true.
     */
    boolean isActive;

    // member variables
    private AppUtils mUtils;
    private User mUser;
    private EditText mNameTextEdit;
    private EditText mEmailTextEdit;
    private ListView mProductsListView;
    private ReturnsDamagedProductAdapter mProductsAdapter;
    /**
     * Holds the products to submit; list positions match its indexes, which the context menu
     * delete relies on.
     */
    private ArrayList<BasicCellItem> mDataArray;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setProgressBarIndeterminateVisibility(false);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_sample_return);
        // Keeps the keyboard closed when the screen opens, even though the text fields are
        // prefilled.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mNameTextEdit = (EditText) findViewById(R.id.sample_name_text_edit);
        mEmailTextEdit = (EditText) findViewById(R.id.sample_email_text_edit);
        mProductsListView = (ListView) findViewById(R.id.sample_list_view);
        mProductsAdapter = new ReturnsDamagedProductAdapter(this, getLayoutInflater());
        mProductsListView.setAdapter(mProductsAdapter);
        // A long press on a product row opens the context menu built in onCreateContextMenu.
        registerForContextMenu(mProductsListView);

        mUser = new User(this);

        mDataArray = new ArrayList<BasicCellItem>();

        // Name and email start with the contact details stored in User, and the user can edit them
        // before submitting.
        mNameTextEdit.setText(mUser.getContactName());
        mEmailTextEdit.setText(mUser.getContactEmail());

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

    public boolean onOptionsItemSelected(MenuItem item) {
        TabMenuManager tmm = new TabMenuManager(this);
        boolean success = tmm.handleTabMenuAction(item.getItemId());
        if (!success) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    // the Up button closes this activity
                    finish();
                    success = true;
                    break;
                default:
                    success = super.onOptionsItemSelected(item);
            }
        }

        return success;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(getResources().getString(R.string.text_basket_context_menu_title));
        getMenuInflater().inflate(R.menu.basket_context_menu, menu);

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        if (item.getItemId() == R.id.basket_delete_cell) {
            // info.position is the pressed row, which is also the index in mDataArray because the
            // adapter shows that list in the same order.
            mDataArray.remove(info.position);
            mProductsAdapter.updateData(mDataArray);
            return true;
        } else {
            return super.onContextItemSelected(item);
        }

    }

    // layout action methods

    public void addProductButtonPressed(View v) {
        Intent addSampleIntent = new Intent(this, AddSampleProductActivity.class);
        // The result comes back through onActivityResult with ADD_PRODUCT_REQUEST.
        startActivityForResult(addSampleIntent, ADD_PRODUCT_REQUEST);

    }

    public void submitButtonPressed(View v) {

        boolean isError = false;
        // Each failing check appends its own text after this heading, so an empty name with no
        // products gives the heading, the name text and the product text in one dialog.
        StringBuilder errorMessage = new StringBuilder(getString(R.string.missing_shippment_correct_following));

        // check if the text fields are empty and create error message
        if (mNameTextEdit.getText().length() < 1) {
            errorMessage.append(getString(R.string.missing_shippment_name_missing));
            isError = true;
        }

        if (mEmailTextEdit.getText().length() < 1) {
            errorMessage.append(getString(R.string.missing_shippment_email_missing));
            isError = true;
        }
        // At least one product is required before anything is sent.
        if (mDataArray.size() < 1) {
            errorMessage.append(getString(R.string.damaged_delivery_product_required));
            isError = true;
        }

        // check if there is any error message to display then display the error message
        if (isError) {
            showAlertDialog(getString(R.string.missing_shippment_problem_with_details), errorMessage.toString());
        } else {
            // submit the form or send the web request
            ToolstreamWebServiceClient tws = new ToolstreamWebServiceClient(this, ATTEMPT_SUBMIT);
            // The spinner stays visible until one of the listener callbacks hides it.
            setProgressBarIndeterminateVisibility(true);
            tws.submitSampleReturn(mUser.getDeviceID(), mUser.getToken(), mNameTextEdit.getText().toString(), mEmailTextEdit
                    .getText().toString(), mDataArray, this);

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case ADD_PRODUCT_REQUEST:
                // A cancelled result leaves the list unchanged; an OK result is expected to carry
                // the "code" and "comment" extras.
                if (resultCode == RESULT_OK) {
                    String code = data.getStringExtra("code");
                    String comment = data.getStringExtra("comment");
                    // The cell title is built from the product code with a format string, and the
                    // comment is the second field; the code is also stored in imagePath.
                    BasicCellItem item = new BasicCellItem(String.format(getString(R.string.sample_title_cell_format), code),
                            comment);
                    item.imagePath = code;

                    mDataArray.add(item);
                    mProductsAdapter.updateData(mDataArray);

                }
                break;
            default:
                break;
        }
    }

    // WebClientResponseListener Implemented Methods
    @Override
    public void onDataDownloadSuccess(JSONObject jsonObject, int tag) {
        setProgressBarIndeterminateVisibility(false);

        // Get the response from the object
        WSResponse resp = new WSResponse(jsonObject);

        // When the response is not ok, its message and error are joined with a space into one
        // error dialog.
        if (resp.isWebServiceResponceOk()) {
            // response was ok, confirm the submission

            if (tag == ATTEMPT_SUBMIT && isActive) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Set Dialog Message
                builder.setTitle(R.string.sample_confirmation_title);
                builder.setMessage(R.string.sample_confirmation_message);

                // Positive button and listener
                builder.setPositiveButton(getString(R.string.continue_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Tapping Continue closes the form after a successful submission.
                        finish();

                    }
                });

                builder.show();

            }

        } else {
            // there is an error in the response
            showAlertDialog(getString(R.string.error_occurred), resp.getMessage() + " " + resp.getError());

        }

    }

    @Override
    public void onDataDownloadFailure(int statusCode, Throwable throwable, JSONObject error, int tag) {
        setProgressBarIndeterminateVisibility(false);

        // The dialog text is the throwable's localized message; the status code and error body are
        // not shown.
        showAlertDialog(getString(R.string.error_network), throwable.getLocalizedMessage());
    }

    // other methods
    private void showAlertDialog(String title, String message) {
        // While the activity is paused, the dialog is skipped and its message is lost.
        if (isActive) {
            // Initialising Dialog

            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);

            // Adding text and title to the dialog
            dlgAlert.setMessage(message);
            dlgAlert.setTitle(title);

            // Adding a button to the dialog
            dlgAlert.setPositiveButton(getString(R.string.continue_button), null);
            // The button has no listener, so both it and cancelling only dismiss the dialog and
            // leave the form open.
            dlgAlert.setCancelable(true);

            // Showing the dialog
            dlgAlert.create().show();

        }
    }

}
