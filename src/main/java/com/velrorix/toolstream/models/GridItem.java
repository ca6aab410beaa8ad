/*
 * Immutable grid tile that pairs an id, a caption and a picture, all set once in the constructor.
 */
package com.velrorix.toolstream.models;

import android.graphics.Bitmap;

public class GridItem {

	/**
	 * The ACTION_ constants run from 0 to 11 and are the ids a tile can carry. The constructor
	 * stores any id unchecked, so these values must stay distinct.
	 */
	public static final int ACTION_PRODUCT = 0;
	public static final int ACTION_EXPRESS_BASKET = 1;
	public static final int ACTION_MY_ORDERS = 2;
	public static final int ACTION_STOCK_WATCH = 3;
	public static final int ACTION_TRACK_ORDER = 4;
	public static final int ACTION_MOST_ORDER = 5;
	public static final int ACTION_TOOLPOINTS = 6;
	public static final int ACTION_PROMOTIONS = 7;
	public static final int ACTION_ORDER_TRENDS = 8;
	public static final int ACTION_LATEST_NEWS = 9;
	public static final int ACTION_REQUESTS = 10;
	public static final int ACTION_RETURNS = 11;
	
	private int id;
	private String text;
	private Bitmap picture;

	public GridItem(int id, String name, Bitmap pic) {
		this.id = id;
		text = name;
		picture = pic;
	}

	public int getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public Bitmap getPicture() {
		return picture;
	}

}
