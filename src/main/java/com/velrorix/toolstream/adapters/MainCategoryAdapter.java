/*
 * Feeds a list view with one row per JSON object in a JSONArray, showing a name, a count in
 * parentheses and a colour swatch. The array starts empty, and updateData replaces it and tells
 * the list to redraw. getCount, getItem and getView all read that same array. getView inflates a
 * cell only when no recycled view is offered and caches its child views in a ViewHolder stored as
 * the view's tag, so later calls only rebind text and colour.
 */
package com.velrorix.toolstream.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrorix.toolstream.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainCategoryAdapter extends BaseAdapter {
    /**
     * Replaced by reference in updateData; row positions index straight into it.
     */
    JSONArray dataArray;

    Context mContext;
    LayoutInflater mInflater;

    public MainCategoryAdapter(
            Context context,
            LayoutInflater inflater) {

        mContext = context;
        mInflater = inflater;

        dataArray = new JSONArray();
    }

    @Override
    public int getCount() {
        return dataArray.length();
    }

    @Override
    public JSONObject getItem(int position) {
        // optJSONObject returns null instead of throwing when the entry at this position is
        // missing or is not a JSON object.
        return dataArray.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so the id of an item changes when updateData brings
        // a different ordering.
        return position;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // The holder saves the three findViewById lookups every time a recycled cell is reused.
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.main_category_cell, null);

            holder = new ViewHolder();
            holder.colorView = convertView.findViewById(R.id.main_cat_color_view);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.main_cat_title_label);
            holder.countTextView = (TextView) convertView.findViewById(R.id.main_cat_count_label);

            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        JSONObject item = getItem(index);
        // Missing keys keep these empty defaults, so a row without a count shows "()".
        String name = "", count = "", colourAsString = "";
        if (item.has("name")) name = item.optString("name");
        if (item.has("count")) count = item.optString("count");
        if (item.has("colour")) colourAsString = item.optString("colour");

        holder.titleTextView.setText(name);
        holder.countTextView.setText(String.format("(%s)", count));

        // colour holds hex digits without the leading '#', e.g. "FF8800" becomes "#FF8800". A
        // category without one shows no colour.
        holder.colorView.setBackgroundColor(colourAsString.length() > 0 ? Color.parseColor(String.format("#%s", colourAsString)) : Color.TRANSPARENT);

        return convertView;
    }

    /**
     * The list then calls getCount and getView again against the new array.
     */
    public void updateData(JSONArray dataArray) {
        this.dataArray = dataArray;
        this.notifyDataSetChanged();
    }

    private static class ViewHolder {
        public View colorView;
        public TextView titleTextView;
        public TextView countTextView;
    }

}
