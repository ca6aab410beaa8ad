/*
 * Shows press items from a JSONArray, each cell with a thumbnail, a date and a preview text. The
 * image URL comes from filling the format string passed to the constructor with the item's uid,
 * and Picasso loads it with a placeholder. Items without a uid show the placeholder image
 * directly. updateData swaps in a new array and refreshes.
 */
package com.velrorix.toolstream.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrorix.toolstream.R;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

public class InThePressAdapter extends BaseAdapter {
    Context mContext;
    LayoutInflater mInflater;
    JSONArray mDataArray;
    /**
     * A format pattern with one %s, filled for each item with its uid.
     */
    private String mImageURL;


    public InThePressAdapter(Context context, LayoutInflater inflater, String imageURL) {
        mContext = context;
        mInflater = inflater;
        mDataArray = new JSONArray();
        mImageURL = imageURL;
    }

    @Override
    public int getCount() {
        return mDataArray.length();
    }

    @Override
    public JSONObject getItem(int position) {
        // Returns null rather than throwing when the position holds no JSON object.
        return mDataArray.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int index, View cell, ViewGroup parent) {
        final InThePressAdapter.ViewHolder holder;
        if (cell == null) {
            cell = mInflater.inflate(R.layout.in_the_press_cell, null);
            holder = new InThePressAdapter.ViewHolder();
            holder.imageView = (ImageView) cell.findViewById(R.id.press_img_thumbnail);
            holder.dateTextView = (TextView) cell.findViewById(R.id.press_date_label);
            holder.titleView = (TextView) cell.findViewById(R.id.press_title_label);

            cell.setTag(holder);
        } else {
            holder = (InThePressAdapter.ViewHolder) cell.getTag();
        }

        JSONObject jsonObject = getItem(index);

        // Empty defaults blank out any text a recycled cell kept from its previous item.
        String date = "";
        String preview = "";

        if (jsonObject.has("date")) {
            date = jsonObject.optString("date");
        }

        if (jsonObject.has("preview")) {
            preview = jsonObject.optString("preview");
        }

        // For example, a pattern ending in "/%s" with uid "42" gives a URL ending in "/42".
        if (jsonObject.has("uid")) {
            //Set url to image here
            String imageURL = String.format(mImageURL, jsonObject.optString("uid"));
            // The placeholder shows while the image loads.
            Picasso.with(mContext).load(imageURL).placeholder((R.drawable.no_image)).into(holder.imageView);
        } else {
            holder.imageView.setImageResource(R.drawable.no_image);
        }

        holder.dateTextView.setText(date);
        holder.titleView.setText(preview);

        return cell;
    }

    public void updateData(JSONArray data) {
        this.mDataArray = data;
        notifyDataSetChanged();
    }

    /**
     * Holds the cached child views of one cell and is stored as that cell's tag.
     */
    public static class ViewHolder {
        public TextView titleView;
        public TextView dateTextView;
        public ImageView imageView;
    }
}
