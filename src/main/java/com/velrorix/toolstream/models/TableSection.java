/*
 * Flattens a JSON array of sections into one list for a table. Each section adds a header item
 * when it has a title, then one product item for each entry of its parts array. getCount,
 * getDataArray and getTableSectionItem all read that flat list by position.
 */
package com.velrorix.toolstream.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TableSection {

	private ArrayList<TableSectionItem> mSectionData = new ArrayList<TableSectionItem>();

	public TableSection() {
	}

	/**
	 * For example, [{"title":"A","parts":[p1,p2]},{"parts":[]}] gives three items: header A, then
	 * p1 and p2, and the second section adds none. Every element must be an object, or this throws
	 * NullPointerException.
	 */
	public TableSection(JSONArray dataArray) {
		for (int i = 0; i < dataArray.length(); i++) {

			JSONObject aSection = dataArray.optJSONObject(i);

			if (aSection.has("title")) {
				// Add section title
				TableSectionItem item = new TableSectionItem(aSection.optString("title"), TableSectionItem.TYPE_SECTION_NAME);
				mSectionData.add(item);
			}

			JSONArray anArrayOfProducts = null;
			if (aSection.has("parts")) {
				anArrayOfProducts = aSection.optJSONArray("parts");
			}

			if (anArrayOfProducts != null && anArrayOfProducts.length() > 0) {
				// Extract data for section items
				for (int p = 0; p < anArrayOfProducts.length(); p++) {
					JSONObject partDetailList = anArrayOfProducts.optJSONObject(p);
					// Fields that are absent become "", not null.
					String title = "";
					String subtitle = "";
					String image = "";
					int offersCount = 0;

					if (partDetailList.has("type")) {
						title = partDetailList.optString("type");
					}

					if (partDetailList.has("code")) {
						subtitle = partDetailList.optString("code");
					}
					
					if (partDetailList.has("image")) {
						image = partDetailList.optString("image");
					}
					
					// offersCount is the number of keys in offers. It is 0 when offers is absent,
					// empty or not an object.
					if (partDetailList.has("offers")) {
						JSONObject offers = partDetailList.optJSONObject("offers");
						
						if(offers != null && offers.length() > 0) {
							offersCount = offers.length(); 
						}
					}

					TableSectionItem productItem = new TableSectionItem(title, subtitle, image, TableSectionItem.TYPE_PRODUCT);
					productItem.setOffersCount(offersCount);
					mSectionData.add(productItem);
				}
			}
		}
	}

	public int getCount() {
		return mSectionData.size();
	}

	/**
	 * Returns the live list, so changes made by callers change this section.
	 */
	public ArrayList<TableSectionItem> getDataArray() {
		return mSectionData;
	}

	public TableSectionItem getTableSectionItem(int position) {
		return mSectionData.get(position);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < getCount(); i++) {
			TableSectionItem obj = (mSectionData.get(i));
			sb.append("\n");
			sb.append(obj.toString());
		}

		return sb.toString();
	}
}
