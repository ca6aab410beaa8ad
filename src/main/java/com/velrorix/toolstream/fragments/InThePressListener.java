/*
 * Callback for a tapped list row: the row index, the tag given to setDelegate and one string the
 * fragment takes from the row's JSON.
 */
package com.velrorix.toolstream.fragments;

public interface InThePressListener {
	public void onCellPressed(int index, int tag, String label);

}
