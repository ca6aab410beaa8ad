/*
 * Inflates the static delivery information layout and does nothing else.
 */
package com.velrorix.toolstream.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrorix.toolstream.R;

/**
 * The UK delivery information sheet.
 */
public class DeliveryInfoFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_delivery_info, container, false);
	}

}
