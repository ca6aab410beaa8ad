/*
 * Shows the user's basket as a list next to a summary fragment and runs each basket action as a
 * web-service request whose reply comes back through one pair of callbacks. Every request creates
 * a ToolstreamWebServiceClient with an ATTEMPT_ tag and shows the title-bar spinner.
 * onDataDownloadSuccess or onDataDownloadFailure then switches on that tag to refresh the list,
 * the fragment and the delete menu item, or to open a browser or a dialog. Checkout takes one of
 * three routes: card payers go to a web page built from a server token, other users move on to
 * CheckoutAddressActivity with the basket count and net total, and the fast checkout fetches
 * one-click defaults and then submits the order with them.
 */
package com.velrorix.toolstream;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velrorix.toolstream.Helpers.TabMenuManager;
import com.velrorix.toolstream.adapters.BasketListAdapter;
import com.velrorix.toolstream.fragments.BasketFragment;
import com.velrorix.toolstream.fragments.BasketFragmentListener;
import com.velrorix.toolstream.models.Basket;
import com.velrorix.toolstream.models.User;
import com.velrorix.toolstream.models.WSResponse;
import com.velrorix.toolstream.webconnection.ToolstreamWebServiceClient;
import com.velrorix.toolstream.webconnection.WebClientResponseListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class BasketActivity extends Activity implements WebClientResponseListener, BasketFragmentListener, AdapterView.OnItemClickListener {

    /**
     * Set in onResume and cleared in onPause. Dialogs are only shown while it is true, so a
     * response that arrives after the screen has paused does not open a dialog.
     */
    boolean isActive       = false;

    /**
     * Request tags passed to ToolstreamWebServiceClient and handed back as the tag argument of
     * both response callbacks, so each value must stay distinct within this activity.
     */
    private static final int ATTEMPT_BASKET_DATA = 1;
    private static final int ATTEMPT_CARD_CUSTOMERS_REDIRECT = 2;
    private static final int ATTEMPT_ONE_CLICK_ORDER = 3;
    private static final int ATTEMPT_SUBMIT_ORDER = 4;
    private static final int ATTEMPT_EMPTY_BASKET = 5;
    private static final int ATTEMPT_REMOVE_PRODUCT_FROM_BASKET = 6;

    private BasketFragment basketFragment;
    private ListView basketListView;
    private BasketListAdapter basketAdapter;

    private User user;

    /**
     * Items from the last successful basket reply. A failed remove puts the list back from this
     * array.
     */
    private JSONArray basketItems;
    /**
     * Count and net total from the last basket reply, forwarded to CheckoutAddressActivity. Both
     * stay 0 until a basket reply arrives.
     */
    private int basketItemsCount;
    private float basketNetTotal;

    /**
     * First item of basket_menu. It is null until onCreateOptionsMenu runs, which is why the
     * success callback checks it before enabling or disabling it.
     */
    private MenuItem deleteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The progress feature has to be requested before setContentView adds content to the
        // window, so this order cannot be swapped.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setProgressBarIndeterminateVisibility(false);

        setContentView(R.layout.activity_basket);

        // The fragment must be present in activity_basket. This activity becomes its
        // BasketFragmentListener, and the checkout callbacks near the end of the class act on that
        // role.
        basketFragment = (BasketFragment) getFragmentManager().findFragmentById(R.id.basket_fragment);
        basketFragment.setDelegate(this);

        basketListView  = (ListView)findViewById(R.id.basket_list_view);
        basketAdapter   = new BasketListAdapter(this,getLayoutInflater());
        basketListView.setAdapter(basketAdapter);
        basketListView.setOnItemClickListener(this);

        user = new User(this);

        // A long press on a row opens basket_context_menu, and its delete entry leads to
        // handleProductDeleted with that row's position.
        registerForContextMenu(basketListView);
    }

    /**
     * The basket is fetched here rather than in onCreate, so it is reloaded each time the screen
     * is started again, such as on return from UpdateBasketActivity after a quantity change.
     */
    protected void onStart() {
        super.onStart();
        getBasketData();
    }

    protected void onResume() {
        super.onResume();
        isActive = true;
    }

    protected void onPause() {
        super.onPause();
        isActive = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.basket_menu, menu);
        // Get basket button. We want to enable this when there's something within the basket
        deleteButton = menu.getItem(0);
        // Enabled when a basket with items arrived before the menu was built; otherwise
        // onDataDownloadSuccess enables it once a basket response has at least one item.
        deleteButton.setEnabled(basketAdapter.getCount() > 0);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // If the tab menu action was handled then don't carry on
        TabMenuManager tmm = new TabMenuManager(this);
        boolean success = tmm.handleTabMenuAction(item.getItemId());

        if (!success) {
            // action_delete is only reached when TabMenuManager did not handle the item id.
            if (item.getItemId() == R.id.action_delete) {
                handleDeleteButtonPressed();
            } else {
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
        // info.position is the adapter position of the row that was long-pressed, which is the
        // same index the adapter uses in handleProductDeleted.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        boolean success = true;
        if (item.getItemId() == R.id.basket_delete_cell) {
            handleProductDeleted(info.position);
        } else {
            success = super.onContextItemSelected(item);
        }
        return success;
    }


    @Override
    public void onDataDownloadSuccess(JSONObject jsonObject, int tag) {
        setProgressBarIndeterminateVisibility(false);
        WSResponse resp = new WSResponse(jsonObject);
        if (resp.isWebServiceResponceOk()) {
            if ((tag == ATTEMPT_BASKET_DATA) || (tag == ATTEMPT_EMPTY_BASKET) || (tag == ATTEMPT_REMOVE_PRODUCT_FROM_BASKET)) {
                Basket basket = new Basket(jsonObject, user, this);
                basketItemsCount = basket.getBasketCount();
                basketNetTotal = basket.getNet();
                // The delete button is enabled only when the item array exists and holds at least
                // one item, so a null array counts as an empty basket.
                if (deleteButton == null) {
                    // The menu is not built yet: onCreateOptionsMenu sets the button from the list.
                } else if (basket.getBasketItems() != null && basket.getBasketItems().length() > 0) {
                    deleteButton.setEnabled(true);
                } else {
                    deleteButton.setEnabled(false);
                }
                basketFragment.setBasketFragment(basket);
                // Stored after the fragment is updated, so that a later failed remove restores
                // exactly the list this reply produced.
                basketItems = basket.getBasketItems();
                basketAdapter.updateData(basketItems);
            } else if (tag == ATTEMPT_CARD_CUSTOMERS_REDIRECT) {
                if ((resp.getData() != null) && resp.getData().has("token")) {
                    // Basket.getCheckoutURLFromToken turns the token into a path, and that path is
                    // appended to the website base URL from resources. A reply with no data or no
                    // "token" key does nothing beyond hiding the spinner.
                    String url = Basket.getCheckoutURLFromToken(resp.getData().optString("token","TOKEN NOT EXISTS"));
                    String redirectURL = getResources().getString(R.string.website_url) + url;

                    // ACTION_VIEW hands the URL to the device browser, so payment continues
                    // outside this app.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(redirectURL));
                    startActivity(browserIntent);
                }
            } else if (tag == ATTEMPT_ONE_CLICK_ORDER) {
                // A non-empty checksum means the defaults came back, and the order is submitted
                // right away with the delivery option and address from the same reply. For
                // example, data {"checksum":"","message":"m"} shows the one-click problem dialog
                // with "m" formatted into its text instead.
                if (resp.getData() != null) {
                    String checksum = resp.getData().optString("checksum","");
                    String deliveryOptionId = resp.getData().optString("delivery","");
                    String addressAccount = resp.getData().optString("address","");
                    String oneClickMessage = resp.getData().optString("message","");
                    if (checksum != null && checksum.length() > 0) {
                        handleSubmitOrder(deliveryOptionId,addressAccount,checksum);
                    } else {
                        String message = String.format(getString(R.string.text_basket_checkout_oneclick_problem_message), oneClickMessage);
                        showAlertDialog(getString(R.string.text_basket_checkout_oneclick_problem_title),message);
                    }
                }
            } else if (tag == ATTEMPT_SUBMIT_ORDER) {
                // The title is the formatted order number only when the response has an "order"
                // field.
                String orderNo = "";
                String message = getString(R.string.text_basket_checkout_submitted);
                if (resp.getData() != null && resp.getData().has("order")) {
                    // For example, data {"order":"123"} gives a title of
                    // text_basket_checkout_orderno formatted with "123", and the message stays
                    // text_basket_checkout_submitted.
                    orderNo = String.format(getString(R.string.text_basket_checkout_orderno),resp.getData().optString("order",""));
                }
                // Without an order number it falls back to the problem title and the server's
                // own message.
                if (orderNo.length() <= 0) {
                    orderNo = getString(R.string.text_basket_checkout_problem);
                    message = resp.getMessage();
                }
                showAlertDialog(orderNo,message);
                // The basket is fetched again after every submit reply that is ok, whether or not
                // an order number came back, so the list matches what the server holds after the
                // order.
                getBasketData();
            }
        } else {
            showAlertDialog(getString(R.string.error_occurred), resp.getMessage() + " " + resp.getError());
        }
    }

    @Override
    public void onDataDownloadFailure(int statusCode, Throwable throwable, JSONObject error, int tag) {
        setProgressBarIndeterminateVisibility(false);
        // A remove that did not reach the server puts its row back, as the last basket reply
        // listed it, and asks the server for its basket again.
        if (tag == ATTEMPT_REMOVE_PRODUCT_FROM_BASKET) {
            basketAdapter.updateData(basketItems);
            getBasketData();
        }
        if (isActive) {
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
            dlgAlert.setMessage(throwable.getLocalizedMessage());
            dlgAlert.setTitle(getString(R.string.error_network));
            dlgAlert.setPositiveButton(getString(R.string.continue_button), null);
            dlgAlert.setCancelable(true);
            dlgAlert.create().show();
        }
    }

    /**
     * Opens a cancelable dialog with a single continue button that only closes it. Nothing is
     * shown when isActive is false.
     */
    private void showAlertDialog(String title, String message) {
        if (isActive) {
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
            dlgAlert.setMessage(message);
            dlgAlert.setTitle(title);
            dlgAlert.setPositiveButton(getString(R.string.continue_button), null);
            dlgAlert.setCancelable(true);
            dlgAlert.create().show();
        }
    }

    /**
     * Removes the row from the list at once, before the server replies. The
     * ATTEMPT_REMOVE_PRODUCT_FROM_BASKET response then replaces the list with the server's basket,
     * and a remove that fails on the network shows the last basket reply again.
     * A row without a "part" code is left untouched and no request is sent.
     */
    public void handleProductDeleted(int index) {
        // delete product from basket
        JSONObject productData = basketAdapter.getItem(index);
        String productCode = "";
        if (productData.has("part")) {
            productCode = productData.optString("part");
        }
        if (productCode.length() > 0) {
            // The adapter has to be notified after removeItem, or the list view keeps drawing the
            // removed row.
            basketAdapter.removeItem(index);
            basketAdapter.notifyDataSetChanged();
            ToolstreamWebServiceClient tws = new ToolstreamWebServiceClient(this, ATTEMPT_REMOVE_PRODUCT_FROM_BASKET);
            setProgressBarIndeterminateVisibility(true);
            // The reply arrives with the ATTEMPT_REMOVE_PRODUCT_FROM_BASKET tag and is handled by
            // the shared basket branch or by the failure callback.
            tws.deleteProductFromBasket(user.getDeviceID(), user.getToken(), productCode, this);
        }
    }

    /**
     * Only the yes button sends the empty request. Its reply, tagged ATTEMPT_EMPTY_BASKET, refills
     * the list and disables the delete button through the shared basket branch. While inactive, no
     * dialog is shown and nothing is sent.
     */
    public void handleDeleteButtonPressed() {
        // empty basket
        if (isActive) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.text_basket_empty_confirm_title));
            builder.setMessage(getString(R.string.text_basket_empty_confirm_message))
                    .setPositiveButton(getString(R.string.text_yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            handleEmptyBasket();
                        }
                    }).setNegativeButton(getString(R.string.text_no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            builder.create().show();
        }
    }

    /**
     * Proceed fetches the one-click defaults. The success callback then submits the order with
     * them, so a single confirmation here leads to a placed order.
     */
    public void handleFastCheckoutButtonPressed() {
        if (isActive) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.text_basket_checkout_online_confirm_title));
            builder.setMessage(getString(R.string.text_basket_checkout_online_confirm_message))
                    .setPositiveButton(getString(R.string.proceed_button), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            handleOneClickOrder();
                        }
                    }).setNegativeButton(getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            builder.create().show();
        }
    }

    /**
     * Tells card payers they will be sent to the website. Continue asks the server for the
     * checkout token used in the redirect branch.
     */
    public void handleCheckoutButtonPressed() {
        if (isActive) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.text_basket_checkout_card_payment));
            builder.setMessage(getString(R.string.text_basket_checkout_card_payment_divert_message))
                    .setPositiveButton(getString(R.string.continue_button), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            redirectForCardCustomers();
                        }
                    }).setNegativeButton(getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            builder.create().show();
        }
    }

    /**
     * Sends the device id, the user token and the language code from resources. The reply comes
     * back tagged ATTEMPT_BASKET_DATA.
     */
    public void getBasketData() {
        ToolstreamWebServiceClient tws = new ToolstreamWebServiceClient(this, ATTEMPT_BASKET_DATA);
        setProgressBarIndeterminateVisibility(true);
        tws.getBasketData(user.getDeviceID(), user.getToken(), getString(R.string.language_code), this);
    }

    public void redirectForCardCustomers() {
        ToolstreamWebServiceClient tws = new ToolstreamWebServiceClient(this, ATTEMPT_CARD_CUSTOMERS_REDIRECT);
        setProgressBarIndeterminateVisibility(true);
        tws.cardCustomersRedirect(user.getDeviceID(), user.getToken(), this);
    }

    public void handleOneClickOrder() {
        ToolstreamWebServiceClient tws = new ToolstreamWebServiceClient(this, ATTEMPT_ONE_CLICK_ORDER);
        setProgressBarIndeterminateVisibility(true);
        tws.getOneClickOrderDefaults(user.getDeviceID(), user.getToken(), this);
    }

    /**
     * Called from the one-click success branch with the delivery option, address and checksum from
     * that reply. Its own reply shows the order dialog and reloads the basket.
     */
    public void handleSubmitOrder(String deliveryOptionId, String addressAccount, String checksum) {
        ToolstreamWebServiceClient tws = new ToolstreamWebServiceClient(this, ATTEMPT_SUBMIT_ORDER);
        setProgressBarIndeterminateVisibility(true);
        tws.submitOneClickOrder(user.getDeviceID(),user.getToken(),deliveryOptionId,addressAccount,checksum,this);
    }

    public void handleEmptyBasket() {
        ToolstreamWebServiceClient tws = new ToolstreamWebServiceClient(this, ATTEMPT_EMPTY_BASKET);
        setProgressBarIndeterminateVisibility(true);
        tws.emptyBasket(user.getDeviceID(), user.getToken(), this);
    }

    /**
     * Fragment callback. The tag is not used, and it only opens the fast-checkout confirmation.
     */
    public void onFastCheckoutButtonPressed(int tag) {
        handleFastCheckoutButtonPressed();
    }

    @Override
    public void onCheckoutButtonPressed(int tag) {
        // The payment type is compared to "card" regardless of case. Any other value goes to
        // address selection with the count and total from the last basket reply, which are 0 if
        // none has arrived yet.
        if (user.getPaymentType().equalsIgnoreCase("card")) {
            handleCheckoutButtonPressed();
        } else {
            Intent checkoutAddressIntent = new Intent(this,CheckoutAddressActivity.class);
            checkoutAddressIntent.putExtra("basketItemsCount", basketItemsCount);
            checkoutAddressIntent.putExtra("basketNetTotal", basketNetTotal);
            startActivity(checkoutAddressIntent);
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int index, long id) {
        // The row's part code and quantity are passed as strings, and a missing key is sent as an
        // empty string. The basket is fetched again in onStart when this screen is started again.
        Intent updateQtyIntent = new Intent(this,UpdateBasketActivity.class);
        JSONObject basketItem = basketAdapter.getItem(index);
        String productCode = "";
        String qty = "";
        if (basketItem.has("part")) {
            productCode = basketItem.optString("part");
        }
        if (basketItem.has("quantity")) {
            qty = basketItem.optString("quantity");
        }
        updateQtyIntent.putExtra("part", productCode);
        updateQtyIntent.putExtra("qty", qty);
        startActivity(updateQtyIntent);
    }
}
