/*
 * Callbacks for BasketFragment's two checkout buttons, each given the fragment's tag.
 */
package com.velrorix.toolstream.fragments;

public interface BasketFragmentListener {

    public void onFastCheckoutButtonPressed(int tag);
    public void onCheckoutButtonPressed(int tag);

}
