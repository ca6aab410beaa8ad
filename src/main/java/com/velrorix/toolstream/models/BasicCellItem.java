/*
 * Plain holder for one list cell's text and image. Each constructor fills a different subset of
 * the public fields, and the fields it skips keep Java defaults: null for objects, 0 for id and
 * placeholder.
 */
package com.velrorix.toolstream.models;

import android.graphics.Bitmap;

public class BasicCellItem {

	public int id;
	public String title;
	public String subtitle;
	public Bitmap picture;
	public String imagePath;
	public int placeholder;

	public BasicCellItem(String title, String subtitle) {
		this.title = title;
		this.subtitle = subtitle;
	}

	public BasicCellItem(String title, String subtitle, String imagePath, int placeholder) {
		this.title = title;
		this.subtitle = subtitle;
		this.imagePath = imagePath;
		this.placeholder = placeholder;
	}

	public BasicCellItem(int id, String title, String subtitle, Bitmap picture) {
		this.id = id;
		this.title = title;
		this.subtitle = subtitle;
		this.picture = picture;
	}
}
