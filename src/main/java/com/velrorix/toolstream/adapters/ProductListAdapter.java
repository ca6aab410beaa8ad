/*
 * Flattens a TableSection into list rows of two kinds: section-name headers and product rows with
 * a thumbnail, a title and a subtitle. The item's type chooses the row's layout, its view type for
 * recycling, and whether the row can be tapped. Because a recycled view always comes from the same
 * view type, each holder matches the kind of row it is reused for. updateData replaces the section
 * and redraws.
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
import com.velrorix.toolstream.models.TableSection;
import com.velrorix.toolstream.models.TableSectionItem;
import com.squareup.picasso.Picasso;

/**
 * Shows a TableSection: a header row for each section name and a row for each product. Header
 * rows are not clickable.
 */
public class ProductListAdapter extends BaseAdapter {
    TableSection sectionData;

    Context mContext;
    LayoutInflater mInflater;

    public ProductListAdapter(Context context, LayoutInflater inflater) {
        mContext = context;
        mInflater = inflater;

        sectionData = new TableSection();
    }

    @Override
    public int getCount() {
        return sectionData.getCount();
    }

    @Override
    public TableSectionItem getItem(int position) {
        return sectionData.getTableSectionItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One view type for headers and one for products.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // ListView needs each value in 0..getViewTypeCount()-1, so the TableSectionItem type
        // constants must stay within 0 and 1.
        return getItem(position).getType();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes ListView ask isEnabled for each row, which is how headers become
        // untappable.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position).getType() == TableSectionItem.TYPE_PRODUCT;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        TableSectionItem item = getItem(index);
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            // Header holders fill only titleTextView, so the product fields below are used only
            // for product rows.
            if (item.getType() == TableSectionItem.TYPE_SECTION_NAME) {
                convertView = mInflater.inflate(R.layout.product_list_section_name_cell, null);
                holder.titleTextView = (TextView) convertView.findViewById(R.id.text_section_name_label);
            } else {
                convertView = mInflater.inflate(R.layout.product_list_cell, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.img_product_thumbnail);
                holder.titleTextView = (TextView) convertView.findViewById(R.id.product_title_label);
                holder.subTitleTextView = (TextView) convertView.findViewById(R.id.product_subtitle_label);
            }
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        // Both kinds of row have a title view.
        holder.titleTextView.setText(item.getTitle());

        if (item.getType() == TableSectionItem.TYPE_PRODUCT) {
            holder.subTitleTextView.setText(item.getSubtitle());
            // The image URL is the api_url_image_icon format filled with the item's image, and
            // no_image shows until it loads.
            Picasso.with(mContext)
                    .load(String.format(mContext.getString(R.string.api_url_image_icon), item.getImage()))
                    .placeholder(R.drawable.no_image)
                    .into(holder.imageView);
        }

        return convertView;
    }

    public void updateData(TableSection sectionData) {
        this.sectionData = sectionData;
        this.notifyDataSetChanged();
    }

    private static class ViewHolder {
        public ImageView imageView;
        public TextView titleTextView;
        public TextView subTitleTextView;
    }
}
