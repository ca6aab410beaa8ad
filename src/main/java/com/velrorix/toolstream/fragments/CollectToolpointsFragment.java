/*
 * Shows the user's toolpoints balance and a list of products, both taken from one JSON object, and
 * reports product taps to a ToolpointsListener. onCreateView sets up the views and adapter, so
 * updateData can only run after it. updateData reads the "balance" and "products" keys separately,
 * so a reply may update either one alone. onItemClick pulls name, points and uid from the tapped
 * product and sends them with the last balance seen.
 */
package com.velrorix.toolstream.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velrorix.toolstream.R;
import com.velrorix.toolstream.adapters.ToolpointsAdapter;
import com.velrorix.toolstream.models.User;

import org.json.JSONObject;

public class CollectToolpointsFragment extends Fragment implements AdapterView.OnItemClickListener {

    // View references
    private TextView mPointsToSpendTextView;
    private ListView mToolpointsListView;
    private ToolpointsAdapter mToolpointsAdapter;

    private ToolpointsListener mListener;
    /**
     * Set only when a reply has a "balance" key; until then it is null, and taps pass that null
     * on.
     */
    private Integer mTotalPoints;
    private User mUser;

    /**
     * Constructor
     */
    public CollectToolpointsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_collect_toolpoints, container, false);

        // Initialize views
        mPointsToSpendTextView = (TextView)view.findViewById(R.id.toolpoints_to_spend);
        mToolpointsListView = (ListView)view.findViewById(R.id.toolpoints_list_view);
        mToolpointsAdapter = new ToolpointsAdapter(getActivity(),getActivity().getLayoutInflater());
        mToolpointsListView.setAdapter(mToolpointsAdapter);
        mToolpointsListView.setOnItemClickListener(this);

        return(view);
    }

    public void setDelegate(ToolpointsListener delegate) {
        mListener = delegate;
    }

    // Data Connection Delegate
    public void updateData(JSONObject toolpointsData) {
        if (toolpointsData != null && toolpointsData.length() > 0) {
            if (toolpointsData.has("balance")) {
                // optInt falls back to 0 when the value is not a number, while the label shows the
                // raw string.
                mTotalPoints = toolpointsData.optInt("balance",0);
                mPointsToSpendTextView.setText(toolpointsData.optString("balance"));
            }
            if (toolpointsData.has("products")) {
                // The adapter receives the balance too, read again from the same object.
                mToolpointsAdapter.updateData(toolpointsData.optJSONArray("products"),toolpointsData.optInt("balance",0));
            }
        }
    }

    @Override
    public void onItemClick(AdapterView listView,View itemView,int position,long identifier) {
        JSONObject productDetails = mToolpointsAdapter.getItem(position);
        // Missing keys leave these defaults: empty name and uid, and 0 points.
        String productDescription = "";
        String productImage = "";
        Integer productPoints = 0;
        if (productDetails.has("name")) {
            productDescription = productDetails.optString("name");
        }
        if (productDetails.has("points")) {
            productPoints = productDetails.optInt("points",0);
        }
        if (productDetails.has("uid")) {
            productImage = productDetails.optString("uid");
        }
        // The uid goes out in the image argument, and the list position is passed as well.
        mListener.onToolpointsCellPressed(position,productDescription,productImage,productPoints,mTotalPoints);
    }
}
