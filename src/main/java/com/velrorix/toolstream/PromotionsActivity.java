/*
 * Shows four promotion tabs, each hosted as a fragment in one container, with product lists for
 * three of them loaded from the web service. Tapping a tab button pops the current back stack
 * entry, commits the chosen tab's fragment and recolors the buttons so only the chosen one carries
 * the selected color. Downloaded arrays are cached per tab in fields. A tap reuses the cache or
 * sends a request tagged with a constant, and onDataDownloadSuccess routes the result by that tag
 * into the cache and the matching fragment. The daily tab takes its product from the User instead
 * of a request, and list cell taps come back through onCellPressed to open product details.
 */
package com.velrorix.toolstream;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.velrorix.toolstream.Helpers.TabMenuManager;
import com.velrorix.toolstream.fragments.AppOnlyFragment;
import com.velrorix.toolstream.fragments.ClerancePromotionFragment;
import com.velrorix.toolstream.fragments.DailyPromotionsFragment;
import com.velrorix.toolstream.fragments.DoublePointsPromotionsFragment;
import com.velrorix.toolstream.fragments.PromotionsListViewListener;
import com.velrorix.toolstream.models.User;
import com.velrorix.toolstream.models.WSResponse;
import com.velrorix.toolstream.webconnection.ToolstreamWebServiceClient;
import com.velrorix.toolstream.webconnection.WebClientResponseListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromotionsActivity extends Activity implements WebClientResponseListener, PromotionsListViewListener {

    /**
     * Request tags passed to each ToolstreamWebServiceClient and handed back with its response;
     * onDataDownloadSuccess compares them to tell which tab's array arrived. The daily tab has no
     * tag because it never sends a request.
     */
    private static final int ATTEMPT_APP_OFFERS = 1;
    private static final int ATTEMPT_DOUBLE_POINTS = 2;
    private static final int ATTEMPT_CLERANCE = 3;
    private Button mAppOnlyButton;
    private Button mDailyButton;
    private Button mDoublePointsButton;
    private Button mCleranceButton;

    /**
     * Tab identities whose int values 0 to 3 follow declaration order; the stored int is private,
     * so outside the enum it is reachable only through getOffer and setOffer.
     */
    public enum PromotionTab {
        AppOnly(0),
        Daily(1),
        DoublePoints(2),
        Clerance(3);

        private int value;
        private PromotionTab(int value) {this.value = value;}
        public int getOffer() {return this.value;}
        public void setOffer(int value) {this.value = value;}
    }

    private AppOnlyFragment mAppOnlyFragment;
    private DailyPromotionsFragment mDailyFragment;
    private DoublePointsPromotionsFragment mDoublePointsFragment;
    private ClerancePromotionFragment mCleranceFragment;
    /**
     * The tab on screen. Each tap handler does nothing when its tab already matches, so re-tapping
     * the open tab neither reloads data nor adds another fragment.
     */
    private PromotionTab mActualPromotions;
    private User mUser;

    /**
     * Per-tab results from the last successful response, null until one arrives; the tap handlers
     * check them to decide whether a new request is needed.
     */
    private JSONArray mAppOferArray;
    private JSONArray mDoublePointsArray;
    private JSONArray mCleranceArray;

    /**
     * Set true in onResume and false in onPause. Alerts are shown only while it is true, so a
     * response arriving while paused produces no dialog.
     */
    boolean isActive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView. The spinner starts hidden and
        // is switched on while a request is in flight.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setProgressBarIndeterminateVisibility(false);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_promotions);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // UI
        mAppOnlyButton = (Button) findViewById(R.id.app_only_button);
        mDailyButton = (Button) findViewById(R.id.daily_button);
        mDoublePointsButton = (Button) findViewById(R.id.double_points_button);
        mCleranceButton = (Button) findViewById(R.id.clerance_button);
        // AppOnly is the starting tab, so its button alone begins in the selected color; the
        // others keep their layout color until deselectButtons runs.
        mAppOnlyButton.setBackgroundColor(Color.parseColor("#19569A"));
        // UI state
        mUser = new User(this);
        // Frag setup
        mActualPromotions = PromotionTab.AppOnly;
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        fm.beginTransaction();
        // After a rotation the restored tab is dropped with its back stack entry, so the screen
        // starts again on AppOnly, as mActualPromotions says.
        if (savedInstanceState != null) {
            fm.popBackStackImmediate();
        }
        // The first fragment is added with a back stack entry so the first tab tap can pop it the
        // same way it pops any other tab.
        mAppOnlyFragment = new AppOnlyFragment();
        mAppOnlyFragment.setDelegate(this);
        ft.add(R.id.promotions_main_frag_container, mAppOnlyFragment);
        ft.addToBackStack(null);
        // The AppOnly list is requested right after this commit. Because mAppOnlyFragment is
        // already set, the response can reach the fragment as well as the cache.
        ft.commit();
        // Get data
        getDataByPromotionType(PromotionTab.AppOnly);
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

    /*------------------------------------------------------------------------------------------------------
     * MENU BUTTONS
     *------------------------------------------------------------------------------------------------------*/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.tab_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The shared tab menu handler gets the first chance at the item. Only when it returns
        // false does Up (android.R.id.home) close the screen, and any other item falls to the
        // default handling.
        TabMenuManager tmm = new TabMenuManager(this);
        boolean success = tmm.handleTabMenuAction(item.getItemId());
        if (!success) {
            switch (item.getItemId()) {
                case android.R.id.home: {
                    finish();
                    success = true;
                }
                break;
                default:
                    success = super.onOptionsItemSelected(item);
                    break;
            }
        }
        return success;
    }

    /**
     * Finishes directly, so Back leaves the screen instead of first popping the tab fragment's
     * back stack entry, which would leave the container empty.
     */
    @Override
    public void onBackPressed(){
        finish();
    }

    /*------------------------------------------------------------------------------------------------------
     * DATA HANDLING
     *------------------------------------------------------------------------------------------------------*/

    private void getDataByPromotionType(PromotionTab promotionTab) {
        // Maps each tab to its request tag and to the product type string passed to getProducts.
        // Daily matches no branch and sends nothing, since its product comes from the User. The
        // spinner is turned on before each request and off in either response callback.
        if (promotionTab != PromotionTab.Daily) {
            // all types but daily
            if (promotionTab == PromotionTab.AppOnly) {
                ToolstreamWebServiceClient tws = new ToolstreamWebServiceClient(this, ATTEMPT_APP_OFFERS);
                setProgressBarIndeterminateVisibility(true);
                tws.getProducts(mUser.getDeviceID(), mUser.getToken(), "appoffers", getString(R.string.language_code), this);
            }
            if (promotionTab == PromotionTab.DoublePoints) {
                ToolstreamWebServiceClient tws = new ToolstreamWebServiceClient(this, ATTEMPT_DOUBLE_POINTS);
                setProgressBarIndeterminateVisibility(true);
                tws.getProducts(mUser.getDeviceID(), mUser.getToken(), "doubletoolpoints", getString(R.string.language_code), this);
            }
            if (promotionTab == PromotionTab.Clerance) {
                ToolstreamWebServiceClient tws = new ToolstreamWebServiceClient(this, ATTEMPT_CLERANCE);
                setProgressBarIndeterminateVisibility(true);
                tws.getProducts(mUser.getDeviceID(), mUser.getToken(), "offers", getString(R.string.language_code), this);
            }
        }
    }

    /*------------------------------------------------------------------------------------------------------
     * TAPING SELECTION BUTTONS SWITCHING PROMOTIONS TYPES
     *------------------------------------------------------------------------------------------------------*/

    private void deselectButtons() {
        // Paints all four buttons in the unselected color. Each tap handler calls this first and
        // then repaints its own button in the selected color.
        mAppOnlyButton.setBackgroundColor(Color.parseColor("#84A8D2"));
        mDailyButton.setBackgroundColor(Color.parseColor("#84A8D2"));
        mDoublePointsButton.setBackgroundColor(Color.parseColor("#84A8D2"));
        mCleranceButton.setBackgroundColor(Color.parseColor("#84A8D2"));
    }

    public void appOnlyButtonTapped(View v) {
        if (mActualPromotions != PromotionTab.AppOnly) {
            mActualPromotions = PromotionTab.AppOnly;
            deselectButtons();
            mAppOnlyButton.setBackgroundColor(Color.parseColor("#19569A"));
            FragmentManager fm = getFragmentManager();
            // Popping first removes the previous tab's fragment and its entry, so the back stack
            // keeps a single entry, for the tab on screen.
            fm.popBackStack();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
            if (mAppOnlyFragment == null) {
                mAppOnlyFragment = new AppOnlyFragment();
                mAppOnlyFragment.setDelegate(this);
            }
            transaction.add(R.id.promotions_main_frag_container, mAppOnlyFragment);
            transaction.addToBackStack(null);
            transaction.commit();
            // The fragment object is reused across taps, so filling it from the cache is enough.
            // While the first response has not arrived, another request is sent, and whichever
            // response lands writes mAppOferArray.
            if (mAppOferArray != null) {
                mAppOnlyFragment.updateData(mAppOferArray);
            }
            else {
                getDataByPromotionType(PromotionTab.AppOnly);
            }
        }
    }

    /**
     * Daily needs no download: the product comes from mUser.getDailyOffer() and is set on the
     * fragment before the transaction commits.
     */
    public void dailyButtonTapped(View v) {
        if (mActualPromotions != PromotionTab.Daily) {
            mActualPromotions = PromotionTab.Daily;
            deselectButtons();
            mDailyButton.setBackgroundColor(Color.parseColor("#19569A"));
            FragmentManager fm = getFragmentManager();
            fm.popBackStack();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
            if (mDailyFragment == null) {
                mDailyFragment = new DailyPromotionsFragment();
            }
            mDailyFragment.setProduct(mUser.getDailyOffer());
            // Unlike the other tabs this uses replace, which removes whatever fragment is still in
            // the container before adding the daily one.
            transaction.replace(R.id.promotions_main_frag_container, mDailyFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    public void doublePointsButtonTapped(View v) {
        if (mActualPromotions != PromotionTab.DoublePoints) {
            mActualPromotions = PromotionTab.DoublePoints;
            deselectButtons();
            mDoublePointsButton.setBackgroundColor(Color.parseColor("#19569A"));
            // User choose
            if ((!mUser.hasUserReadDoublePointsInfo()) && (isActive)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.promotions_text_double_toolpoints));
                builder.setMessage(getString(R.string.promotions_text_double_toolpoints_info));
                builder.setPositiveButton(getString(R.string.continue_button),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                // Continue only dismisses the dialog; this button records the choice through
                // setUserReadDoublePoints, so later taps skip the dialog.
                builder.setNegativeButton(getString(R.string.promotions_text_dont_show_again),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                mUser.setUserReadDoublePoints();
                            }
                        });
                builder.show();
            }
            // UI
            FragmentManager fm = getFragmentManager();
            fm.popBackStack();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
            if (mDoublePointsFragment == null) {
                mDoublePointsFragment = new DoublePointsPromotionsFragment();
                mDoublePointsFragment.setDelegate(this);
            }
            transaction.add(R.id.promotions_main_frag_container, mDoublePointsFragment);
            transaction.addToBackStack(null);
            transaction.commit();
            // Unlike the other two cached tabs, an empty cached array also triggers a request. For
            // example, a response with zero items leaves length 0, so the next visit to this tab
            // asks again.
            if ((mDoublePointsArray != null) && (mDoublePointsArray.length() > 0)) {
                mDoublePointsFragment.updateData(mDoublePointsArray);
            }
            else {
                getDataByPromotionType(PromotionTab.DoublePoints);
            }
        }
    }

    public void cleranceButtonTapped(View v) {
        if (mActualPromotions != PromotionTab.Clerance) {
            mActualPromotions = PromotionTab.Clerance;
            deselectButtons();
            mCleranceButton.setBackgroundColor(Color.parseColor("#19569A"));
            FragmentManager fm = getFragmentManager();
            fm.popBackStack();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
            if (mCleranceFragment == null) {
                mCleranceFragment = new ClerancePromotionFragment();
                mCleranceFragment.setDelegate(this);
            }
            transaction.add(R.id.promotions_main_frag_container, mCleranceFragment);
            transaction.addToBackStack(null);
            transaction.commit();
            // A cached array is reused even when empty; only null, meaning no successful response
            // yet, sends a request.
            if (mCleranceArray != null) {
                mCleranceFragment.updateData(mCleranceArray);
            }
            else {
                getDataByPromotionType(PromotionTab.Clerance);
            }
        }
    }

    /*---------------------------------------------------------------------------
     * WebClientResponseListener METHODS HANDLE
     *---------------------------------------------------------------------------*/

    @Override
    public void onDataDownloadSuccess(JSONObject jsonObject, int tag) {
        // The spinner is hidden on every reply, including replies with an error status.
        setProgressBarIndeterminateVisibility(false);
        WSResponse resp = new WSResponse(jsonObject);
        if (resp.isWebServiceResponceOk()) {
            // Each result is stored by tag and pushed into its fragment once that fragment exists,
            // even if another tab is on screen now; a later visit to that tab then finds the cache
            // already filled.
            if (tag == ATTEMPT_APP_OFFERS) {
                mAppOferArray = resp.getDataItems();
                if (mAppOnlyFragment != null) {
                    mAppOnlyFragment.updateData(mAppOferArray);
                }
            }
            if (tag == ATTEMPT_DOUBLE_POINTS) {
                mDoublePointsArray = resp.getDataItems();
                if (mDoublePointsFragment != null) {
                    mDoublePointsFragment.updateData(mDoublePointsArray);
                }
            }
            if (tag == ATTEMPT_CLERANCE) {
                mCleranceArray = resp.getDataItems();
                if (mCleranceFragment != null) {
                    mCleranceFragment.updateData(mCleranceArray);
                }
            }
        } else {
            // A reply the service marks as not OK shows its message and its error joined by a
            // space.
            showAlertDialog(getString(R.string.error_occurred),resp.getMessage() + " " + resp.getError());
        }
    }

    @Override
    public void onDataDownloadFailure(int statusCode, Throwable throwable, JSONObject error, int tag) {
        setProgressBarIndeterminateVisibility(false);
        // Network failures show the throwable's localized message under the network error title,
        // and only while the activity is resumed.
        showAlertDialog(getString(R.string.error_network),throwable.getLocalizedMessage());
    }

    private void showAlertDialog(String title, String message) {
        if (isActive) {
            AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(PromotionsActivity.this);
            dlgAlert.setMessage(message);
            dlgAlert.setTitle(title);
            dlgAlert.setPositiveButton(getString(R.string.continue_button), null);
            dlgAlert.setCancelable(true);
            dlgAlert.create().show();
        }
    }

    /*---------------------------------------------------------------------------
     * PromotionsListViewListener METHODS HANDLE
     *---------------------------------------------------------------------------*/

    public void onCellPressed(String productCode) {
        // Called by a promotion fragment when a list cell is tapped; opens product details for
        // that code with recommended products enabled.
        Intent productDetailsIntent = new Intent(this, ProductDetailActivity.class);
        productDetailsIntent.putExtra("productCode", productCode);
        productDetailsIntent.putExtra("showRecommendedProducts", true);
        startActivity(productDetailsIntent);
    }

}
