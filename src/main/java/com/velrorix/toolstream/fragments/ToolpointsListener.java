package com.velrorix.toolstream.fragments;

public interface ToolpointsListener {
	
	/**
	 * Reports the pressed row's index with its title, code, points cost and the points collected so far.
	 */
	public void onToolpointsCellPressed(int indexPressed, String title, String code, Integer productPoints, Integer collectedPoints);

}
