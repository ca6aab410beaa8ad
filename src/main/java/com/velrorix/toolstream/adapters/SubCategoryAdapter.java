/*
 * Shows subcategories from a JSONArray of objects, each row with a thumbnail, a name and a count
 * in brackets. The thumbnail URL is built by placing the image value into the api_url_image_icon
 * format string and is loaded with Picasso. no_image is used both as the placeholder and as the
 * fallback. updateData swaps the array and notifies the list, and getView reads from that array
 * and reuses recycled cells through a ViewHolder tag.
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

public class SubCategoryAdapter extends BaseAdapter {

    JSONArray dataArray;

    Context mContext;
    LayoutInflater mInflater;

    public SubCategoryAdapter(Context context, LayoutInflater inflater) {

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
        // optJSONObject returns null instead of throwing when the entry is missing or is not an
        // object.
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

            convertView = mInflater.inflate(R.layout.sub_category_cell, null);

            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.img_sub_cat_thumbnail);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.sub_cat_title_label);
            holder.countTextView = (TextView) convertView.findViewById(R.id.sub_cat_count_label);

            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        JSONObject item = getItem(index);
        String name = "", count = "", imageURL;
        if (item.has("name")) name = item.optString("name");
        if (item.has("count")) count = item.optString("count");
        // The key is tested with has, so only a missing key falls back to no_image. An empty image
        // value still builds a URL from the format.
        if (item.has("image")) {
            imageURL = String.format(mContext.getString(R.string.api_url_image_icon), item.optString("image"));
            // no_image stays visible until Picasso finishes the download and sets the image.
            Picasso.with(mContext)
                    .load(imageURL)
                    .placeholder(R.drawable.no_image)
                    .into(holder.imageView);
        }
        else
            holder.imageView.setImageResource(R.drawable.no_image);

        holder.titleTextView.setText(name);
        // The count is shown as given inside parentheses, so "12" becomes "(12)" and a missing
        // count shows "()".
        holder.countTextView.setText(String.format("(%s)", count));

        return convertView;
    }

    /**
     * Swaps the array and notifies the list, so every visible row is rebound.
     */
    public void updateData(JSONArray dataArray) {
        this.dataArray = dataArray;
        this.notifyDataSetChanged();
    }

    private static class ViewHolder {
        public ImageView imageView;
        public TextView titleTextView;
        public TextView countTextView;
    }

}
