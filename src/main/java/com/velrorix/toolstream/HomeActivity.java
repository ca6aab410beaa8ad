/*
 * Home screen with a grid of actions, a search box and an information-request dialog. Each grid
 * item is matched by its id to a handler that starts another activity. Every onStart fires three
 * web requests (dashboard, daily promotion, recommended products), each on its own client with its
 * own tag. All replies come back through onDataDownloadSuccess or onDataDownloadFailure, which
 * branch on the tag to fill the header fragment and store account data, the daily offer and
 * recommended products in User. makeRequest sends a fourth kind of request whose success only
 * shows a confirmation dialog.
 */
package com.velrorix.toolstream;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SearchView;
import android.widget.Toast;

import com.velrorix.toolstream.Helpers.TabMenuManager;
import com.velrorix.toolstream.adapters.HomeGridAdapter;
import com.velrorix.toolstream.fragments.HomeHeaderFragment;
import com.velrorix.toolstream.models.GridItem;
import com.velrorix.toolstream.models.User;
import com.velrorix.toolstream.models.WSResponse;
import com.velrorix.toolstream.webconnection.ToolstreamWebServiceClient;
import com.velrorix.toolstream.webconnection.WebClientResponseListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActivity extends Activity implements WebClientResponseListener {
    /**
     * Each tag marks which request a reply belongs to, because all four request kinds report to
     * the same callbacks.
     */
    private static final int ATTEMPT_DASHBOARD = 1;
    private static final int ATTEMPT_DAILY_PROMO = 2;
    private static final int ATTEMPT_RECOMENDED_PRODUCT = 3;
    private static final int ATTEMPT_REQUEST_ACTION = 4;

    private User user;
    /**
     * Set in onCreate. makeRequest uses it both to build the client and as the listener.
     */
    private Context mContext;
    private GridView mGridView;
    private HomeGridAdapter mGridAdapter;
    /**
     * Taken from the layout and updated with watching, toolpoints and stock values from the
     * dashboard reply.
     */
    private HomeHeaderFragment hederFragment;
    boolean isActive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setProgressBarIndeterminateVisibility(false);
        setContentView(R.layout.activity_home);
        mContext = this;
        user = new User(this);
        hederFragment = (HomeHeaderFragment) getFragmentManager().findFragmentById(R.id.fragment_heder);
        mGridView = (GridView) findViewById(R.id.grid_view);
        mGridAdapter = new HomeGridAdapter(this, this.getLayoutInflater());
        mGridView.setAdapter(mGridAdapter);

        // attach click listener to grid items
        mGridView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    // The action is chosen by the item's id rather than its position; an id with
                    // no case only shows a toast with the item's text.
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        GridItem item = (GridItem) mGridAdapter.getItem(position);
                        switch (item.getId()){
                            case GridItem.ACTION_PRODUCT:
                                handleProductsAction();
                                break;
                            case GridItem.ACTION_EXPRESS_BASKET:
                                handleExpressBasketAction();
                                break;
                            case GridItem.ACTION_MY_ORDERS:
                                handleMyOrdersAction();
                                break;
                            case GridItem.ACTION_STOCK_WATCH:
                                handleStockWatchAction();
                                break;
                            case GridItem.ACTION_TRACK_ORDER:
                                handleTrackOrdersAction();
                                break;
                            case GridItem.ACTION_MOST_ORDER:
                                handleMostOrderedAction();
                                break;
                            case GridItem.ACTION_TOOLPOINTS:
                                handleToolpointsAction();
                                break;
                            case GridItem.ACTION_PROMOTIONS:
                                handlePromotionsAction();
                                break;
                            case GridItem.ACTION_ORDER_TRENDS:
                                handleOrderTrendsAction();
                                break;
                            case GridItem.ACTION_LATEST_NEWS:
                                handleLatestNewsAction();                                    
                                break;
                            case GridItem.ACTION_REQUESTS:
                                handleRequestAction();
                                break;
                            case GridItem.ACTION_RETURNS:
                                handleReturnsSupportAction();
                                break;
                            default:
                                Toast.makeText(getApplicationContext(), "Clicked: " + item.getText(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Running this in onStart refetches the dashboard data each time the screen becomes
        // visible again, for example after returning from a child activity.
        getData();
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

    /**
     * The empty body stops the back key from closing the home screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_menu, menu);

        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning true with no work means typing triggers nothing; a search starts only
                // on submit.
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // perform query here
                handleSearch(query);
                // Collapsing the search view after submit means it is closed when the user comes
                // back from the search results.
                searchView.setIconified(true);
                MenuItem item = menu.findItem(R.id.action_search);
                item.collapseActionView();
                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        TabMenuManager tmm = new TabMenuManager(this);
        boolean success = tmm.handleTabMenuAction(item.getItemId());
        if (success == false){
            switch (item.getItemId()) {
                // The search item is marked handled here because the query itself is handled by
                // the listener set in onCreateOptionsMenu.
                case R.id.action_search:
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
     * Start sending data download requests
     */
    private void getData(){
        // One spinner covers all three requests, and the first reply of either kind hides it, even
        // if the other requests are still pending.
        setProgressBarIndeterminateVisibility(true);
        ToolstreamWebServiceClient twsDashboard = new ToolstreamWebServiceClient(this, ATTEMPT_DASHBOARD);
        twsDashboard.getDashboardData(user.getDeviceID(), user.getToken(), getString(R.string.language_code),  this);

        ToolstreamWebServiceClient twsDailyPromo = new ToolstreamWebServiceClient(this, ATTEMPT_DAILY_PROMO);
        twsDailyPromo.getDailyPromotionProduct(user.getDeviceID(), user.getToken(), getString(R.string.language_code), this);

        ToolstreamWebServiceClient twsRecomendedProduct = new ToolstreamWebServiceClient(this, ATTEMPT_RECOMENDED_PRODUCT);
        twsRecomendedProduct.getRecommendedProductsForUser(user.getDeviceID(), user.getToken(), getString(R.string.language_code), this);
    }
    @Override
    public void onDataDownloadSuccess(JSONObject jsonObject, int tag) {
        setProgressBarIndeterminateVisibility(false);
        WSResponse resp = new WSResponse(jsonObject);
        if (resp.isWebServiceResponceOk()) {
            // These are separate if statements, but each tests a different tag, so at most one
            // branch runs per reply.
            if (tag == ATTEMPT_DASHBOARD && resp.getData() != null && resp.getData().has("account")) {
                JSONObject accountData = resp.getData().optJSONObject("account");

                // A missing key shows "0" in the header.
                hederFragment.setWatchingText(accountData.optString("watching", "0"));
                hederFragment.setToolpointsText(accountData.optString("toolpoints", "0"));

                // The stock value is parsed as a float and shown with two decimals: "87.5" becomes
                // "87.50%". String.format uses the default locale, so the decimal separator can be
                // a comma.
                // An empty or non-numeric stock value shows as 0.
                Float stockNumber = (float) accountData.optDouble("stock", 0);
                String fromatedString = String.format("%.2f", stockNumber);
                hederFragment.setStockText(fromatedString + "%");

                // First and last name are joined with a space; if both are missing, the stored
                // name is a single space.
                user.setContactName(accountData.optString("firstname", "") + " " + accountData.optString("lastname", ""));
                user.setContactEmail(accountData.optString("email", ""));
                user.setPaymentType(accountData.optString("payment", ""));
                user.setCurrenctType(accountData.optString("currency", ""));
            }if (tag == ATTEMPT_DAILY_PROMO && resp.getDataItems() != null && resp.getDataItems().length() > 0) {
                JSONObject dataFirstItem = resp.getDataItems().optJSONObject(0);
                // An item without parts leaves the stored offer as it was.
                if (dataFirstItem.optJSONArray("parts") != null && dataFirstItem.optJSONArray("parts").length() > 0) {
                    String dailyProductOffer = dataFirstItem.optJSONArray("parts").optJSONObject(0).optString("part");
                    user.setDailyOffer(dailyProductOffer);
                }
            }if (tag == ATTEMPT_RECOMENDED_PRODUCT && resp.getData() != null && resp.getData().has("account")) {
                JSONObject accountData = resp.getData().optJSONObject("account");
                // The products array is stored as received, and only when the key is present, so
                // an earlier stored list survives a reply without it.
                if (accountData.has("products")){
                    JSONArray productArray = accountData.optJSONArray("products");
                    user.setRecomendedProduct(productArray);
                }
            }if (tag == ATTEMPT_REQUEST_ACTION) {
                showAlertDialog(getString(R.string.request_info_responce_title), getString(R.string.request_info_responce));
            }
        } else {
            // A reply that is not ok shows the server's message and error joined by a space,
            // whichever tag it carries.
            showAlertDialog(getString(R.string.error_occurred), resp.getMessage()+" "+resp.getError());
        }
    }

    @Override
    public void onDataDownloadFailure(int statusCode, Throwable throwable, JSONObject error, int tag) {
        setProgressBarIndeterminateVisibility(false);
        // Network failures on any tag, including the initial downloads, end up in this dialog.
        showAlertDialog(getString(R.string.error_network), throwable.getLocalizedMessage());
    }

    /**
     * Builds a dismiss-only dialog; when the screen is not active, the message is dropped.
     */
    private void showAlertDialog(String title, String message){
        if (isActive) {
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
            dlgAlert.setMessage(message);
            dlgAlert.setTitle(title);
            dlgAlert.setPositiveButton(getString(R.string.continue_button), null);
            dlgAlert.setCancelable(true);
            dlgAlert.create().show();
        }
    }

    private void handleRequestAction() {
        // The order of these labels must match the indexes in the switch below; reordering one
        // without the other sends the wrong action name.
        final CharSequence[] items ={getString(R.string.request_info_statement),
                getString(R.string.request_info_invoice),
                getString(R.string.request_info_catalogue),
                getString(R.string.request_info_signup_newsletter)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.request_info_title));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch(which) {
                    case 0:
                        makeRequest("statement");
                        break;
                    case 1:
                        makeRequest("invoice");
                        break;
                    case 2:
                        makeRequest("catalogue");
                        break;
                    case 3:
                        makeRequest("emailclub");
                        break;
                }
            }
        });
        // The positive button only dismisses the dialog, acting as cancel.
        builder.setPositiveButton(getString(R.string.cancel_button), null);
        builder.setCancelable(true);
        builder.create().show();
    }

    private void makeRequest(String action){
        setProgressBarIndeterminateVisibility(true);
        ToolstreamWebServiceClient twsRequest = new ToolstreamWebServiceClient(mContext, ATTEMPT_REQUEST_ACTION);
        // mContext is this activity, so the cast hands the activity itself in as the listener for
        // the ATTEMPT_REQUEST_ACTION reply.
        twsRequest.getInfoRequestForAction(user.getDeviceID(), user.getToken(), action, (HomeActivity) mContext);
    }

    private void handleSearch(String searchTerm) {
        Intent searchProductIntent = new Intent(this, SearchProductActivity.class);
        // SearchProductActivity reads the query from the "searchTerm" extra.
        searchProductIntent.putExtra("searchTerm", searchTerm);
        startActivity(searchProductIntent);
    }

    private void handleProductsAction() {
        Intent brandsIntent = new Intent(this, BrandsActivity.class);
        startActivity(brandsIntent);
    }

    private void handleExpressBasketAction() {
        Intent expressBasketIntent = new Intent(this, ExpressBasketActivity.class);
        startActivity(expressBasketIntent);
    }

    private void handleStockWatchAction() {
        Intent stockWatchIntent = new Intent(this, StockWatchActivity.class);
        startActivity(stockWatchIntent);
    }

    private void handleMyOrdersAction() {
        Intent myOrdersIntent = new Intent(this, MyOrdersMasterActivity.class);
        startActivity(myOrdersIntent);
    }

    private void handleTrackOrdersAction() {
        Intent trackOrdersIntent = new Intent(this, OrderTrackingActivity.class);
        startActivity(trackOrdersIntent);
    }

    private void handleMostOrderedAction() {
        Intent mostOrderedIntent = new Intent(this, MostOrderedActivity.class);
        startActivity(mostOrderedIntent);
    }

    private void handleToolpointsAction() {
        Intent toolpointsIntent = new Intent(this, ToolpointsActivity.class);
        startActivity(toolpointsIntent);
    }

    private void handleOrderTrendsAction() {
        Intent orderTrendsIntent = new Intent(this, OrderTrendsActivity.class);
        startActivity(orderTrendsIntent);
    }

    private void handleLatestNewsAction() {
        Intent latestNewsIntent = new Intent(this, LatestNewsActivity.class);
        startActivity(latestNewsIntent);
    }

    private void handleReturnsSupportAction() {
        Intent returnsIntent = new Intent(this, ReturnsSupportActivit.class);
        startActivity(returnsIntent);
    }

    private void handlePromotionsAction() {
        Intent promotionsIntent = new Intent(this, PromotionsActivity.class);
        startActivity(promotionsIntent);
    }
}
