/*
 * Stand-in for the GraphView 3 library's GraphView, which no registry serves (only 4.x, with
 * another API). It holds only what OrderTrendsActivity calls: series, horizontal labels and a
 * style, and draws each series as a plain line with its labels.
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class GraphView extends View {

	public static class GraphViewData {
		public final double valueX;
		public final double valueY;

		public GraphViewData(double valueX, double valueY) {
			this.valueX = valueX;
			this.valueY = valueY;
		}
	}

	private final GraphViewStyle style = new GraphViewStyle();
	private final List<GraphViewSeries> series = new ArrayList<GraphViewSeries>();
	private String[] horizontalLabels = new String[0];
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * The title is ignored here, so no title is drawn, unlike GraphView 3, which draws it above
	 * the graph.
	 */
	public GraphView(Context context, String title) {
		super(context);
	}

	public GraphViewStyle getGraphViewStyle() {
		return style;
	}

	public void addSeries(GraphViewSeries aSeries) {
		series.add(aSeries);
		invalidate();
	}

	public List<GraphViewSeries> getSeries() {
		return series;
	}

	public void setHorizontalLabels(String[] labels) {
		horizontalLabels = labels;
		invalidate();
	}

	public String[] getHorizontalLabels() {
		return horizontalLabels;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float labelSize = 12 * getResources().getDisplayMetrics().density;
		float left = labelSize * 3, right = getWidth() - labelSize, top = labelSize;
		float bottom = getHeight() - labelSize * 2;
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = 0;
		for (GraphViewSeries s : series) {
			for (GraphViewData d : s.getValues()) {
				minX = Math.min(minX, d.valueX);
				maxX = Math.max(maxX, d.valueX);
				maxY = Math.max(maxY, d.valueY);
			}
		}
		if (maxY <= 0) maxY = 1;
		double spanX = maxX > minX ? maxX - minX : 1;

		paint.setTextSize(labelSize);
		paint.setColor(style.getVerticalLabelsColor());
		paint.setTextAlign(Paint.Align.RIGHT);
		// Only the maximum and 0 are labelled on the vertical axis, where the library spreads
		// several evenly spaced labels.
		canvas.drawText(String.valueOf((long) Math.ceil(maxY)), left - 4, top + labelSize, paint);
		canvas.drawText("0", left - 4, bottom, paint);

		paint.setColor(style.getHorizontalLabelsColor());
		paint.setTextAlign(Paint.Align.CENTER);
		// Labels that would overlap their neighbours are skipped, and each stays inside the view.
		float widest = 0;
		for (String label : horizontalLabels)
			widest = Math.max(widest, paint.measureText(label));
		float step = horizontalLabels.length > 1 ? (right - left) / (horizontalLabels.length - 1) : 1;
		int every = (int) Math.ceil((widest + labelSize / 2) / step);
		for (int i = 0; i < horizontalLabels.length; i += Math.max(every, 1)) {
			float half = paint.measureText(horizontalLabels[i]) / 2;
			float x = Math.min(Math.max(left + step * i, half), getWidth() - half);
			canvas.drawText(horizontalLabels[i], x, getHeight() - labelSize / 2, paint);
		}

		paint.setStrokeWidth(3);
		for (GraphViewSeries s : series) {
			paint.setColor(s.getColor());
			GraphViewData[] values = s.getValues();
			for (int i = 1; i < values.length; i++) {
				canvas.drawLine(
						(float) (left + (right - left) * (values[i - 1].valueX - minX) / spanX),
						(float) (bottom - (bottom - top) * values[i - 1].valueY / maxY),
						(float) (left + (right - left) * (values[i].valueX - minX) / spanX),
						(float) (bottom - (bottom - top) * values[i].valueY / maxY), paint);
			}
		}
	}
}
