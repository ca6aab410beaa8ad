/*
 * Shows the details of one product whose code arrives in the launching intent, fetching them from
 * the web service and filling the views when the response comes back. Three kinds of request
 * (details, stock watch and add to basket) share the same listener callbacks and are told apart by
 * the integer tag each client is built with. The quantity field and both action buttons start
 * disabled, and the stock value in the details response decides which of them to enable. An
 * optional gallery of recommended products, read from the stored user, can open another detail
 * screen with its own gallery hidden. Dialogs appear only while the activity is resumed.
 */
package com.velrorix.toolstream;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrorix.toolstream.Helpers.TabMenuManager;
import com.velrorix.toolstream.fragments.GalleryFragment;
import com.velrorix.toolstream.fragments.GalleryFragmentListener;
import com.velrorix.toolstream.models.AppUtils;
import com.velrorix.toolstream.models.Product;
import com.velrorix.toolstream.models.ProductManager;
import com.velrorix.toolstream.models.User;
import com.velrorix.toolstream.models.WSResponse;
import com.velrorix.toolstream.webconnection.ToolstreamWebServiceClient;
import com.velrorix.toolstream.webconnection.WebClientResponseListener;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductDetailActivity extends Activity implements WebClientResponseListener, GalleryFragmentListener {

	// Outlets
	private GalleryFragment mGallery;
	private TextView        mProductNameTextView;
	private ImageView       mImageView;
	private TextView        mOfferTextView;
	private TextView        mTypeTextView;
	private TextView        mCodeTextView;
	private TextView        mDescriptionTextView;
	private TextView        mBarcodeTextView;
	private ImageView       mStockImageView;
	private TextView        mStockTextView;
	private TextView        mQty1TextView;
	private TextView        mQty2TextView;
	private TextView        mPriceListTextView;
	private TextView        mPrice1TextView;
	private TextView        mPrice2TextView;
	private EditText        mQtyEditText;
	private Button          mWatchProductButton;
	private Button          mAddToBasketButton;
	
	/**
	 * Set only by a successful details response; the stock watch and basket success dialogs read
	 * its name from here.
	 */
	private Product         mProduct;
	/**
	 * Taken from the intent once and reused by the details, stock watch and basket requests.
	 */
	private String productCode;
	
	/**
	 * Read from the intent with a default of true, so a caller that omits the extra gets the
	 * gallery.
	 */
	private boolean showRecommendedProducts;
	
	private User 			user;
	
	private AppUtils utils;
	
	// Control what to do with web service response
	private static final int ATTEMPT_PRODUCT_DETAILS = 1;
	/**
	 * Tag values are compared in both callbacks, so each request kind needs its own distinct
	 * number.
	 */
	private static final int ATTEMPT_STOCK_WATCH     = 2;
	private static final int ATTEMPT_ADD_TO_BASKET   = 3;
	
	/**
	 * Set true in onResume and false in onPause; both dialog paths check it, so a response that
	 * arrives while paused shows no dialog.
	 */
	boolean isActive = false;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this must
		// stay above it.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setProgressBarIndeterminateVisibility(false); 
		
		setContentView(R.layout.activity_product_detail);
		// Keeps the keyboard from opening on entry even though the layout contains an editable
		// quantity field.
		getWindow().setSoftInputMode(
			WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
		);
	
		// Configure action bar for this activity (display back button)
		getActionBar().setDisplayHomeAsUpEnabled(true); 

		// Configure delegate for Gallery fragment
		mGallery = (GalleryFragment)getFragmentManager().findFragmentById(R.id.gallery_fragment);
		// Makes this activity the receiver of onProductImagePressed when a gallery image is
		// tapped.
		mGallery.setDelegate(this);
		
		mProductNameTextView = (TextView)findViewById(R.id.product_name_label);
		mImageView           = (ImageView)findViewById(R.id.product_image_view);
		mOfferTextView       = (TextView)findViewById(R.id.product_offer_price_label);
		mTypeTextView        = (TextView)findViewById(R.id.product_type_label);
		mCodeTextView        = (TextView)findViewById(R.id.product_code_label);
		mDescriptionTextView = (TextView)findViewById(R.id.product_description_label);
		mBarcodeTextView     = (TextView)findViewById(R.id.product_barcode_label);
		mStockImageView      = (ImageView)findViewById(R.id.product_stock_image_view);
		mStockTextView       = (TextView)findViewById(R.id.product_stock_label);
		mQty1TextView        = (TextView)findViewById(R.id.product_qty_1_label);
		mQty2TextView        = (TextView)findViewById(R.id.product_qty_2_label);
		mPriceListTextView   = (TextView)findViewById(R.id.product_price_list_label);
		mPrice1TextView      = (TextView)findViewById(R.id.product_price_1_label);
		mPrice2TextView      = (TextView)findViewById(R.id.product_price_2_label);
		mQtyEditText         = (EditText)findViewById(R.id.product_qty_edit_text);
		mWatchProductButton  = (Button)findViewById(R.id.product_watch_button);
		mAddToBasketButton   = (Button)findViewById(R.id.product_add_to_basket_button);
		
		// These stay disabled until the details response arrives, so no basket or watch request
		// can be sent before the product is known.
		mQtyEditText.setEnabled(false);
		mWatchProductButton.setEnabled(false);
		mAddToBasketButton.setEnabled(false);
		
		try{
			productCode = getIntent().getStringExtra("productCode");
			showRecommendedProducts = getIntent().getBooleanExtra("showRecommendedProducts", true);
		}
		catch(Exception e){
			 // close this activity if no parameter
			finish(); 
		} 
		
		user = new User(this);
		utils = new AppUtils(this);
		
		// Load recommended products from user object
		FragmentTransaction tr = getFragmentManager().beginTransaction();
		// The gallery is shown or hidden in a single transaction, and only the shown case loads
		// recommended products into it.
		if (showRecommendedProducts) {
			tr.show(mGallery);
			createRecomendedProductsControl();
		}
		else {
			tr.hide(mGallery);
		}
		tr.commit();
		
		// Start product request
		getProductDetails(productCode);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		isActive = true;
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		isActive = false;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		getMenuInflater().inflate(R.menu.tab_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		TabMenuManager tmm = new TabMenuManager(this);
		// The tab menu manager gets the first chance at every item; only if it returns false is
		// the home button handled here, by closing the screen.
		boolean success = tmm.handleTabMenuAction(item.getItemId());
		if(!success){
			switch(item.getItemId()){
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
			}
		}
		return success;
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	// Get data from web service
	private void getProductDetails(String productCode){
		
		// Start loader here
		ToolstreamWebServiceClient client = new ToolstreamWebServiceClient(this, ATTEMPT_PRODUCT_DETAILS);
		// The spinner stays on until one of the two callbacks turns it off.
		setProgressBarIndeterminateVisibility(true);
		client.getProductDetails(user.getDeviceID(), user.getToken(), productCode, getString(R.string.language_code),this);
	}
	
	// Load recommended product from user object
	private void createRecomendedProductsControl(){
		JSONArray recomendedProduct = user.getRecommendedProduct();
		mGallery.setGallery(recomendedProduct);
	}
		
	/**
	 * Called when request is successfully made to web service
	 * @param jsonObject - Json response from web service
	 * @param tag        - Integer that identifies sender for multiple call to web service
	 */
	@Override
	public void onDataDownloadSuccess(JSONObject jsonObject, int tag) {
		
		setProgressBarIndeterminateVisibility(false);
		
		WSResponse resp = new WSResponse(jsonObject);
		
		if (resp.isWebServiceResponceOk()) {
			
			if (tag == ATTEMPT_PRODUCT_DETAILS){
				ProductManager productManager = new ProductManager(this);
				// ProductManager turns the response data into a Product, which populateControls
				// then writes into the views.
				mProduct = productManager.getProductDataFromDetails(resp.getData());
				populateControls(mProduct);
				
				// A stock value of "0" means out of stock, so only watching is allowed; any other
				// value, such as "1" or "2", enables the quantity field and the basket button
				// instead.
				if (mProduct.stock.equalsIgnoreCase("0")) { // Out of stock
					mQtyEditText.setEnabled(false);
					mWatchProductButton.setEnabled(true);
					mAddToBasketButton.setEnabled(false);
				}
				else { // In Stock
					mQtyEditText.setEnabled(true);
					mWatchProductButton.setEnabled(false);
					mAddToBasketButton.setEnabled(true);
				}
			}
		
			// These responses are confirmations only, so the product name from the earlier details
			// response fills the dialog.
			if(tag == ATTEMPT_STOCK_WATCH){
				showAlertDialog(getString(R.string.product_stockwatch_added), mProduct.name);
			}
			else if (tag == ATTEMPT_ADD_TO_BASKET) {
				showAlertDialog(getString(R.string.error_expres_added_basket), mProduct.name);
			}
			
		} else {
			// The dialog text is the server message and error joined by a space.
			showAlertDialog(getString(R.string.error_occurred), resp.getMessage() + " " + resp.getError());			
		}
	}

	
	/**
	 * Called when requests to web service fails
	 * @param statusCode
	 * @param throwable
	 * @param error
	 * @param tag - Integer that identifies sender for multiple call to web service
	 */
	@Override
	public void onDataDownloadFailure(int statusCode, Throwable throwable, JSONObject error, int tag) {
		
		setProgressBarIndeterminateVisibility(false);

		// A details failure shows a dialog whose button closes the activity. A stock watch or
		// basket failure shows a plain dialog.
		if (tag == ATTEMPT_PRODUCT_DETAILS) {
			if(isActive) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.error_network));
                builder.setMessage(throwable.getLocalizedMessage());
                builder.setPositiveButton(getString(R.string.continue_button), new DialogInterface.OnClickListener() {
                	@Override
                	public void onClick(DialogInterface dialog, int id) {
                            // A failed details request leaves nothing to show, so confirming the
                            // dialog closes the screen.
                            finish();
                        }
                });
                builder.show();
            }
		} 
		else if (tag == ATTEMPT_STOCK_WATCH || tag == ATTEMPT_ADD_TO_BASKET) {
			showAlertDialog(getString(R.string.error_network), throwable.getLocalizedMessage());	
		}
	}

	private void populateControls (Product product) {
		
		mProductNameTextView.setText(product.name);
		// The placeholder shows while the image loads, and skipMemoryCache makes Picasso fetch it
		// again instead of reusing a copy held in memory.
		Picasso.with(this).load(product.image).placeholder(R.drawable.no_image).skipMemoryCache().into(mImageView);
		
		// Offer styling is applied only when the product is on offer; otherwise the views keep
		// their layout defaults.
		if (product.isProductOnOffer) {
			mOfferTextView.setVisibility(View.VISIBLE);
			mOfferTextView.setText(product.offerText);
			// Offers are highlighted in red.
			mQty1TextView.setBackgroundColor(Color.RED);
			mQty2TextView.setBackgroundColor(Color.RED);
			mPrice1TextView.setTextColor(Color.RED);
			mPrice2TextView.setTextColor(Color.RED);
		}

		// Add the qtys and prices from lowest to highest
		if (product.qtyPriceNo.size() > 1) { // two quantity prices
			// Rows are ordered by quantity, smallest first: for quantities "10" and "1", 10 < 1 is
			// false, so row one shows 1 with its price and row two shows 10 with its price.
			if (parseInt(product.qtyPriceNo.get(0)) < parseInt(product.qtyPriceNo.get(1))) {
				mQty1TextView.setText(product.qtyPriceNo.get(0));
				mPrice1TextView.setText(utils.formatCurrencyToLocale(product.qtyPriceVal.get(0), user.getCurrenctType()));
				mQty2TextView.setText(product.qtyPriceNo.get(1));
				mPrice2TextView.setText(utils.formatCurrencyToLocale(product.qtyPriceVal.get(1), user.getCurrenctType()));
			}
			else {
				mQty1TextView.setText(product.qtyPriceNo.get(1));
				mPrice1TextView.setText(utils.formatCurrencyToLocale(product.qtyPriceVal.get(1), user.getCurrenctType()));
				mQty2TextView.setText(product.qtyPriceNo.get(0));
				mPrice2TextView.setText(utils.formatCurrencyToLocale(product.qtyPriceVal.get(0), user.getCurrenctType()));
			}

		}
		else if (product.qtyPriceNo.size() > 0) { // one quantity price
			// With a single quantity price only the first row is filled, and the second row keeps
			// its layout text.
			mQty1TextView.setText(product.qtyPriceNo.get(0));
			mPrice1TextView.setText(utils.formatCurrencyToLocale(product.qtyPriceVal.get(0), user.getCurrenctType()));
		}
		// If second price is zero then make it invisible
		if (mPrice2TextView.getText().equals("0")) {
			mPrice2TextView.setVisibility(View.INVISIBLE);
			mQty2TextView.setVisibility(View.INVISIBLE);
		}

		mTypeTextView.setText(product.type);
		mCodeTextView.setText(product.code);
		mDescriptionTextView.setText(product.description);
		mBarcodeTextView.setText(product.barCode);
		mPriceListTextView.setText(product.listPrice);
		
		String[] stockArray = {getString(R.string.product_stock_0), 
				                 getString(R.string.product_stock_1),
				                 getString(R.string.product_stock_2)};
		// The stock string becomes an index into stockArray and a drawable name: "2" picks the
		// product_stock_2 text and the image named stock_2.
		int stockOption = Integer.parseInt(product.stock);
		mStockTextView.setText(stockArray[stockOption]);
		
		String imageStockName = "drawable/stock_" + String.valueOf(stockOption); 
		
		// The resource id is looked up by name at runtime, because the drawable name is built from
		// the stock number.
		int imageResource = getResources().getIdentifier(imageStockName, null, getPackageName());
		mStockImageView.setImageDrawable(getResources().getDrawable(imageResource));
		
	}
	
	private void showAlertDialog(String title, String message){
		if(isActive) {
			AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
			dlgAlert.setMessage(message);
			dlgAlert.setTitle(title);
			dlgAlert.setPositiveButton(getString(R.string.continue_button), null);					
			dlgAlert.setCancelable(true);
			dlgAlert.create().show();
		}
	}
	
	// Required GalleryFragmentListener method
	@Override
	public void onProductImagePressed(String productCode, int tag) {
		Intent productDetailsIntent = new Intent(this, ProductDetailActivity.class);
		// A fresh detail screen is opened for the tapped product with its gallery turned off.
		productDetailsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		productDetailsIntent.putExtra("productCode", productCode);
		productDetailsIntent.putExtra("showRecommendedProducts", false);
		startActivity(productDetailsIntent);
	}

	public void onWatchProductButtonClick (View v){
		ToolstreamWebServiceClient client = new ToolstreamWebServiceClient(this, ATTEMPT_STOCK_WATCH);
		setProgressBarIndeterminateVisibility(true);
		// The reply comes back through onDataDownloadSuccess or onDataDownloadFailure under the
		// stock watch tag.
		client.addProductToStockWatch(user.getDeviceID(), user.getToken(), productCode, this); 
	}
	
	public void onAddToBasketButtonClick (View v) {
	   // An empty quantity field is taken as one item and written back into the field.
	   if (mQtyEditText.getText().length() <= 0) {
		  mQtyEditText.setText("1");	
	   }
        // qty keeps -1 when the text cannot be parsed, for example "abc" or a number too large for
        // an int, so it falls into the invalid branch below along with "0".
        Integer qty = -1; 
        try{
          qty = Integer.parseInt(mQtyEditText.getText().toString());
        }catch(Exception e){}
       
        if(qty > 0){
          ToolstreamWebServiceClient client = new ToolstreamWebServiceClient(this, ATTEMPT_ADD_TO_BASKET);
          setProgressBarIndeterminateVisibility(true);
          client.addProductToBasket(user.getDeviceID(), user.getToken(), productCode, qty.toString(), this);
        } 
        else{
          showAlertDialog(getString(R.string.error_expres_title), getString(R.string.error_express_qty_invalid)); 
        }
	}
	
	/**
	 * Returns null instead of throwing when the text is not a valid integer.
	 */
	protected Integer parseInt(String stringToParse) {
	    Integer integer = null;
	    try {
	        integer = Integer.parseInt(stringToParse);
	    } catch(NumberFormatException e) {}
	    return integer;
	}
	
}
