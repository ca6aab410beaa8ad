/*
 * Shows a list of brand images. Each item is a brand key string, and at bind time it is turned
 * into the name of a drawable resource. Views are recycled through a ViewHolder, and updateData
 * replaces the list and refreshes.
 */
package com.velrorix.toolstream.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velrorix.toolstream.R;

import java.util.ArrayList;

public class BrandsListAdapter extends BaseAdapter {
    Context mContext;
    LayoutInflater mInflater;
    ArrayList<String> dataArray;

    public BrandsListAdapter(Context context, LayoutInflater inflater) {
        mContext = context;
        mInflater = inflater;
        dataArray = new ArrayList<String>();
    }

    public int getCount() {
        return dataArray.size();
    }

    public String getItem(int position) {

        // ArrayList.get throws IndexOutOfBoundsException for a position outside 0..size-1.
        return dataArray.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int index, View cell, ViewGroup viewGroup) {

        BrandsListAdapter.ViewHolder holder;
        if (cell == null) {
            cell = mInflater.inflate(R.layout.brand_image_cell, null);
            holder = new BrandsListAdapter.ViewHolder();
            holder.imageView = (ImageView) cell.findViewById(R.id.brand_image);

            cell.setTag(holder);
        } else {
            holder = (BrandsListAdapter.ViewHolder) cell.getTag();
        }

        // The drawable is found by name at run time. For example, item "acme" looks up drawable
        // brand_acme, and getIdentifier returns 0 when no such drawable exists.
        String imageFullName = String.format("brand_%s", getItem(index));
        Resources res = mContext.getResources();
        int resID = res.getIdentifier(imageFullName, "drawable", mContext.getPackageName());
        if (resID > 0) {
            Drawable drawable  = res.getDrawable(resID);
            if (drawable != null) {
                holder.imageView.setImageDrawable(drawable);
            }
            else {
                holder.imageView.setImageDrawable(null);
            }
        }
        else {
            // Clearing the image stops a recycled cell from showing the previous brand when this
            // one has no drawable.
            holder.imageView.setImageDrawable(null);
        }

        return cell;
    }

    public void updateData(ArrayList<String> mData) {
        // Stores the caller's list itself, so later changes to it show on the next redraw.
        this.dataArray = mData;
        notifyDataSetChanged();
    }

    /*
     * Helper class for holding the cell views
     */
    private static class ViewHolder {
        public ImageView imageView;
    }
}
