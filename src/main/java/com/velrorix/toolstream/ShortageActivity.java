/*
 * Collects a shortage report and sends it to the web service in one request. The report has a
 * contact name and email prefilled from the stored user, a dispatch note, and products added one
 * at a time through AddShortageProductActivity. Each returned product goes into two parallel lists
 * at the same index: display cells for the adapter, and WrongProductItem entries for submission.
 * Removals take that index out of both lists. Submit checks every input first, and the server
 * reply comes back through the WebClientResponseListener callbacks, which hide the spinner and
 * show either a confirmation that closes the screen or an error dialog.
 */
package com.velrorix.toolstream;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.velrorix.toolstream.Helpers.TabMenuManager;
import com.velrorix.toolstream.adapters.ReturnsDamagedProductAdapter;
import com.velrorix.toolstream.models.AppUtils;
import com.velrorix.toolstream.models.BasicCellItem;
import com.velrorix.toolstream.models.User;
import com.velrorix.toolstream.models.WSResponse;
import com.velrorix.toolstream.models.WrongProductItem;
import com.velrorix.toolstream.webconnection.ToolstreamWebServiceClient;
import com.velrorix.toolstream.webconnection.WebClientResponseListener;

import java.util.ArrayList;

import org.json.JSONObject;

public class ShortageActivity extends Activity implements WebClientResponseListener {
    /**
     * Tag given to the web client and returned in the callbacks; onDataDownloadSuccess shows the
     * confirmation only when the reply carries this tag.
     */
    private final static int ATTEMPT_SUBMIT = 1;

    /**
     * True from onResume until onPause, and showAlertDialog and the confirmation dialog are
     * shown only while it is true.
     */
    boolean isActive = false;
    private EditText mNameTextEdit;
    private EditText mEmailTextEdit;
    private ListView mProductsListView;
    private EditText mDispatchNoteTextEdit;
    private User mUser;
    /**
     * Display cells shown by the adapter, kept index-aligned with mDataArrayForSubmition so one
     * list position addresses the same product in both.
     */
    private ArrayList<BasicCellItem> mDataArray;
    private ReturnsDamagedProductAdapter mProductsAdapter;
    /**
     * Items actually sent to the server; never shown, only sized for validation and passed whole
     * to submitShortages.
     */
    private ArrayList<WrongProductItem> mDataArrayForSubmition;
    /**
     * Request code for the add-product screen; onActivityResult ignores results carrying any other
     * code.
     */
    static final int ADD_PRODUCT_REQUEST = 0;  // The request code
    private AppUtils mUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, otherwise Android
        // throws, so this call stays ahead of it.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // The spinner stays hidden until a request starts; each callback hides it again.
        setProgressBarIndeterminateVisibility(false);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_shortage);
        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mNameTextEdit = (EditText) findViewById(R.id.shortage_name_text_edit);
        mEmailTextEdit = (EditText) findViewById(R.id.shortage_email_text_edit);
        mDispatchNoteTextEdit = (EditText) findViewById(R.id.shortage_dispatch_note_text_edit);
        mProductsListView = (ListView) findViewById(R.id.shortage_list_view);

        // Starts empty and only changes through updateData after an add or remove.
        mProductsAdapter = new ReturnsDamagedProductAdapter(this, getLayoutInflater());
        mProductsListView.setAdapter(mProductsAdapter);

        // A long press on a row opens the menu built in onCreateContextMenu, whose delete item is
        // handled in onContextItemSelected.
        registerForContextMenu(mProductsListView);


        mUser = new User(this);
        mDataArray = new ArrayList<BasicCellItem>();
        mDataArrayForSubmition = new ArrayList<WrongProductItem>();

        // Prefilled from the stored user but still editable; submit sends whatever the fields hold
        // at that moment.
        mNameTextEdit.setText(mUser.getContactName());
        mEmailTextEdit.setText(mUser.getContactEmail());
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
    }

    //mark the activity as inactive once it is paused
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
        boolean success = false;
        // Shared tab menu actions are tried first; only ids it does not handle reach the up-button
        // case and then the framework.
        TabMenuManager tmm = new TabMenuManager(this);
        success = tmm.handleTabMenuAction(item.getItemId());
        if (!success) {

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

        boolean handled = false;
        // info.position is the long-pressed row's index, which is also the index into the
        // submission list.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (item.getItemId() == R.id.basket_delete_cell) {
            removeShortageProductAtIndex(info.position);
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;

    }

    /**
     * The new product comes back through onActivityResult under ADD_PRODUCT_REQUEST.
     */
    public void addProductButtonPressed(View v) {
        Intent addProductIntent = new Intent(this, AddShortageProductActivity.class);
        startActivityForResult(addProductIntent, ADD_PRODUCT_REQUEST);
    }

    public void submitButtonPressed(View v) {

        // we validate inputs and then call server to submit data:
        boolean isError = false;
        // Every check runs and appends its own line to this heading, so all problems are reported
        // together; with an empty email and no products the message is the heading plus those two
        // lines.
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
            errorMessage.append(getString(R.string.damaged_delivery_dispatch_missing));
            isError = true;
        }
        if (mDataArrayForSubmition.size() < 1) {
            errorMessage.append(getString(R.string.damaged_delivery_product_required));
            isError = true;
        }

        if (isError) {
            showAlertDialog(getString(R.string.missing_shippment_problem_with_details), errorMessage.toString());
        } else {
            // The ATTEMPT_SUBMIT tag comes back in whichever callback fires, and that callback
            // turns the spinner back off.
            ToolstreamWebServiceClient tws = new ToolstreamWebServiceClient(this, ATTEMPT_SUBMIT);
            setProgressBarIndeterminateVisibility(true);
            tws.submitShortages(mUser.getDeviceID(), mUser.getToken(), mNameTextEdit.getText().toString(), mEmailTextEdit.getText().toString(),
                    mDispatchNoteTextEdit.getText().toString(), mDataArrayForSubmition, this);
        }

    }

    // add product to list
    private void addShortageProduct(String code, String qtyOrdered, String qtyReceived, String comment) {
        // The format receives code, quantity ordered and quantity received in that order; the
        // comment becomes the cell's second line.
        String title = String.format(getString(R.string.shortage_title_cell_format), code, qtyOrdered, qtyReceived);
        BasicCellItem item = new BasicCellItem(title, comment);
        mDataArray.add(item);

        // The constructor takes quantities first and the code third, unlike this method's
        // parameter order.
        WrongProductItem submitItem = new WrongProductItem(qtyOrdered, qtyReceived, code, comment);
        mDataArrayForSubmition.add(submitItem);
        // The adapter is handed the whole display list each time rather than a single new row.
        mProductsAdapter.updateData(mDataArray);
    }

    private void removeShortageProductAtIndex(int index) {
        // Both lists drop the same index so they stay aligned; an index outside the lists makes
        // ArrayList.remove throw.
        mDataArray.remove(index);
        mDataArrayForSubmition.remove(index);
        mProductsAdapter.updateData(mDataArray);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled add-product screen returns another result code and adds nothing; an extra
        // that was not set is read as null and stored as null.
        if (requestCode == ADD_PRODUCT_REQUEST) {
            if (resultCode == RESULT_OK) {
                String code = data.getStringExtra("code");
                String qtyOrdered = data.getStringExtra("qtyOrdered");
                String qtyReceived = data.getStringExtra("qtyReceived");
                String comments = data.getStringExtra("comment");

                addShortageProduct(code, qtyOrdered, qtyReceived, comments);
            }
        }
    }

    @Override
    public void onDataDownloadSuccess(JSONObject jsonObject, int tag) {
        setProgressBarIndeterminateVisibility(false);
        WSResponse resp = new WSResponse(jsonObject);
        if (resp.isWebServiceResponceOk()) {
            // While paused, the confirmation is skipped and the screen stays open with its
            // entries.
            if (tag == ATTEMPT_SUBMIT && isActive == true) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.shortage_confirmation_title);
                builder.setMessage(R.string.shortage__confirmation_message);
                builder.setPositiveButton(getString(R.string.continue_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Continue only closes the screen; the lists are not cleared first.
                        finish();
                    }
                });
                builder.show();
            }

        } else {

            // A server-side rejection shows the response's message and error joined by a space.
            showAlertDialog(getString(R.string.error_occurred), resp.getMessage() + " " + resp.getError());
        }

    }

    @Override
    public void onDataDownloadFailure(int statusCode, Throwable throwable, JSONObject error, int tag) {
        setProgressBarIndeterminateVisibility(false);
        // Network failures show the throwable's localized message instead of server text.
        showAlertDialog(getString(R.string.error_network), throwable.getLocalizedMessage());
    }

    /**
     * Builds a dismiss-only dialog; the Continue button has no listener, so tapping it just closes
     * the dialog.
     */
    private void showAlertDialog(String title, String message) {
        // responses can arrive after the activity is paused;
        // don't show a dialog in that case
        if (isActive == true) {
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
            dlgAlert.setMessage(message);
            dlgAlert.setTitle(title);
            dlgAlert.setPositiveButton(getString(R.string.continue_button), null);

            dlgAlert.setCancelable(true);
            dlgAlert.create().show();
        }
    }
}
