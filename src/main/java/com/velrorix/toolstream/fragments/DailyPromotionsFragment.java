/*
 * Shows one product's details from a web service and lets the user add it to a stock watch or to
 * the basket. setProduct records a product code and whether it must be fetched; onStart then
 * either asks the server for details or redraws the product already held. Every request carries
 * one of the ATTEMPT_ constants, which comes back to onDataDownloadSuccess or
 * onDataDownloadFailure and picks the handling. populateControls fills the views from a Product,
 * and the stock value decides whether the watch button or the quantity field and add-to-basket
 * button are enabled. isActive, kept by onResume and onPause, stops dialogs while the fragment is
 * not in front.
 */
package com.velrorix.toolstream.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrorix.toolstream.R;
import com.velrorix.toolstream.models.AppUtils;
import com.velrorix.toolstream.models.Product;
import com.velrorix.toolstream.models.ProductManager;
import com.velrorix.toolstream.models.User;
import com.velrorix.toolstream.models.WSResponse;
import com.velrorix.toolstream.webconnection.ToolstreamWebServiceClient;
import com.velrorix.toolstream.webconnection.WebClientResponseListener;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

/**
 * A fragment representing a daily promotion.
 */
public class DailyPromotionsFragment extends Fragment implements WebClientResponseListener, View.OnClickListener {

    // Constants
    private static final int ATTEMPT_PRODUCT_DETAILS = 1;
    /**
     * Request tags passed to each web service client and handed back with its reply, so the
     * handlers know which call answered.
     */
    private static final int ATTEMPT_STOCK_WATCH = 2;
    private static final int ATTEMPT_ADD_TO_BASKET = 3;
    /**
     * True between onResume and onPause, and dialogs are shown only while it is true.
     */
    boolean isActive = false;

    // Views
    private TextView mProductNameTextView;
    private ImageView mImageView;
    private TextView mOfferTextView;
    private TextView mTypeTextView;
    private TextView mCodeTextView;
    private TextView mDescriptionTextView;
    private TextView mBarcodeTextView;
    private ImageView mStockImageView;
    private TextView mStockTextView;

    private TextView mPriceListTextView;

    private TextView mQty1TextView;
    private TextView mQty2TextView;
    private TextView mPrice1TextView;
    private TextView mPrice2TextView;

    private EditText mQtyEditText;
    private Button mWatchProductButton;
    private Button mAddToBasketButton;

    private User user;
    private AppUtils utils;

    // Variables
    private String productCode;
    /**
     * Set by setProduct and read in onStart; nothing else clears it, so while it is true each
     * onStart fetches the product again.
     */
    private boolean mDownloadData;
    /**
     * Last product loaded from the server, reused by onStart and compared against new codes in
     * setProduct.
     */
    private Product mProduct;


    // Constructor
    public DailyPromotionsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_daily_promotions,container,false);

        // Initialize views
        mProductNameTextView = (TextView)view.findViewById(R.id.product_name_label);
        mImageView = (ImageView)view.findViewById(R.id.product_image_view);
        mOfferTextView = (TextView)view.findViewById(R.id.product_offer_price_label);
        mTypeTextView = (TextView)view.findViewById(R.id.product_type_label);
        mCodeTextView = (TextView)view.findViewById(R.id.product_code_label);
        mDescriptionTextView = (TextView)view.findViewById(R.id.product_description_label);
        mBarcodeTextView = (TextView)view.findViewById(R.id.product_barcode_label);
        mStockImageView = (ImageView)view.findViewById(R.id.product_stock_image_view);
        mStockTextView = (TextView)view.findViewById(R.id.product_stock_label);

        mQty1TextView = (TextView)view.findViewById(R.id.product_qty_1_label);
        mQty2TextView = (TextView)view.findViewById(R.id.product_qty_2_label);
        mPriceListTextView = (TextView)view.findViewById(R.id.product_price_list_label);
        mPrice1TextView = (TextView)view.findViewById(R.id.product_price_1_label);
        mPrice2TextView = (TextView)view.findViewById(R.id.product_price_2_label);
        mQtyEditText = (EditText) view.findViewById(R.id.product_qty_edit_text);
        mWatchProductButton = (Button)view.findViewById(R.id.product_watch_button);
        mAddToBasketButton = (Button)view.findViewById(R.id.product_add_to_basket_button);
        // The quantity field and both buttons start disabled, so nothing can be sent before a
        // product is loaded.
        mQtyEditText.setEnabled(false);

        mWatchProductButton.setEnabled(false);
        mWatchProductButton.setOnClickListener(this);

        mAddToBasketButton.setEnabled(false);
        mAddToBasketButton.setOnClickListener(this);

        // Initialize user
        user = new User(getActivity());
        utils = new AppUtils(getActivity());

        return(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mDownloadData) {
            getProductDetails(productCode);
        } else {
            // With no download pending and no product held, the views are left as inflated.
            if (mProduct != null) {
                populateControls(mProduct);


                // A stock value of "0" enables only the watch button; any other value enables the
                // quantity field and add to basket, and disables watching.
                if (mProduct.stock.equalsIgnoreCase("0")) {
                    mQtyEditText.setEnabled(false);
                    mWatchProductButton.setEnabled(true);
                    mAddToBasketButton.setEnabled(false);
                } else {
                    mQtyEditText.setEnabled(true);
                    mWatchProductButton.setEnabled(false);
                    mAddToBasketButton.setEnabled(true);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isActive = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isActive = false;
    }

    /**
     * Must run before onStart, which acts on the flag set here. The stored code is trimmed, but
     * the comparison uses the input as given, ignoring case: with "AB12" held, "ab12" reuses it,
     * while " AB12" counts as new and is fetched.
     */
    public void setProduct(String productCID) {
        if (mProduct == null) {
            productCode = productCID.trim();
            mDownloadData = true;
        } else {
            if (!mProduct.code.equalsIgnoreCase(productCID)) {
                productCode = productCID.trim();
                mDownloadData = true;
            } else {
                mDownloadData = false;
            }
        }
    }

    private void getProductDetails(String productCode) {
        ToolstreamWebServiceClient webServiceClient = new ToolstreamWebServiceClient(getActivity(),ATTEMPT_PRODUCT_DETAILS);
        // The progress spinner is turned off again at the start of both reply handlers.
        getActivity().setProgressBarIndeterminateVisibility(true);
        // The language code comes from string resources, so it follows the app's current resource
        // locale.
        webServiceClient.getProductDetails(user.getDeviceID(),user.getToken(),productCode,getString(R.string.language_code),this);
    }

    // Delegated response handlers
    @Override
    public void onDataDownloadSuccess(JSONObject jsonObject,int tag) {
        // A reply that comes after the fragment has left its screen has nothing to update.
        if (getActivity() == null) return;
        getActivity().setProgressBarIndeterminateVisibility(false);
        WSResponse responseData = new WSResponse(jsonObject);
        if (responseData.isWebServiceResponceOk()) {
            if (tag == ATTEMPT_PRODUCT_DETAILS) {
                ProductManager productManager = new ProductManager(getActivity());
                mProduct = productManager.getProductDataFromDetails(responseData.getData());
                // If no product can be built from the data, the views and buttons keep their
                // previous state.
                if (mProduct == null) return;
                populateControls(mProduct);
                if (mProduct.stock.equalsIgnoreCase("0")) {
                    mQtyEditText.setEnabled(false);
                    mWatchProductButton.setEnabled(true);
                    mAddToBasketButton.setEnabled(false);
                } else {
                    mQtyEditText.setEnabled(true);
                    mWatchProductButton.setEnabled(false);
                    mAddToBasketButton.setEnabled(true);
                }
            }
            // Stock watch and basket replies only confirm, titled with the action and showing the
            // held product's name.
            if (tag == ATTEMPT_STOCK_WATCH) {
                showAlertDialog(getString(R.string.product_stockwatch_added),mProduct.name);
            }else if (tag == ATTEMPT_ADD_TO_BASKET) {
                showAlertDialog(getString(R.string.error_expres_added_basket),mProduct.name);
            }
        } else {
            // A reply marked not OK shows its message and error joined by a space, whatever the
            // request was.
            showAlertDialog(getString(R.string.error_occurred),responseData.getMessage() + " " + responseData.getError());
        }
    }

    @Override
    public void onDataDownloadFailure(int statusCode, Throwable throwable, JSONObject errorResponse, int tag) {
        if (getActivity() == null) return;
        getActivity().setProgressBarIndeterminateVisibility(false);
        // Detail failures build their own dialog, while other failures use showAlertDialog; both
        // show the exception's localized message and appear only while isActive is true.
        if (tag == ATTEMPT_PRODUCT_DETAILS) {
            if (isActive) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setTitle(getString(R.string.error_network));
                alertDialog.setMessage(throwable.getLocalizedMessage());
                alertDialog.setPositiveButton(getString(R.string.continue_button),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                    }
                });
                alertDialog.show();
            }
        } else if (tag == ATTEMPT_STOCK_WATCH || tag == ATTEMPT_ADD_TO_BASKET) {
            showAlertDialog(getString(R.string.error_network),throwable.getLocalizedMessage());
            }
        }


    // Controls
    private void populateControls(Product item) {
        mProductNameTextView.setText(item.name);

        // Picasso shows the no_image drawable until the product image loads.
        Picasso.with(getActivity()).load(item.image)
                .placeholder(R.drawable.no_image)
                .into(mImageView);

        if(item.isProductOnOffer){
            // Are we on offer?
            mOfferTextView.setVisibility(View.VISIBLE);
            mOfferTextView.setText(item.offerText);
            // An offer shows the offer text and paints both quantity tiers red.
            mQty1TextView.setBackgroundColor(Color.RED);
            mQty2TextView.setBackgroundColor(Color.RED);
            mPrice1TextView.setTextColor(Color.RED);
            mPrice2TextView.setTextColor(Color.RED);
        } else {
            // A product off offer clears what an earlier one on offer showed.
            mOfferTextView.setVisibility(View.GONE);
            mQty1TextView.setBackgroundColor(Color.TRANSPARENT);
            mQty2TextView.setBackgroundColor(Color.TRANSPARENT);
            mPrice1TextView.setTextColor(getResources().getColor(R.color.basket_product_name_label));
            mPrice2TextView.setTextColor(getResources().getColor(R.color.basket_product_name_label));
        }
        // Up to two quantity price tiers are shown: the first when the list has one entry, both
        // when it has two or more. Each price is formatted in the user's currency.
        if (item.qtyPriceNo.size() > 0) {
            mQty1TextView.setText(item.qtyPriceNo.get(0));
            mPrice1TextView.setText(utils.formatCurrencyToLocale(item.qtyPriceVal.get(0),user.getCurrenctType()));
        }
        if (item.qtyPriceNo.size() > 1) {
            mQty2TextView.setText(item.qtyPriceNo.get(1));
            mPrice2TextView.setText(utils.formatCurrencyToLocale(item.qtyPriceVal.get(1),user.getCurrenctType()));
        }
        // The second tier is hidden when its price text is exactly "0".
        if (mPrice2TextView.getText().equals("0")) {
            mPrice2TextView.setVisibility(View.INVISIBLE);
            mQty2TextView.setVisibility(View.INVISIBLE);
        }
        mTypeTextView.setText(item.type);
        mCodeTextView.setText(item.code);
        mDescriptionTextView.setText(item.description);
        mBarcodeTextView.setText(item.barCode);
        mPriceListTextView.setText(item.listPrice);

        // The stock number must be 0, 1 or 2, because it picks both the label here and the
        // drawable named stock_<n>; stock "2" gives the third string and drawable stock_2.
        String[] stockStrings = {
                getString(R.string.product_stock_0),
                getString(R.string.product_stock_1),
                getString(R.string.product_stock_2)
        };
        int stockOption = Integer.parseInt(item.stock);

        mStockTextView.setText(stockStrings[stockOption]);

        String imageStockName = "drawable/stock_" + stockOption;
        // getIdentifier looks the drawable up by its "drawable/stock_n" name in this app's
        // package.
        int imageResource = getResources().getIdentifier(imageStockName,null,getActivity().getPackageName());
        mStockImageView.setImageDrawable(getResources().getDrawable(imageResource));
    }

    private void showAlertDialog(String title,String message) {
        // Dialogs are dropped while the fragment is paused, so a reply that arrives then is not
        // shown.
        if (isActive) {
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getActivity());
            dlgAlert.setMessage(message);
            dlgAlert.setTitle(title);
            // A null click listener means the continue button just dismisses the dialog.
            dlgAlert.setPositiveButton(getString(R.string.continue_button),null);
            dlgAlert.setCancelable(true);
            dlgAlert.create().show();
        }
    }

    public void onWatchProductButtonClick(View button) {
        ToolstreamWebServiceClient webServiceClient = new ToolstreamWebServiceClient(getActivity(),ATTEMPT_STOCK_WATCH);
        getActivity().setProgressBarIndeterminateVisibility(true);
        // Uses the code stored by setProduct, not the one in the loaded product.
        webServiceClient.addProductToStockWatch(user.getDeviceID(),user.getToken(),productCode,this);
    }

    public void onAddToBasketButtonClick(View button) {
        // An empty field is filled with "1" on screen before parsing, so a blank entry adds one
        // item.
        if (mQtyEditText.getText().length() <= 0) {
            mQtyEditText.setText("1");
        }
        //Check if the qty is a integer
        Integer qty = -1;
        try{
            qty = Integer.parseInt(mQtyEditText.getText().toString());
        }catch (Exception e){

        }


        if(qty > 0) {
            ToolstreamWebServiceClient webServiceClient = new ToolstreamWebServiceClient(getActivity(), ATTEMPT_ADD_TO_BASKET);
            getActivity().setProgressBarIndeterminateVisibility(true);
            webServiceClient.addProductToBasket(user.getDeviceID(), user.getToken(), productCode, qty.toString(), this);
        }else{
            showAlertDialog(getString(R.string.error_expres_title), getString(R.string.error_express_qty_invalid));
        }
    }


    @Override
    public void onClick(View view) {

        // Buttons are matched by reference to the ones found in onCreateView; null goes to the
        // handlers since they ignore their view argument.
        if(view == mWatchProductButton){
            onWatchProductButtonClick(null);
        }
        if(view == mAddToBasketButton){
            onAddToBasketButtonClick(null);
        }

    }
}
