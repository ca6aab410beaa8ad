/*
 * Stand-in for the GraphView 3 library's LineGraphView (see GraphView): a graph whose series are
 * drawn as lines.
 */
package com.jjoe64.graphview;

import android.content.Context;

public class LineGraphView extends GraphView {

	public LineGraphView(Context context, String title) {
		super(context, title);
	}
}
