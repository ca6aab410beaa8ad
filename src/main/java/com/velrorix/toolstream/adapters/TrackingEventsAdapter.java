/*
 * Shows tracking events from a JSONArray whose entries are themselves arrays, using element 0 as
 * the row title and element 1 as the subtitle. updateData replaces the outer array and notifies
 * the list. getView reads the current entry through getItem and rebinds recycled cells through a
 * ViewHolder tag.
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

public class TrackingEventsAdapter extends BaseAdapter {
    JSONArray dataArray;

    Context mContext;
    LayoutInflater mInflater;

    public TrackingEventsAdapter(Context context, LayoutInflater inflater) {

        mContext = context;
        mInflater = inflater;

        dataArray = new JSONArray();
    }

    @Override
    public int getCount() {
        return dataArray.length();
    }

    @Override
    public JSONArray getItem(int position) {
        // optJSONArray returns null instead of throwing when the entry is missing or is not an
        // array.
        return dataArray.optJSONArray(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.tracking_events_cell, null);

            holder = new ViewHolder();
            holder.titleTextView = (TextView) convertView.findViewById(R.id.tracking_event_title);
            holder.subTitleTextView = (TextView) convertView.findViewById(R.id.tracking_event_subtitle);

            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        // optString gives "" for an absent element, so an entry ["Delivered"] shows an empty
        // subtitle.
        String title = getItem(index).optString(0);
        String subTitle = getItem(index).optString(1);

        holder.titleTextView.setText(title);
        holder.subTitleTextView.setText(subTitle);

        return convertView;
    }

    /**
     * The list then rebinds its rows from the new outer array.
     */
    public void updateData(JSONArray dataArray) {
        this.dataArray = dataArray;
        this.notifyDataSetChanged();
    }

    private static class ViewHolder {
        public TextView titleTextView;
        public TextView subTitleTextView;
    }

}
