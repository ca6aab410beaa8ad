/*
 * One row in a TableSection. It is either a section header, made with the two-argument constructor
 * that leaves subtitle and image null, or a product row with a title, subtitle and image and an
 * offers count set afterwards.
 */
package com.velrorix.toolstream.models;

public class TableSectionItem {

	/**
	 * Type tags that callers compare against: 0 marks a product and 1 marks a header.
	 */
	public static final int TYPE_SECTION_NAME = 1;
	public static final int TYPE_PRODUCT = 0;

	private String mTitle;
	private String mSubtitle;
	private String mImage;
	private int mOffersCount;
	private int mType;

	public TableSectionItem(String title, int typeObj) {
		mTitle = title;
		mType = typeObj;
		mOffersCount = 0;
	}

	public TableSectionItem(String title, String subtitle, String image, int typeObj) {
		mTitle = title;
		mSubtitle = subtitle;
		mImage = image;
		mType = typeObj;
		mOffersCount = 0;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSubtitle() {
		return mSubtitle;
	}
	
	public String getImage() {
		return mImage;
	}


	public int getType() {
		return mType;
	}
	
	public void setOffersCount(int count) {
		mOffersCount = count;
	}
	
	public int getOffersCount() {
		return mOffersCount;
	}

	@Override
	public String toString() {
		// Prints the type as its number, for example "Title: A, type: 1 ".
		return String.format("Title: %s, type: %s ", mTitle, mType);
	}
}
