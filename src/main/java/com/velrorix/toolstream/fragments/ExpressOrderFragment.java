/*
 * Adds one product to the basket from a typed product code and quantity, using two web-service
 * requests in a row. A click checks the quantity and, if a code is entered, asks for the product's
 * details with tag ATTEMPT_PRODUCT. If that reply holds a "part", onDataDownloadSuccess reads the
 * quantity again and sends the add-to-basket request with tag ATTEMPT_BASKET. Its reply shows a
 * confirmation and clears both fields. The tag given to each ToolstreamWebServiceClient comes back
 * as responceTag, which is how one listener tells the two steps apart. The progress indicator is
 * turned on at the click and turned off in the reply handlers.
 */
package com.velrorix.toolstream.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.velrorix.toolstream.R;
import com.velrorix.toolstream.models.User;
import com.velrorix.toolstream.models.WSResponse;
import com.velrorix.toolstream.webconnection.ToolstreamWebServiceClient;
import com.velrorix.toolstream.webconnection.WebClientResponseListener;

import org.json.JSONObject;

public class ExpressOrderFragment extends Fragment implements View.OnClickListener, WebClientResponseListener{
	
 	/**
 	 * Values passed to ToolstreamWebServiceClient and returned as responceTag, so the reply
 	 * handlers know which request answered.
 	 */
 	private final static int ATTEMPT_PRODUCT = 1;
    private final static int ATTEMPT_BASKET = 2;
 
    
    
    /**
     * Built from the host activity in onCreateView; its device ID and token go with both requests.
     */
    private User user;
	EditText productCodeEditText;
	EditText qtyEditText;
	Button addToBasketButton;

	/**
	 * Set in onResume and cleared in onPause. showAlertDialog shows nothing while it is false.
	 */
	boolean isActive = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_express_order, container,
				false);
		
		user = new User(getActivity());
		
        productCodeEditText = (EditText)view.findViewById(R.id.product_code_edit_text);
        qtyEditText = (EditText)view.findViewById(R.id.qty_edit_text);
        addToBasketButton = (Button)view.findViewById(R.id.add_to_basket_button);
        
        addToBasketButton.setOnClickListener(this);
        
		return view;
	}
	
	@Override
    public void onResume(){
		 super.onResume();
		 isActive = true;
	}
	
	@Override
    public void onPause(){
		 super.onPause();
		 isActive = false;
	}
	
	@Override
	public void onClick(View v) {
		// qty check
		if (qtyEditText.getText().length() <= 0){
			// An empty quantity is written back as 1, so entering only a code adds one item.
			qtyEditText.setText("1");
		}

		// The -1 stays if parsing fails (e.g. "abc", or a number too big for int), so the qty > 0
		// test rejects it; "0" and "-3" parse but are rejected the same way.
		Integer qty = -1;
		try {
			qty = Integer.parseInt(qtyEditText.getText().toString());
		} catch (Exception e) {
		}

		if (qty > 0) {
			
			// With an empty product code nothing is sent and no dialog appears.
			if (productCodeEditText.getText().length() > 0) {
				getActivity().setProgressBarIndeterminateVisibility(true);
            	ToolstreamWebServiceClient twsProduct = new ToolstreamWebServiceClient(getActivity(), ATTEMPT_PRODUCT);
            	twsProduct.getProductDetails(user.getDeviceID(), user.getToken(), productCodeEditText.getText().toString(), getString(R.string.language_code), this);
			}
         
		}else {
			showAlertDialog(getString(R.string.error_expres_title), getString(R.string.error_express_qty_invalid), getString(R.string.continue_button));
		}


	}
	
	  
    /**
     * Shows nothing while paused, so a reply that arrives off screen is dropped silently; the
     * single button only dismisses the dialog.
     */
    private void showAlertDialog(String title, String message, String button){
    	if (isActive) {
    		AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(getActivity());
    	    dlgAlert.setMessage(message);
    	  	dlgAlert.setTitle(title);
    	  	dlgAlert.setPositiveButton(button, null);
    	  	dlgAlert.setCancelable(true);
    	  	dlgAlert.create().show();
		}
  	}


	@Override
	public void onDataDownloadSuccess(JSONObject jsonObject, int responceTag) {
		// A reply that comes after the fragment has left its screen has nothing to update.
		if (getActivity() == null) return;
		getActivity().setProgressBarIndeterminateVisibility(false);
		
		WSResponse resp = new WSResponse(jsonObject);
		
		// The reply's own ok flag decides the branch: a failed service status shows its message
		// and error, whichever request it answered.
		if (resp.isWebServiceResponceOk()) {
			if (responceTag == ATTEMPT_PRODUCT) {
				// A reply without a "part" in its data counts as "product not found".
				if (resp.getData() != null && resp.getData().has("part")) {
					Integer qty = -1;
					try {
						qty = Integer.parseInt(qtyEditText.getText().toString());
					} catch (Exception e) {
					}
					
					// A quantity cleared or changed to no number meanwhile is refused as in onClick.
					if (qty > 0) {
						// The basket request uses the code and quantity in the fields when the
						// reply arrives, not at click time.
						ToolstreamWebServiceClient twsBasket = new ToolstreamWebServiceClient(getActivity(), ATTEMPT_BASKET);
						twsBasket.addProductToBasket(user.getDeviceID(), user.getToken(), productCodeEditText.getText().toString(), qty.toString(), this);
					} else {
						showAlertDialog(getString(R.string.error_expres_title), getString(R.string.error_express_qty_invalid), getString(R.string.continue_button));
					}
				}else{
					// The message is built before the fields are cleared, so it still names the
					// code that was entered.
					String message = String.format(getString(R.string.error_express_product_not_found), productCodeEditText.getText().toString());
					showAlertDialog(getString(R.string.error_expres_title), message, getString(R.string.continue_button));
					productCodeEditText.setText("");
					qtyEditText.setText("");
				}
				
			}
			if (responceTag == ATTEMPT_BASKET) {
				// Reads both fields before they are cleared, e.g. code "AB12" and quantity "2"
				// give the code label followed by " : AB12 x 2".
				String message = String.format(getString(R.string.text_code) + " : %s x %s", productCodeEditText.getText().toString(), qtyEditText.getText().toString());
				showAlertDialog(getString(R.string.error_expres_added_basket), message, getString(R.string.text_ok));
				productCodeEditText.setText("");
				qtyEditText.setText("");
			}
		}else {
			showAlertDialog(getString(R.string.error_occurred), resp.getMessage() + " " + resp.getError(), getString(R.string.continue_button));
		}
		
	}


	@Override
	public void onDataDownloadFailure(int statusCode, Throwable e,
			JSONObject jsonObject, int responceTag) {
		if (getActivity() == null) return;
		getActivity().setProgressBarIndeterminateVisibility(false);
		// A transport failure shows the throwable's localized message, whichever request failed.
		showAlertDialog(getString(R.string.error_network), e.getLocalizedMessage(), getString(R.string.continue_button));
	}
	
	

}
