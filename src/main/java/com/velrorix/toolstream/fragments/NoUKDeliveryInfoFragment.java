/*
 * Shows a delivery map picture chosen by language code. setLanguage must be called before the view
 * is built, because onCreateView reads mLanguage directly.
 */
package com.velrorix.toolstream.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velrorix.toolstream.R;

public class NoUKDeliveryInfoFragment extends Fragment {
	
	private ImageView mImageView;
	private String mLanguage;	
	
	public void setLanguage(String language){
		mLanguage = language;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_no_uk_delivery_info, container, false);

		mImageView = (ImageView)view.findViewById(R.id.map_image_view);

		// Case-insensitive, so "FR" and "fr" both pick the French map and "DE"/"de" the German
		// one; any other code gets the default map.
		if (mLanguage.equalsIgnoreCase("fr")) {
			mImageView.setImageDrawable(getResources().getDrawable(R.drawable.map_fr));

		} else if (mLanguage.equalsIgnoreCase("de")) {
			mImageView.setImageDrawable(getResources().getDrawable(R.drawable.map_de));

		} else {
			mImageView.setImageDrawable(getResources().getDrawable(R.drawable.map));

		}

		return view;
	}

}
