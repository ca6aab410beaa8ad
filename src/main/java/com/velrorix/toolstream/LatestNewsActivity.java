/*
 * Shows a latest-news list and a product-reviews list in one fragment container and flips between
 * them with two buttons. News is downloaded each time the activity starts, and reviews the first
 * time their tab is opened. Web responses come back through the listener callbacks and are routed
 * by request tag. Each result is cached in a JSON array and handed to the matching fragment. Taps
 * on list cells come back through onCellPressed and open a browser activity with either HTML or an
 * image URL.
 */
package com.velrorix.toolstream;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.velrorix.toolstream.Helpers.TabMenuManager;
import com.velrorix.toolstream.fragments.InThePressListener;
import com.velrorix.toolstream.fragments.LatestNewsFragment;
import com.velrorix.toolstream.fragments.ProductReviewsFragment;
import com.velrorix.toolstream.models.User;
import com.velrorix.toolstream.models.WSResponse;
import com.velrorix.toolstream.webconnection.ToolstreamWebServiceClient;
import com.velrorix.toolstream.webconnection.WebClientResponseListener;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Latest News Activity
 * Manage display of two fragments
 * Latest News Fragment
 * Product Reviews Fragment
 */
public class LatestNewsActivity extends Activity implements WebClientResponseListener, InThePressListener {
	private Button mLatestButton, mReviewsButton;//to flip between two fragments
	/**
	 * True while the news fragment is in the container; it sets the button colours, what Back
	 * does, and whether downloaded reviews are pushed to their fragment.
	 */
	private boolean isLatestNewsSelected; 
	private LatestNewsFragment mLatestNewsFragment;
	private ProductReviewsFragment mReviewsFragment; 
	
	/**
	 * Null until a download with a non-empty data list succeeds, after which a tab switch reuses
	 * the cached array instead of fetching again.
	 */
	private JSONArray mNewsArray, mReviewsArray;
	private User mUser;
	
	/**
	 * Passed to the fragments through setDelegate and echoed back in onCellPressed to tell which
	 * list a tapped cell belongs to.
	 */
	private static final int NEWS_TAG = 1;
	private static final int REVIEWS_TAG = 2;
	
	/**
	 * Request tags given to the web client and echoed to onDataDownloadSuccess to pick the array a
	 * response fills; they share the values 1 and 2 with the fragment tags but belong to a
	 * different callback.
	 */
	private static final int ATTEMPT_LATEST_NEWS = 1;
	private static final int ATTEMPT_PRODUCT_REVIEWS = 2;
	
    /**
     * True from onResume until onPause, and error dialogs are shown only while it is true.
     */
    boolean isActive = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws when content
		// is already set.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setProgressBarIndeterminateVisibility(false); 
		setContentView(R.layout.activity_lastest_news);
		
		//flip between fragments
		mLatestButton = (Button) findViewById(R.id.news_latest_button);
		mReviewsButton = (Button) findViewById(R.id.news_reviews_button);
		// Only the latest button is coloured here; the reviews button keeps its layout colour
		// until the first tab switch.
		mLatestButton.setBackgroundColor(Color.parseColor("#19569A"));
		isLatestNewsSelected = true;
		
		mUser = new User(this);
		
		//Add Latest News Fragment
		FragmentManager	fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		fm.beginTransaction();
		// After a rotation the restored fragments are dropped, so the screen starts again on
		// latest news, as the tab flag above says.
		if (savedInstanceState != null) {
			fm.popBackStackImmediate();
			ft.remove(fm.findFragmentById(R.id.news_frag_container));
		}
		// The delegate is set before the fragment is added, so its cell taps reach onCellPressed
		// with NEWS_TAG.
		mLatestNewsFragment = new LatestNewsFragment();
		mLatestNewsFragment.setDelegate(this, LatestNewsActivity.NEWS_TAG);
		ft.add(R.id.news_frag_container, mLatestNewsFragment);
		ft.commit();

		getActionBar().setDisplayHomeAsUpEnabled(true); //show home-button
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs in onStart, so the news is fetched again each time the activity becomes visible,
		// and the reply overwrites mNewsArray.
		getLatestNewsData(); 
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
        // Pull out tab menu xml file.
        getMenuInflater().inflate(R.menu.tab_menu, menu); 
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// The shared tab menu gets the first chance at the item, and only ids it does not handle
    	// fall through to the switch.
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
    public void onBackPressed() {
      // On the reviews tab, Back returns to the news tab (popping the reviews transaction) instead
      // of leaving the activity.
      if (! isLatestNewsSelected ) {
    	  latestNewsButtonTapped(null); 
      } else { 
    	  super.onBackPressed();
      }
    }
    
	//Get latest news from server
    private void getLatestNewsData() {
    	ToolstreamWebServiceClient tws = new ToolstreamWebServiceClient(this, ATTEMPT_LATEST_NEWS);
        // The spinner stays on until one of the two download callbacks hides it.
        setProgressBarIndeterminateVisibility(true); 
        tws.getLatestNews(mUser.getDeviceID(), mUser.getToken(),  getString(R.string.language_code), this);
    }
    
    private void getProductReviewsData() {
        ToolstreamWebServiceClient tws = new ToolstreamWebServiceClient(this, ATTEMPT_PRODUCT_REVIEWS);
        setProgressBarIndeterminateVisibility(true); 
        tws.getProductReviews(mUser.getDeviceID(), mUser.getToken(), getString(R.string.language_code), this);
    }

	@Override
	public void onDataDownloadSuccess(JSONObject jsonObject, int tag) {
        setProgressBarIndeterminateVisibility(false);
		WSResponse resp = new WSResponse(jsonObject); 
		
		if (resp.isWebServiceResponceOk()) {
			// A missing or empty data list leaves both the cache and the fragments untouched, so
			// the content already shown stays on screen.
			if (resp.getDataItems() != null && resp.getDataItems().length() > 0) {
				if (tag == ATTEMPT_LATEST_NEWS) {
					mNewsArray = resp.getDataItems();

					if (mLatestNewsFragment != null) 
						mLatestNewsFragment.updateData(mNewsArray); 
				}
				
				if (tag == ATTEMPT_PRODUCT_REVIEWS) {
					mReviewsArray = resp.getDataItems();
					
					// Reviews are pushed only while their tab is showing; otherwise they stay
					// cached in mReviewsArray for the next switch.
					if (mReviewsFragment != null && ! isLatestNewsSelected)
						mReviewsFragment.updateData(mReviewsArray);
				}
			}
		} else {
			showAlertDialog(getString(R.string.error_occurred), resp.getMessage() + " " + resp.getError());
		}
	}
	
	@Override
	public void onDataDownloadFailure(int statusCode, Throwable throwable, JSONObject error, int tag) {
        setProgressBarIndeterminateVisibility(false);
        showAlertDialog(getString(R.string.error_network), throwable.getLocalizedMessage());
	}
	
    private void showAlertDialog(String title, String message) {
    	// While the activity is paused, the error is dropped and no dialog is shown.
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
	 * Also called from onBackPressed with a null view; it does nothing when the news tab is
	 * already selected.
	 */
	public void latestNewsButtonTapped(View v) {
		if (! isLatestNewsSelected) {
			mLatestButton.setBackgroundColor(Color.parseColor("#19569A"));
			mReviewsButton.setBackgroundColor(Color.parseColor("#84A8D2"));
			isLatestNewsSelected = true;

			// Popping undoes the replace that reviewsButtonTapped added to the back stack, which
			// puts the news fragment back in the container.
			if (getFragmentManager().getBackStackEntryCount() > 0)
				getFragmentManager().popBackStackImmediate();
	
			if (mNewsArray != null)
				mLatestNewsFragment.updateData(mNewsArray); 
			else
				getLatestNewsData(); 
	
		}
	}
	
    public void reviewsButtonTapped(View v) {    
		if (isLatestNewsSelected) {
			// The reviews fragment is built once, on the first switch, and then reused on every
			// later switch.
			if (mReviewsFragment == null) {
				mReviewsFragment = new ProductReviewsFragment();
				mReviewsFragment.setDelegate(this, LatestNewsActivity.REVIEWS_TAG);
			}
			mLatestButton.setBackgroundColor(Color.parseColor("#84A8D2"));
			mReviewsButton.setBackgroundColor(Color.parseColor("#19569A"));
			isLatestNewsSelected = false;
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();
			// Add animation
			transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out,
					R.anim.fade_in, R.anim.fade_out);
			// Replace whatever is in the fragment_container view with this
			// fragment,
			// and add the transaction to the back stack
			transaction.replace(R.id.news_frag_container, mReviewsFragment);
			// The back-stack entry is what latestNewsButtonTapped and the system Back key pop to
			// return to the news list.
			transaction.addToBackStack(null);
			transaction.commit();

			// The flag is already false at this point, so a review download started here is
			// delivered to the fragment when it arrives.
			if (mReviewsArray != null && mReviewsFragment != null) {
				mReviewsFragment.updateData(mReviewsArray);
			} else {
				getProductReviewsData();
			}

		}
    }

	@Override
	public void onCellPressed(int index, int tag, String details) {
		//Handle user tap on cell loaded into either Latest News or Product Review Fragment
		if (tag == NEWS_TAG) {
			// News cells carry HTML, which is sent with an empty "url" extra for the browser
			// activity to render.
			Intent webBrowserIntent = new Intent(this, WebBrowserActivity.class);
			webBrowserIntent.putExtra("url", "");
			webBrowserIntent.putExtra("html", details);				
			startActivity(webBrowserIntent);
		} 
		
		if (tag == REVIEWS_TAG) {
	    	// For reviews, the cell details fill the placeholder in the api_url_image_review
	    	// string to form the image URL.
	    	String imageURL = String.format(getString(R.string.api_url_image_review), details);

			Intent imageWebBrowserIntent = new Intent(this, WebBrowserImageActivity.class);
			imageWebBrowserIntent.putExtra("imageURL", imageURL);
			startActivity(imageWebBrowserIntent);
		}
	}
}
