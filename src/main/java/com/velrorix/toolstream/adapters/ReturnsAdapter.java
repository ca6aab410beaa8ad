package com.velrorix.toolstream.adapters;

import android.content.Context;
import android.view.LayoutInflater;

import com.velrorix.toolstream.R;

/**
 * Shows the return reasons, one line a row.
 */
public class ReturnsAdapter extends PackageSingleCellAdapter {

    public ReturnsAdapter(Context context, LayoutInflater inflater) {
        super(context, inflater, R.layout.returns_cell, R.id.returns_title);
    }
}
