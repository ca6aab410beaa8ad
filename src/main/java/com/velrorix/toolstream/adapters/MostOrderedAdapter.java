/*
 * Backs the most-ordered list with a JSONArray of items carrying "part", "name" and "quantity".
 * updateData swaps in a new array and recomputes the largest quantity. getView uses that largest
 * quantity as every row's bar maximum, so each bar is scaled against the top item. Thumbnails are
 * loaded by Picasso from a URL built from the part code.
 */
package com.velrorix.toolstream.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velrorix.toolstream.R;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the most ordered parts: name, code and a bar of the quantity ordered against the most
 * ordered part's quantity.
 */
public class MostOrderedAdapter extends BaseAdapter {
    JSONArray dataArray;
    /**
     * Recomputed on every updateData; it is 0 for an empty array or when all quantities are
     * missing or zero.
     */
    int maxQuantity;

    Context mContext;
    LayoutInflater mInflater;

    public MostOrderedAdapter(Context context, LayoutInflater inflater) {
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
            convertView = mInflater.inflate(R.layout.most_ordered_cell, null);

            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.img_most_ordered_thumbnail);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.text_most_ordered_title);
            holder.subTitleTextView = (TextView) convertView.findViewById(R.id.text_most_ordered_subtitle);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.most_ordered_progress_bar);

            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        JSONObject item = getItem(index);
        String part = item.optString("part");

        // The api_url_image_icon format gets the part code. The no_image placeholder shows until
        // the image loads, and it stays if loading fails.
        Picasso.with(mContext)
                .load(String.format(mContext.getString(R.string.api_url_image_icon), part))
                .placeholder(R.drawable.no_image)
                .into(holder.imageView);

        holder.titleTextView.setText(item.optString("name"));
        holder.subTitleTextView.setText(part);
        // Example: quantities 10 and 4 give a maximum of 10, so the second bar fills 4 of 10, 40
        // percent.
        holder.progressBar.setMax(maxQuantity);
        holder.progressBar.setProgress(item.optInt("quantity", 0));

        return convertView;
    }

    public void updateData(JSONArray dataArray) {
        this.dataArray = dataArray;
        // Reset before the scan so a smaller new list does not keep the old maximum.
        maxQuantity = 0;
        for (int i = 0; i < dataArray.length(); i++)
            maxQuantity = Math.max(maxQuantity, dataArray.optJSONObject(i).optInt("quantity", 0));
        this.notifyDataSetChanged();
    }

    private static class ViewHolder {
        public ImageView imageView;
        public TextView titleTextView;
        public TextView subTitleTextView;
        public ProgressBar progressBar;
    }
}
