/*
 * Binds delivery options from a JSONArray into two-line cells. The title is the option's name. The
 * subtitle joins the option's type with the price stored under key "1" of its prices object,
 * formatted for the user's currency type. Options without that price get an empty subtitle.
 * updateData swaps in a new array and refreshes the list.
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

public class DeliveryOptionCellAdapter extends BaseAdapter {
    Context mContext;
    LayoutInflater mInflater;
    JSONArray dataArray;
    AppUtils utils;
    User user;

    public DeliveryOptionCellAdapter(Context context, LayoutInflater inflater) {
        mContext = context;
        mInflater = inflater;
        // Empty until updateData, so the list starts with no rows.
        dataArray = new JSONArray();
        utils = new AppUtils(context);
        user = new User(context);
    }

    public int getCount() {
        return dataArray.length();
    }

    public JSONObject getItem(int position) {

        return dataArray.optJSONObject(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int index, View cell, ViewGroup viewGroup) {

        ViewHolder holder;
        if (cell == null) {
            cell = mInflater.inflate(R.layout.delivery_option_cell, null);
            holder = new DeliveryOptionCellAdapter.ViewHolder();
            holder.titleTextView = (TextView) cell.findViewById(R.id.text_option_title);
            holder.subTitleTextView = (TextView) cell.findViewById(R.id.text_option_subtitle);

            cell.setTag(holder);
        } else {
            holder = (DeliveryOptionCellAdapter.ViewHolder) cell.getTag();
        }

        // Each text starts empty, so a recycled cell never keeps a previous option's title or
        // subtitle.
        String title = "";
        String subtitle = "";
        String priceText = "";
        String type = "";
        JSONObject priceObject = new JSONObject();

        if (getItem(index).has("prices")) {
            priceObject = getItem(index).optJSONObject("prices");

            // Only the price under key "1" is read and other keys in prices are ignored. Without
            // that key the type is not read either.
            if (priceObject.has("1")) {
                priceText = priceObject.optString("1");
                priceText = this.utils.formatCurrencyToLocale(priceText, this.user.getCurrenctType());

                if (getItem(index).has("type")) {
                    type = getItem(index).optString("type");
                }

                // The format string takes the type first and the formatted price second; a missing
                // type leaves an empty string in its place.
                subtitle = String.format(mContext.getString(R.string.checkout_address_options_price_formatted), type, priceText);
            }
        }

        if (getItem(index).has("name")) {
            title = getItem(index).optString("name");
        }

        holder.titleTextView.setText(title);
        holder.subTitleTextView.setText(subtitle);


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
        public TextView titleTextView;
        public TextView subTitleTextView;
    }
}
