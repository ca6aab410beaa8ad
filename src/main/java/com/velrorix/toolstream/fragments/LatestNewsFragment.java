/*
 * Lists news items from a JSON array through an InThePressAdapter and passes taps to a listener.
 * The adapter is created in onCreateView, so updateData needs the view built first; updateData
 * keeps the array so that onStart can refill a rebuilt, empty adapter. A tap reports the row
 * index, the tag from setDelegate and the item's "text" field.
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
import com.velrorix.toolstream.adapters.InThePressAdapter;
import com.velrorix.toolstream.models.User;

import org.json.JSONArray;
import org.json.JSONObject;

public class LatestNewsFragment extends Fragment implements AdapterView.OnItemClickListener{
	private ListView mNewsListView;
	private JSONArray mDataArray;
	private InThePressAdapter mInThePressAdapter;
	private User mUser;
	
	private InThePressListener mListener;
	private int mTag;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_latest_news, container, false);
		
		mNewsListView = (ListView)view.findViewById(R.id.latest_news_list_view);
		mInThePressAdapter = new InThePressAdapter(getActivity(), getActivity().getLayoutInflater(), this.getString(R.string.api_url_news_asset_image));
	    mNewsListView.setAdapter(mInThePressAdapter);
		mNewsListView.setOnItemClickListener(this);
		
		return view;
	}
	
	@Override
    public void onStart(){
		 super.onStart();
		 if (mDataArray != null && mDataArray.length() > 0) {
			 // Refills only an empty adapter, so rows already shown are not reloaded on every
			 // start.
			 if (mInThePressAdapter.getCount() <= 0) {
				 mInThePressAdapter.updateData(mDataArray);
			}
		}
		
		
	}
	
	public void updateData(JSONArray array){
		
		// A null or empty array is ignored and the previous rows stay.
		if (array != null && array.length() > 0) {
			mDataArray = array;
			mInThePressAdapter.updateData(mDataArray);
		}
		
	}
	
	public void setDelegate(InThePressListener listener, int tag){
		mListener = listener; 
		mTag = tag;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int index, long id) {
		// Taps before setDelegate do nothing.
		if (mListener != null) {
			JSONObject obj = mInThePressAdapter.getItem(index);
			mListener.onCellPressed(index, mTag, obj.optString("text"));
		}
		
		
	}

}
