/*
 * Stand-in for the GraphView 3 library's GraphViewSeries (see GraphView): the points of one line.
 */
package com.jjoe64.graphview;

import android.graphics.Color;

import com.jjoe64.graphview.GraphView.GraphViewData;

public class GraphViewSeries {

	private final GraphViewData[] values;

	public GraphViewSeries(GraphViewData[] values) {
		this.values = values;
	}

	public GraphViewData[] getValues() {
		return values;
	}

	public int getColor() {
		return Color.rgb(0, 119, 204);
	}
}
