/*
 * Collects a wrong-product report: contact name, email and dispatch note fields, plus a list of
 * products. Each product is added through AddWrongProductActivity and returned via
 * onActivityResult. Two parallel lists are kept in step, one of display cells for the adapter and
 * one of items for submission, so a row index from the context menu removes the same product from
 * both. submitButtonPressed checks every field and requires at least one product, gathering all
 * problems into one alert; otherwise it sends the report with the user's device ID and token. A
 * successful submit shows a confirmation whose button closes the screen, and dialogs appear only
 * while isActive is set.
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
import android.view.WindowManager;
import android.widget.AdapterView.AdapterContextMenuInfo;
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

@SuppressWarnings("all")
public class WrongProductActivity extends Activity implements WebClientResponseListener{

	/**
	 * Request code for AddWrongProductActivity, matched again in onActivityResult.
	 */
	static final int ADD_PRODUCT_REQUEST = 0;  // The request code
	/**
	 * True from onResume until onPause, and dialogs are only shown then.
	 */
	boolean isActive = false;
	/**
	 * Tag for the submit call, checked in onDataDownloadSuccess before the confirmation is shown.
	 */
	private static final int ATTEMPT_SUBMIT = 1;
	
	private ListView mProductsListView;
	private ReturnsDamagedProductAdapter mProductsAdapter;
	
	private EditText mNameTextEdit;
	private EditText mEmailTextEdit;
	private EditText mDispatchNoteTextEdit;
	
	private User mUser;
	private AppUtils mUtils;
	
	/**
	 * Display cells for the list. Index i always describes the same product as index i of
	 * mDataArrayForSubmition, because adding and removing always touch both lists together.
	 */
	private ArrayList<BasicCellItem> mDataArray;
	private ArrayList<WrongProductItem> mDataArrayForSubmition;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView so the title bar spinner can show during submission.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setProgressBarIndeterminateVisibility(false);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		setContentView(R.layout.activity_wrong_product);
		
		// Keeps the soft keyboard hidden when the screen opens, even though it starts on text
		// fields.
		getWindow().setSoftInputMode(
				  WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		mNameTextEdit= (EditText) findViewById(R.id.wrong_product_name_text_edit);
		mEmailTextEdit= (EditText) findViewById(R.id.wrong_product_email_text_edit);
		mDispatchNoteTextEdit = (EditText) findViewById(R.id.wrong_product_dispatch_note_text_edit);
		mProductsListView = (ListView) findViewById(R.id.wrong_product_list_view);
		
		mProductsAdapter = new ReturnsDamagedProductAdapter(this, getLayoutInflater());
		mProductsListView.setAdapter(mProductsAdapter);
		// Long-pressing a product row opens the basket context menu built in onCreateContextMenu.
		registerForContextMenu(mProductsListView);
		
		mUser = new User(this);
		mDataArray = new ArrayList<BasicCellItem>();
		mDataArrayForSubmition = new ArrayList<WrongProductItem>();
		
		// The contact fields are prefilled from the stored user and can be edited before
		// submitting.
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
		getMenuInflater().inflate(R.menu.tab_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		TabMenuManager tmm = new TabMenuManager(this);
		boolean success = tmm.handleTabMenuAction(item.getItemId());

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
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(getResources().getString(
				R.string.text_basket_context_menu_title));
		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.basket_context_menu, menu);
		
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.position is the adapter position of the long-pressed row. It is used as the index
		// into both lists.
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item
				.getMenuInfo();

		boolean handled = false;

		// Which menu item was chosen
		switch (item.getItemId()) {
		case R.id.basket_delete_cell:
			// delete wrong product
			removeWrongProductAtIndex(info.position);
			handled = true;
			break;
		}

		// Items this screen does not handle fall back to the framework.
		if (!handled)
			handled = super.onContextItemSelected(item);

		return handled;
	}
	
	public void addProductButtonPressed(View v) {
		Intent addProductIntent = new Intent(this, AddWrongProductActivity.class);
		startActivityForResult(addProductIntent, ADD_PRODUCT_REQUEST);
	}
	
	public void submitButtonPressed(View v) {
		// form field validation
		boolean isError = false;
		// Every failed check is appended to one message after a common heading, so the user sees
		// all problems at once. For example, an empty email and no products give the heading
		// followed by both texts.
		StringBuilder errorMessage = new StringBuilder(
				getString(R.string.missing_shippment_correct_following));

		if (mNameTextEdit.getText().length() < 1) {
			errorMessage.append(getString(R.string.missing_shippment_name_missing));
			isError = true;
		}
		if (mEmailTextEdit.getText().length() < 1) {
			errorMessage
					.append(getString(R.string.missing_shippment_email_missing));
			isError = true;
		}
		
		if (mDispatchNoteTextEdit.getText().length() < 1) {
			errorMessage
					.append(getString(R.string.damaged_delivery_dispatch_missing));
			isError = true;
		}
		
		// At least one product must have been added.
		if (mDataArrayForSubmition.size() < 1) {
			errorMessage
					.append(getString(R.string.damaged_delivery_product_required));
			isError = true;
		}

		if (isError) {
			
			showAlertDialog(
					getString(R.string.missing_shippment_problem_with_details),
					errorMessage.toString());
			
		}
		else {
			
			// make webservice call to submit the wrong products
			ToolstreamWebServiceClient tws = new ToolstreamWebServiceClient(this, ATTEMPT_SUBMIT);
			setProgressBarIndeterminateVisibility(true);
			// Only the submission items are sent; the display cells stay local.
			tws.submitWrongProducts(mUser.getDeviceID(), mUser.getToken(), mNameTextEdit.getText().toString(), mEmailTextEdit.getText().toString(), mDispatchNoteTextEdit.getText().toString(), mDataArrayForSubmition, this);
			
		}
		
	}
	
	private void addWrongProduct(String codeOrdered, String codeReceived, String qty,
			String comment) {

		// The cell title is formatted from the ordered code, received code and quantity, with the
		// comment as the second value.
		BasicCellItem item = new BasicCellItem(String.format(getString(R.string.wrong_product_title_cell_format), codeOrdered, codeReceived, qty), comment);
		
		mDataArray.add(item);
		
		WrongProductItem submitItem = new WrongProductItem(codeOrdered, codeReceived, qty, comment);
		
		mDataArrayForSubmition.add(submitItem);
		
		// After each change the adapter is given the whole display list again.
		mProductsAdapter.updateData(mDataArray);
	}
	
	private void removeWrongProductAtIndex(int index) {

		// Both lists are removed at the same index so they stay aligned.
		mDataArray.remove(index);
		mDataArrayForSubmition.remove(index);
		mProductsAdapter.updateData(mDataArray);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Results from other requests, and a cancelled add, are ignored. Quantity and comments are
	    // taken as strings exactly as returned.
	    if (requestCode == ADD_PRODUCT_REQUEST) {
	        if (resultCode == RESULT_OK) {
	        	
	        	String codeOrdered = data.getStringExtra("codeOrdered");
	        	String codeReceived = data.getStringExtra("codeReceived");
	            String qty = data.getStringExtra("qty");
	            String comments = data.getStringExtra("comments");
	            addWrongProduct(codeOrdered, codeReceived, qty, comments);
	        }
	    }
	}
	
	
	@Override
	public void onDataDownloadSuccess(JSONObject jsonObject, int tag) {
		setProgressBarIndeterminateVisibility(false);
		
		// webservice call succeeded
		// parse response
		
		WSResponse resp = new WSResponse(jsonObject);
		// The response is parsed before the tag is checked. Any non-OK response shows the server's
		// message and error joined by a space.
		if (resp.isWebServiceResponceOk()) {
			
			if (tag == ATTEMPT_SUBMIT) { 		
 
				if (isActive) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.wrong_product_confirmation_title);
					builder.setMessage(R.string.wrong_product_confirmation_message)
							.setPositiveButton(getString(R.string.continue_button),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int id) {
											// The screen closes only after a confirmed submission.
											finish();
										}
									});
					// Create the AlertDialog object and show it
					builder.show();
				}
				
				}
			
		} else {
			
			showAlertDialog(
					getString(R.string.error_occurred),
					resp.getMessage() + " " + resp.getError());
			
		}
		
	}

	@Override
	public void onDataDownloadFailure(int statusCode, Throwable throwable,
			JSONObject error, int tag) {
		
		setProgressBarIndeterminateVisibility(false);
		// Shows the network error's localized message whatever the tag, provided the screen is
		// still resumed.
		showAlertDialog(getString(R.string.error_network),
				throwable.getLocalizedMessage());
	}

	private void showAlertDialog(String title, String message) {
		
		if (isActive) {
			AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
			dlgAlert.setMessage(message);
			dlgAlert.setTitle(title);
			dlgAlert.setPositiveButton(getString(R.string.continue_button),
					null);
			dlgAlert.setCancelable(true);
			dlgAlert.create().show();
		}
	}
	
	
	
	
}
