/*
 * Backs a list with an ArrayList of strings, one line of text per row. The cell layout and its
 * text view id are fixed per instance, so subclasses such as ReturnsAdapter reuse the same code
 * with their own layout. updateData swaps in a new list and redraws.
 */
package com.velrorix.toolstream.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrorix.toolstream.R;

import java.util.ArrayList;

/**
 * Shows one line of text a row, taken directly from the given list.
 */
public class PackageSingleCellAdapter extends BaseAdapter {
    Context mContext;
    LayoutInflater mInflater;
    ArrayList<String> dataArray;
    private final int mCellLayout;
    /**
     * The text view id is looked up inside each new cell of mCellLayout, so the two must belong
     * together.
     */
    private final int mTitleId;

    public PackageSingleCellAdapter(Context context, LayoutInflater inflater) {
        // The default layout pair for package rows.
        this(context, inflater, R.layout.package_single_line_cell, R.id.package_title);
    }

    /**
     * For a list of one-line rows in another cell layout, whose text view is titleId.
     */
    protected PackageSingleCellAdapter(Context context, LayoutInflater inflater, int cellLayout, int titleId) {
        mContext = context;
        mInflater = inflater;
        mCellLayout = cellLayout;
        mTitleId = titleId;
        dataArray = new ArrayList<String>();
    }

    public int getCount() {
        return dataArray.size();
    }

    public String getItem(int position) {
        // Relies on ArrayList.get, which throws for a position outside the list.
        return dataArray.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int index, View cell, ViewGroup viewGroup) {

        ViewHolder holder;
        if (cell == null) {
            cell = mInflater.inflate(mCellLayout, null);
            holder = new ViewHolder();
            holder.titleTextView = (TextView) cell.findViewById(mTitleId);

            cell.setTag(holder);
        } else {
            holder = (ViewHolder) cell.getTag();
        }

        holder.titleTextView.setText(dataArray.get(index));

        return cell;
    }

    public void updateData(ArrayList<String> mData) {
        // Stores the caller's list itself rather than a copy.
        this.dataArray = mData;
        notifyDataSetChanged();
    }

    /*
     * Helper class for holding the cell views
     */
    private static class ViewHolder {
        public TextView titleTextView;
    }
}
