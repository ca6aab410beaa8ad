package com.velrorix.toolstream.fragments;

public interface ToolpointsListener {
	
	/**
	 * Reports the pressed row's index with its title, code, quantity and points.
	 */
	public void onToolpointsCellPressed(int indexPressed, String title, String code, Integer qty, Integer points);

}
