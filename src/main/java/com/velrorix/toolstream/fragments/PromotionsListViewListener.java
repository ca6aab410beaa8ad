/*
 * Callback that passes the promotion code of a pressed row.
 */
package com.velrorix.toolstream.fragments;

public interface PromotionsListViewListener {
		
	public void onCellPressed(String promotionCode);
}
