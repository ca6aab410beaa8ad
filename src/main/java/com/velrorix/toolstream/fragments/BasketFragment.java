/*
 * Shows a basket summary (status, item count, VAT and net totals) and two checkout buttons whose
 * presses go to a BasketFragmentListener along with an int tag. onCreateView inflates the views,
 * disables both buttons and resets the tag to 0, so a setDelegate call that carries a tag must
 * come after the view exists or the tag is overwritten. setBasketFragment refreshes the views from
 * a Basket and decides which buttons are enabled. onClick tells the two buttons apart by each
 * view's own tag, not by reference.
 */
package com.velrorix.toolstream.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velrorix.toolstream.R;
import com.velrorix.toolstream.models.AppUtils;
import com.velrorix.toolstream.models.Basket;

public class BasketFragment extends Fragment implements View.OnClickListener {

    // Views
    private TextView statusTextView;
    private TextView statusQtyTextView;
    private TextView vatTextView;
    private TextView netTextView;
    private Button fastCheckoutButton;
    private Button checkoutButton;

    // Delegate
    private BasketFragmentListener listener;

    // Other variables
    private int tag;

    public BasketFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_basket, container, false);

        // Init views
        statusTextView = (TextView) view.findViewById(R.id.text_status);
        statusQtyTextView = (TextView) view.findViewById(R.id.text_status_qty);
        vatTextView = (TextView) view.findViewById(R.id.text_vat_value);
        netTextView = (TextView) view.findViewById(R.id.text_total_value);
        fastCheckoutButton = (Button) view.findViewById(R.id.fast_checkout_button);
        fastCheckoutButton.setOnClickListener(this);
        checkoutButton = (Button) view.findViewById(R.id.checkout_button);
        checkoutButton.setOnClickListener(this);
        // Both buttons stay disabled until setBasketFragment sees a basket with items.
        fastCheckoutButton.setEnabled(false);
        checkoutButton.setEnabled(false);

        // Default tag
        tag = 0;

        return view;
    }

    /**
     * The tag is sent back with every button callback, so one listener can tell several basket
     * fragments apart.
     */
    public void setDelegate(BasketFragmentListener delegate, int tagID) {
        listener = delegate;
        tag = tagID;
    }

    public void setDelegate(BasketFragmentListener delegate) {
        listener = delegate;
        tag = 0;
    }

    /**
     * Needs a non-null basket with a non-null user, and must run after the views are inflated.
     * Once the fragment has left its screen (e.g. the screen was turned), it changes nothing.
     */
    public void setBasketFragment(Basket basket) {
        if (getActivity() == null) return;
        AppUtils appUtils = new AppUtils(getActivity());
        // A null item array and a zero-length one both count as an empty basket.
        if(basket.getBasketItems()!= null && basket.getBasketItems().length() > 0){
            statusTextView.setText(getString(R.string.text_basket_status_label));
            statusQtyTextView.setText(String.format(getString(R.string.text_basket_status_value_label),basket.getBasketCount()));
            vatTextView.setText(basket.getVatFormatted());
            netTextView.setText(basket.getNetFormatted());
            // Checkout is enabled for any non-empty basket. Fast checkout is enabled only when the
            // payment type is not "card", compared ignoring case, so "CARD" also disables it.
            checkoutButton.setEnabled(true);
            //Enable the fast checkout button only if the payment is not by card
            if(basket.getUser().getPaymentType().equalsIgnoreCase("card"))
                fastCheckoutButton.setEnabled(false);
            else
                fastCheckoutButton.setEnabled(true);
        }else{
            statusTextView.setText(R.string.text_basket_status_empty_label);
            statusQtyTextView.setText("");
            // An empty basket still shows zero totals, formatted in the user's currency like the
            // filled case.
            vatTextView.setText(appUtils.formatCurrencyToLocale("0.0", basket.getUser().getCurrenctType()));
            netTextView.setText(appUtils.formatCurrencyToLocale("0.0",basket.getUser().getCurrenctType()));
            fastCheckoutButton.setEnabled(false);
            checkoutButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Each button's view tag is parsed as an int: 1 calls the fast checkout callback and any
        // other number calls the normal one, and both receive the fragment's own tag.
        if(Integer.parseInt(v.getTag().toString()) == 1) {
            listener.onFastCheckoutButtonPressed(tag);
        } else {
            listener.onCheckoutButtonPressed(tag);
        }
    }

}
