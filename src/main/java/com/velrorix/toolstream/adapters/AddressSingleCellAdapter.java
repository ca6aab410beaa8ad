/*
 * Backs a list with a JSONArray, one single-line cell per element. Callers replace the whole array
 * through updateData, which redraws the list. Cells are recycled through a tag-stored holder.
 */
package com.velrorix.toolstream.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrorix.toolstream.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows each delivery address on one line, from the items' "address" field.
 */
public class AddressSingleCellAdapter extends BaseAdapter {
    JSONArray dataArray;

    Context mContext;
    LayoutInflater mInflater;

    public AddressSingleCellAdapter(Context context, LayoutInflater inflater) {
        mContext = context;
        mInflater = inflater;

        // Starts empty so the list shows no rows before updateData is called.
        dataArray = new JSONArray();
    }

    @Override
    public int getCount() {
        return dataArray.length();
    }

    @Override
    public JSONObject getItem(int position) {
        return dataArray.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            // With a null parent, the cell's layout parameters come from the list when it adds the
            // view.
            convertView = mInflater.inflate(R.layout.address_single_line_cell, null);

            holder = new ViewHolder();
            holder.titleTextView = (TextView) convertView.findViewById(R.id.address_title);

            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        // optString gives "" when an element has no "address" field.
        holder.titleTextView.setText(getItem(index).optString("address"));

        return convertView;
    }

    public void updateData(JSONArray dataArray) {
        // Keeps the caller's array itself, so later edits to it show after the next
        // notifyDataSetChanged.
        this.dataArray = dataArray;
        this.notifyDataSetChanged();
    }

    private static class ViewHolder {
        public TextView titleTextView;
    }
}
