/*
 * Binds GroupedListItem objects to row_grouped_cell rows that show each item's title and subtitle,
 * reusing views through a ViewHolder. updateData replaces the backing list and refreshes.
 */
package com.velrorix.toolstream.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrorix.toolstream.R;
import com.velrorix.toolstream.models.GroupedListItem;

import java.util.ArrayList;

public class GroupedListAdapter extends BaseAdapter {
    Context mContext;
    LayoutInflater mInflater;
    ArrayList<GroupedListItem> dataArray;

    public GroupedListAdapter(Context context, LayoutInflater inflater) {
        mContext = context;
        mInflater = inflater;
        dataArray = new ArrayList<GroupedListItem>();
    }

    public int getCount() {
        return dataArray.size();
    }

    public Object getItem(int position) {

        return dataArray.get(position);
    }

    public long getItemId(int position) {
        // Uses the item's own id instead of its position, so the id stays with the item if the
        // list order changes.
        return dataArray.get(position).id;
    }

    public View getView(int index, View cell, ViewGroup viewGroup) {

        GroupedListAdapter.ViewHolder holder;
        if (cell == null) {
            cell = mInflater.inflate(R.layout.row_grouped_cell, null);
            holder = new GroupedListAdapter.ViewHolder();
            holder.titleTextView = (TextView) cell.findViewById(R.id.text_groued_title);
            holder.subTitleTextView = (TextView) cell.findViewById(R.id.text_grouped_subtitle);

            cell.setTag(holder);
        } else {
            holder = (GroupedListAdapter.ViewHolder) cell.getTag();
        }

        // Title and subtitle are set on every bind, so a recycled row always shows the current
        // item.
        String title = dataArray.get(index).title;
        String subTitle = dataArray.get(index).subTitle;

        holder.titleTextView.setText(title);
        holder.subTitleTextView.setText(subTitle);

        return cell;
    }

    public void updateData(ArrayList<GroupedListItem> mData) {
        // The passed list is stored as is; later edits to it change what getCount and getView
        // return.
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
