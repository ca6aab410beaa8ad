/*
 * Public holder for one grouped-list row: an id, a title and a subtitle.
 */
package com.velrorix.toolstream.models;

public class GroupedListItem {

	public int id;
	public String title;
	public String subTitle;

	public GroupedListItem(int id, String title, String subtitle) {
		this.id = id;
		this.title = title;
		subTitle = subtitle;
	}
}
