/*
 * Shows a watched-stock list from a JSONArray of objects, each row giving a product name, a
 * thumbnail and a stock status line coloured red or green. updateData replaces the array, and
 * removeItem rebuilds it without one position. Both then notify the list, so getView rebinds rows
 * from the current array. In getView the status is normalised against three string resources
 * before it is shown and coloured: the out-of-stock and in-stock texts are matched ignoring case,
 * and a due status keeps only its date token.
 */
package com.velrorix.toolstream.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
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

public class StockWatchAdapter extends BaseAdapter {
    JSONArray dataArray;

    Context mContext;
    LayoutInflater mInflater;

    public StockWatchAdapter(Context context, LayoutInflater inflater) {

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

    /**
     * Builds a new array rather than removing in place, then redraws. A position outside the array
     * removes nothing but still notifies.
     */
    public void removeItem(int position) {
        dataArray = removeFromJSONArray(dataArray, position);
        this.notifyDataSetChanged();
    }

    /**
     * Copies every entry whose index differs from position into a fresh array; for example,
     * removing position 1 from [a, b, c] gives [a, c]. If reading an entry throws, the error is
     * logged and the entries copied so far are returned.
     */
    private static JSONArray removeFromJSONArray(JSONArray from, int position) {
        JSONArray jray = new JSONArray();
        try {
            for (int i = 0; i < from.length(); i++) {
                if (i != position)
                    jray.put(from.get(i));
            }
        } catch (Exception e) {
            Log.e("Toolstream", e.getMessage());
        }
        return jray;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.stock_watch_cell, null);

            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.img_stock_product_thumbnail);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.stock_title_label);
            holder.subTitleTextView = (TextView) convertView.findViewById(R.id.stock_subtitle_label);

            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        JSONObject item = getItem(index);

        String name, status = "", imageURL;
        name = "";

        if (item.has("status")) status = item.optString("status");
        if (item.has("name")) name = item.optString("name");
        // The part value fills the api_url_image_icon format to give the image URL, and no_image
        // is shown until the download finishes.
        if (item.has("part")) {
            imageURL = String.format(mContext.getString(R.string.api_url_image_icon), item.optString("part"));
            Picasso.with(mContext)
                    .load(imageURL)
                    .placeholder(R.drawable.no_image)
                    .into(holder.imageView);
        }
        else {
            // A load still pending for the cell's previous row would replace the fallback.
            Picasso.with(mContext).cancelRequest(holder.imageView);
            holder.imageView.setImageResource(R.drawable.no_image);
        }

        String statusDate;

        // Replacing a case-insensitive match with the resource's own text leaves a single
        // spelling, so the colour test further down compares against the same string.
        if (status.equalsIgnoreCase(mContext.getString(R.string.stock_out_of_stock))) status = mContext.getString(R.string.stock_out_of_stock);
        if (status.equalsIgnoreCase(mContext.getString(R.string.stock_in_stock))) status = mContext.getString(R.string.stock_in_stock);
        // This prefix test is case-sensitive, unlike the two above. Only the token after the first
        // space is kept, e.g. "Due 7/06" gives "7/06", which is rebuilt with the resource prefix.
        // The due word alone has no date to keep.
        if (status.startsWith(mContext.getString(R.string.stock_due))) {
            String[] statusWords = status.split(" ");
            statusDate = statusWords.length > 1 ? statusWords[1] : ""; // Get the second element from 'Due 7/06'
            status = String.format("%s %s", mContext.getString(R.string.stock_due), statusDate);
        }

        holder.titleTextView.setText(name);
        holder.subTitleTextView.setText(status);

        // Only the out-of-stock text is shown in red; every other status, including an empty or
        // due one, is green. Both branches set a colour because a recycled cell keeps its last
        // one.
        if (status.equalsIgnoreCase(mContext.getString(R.string.stock_out_of_stock)))
            holder.subTitleTextView.setTextColor(Color.RED);
        else
            holder.subTitleTextView.setTextColor(Color.parseColor("#28C93E"));

        return convertView;
    }

    /**
     * Replaces the array by reference, so a later removeItem works on this array.
     */
    public void updateData(JSONArray dataArray) {
        this.dataArray = dataArray;
        this.notifyDataSetChanged();
    }

    private static class ViewHolder {
        public ImageView imageView;
        public TextView titleTextView;
        public TextView subTitleTextView;
    }

}
