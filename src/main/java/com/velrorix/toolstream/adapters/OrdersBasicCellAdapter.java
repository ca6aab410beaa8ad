/*
 * Binds a list of BasicCellItem objects to order rows that show a fixed receipt icon beside a
 * title and a subtitle. updateData replaces the backing list and notifies the list view, which
 * then calls getCount and getView against that list. getView inflates a cell only when no recycled
 * view is given and keeps the cell's child views in a ViewHolder tag for reuse.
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
import com.velrorix.toolstream.models.BasicCellItem;

import java.util.ArrayList;

/**
 * Orders list cell format with a receipt icon
 * Receives a list of BasicCellItem with title and subtitle
 */

public class OrdersBasicCellAdapter extends BaseAdapter {

    /**
     * Starts empty and is swapped by reference in updateData.
     */
    ArrayList<BasicCellItem> dataArray;

    Context mContext;
    LayoutInflater mInflater;

    public OrdersBasicCellAdapter(Context context, LayoutInflater inflater) {

        mContext = context;
        mInflater = inflater;
        dataArray = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return dataArray.size();
    }

    @Override
    public Object getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return dataArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.orders_basic_cell, null);

            holder = new ViewHolder();
            holder.thumbnailImageView = (ImageView) convertView.findViewById(R.id.img_order_thumbnail);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.text_order_title);
            holder.subTitleTextView = (TextView) convertView.findViewById(R.id.text_order_subtitle);

            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        String title = dataArray.get(index).title;
        String subTitle = dataArray.get(index).subtitle;

        // The icon is the same for every row, and any image fields on the item are not read here.
        // Setting it on each bind is enough to keep recycled cells correct.
        holder.thumbnailImageView.setImageResource(R.drawable.receipt_icon);
        holder.titleTextView.setText(title);
        holder.subTitleTextView.setText(subTitle);

        return convertView;
    }

    /**
     * Replaces the list and redraws, so getView reads the new items.
     */
    public void updateData(ArrayList<BasicCellItem> dataArray) {
        this.dataArray = dataArray;
        this.notifyDataSetChanged();
    }

    private static class ViewHolder {
        public ImageView thumbnailImageView;
        public TextView titleTextView;
        public TextView subTitleTextView;

        public ViewHolder() {}
    }

}
