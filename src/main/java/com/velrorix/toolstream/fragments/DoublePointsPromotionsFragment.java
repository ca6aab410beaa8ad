/*
 * Shows double-points promotion items, taken from a JSON array, in a ListView and forwards each
 * tap to a delegate. A TableSection holds the list across view rebuilds: onCreateView sets up a
 * new adapter and only creates an empty section if there is none, and onStart feeds the held
 * section to the adapter. Because updateData writes through the adapter built in onCreateView, it
 * must not be called before the view exists. onItemClick looks up the item at the tapped position
 * and hands its subtitle to the listener given to setDelegate.
 */
package com.velrorix.toolstream.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velrorix.toolstream.R;
import com.velrorix.toolstream.adapters.ProductListAdapter;
import com.velrorix.toolstream.models.TableSection;
import com.velrorix.toolstream.models.TableSectionItem;
import com.velrorix.toolstream.models.User;

import org.json.JSONArray;

/**
 * A fragment representing a list of Promotions.
 */
public class DoublePointsPromotionsFragment extends Fragment implements AdapterView.OnItemClickListener {

    // View references
    private ListView mProductsListView;
    private TableSection mSectionData;
    private ProductListAdapter mProductsAdapter;

    private PromotionsListViewListener mListener;
    private User mUser;

    /**
     * Constructor
     */
    public DoublePointsPromotionsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_double_point_promotions,container,false);

        // Initialize views
        mProductsListView = (ListView)view.findViewById(R.id.double_points_list_view);
        mProductsAdapter = new ProductListAdapter(getActivity(),getActivity().getLayoutInflater());
        mProductsListView.setAdapter(mProductsAdapter);
        mProductsListView.setOnItemClickListener(this);

        // Load user
        mUser = new User(getActivity());

        // Initialize section data
        if (mSectionData == null) {
            mSectionData = new TableSection();
        }

        return(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        mProductsAdapter.updateData(mSectionData);
    }

    public void setDelegate(PromotionsListViewListener delegate) {
        mListener = delegate;
    }

    // ListView Adapter Delegate
    public void updateData(JSONArray arrayData) {
        // Only a non-empty array replaces the section; null or empty input keeps the current list.
        if (arrayData != null && arrayData.length() > 0) {
            mSectionData = new TableSection(arrayData);
            mProductsAdapter.updateData(mSectionData);
        }
    }

    @Override
    public void onItemClick(AdapterView listView, View itemView, int position, long identifier) {
        TableSectionItem sectionItem = mProductsAdapter.getItem(position);
        mListener.onCellPressed(sectionItem.getSubtitle());
    }



}
