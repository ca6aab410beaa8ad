/*
 * Fills the layout's gallery container with one thumbnail per usable JSON entry and reports which
 * product was tapped. setGallery adds to mGallery, which is assigned in onCreateView, so the view
 * must be built first; each call appends and removes nothing. Each thumbnail keeps its product
 * code as its view tag, and onClick passes that code to the listener together with the number
 * given to setDelegate.
 */
package com.velrorix.toolstream.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velrorix.toolstream.R;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

public class GalleryFragment extends Fragment implements View.OnClickListener {
	private LinearLayout mGallery;
	private GalleryFragmentListener listener;
	/**
	 * Chosen by the caller and sent back with every tap, so one listener can serve several
	 * galleries; the one-argument setDelegate sets it to 0.
	 */
	private int tag;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_gallery, container,
				false);
		mGallery = (LinearLayout) view.findViewById(R.id.mygallery);
		
		return view;
	}
	
	public void setDelegate(GalleryFragmentListener delegate, int customTag){
		this.listener = delegate;
		this.tag = customTag;
	}
	
	public void setDelegate(GalleryFragmentListener delegate){
		this.listener = delegate;
		this.tag = 0;
	}

	public void setGallery(JSONArray array) {
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				String image_url = "";
				String productCode = "";
				
				if (obj.has("image")) {
					image_url = obj.optString("image");
				}
				
				if (obj.has("part")) {
					productCode = obj.optString("part");
				}
				

				// An entry without an "image" or a "part", or with an empty value for either, adds
				// no thumbnail.
				if (image_url.length() > 0 && productCode.length() > 0) {					
					mGallery.addView(insertPhoto(image_url,productCode));
				}

			}
		}

	}

	/** Method which will make use of Picasso to load image into respective ImageView */
	private View insertPhoto(String path, String identifier) {
		LinearLayout layout = new LinearLayout(getActivity()
				.getApplicationContext());
		// Sizes are in pixels: a 250x250 cell holds a centred 220x220 image.
		layout.setLayoutParams(new ViewGroup.LayoutParams(250, 250));

	    layout.setGravity(Gravity.CENTER);

		ImageView imageView = new ImageView(getActivity().getApplicationContext());
		imageView.setLayoutParams(new ViewGroup.LayoutParams(220, 220));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setTag(identifier);

		// The listener is checked when the thumbnail is built, so thumbnails added before
		// setDelegate stay unclickable.
		if (listener != null) {
			imageView.setOnClickListener(this);	
		}
		

		// The entry's image path fills the api_url_image_part format string to form the full URL;
		// no_image shows until the load finishes.
		String imageURL = String.format(this.getString(R.string.api_url_image_part), path);
		
		Picasso.with(this.getActivity()).load(imageURL).placeholder(R.drawable.no_image).into(imageView);
		
		
		layout.addView(imageView);
		
		return layout;

	}

	@Override
	public void onClick(View v) {
		String productCode = v.getTag().toString();
		if (listener != null) {
			listener.onProductImagePressed(productCode, tag);
		}

	}

}
