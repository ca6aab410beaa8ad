package com.velrorix.toolstream;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.velrorix.toolstream.Helpers.TabMenuManager;
import com.velrorix.toolstream.adapters.ProductListAdapter;
import com.velrorix.toolstream.models.TableSection;
import com.velrorix.toolstream.models.TableSectionItem;
import com.velrorix.toolstream.models.User;
import com.velrorix.toolstream.models.WSResponse;
import com.velrorix.toolstream.webconnection.ToolstreamWebServiceClient;
import com.velrorix.toolstream.webconnection.WebClientResponseListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the products for the "uid" extra, titled with the "name" extra. Tapping a product row
 * opens its details with recommendations shown.
 */
public class ProductListActivity extends Activity implements WebClientResponseListener, OnItemClickListener {
	
	
	private ListView productsListView;
	private ProductListAdapter productsAdapter;
	
	private JSONArray       products; // Products data
	private User            user; // Currently logged in user
	private String uid;
	private String name;
	
	// Control what to do with web service response
	private static final int ATTEMPT_PRODUCTS_DATA              = 1;
	
	/**
	 * Read by showAlertDialog, so dialogs appear only between onResume and onPause.
	 */
	boolean isActive = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; it enables the spinner shown while products load.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setProgressBarIndeterminateVisibility(false); 
		setContentView(R.layout.activity_product_list);
		// Keeps the keyboard closed when the screen opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
				);
		
		productsListView = (ListView)findViewById(R.id.product_list_list_view);
		productsAdapter = new ProductListAdapter(this, getLayoutInflater());
		productsListView.setAdapter(productsAdapter);
		productsListView.setOnItemClickListener(this);
		
		try {
			uid = getIntent().getStringExtra("uid");
			name = getIntent().getStringExtra("name");
		}
		catch(Exception e){
			 // close this activity if no parameter
			finish(); 
		} 
		
		user = new User(this);
		
		// Configure action bar for this activity 
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// Uses the "name" extra as the screen title.
		setTitle(name);
			
		getProducts(uid);	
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
		// Tab menu actions take priority; the home button closes the screen only when the tab menu
		// does not handle the item.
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
	
	private void getProducts(String uid) {
		// Make call to web service
		ToolstreamWebServiceClient client = new ToolstreamWebServiceClient(this, ATTEMPT_PRODUCTS_DATA);
		setProgressBarIndeterminateVisibility(true);
		client.getProducts(user.getDeviceID(), user.getToken(), uid, getString(R.string.language_code),this);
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
				
			if (tag == ATTEMPT_PRODUCTS_DATA) {
				// The items are wrapped in a TableSection, and the adapter builds its rows from
				// that, not from the array directly.
				products = resp.getDataItems();
				TableSection sectionData = new TableSection(products);
				productsAdapter.updateData(sectionData);
			}					
				
		} else {
			// The message and the error text are joined with a single space.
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
		showAlertDialog(getString(R.string.error_network), throwable.getLocalizedMessage());	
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

	@Override
	public void onItemClick(AdapterView parent, View view, int index, long id) {
		TableSectionItem item = productsAdapter.getItem(index);
		// Only product rows open product details, and their subtitle holds the product code. Taps
		// on other rows are ignored.
		if(item.getType() == TableSectionItem.TYPE_PRODUCT){
            String productCode = item.getSubtitle();
            Intent productDetailsIntent = new Intent(this, ProductDetailActivity.class);
            productDetailsIntent.putExtra("productCode", productCode);
            productDetailsIntent.putExtra("showRecommendedProducts", true);
            startActivity(productDetailsIntent);
        }
	}
}
