/*
 * Shows tracked orders from a JSONArray of objects, one row each, with the order value as the
 * title and a subtitle built from the order's date and total. The date and total pass through
 * AppUtils for locale formatting, and the total uses the currency type taken from User. Both
 * helpers are created once in the constructor from the same context. updateData swaps the array
 * and asks the list to redraw, and getView rebinds recycled cells through a ViewHolder tag.
 */
package com.velrorix.toolstream.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrorix.toolstream.R;
import com.velrorix.toolstream.models.AppUtils;
import com.velrorix.toolstream.models.User;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adapter for the tracking orders list
 */

public class OrderTrackingAdapter extends BaseAdapter {

    /**
     * Formatting helpers are created once per adapter rather than once per row.
     */
    private AppUtils mUtils;
    private User mUser;

    JSONArray mDataArray;

    Context mContext;
    LayoutInflater mInflater;

    public OrderTrackingAdapter(Context context, LayoutInflater inflater) {

        mContext = context;
        mInflater = inflater;

        mDataArray = new JSONArray();
        mUser = new User(context);
        mUtils = new AppUtils(context);
    }

    @Override
    public int getCount() {
        return mDataArray.length();
    }

    @Override
    public JSONObject getItem(int position) {
        return mDataArray.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.tracking_order_cell, null);

            holder = new ViewHolder();
            holder.titleTextView = (TextView) convertView.findViewById(R.id.text_tracking_title);
            holder.subTitleTextView = (TextView) convertView.findViewById(R.id.text_tracking_subtitle);

            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        JSONObject item = getItem(index);

        // optString with a default gives "" for a missing key, so each field reaches the
        // formatters as a string even when it is absent.
        String title = item.optString("order", "");
        String date = item.optString("date", "");
        String total = item.optString("total", "");

        date = mUtils.formatDateToLocale(date);
        // The currency type is fetched from mUser on every bind, not cached in the adapter.
        total = mUtils.formatCurrencyToLocale(total, mUser.getCurrenctType());

        // The resource is a format string with two slots, filled in order with the formatted date
        // and then the formatted total.
        String subtitle = String.format(mContext.getString(R.string.text_orders_subtitle), date, total);

        holder.titleTextView.setText(title);
        holder.subTitleTextView.setText(subtitle);

        return convertView;
    }

    public void updateData(JSONArray dataArray) {
        this.mDataArray = dataArray;
        this.notifyDataSetChanged();
    }

    private static class ViewHolder {
        public TextView titleTextView;
        public TextView subTitleTextView;

        public ViewHolder() {}
    }

}
