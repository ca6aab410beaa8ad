/*
 * Callback with the index of the tapped order row, in the order of the array given to updateData.
 */
package com.velrorix.toolstream.fragments;

public interface RecentOrdersListener {
	public void onRecentOrderPressed(int index);
}
