/*
 * Callback for a tapped gallery thumbnail, with its product code and the tag given to setDelegate.
 */
package com.velrorix.toolstream.fragments;

public interface GalleryFragmentListener {
	public void onProductImagePressed(String productCode, int fragmentTag);
}
