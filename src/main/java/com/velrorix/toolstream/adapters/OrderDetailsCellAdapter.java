/*
 * Binds a list of BasicCellItem objects to order-detail rows, each with a thumbnail, a title and a
 * subtitle. updateData replaces the backing list and triggers a redraw. getView reuses recycled
 * cells through a ViewHolder tag and reads the title, subtitle, image path and placeholder from
 * the item at the row's index. A thumbnail is loaded with Picasso when the item has a non-empty
 * image path; otherwise the item's placeholder resource is set directly.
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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Orders list cell format with optional image
 * Receives a list of BasicCellItem with title and subtitle
 */

public class OrderDetailsCellAdapter extends BaseAdapter {

    /**
     * Starts empty. After updateData it is the caller's own list, so changes the caller makes to
     * it appear only after the next notify.
     */
    ArrayList<BasicCellItem> dataArray;

    Context mContext;
    LayoutInflater mInflater;

    public OrderDetailsCellAdapter(Context context, LayoutInflater inflater) {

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
        // ArrayList.get throws IndexOutOfBoundsException for a position outside the list.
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

            // Inflated with a null parent, so the layout params declared on the cell's root in XML
            // are not applied against the list.
            convertView = mInflater.inflate(R.layout.order_details_cell, null);

            holder = new ViewHolder();
            holder.thumbnailImageView = (ImageView) convertView.findViewById(R.id.img_order_det_thumbnail);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.text_order_det_title);
            holder.subTitleTextView = (TextView) convertView.findViewById(R.id.text_order_det_subtitle);

            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        String title = dataArray.get(index).title;
        String subTitle = dataArray.get(index).subtitle;

        // A recycled cell keeps its last image, so both branches must set one. A null or empty
        // path shows the placeholder resource directly, after cancelling any load still pending
        // for the cell's previous row.
        if (dataArray.get(index).imagePath != null && dataArray.get(index).imagePath.length() > 0) {
            // The item's placeholder is an int resource id. Picasso shows it while the download
            // runs, and the else branch uses the same id.
            Picasso.with(mContext)
                    .load(dataArray.get(index).imagePath)
                    .placeholder(dataArray.get(index).placeholder)
                    .into(holder.thumbnailImageView);
        }
        else {
            Picasso.with(mContext).cancelRequest(holder.thumbnailImageView);
            holder.thumbnailImageView.setImageResource(dataArray.get(index).placeholder);
        }

        holder.titleTextView.setText(title);
        holder.subTitleTextView.setText(subTitle);

        return convertView;
    }

    /**
     * Passing a list the caller keeps editing means later edits show only after another notify.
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
