/*
 * Stand-in for the GraphView 3 library's GraphViewStyle (see GraphView): the label colours.
 */
package com.jjoe64.graphview;

import android.graphics.Color;

public class GraphViewStyle {

	private int horizontalLabelsColor = Color.WHITE;
	private int verticalLabelsColor = Color.WHITE;

	public void setHorizontalLabelsColor(int color) {
		horizontalLabelsColor = color;
	}

	public int getHorizontalLabelsColor() {
		return horizontalLabelsColor;
	}

	public void setVerticalLabelsColor(int color) {
		verticalLabelsColor = color;
	}

	public int getVerticalLabelsColor() {
		return verticalLabelsColor;
	}
}
