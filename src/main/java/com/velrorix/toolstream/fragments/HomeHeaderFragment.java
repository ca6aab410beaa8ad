/*
 * Shows three header labels, each a localized caption over a value. onCreateView starts every
 * value at 0, and the three setters replace one value each.
 */
package com.velrorix.toolstream.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrorix.toolstream.R;

public class HomeHeaderFragment extends Fragment {

	TextView watchingTextView;
	TextView toolpointsTextView;
	TextView stockTextView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_home_header, container,
				false);

		watchingTextView = (TextView) view
				.findViewById(R.id.watching_label);
		toolpointsTextView = (TextView) view
				.findViewById(R.id.toolpoints_label);

		stockTextView = (TextView) view
				.findViewById(R.id.stock_label);

		// Caption, newline and a space before the value put the number on its own line under the
		// caption.
		watchingTextView.setText(this.getString(R.string.watching_label_text)
				+ "\n 0");
		toolpointsTextView
				.setText(this.getString(R.string.toolpoints_label_text)
						+ "\n 0");
		stockTextView.setText(this.getString(R.string.stock_label_text)
				+ "\n 0");

		return view;
	}

	/**
	 * The setters need onCreateView to have run first, because the TextViews are assigned there.
	 * Once the fragment has left its screen (e.g. the screen was turned), they change nothing.
	 */
	public void setWatchingText(String text) {
		if (getActivity() == null) return;
		// The caption is read again on each call, so only the value part changes; passing "12"
		// shows the caption over " 12".
		watchingTextView.setText(this.getString(R.string.watching_label_text)
				+ "\n " + text);
	}

	public void setToolpointsText(String text) {
		if (getActivity() == null) return;
		toolpointsTextView
				.setText(this.getString(R.string.toolpoints_label_text) + "\n "
						+ text);
	}

	public void setStockText(String text) {
		if (getActivity() == null) return;
		stockTextView.setText(this.getString(R.string.stock_label_text) + "\n "
				+ text);
	}

}
