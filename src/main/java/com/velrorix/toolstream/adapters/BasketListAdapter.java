/*
 * Supplies basket rows to a list view from a JSONArray of item objects. Each item's image, name,
 * part code, total and quantity are bound into a recycled basket_cell layout. updateData swaps in
 * a new array and refreshes the list, while removeItem rebuilds the array without one entry.
 * Totals pass through AppUtils, using the currency type held by User, before they go into a string
 * resource. Images are loaded with Picasso.
 */
package com.velrorix.toolstream.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrorix.toolstream.R;
import com.velrorix.toolstream.models.AppUtils;
import com.velrorix.toolstream.models.User;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

public class BasketListAdapter extends BaseAdapter {
    Context mContext;
    LayoutInflater mInflater;
    /**
     * Starts empty, so getCount is 0 before the first updateData; updateData and removeItem
     * replace it rather than editing it in place.
     */
    JSONArray dataArray;
    AppUtils utils;
    User user;

    public BasketListAdapter(Context context, LayoutInflater inflater) {
        mContext = context;
        mInflater = inflater;
        dataArray = new JSONArray();
        utils = new AppUtils(context);
        user = new User(context);
    }

    public int getCount() {
        return dataArray.length();
    }

    public JSONObject getItem(int position) {

        // optJSONObject gives null instead of throwing when the entry is missing or is not an
        // object.
        return dataArray.optJSONObject(position);
    }

    public long getItemId(int position) {
        // Row ids are positions, so they shift after removeItem.
        return position;
    }

    /**
     * Does not call notifyDataSetChanged, so the list shows the removal only after a refresh is
     * triggered.
     */
    public void removeItem(int index) {
        dataArray = removeFromJSONArray(dataArray, index);
    }

    /**
     * Copies every entry except pos into a new array and leaves jarray untouched. For example, [a,
     * b, c] with pos 1 gives [a, c], and a pos outside 0..length-1 gives a full copy. If get
     * throws, the error is logged and the entries copied so far are returned.
     */
    public static JSONArray removeFromJSONArray(JSONArray jarray, int pos) {
        JSONArray Njarray = new JSONArray();
        try {
            for (int i = 0; i < jarray.length(); i++) {
                if (i != pos)
                    Njarray.put(jarray.get(i));
            }
        } catch (Exception e) {
            Log.e("Toolstream", e.getMessage());
        }
        return Njarray;
    }

    public View getView(int index, View cell, ViewGroup viewGroup) {

        ViewHolder holder;
        // A null cell means there is no view to recycle. One is inflated and its child views are
        // cached in a ViewHolder tag, so later calls skip findViewById.
        if (cell == null) {
            cell = mInflater.inflate(R.layout.basket_cell, null);
            holder = new BasketListAdapter.ViewHolder();
            holder.thumbnailImageView = (ImageView) cell.findViewById(R.id.img_basket_thumbnail);
            holder.productTitleTextView = (TextView) cell.findViewById(R.id.product_name_basket_label);
            holder.productCodeTextView = (TextView) cell.findViewById(R.id.product_code_basket_label);
            holder.totalTextView = (TextView) cell.findViewById(R.id.total_basket_label);
            holder.qtyTextView = (TextView) cell.findViewById(R.id.qty_basket_label);

            cell.setTag(holder);
        } else {
            holder = (ViewHolder) cell.getTag();
        }

        JSONObject jsonObject = getItem(index);

        // If the item has no image, show the default image
        if (jsonObject.has("image")) {
            //Set url to image here
            String imageURL = String.format(mContext.getString(R.string.api_url_image_icon), jsonObject.optString("image"));
            Picasso.with(mContext).load(imageURL).placeholder((R.drawable.no_image)).into(holder.thumbnailImageView);
        } else {
            // A load still pending for the cell's previous row would replace the default image.
            Picasso.with(mContext).cancelRequest(holder.thumbnailImageView);
            holder.thumbnailImageView.setImageResource(R.drawable.no_image);
        }

        // Empty defaults clear text left in a recycled cell when this item lacks the key.
        String productName = "";
        String productCode = "";
        String total = "";
        String qty = "";

        if (jsonObject.has("name")) {
            productName = jsonObject.optString("name");
        }

        if (jsonObject.has("part")) {
            productCode = jsonObject.optString("part");
        }

        if (jsonObject.has("total")) {
            total = jsonObject.optString("total");
            // The raw total is first formatted for the user's currency type, then placed into the
            // total label's format string.
            String totalFormatted = this.utils.formatCurrencyToLocale(total, this.user.getCurrenctType());
            total = String.format(this.mContext.getString(R.string.text_order_det_total), totalFormatted);
        }

        if (jsonObject.has("quantity")) {
            qty = jsonObject.optString("quantity");
            qty = String.format(this.mContext.getString(R.string.text_basket_qty), qty);
        }

        holder.productTitleTextView.setText(productName);
        holder.productCodeTextView.setText(productCode);
        holder.totalTextView.setText(total);
        holder.qtyTextView.setText(qty);

        return cell;
    }

    public void updateData(JSONArray mData) {
        this.dataArray = mData;
        notifyDataSetChanged();
    }

    /*
     * Helper class for holding the cell views
     */
    private static class ViewHolder {
        public ImageView thumbnailImageView;
        public TextView productTitleTextView;
        public TextView productCodeTextView;
        public TextView totalTextView;
        public TextView qtyTextView;
    }
}
