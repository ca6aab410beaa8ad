/*
 * Lists guarantee claims held as GuaranteeClaimItem objects. Each claim's code with quantity,
 * date, fault and comment go into four labels of a recycled guarantee_claim_cell. Each label's
 * text is a string resource format filled with the item's fields. updateData replaces the list and
 * refreshes.
 */
package com.velrorix.toolstream.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrorix.toolstream.R;
import com.velrorix.toolstream.models.GuaranteeClaimItem;

import java.util.ArrayList;

public class GuaranteeClaimAdapter extends BaseAdapter {
    Context mContext;
    LayoutInflater mInflater;
    ArrayList<GuaranteeClaimItem> dataArray;

    public GuaranteeClaimAdapter(Context context, LayoutInflater inflater) {
        mContext = context;
        mInflater = inflater;
        dataArray = new ArrayList<GuaranteeClaimItem>();
    }

    public int getCount() {
        return dataArray.size();
    }

    public GuaranteeClaimItem getItem(int index) {
        return dataArray.get(index);
    }

    public long getItemId(int i) {
        // Row ids are simply positions.
        return i;
    }


    public View getView(int index, View cell, ViewGroup viewGroup) {

        GuaranteeClaimAdapter.ViewHolder holder;
        // Inflates the layout and caches the four labels only when there is no view to recycle.
        if (cell == null) {
            cell = mInflater.inflate(R.layout.guarantee_claim_cell, null);
            holder = new GuaranteeClaimAdapter.ViewHolder();
            holder.codeTextView = (TextView) cell.findViewById(R.id.guarantee_claim_code);
            holder.dateTextView = (TextView) cell.findViewById(R.id.guarantee_claim_date);
            holder.faultTextView = (TextView) cell.findViewById(R.id.guarantee_claim_fault);
            holder.commentTextView = (TextView) cell.findViewById(R.id.guarantee_claim_comment);

            cell.setTag(holder);
        } else {
            holder = (GuaranteeClaimAdapter.ViewHolder) cell.getTag();
        }

        // This format string takes two values, code first and quantity second; each of the other
        // three takes one field.
        String codeText = String.format(mContext.getString(R.string.guarantee_cell_code), dataArray.get(index).code, dataArray.get(index).qty);
        String date = String.format(mContext.getString(R.string.guarantee_cell_date), dataArray.get(index).date);

        holder.codeTextView.setText(codeText);
        holder.dateTextView.setText(date);
        holder.faultTextView.setText(String.format(mContext.getString(R.string.guarantee_cell_fault), dataArray.get(index).fault));
        holder.commentTextView.setText(String.format(mContext.getString(R.string.guarantee_cell_comm), dataArray.get(index).comment));

        return cell;
    }

    public void updateData(ArrayList<GuaranteeClaimItem> mData) {
        // The list is stored as given, not copied, and the view refreshes at once.
        this.dataArray = mData;
        notifyDataSetChanged();
    }

    /*
     * Helper class for holding the cell views
     */
    private static class ViewHolder {
        public TextView codeTextView;
        public TextView dateTextView;
        public TextView faultTextView;
        public TextView commentTextView;
    }

}
