/*
 * Shows a points figure that has to be handed in before the view is built.
 */
package com.velrorix.toolstream.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrorix.toolstream.R;

public class HowWorksToolpointsFragment extends Fragment {

	private TextView mToolpointsToSpendTextView;
	private String mToolpointsToSpend;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_how_works_toolpoints, container, false);
		
		mToolpointsToSpendTextView = (TextView) view.findViewById(R.id.toolpoints_to_spend_textview);

		mToolpointsToSpendTextView.setText(mToolpointsToSpend);
		
		return view;
	}
	
	/**
	 * Only stores the value. It reaches the screen in onCreateView, so a call made after the view
	 * exists shows nothing until the view is built again.
	 */
	public void toolpointsToSpend(String toolpoints){
		mToolpointsToSpend = toolpoints;
	}

}
