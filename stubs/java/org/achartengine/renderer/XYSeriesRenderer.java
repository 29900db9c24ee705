/* Stand-in for the outside library AChartEngine (not served by any registry): only the members this app calls. */
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

import java.text.NumberFormat;

/** How one series is drawn: colour, line, points and value labels. */
public class XYSeriesRenderer {
	private int color = Color.BLUE;
	private float pointStrokeWidth = 1;
	private boolean displayChartValues;
	private float lineWidth = 1;
	private int displayChartValuesDistance = 100;
	private float chartValuesSpacing = 5;
	private float chartValuesTextSize = 10;
	private boolean showLegendItem = true;
	private boolean fillPoints;
	private PointStyle pointStyle;
	private NumberFormat chartValuesFormat;

	public void setColor(int color) { this.color = color; }
	public void setPointStrokeWidth(float w) { pointStrokeWidth = w; }
	public void setDisplayChartValues(boolean display) { displayChartValues = display; }
	public void setLineWidth(float w) { lineWidth = w; }
	/** Minimum horizontal distance in pixels between two drawn values. */
	public void setDisplayChartValuesDistance(int distance) { displayChartValuesDistance = distance; }
	/** Gap in pixels between a point and its value drawn above it. */
	public void setChartValuesSpacing(float spacing) { chartValuesSpacing = spacing; }
	public void setChartValuesTextSize(float size) { chartValuesTextSize = size; }
	public void setShowLegendItem(boolean show) { showLegendItem = show; }
	public void setFillPoints(boolean fill) { fillPoints = fill; }
	public void setPointStyle(PointStyle style) { pointStyle = style; }
	public void setChartValuesFormat(NumberFormat format) { chartValuesFormat = format; }

	public int getColor() { return color; }
	public float getPointStrokeWidth() { return pointStrokeWidth; }
	public boolean isDisplayChartValues() { return displayChartValues; }
	public float getLineWidth() { return lineWidth; }
	public int getDisplayChartValuesDistance() { return displayChartValuesDistance; }
	public float getChartValuesSpacing() { return chartValuesSpacing; }
	public float getChartValuesTextSize() { return chartValuesTextSize; }
	public boolean isShowLegendItem() { return showLegendItem; }
	public boolean isFillPoints() { return fillPoints; }
	public PointStyle getPointStyle() { return pointStyle; }
	public NumberFormat getChartValuesFormat() { return chartValuesFormat; }
}
