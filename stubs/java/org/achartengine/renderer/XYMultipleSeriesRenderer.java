/* Stand-in for the outside library AChartEngine (not served by any registry): only the members this app calls. */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Chart-wide drawing settings plus one renderer per series. */
public class XYMultipleSeriesRenderer {
	/** Chart orientation; only the horizontal (normal) layout is supported. */
	public enum Orientation { HORIZONTAL }

	private final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();
	private final Map<Double, String> xTextLabels = new TreeMap<Double, String>();
	private double xMin = Double.NaN, xMax = Double.NaN, yMin = Double.NaN, yMax = Double.NaN;
	private int xLabels = 5, yLabels = 5;
	private Orientation orientation = Orientation.HORIZONTAL;
	private int marginsColor = Color.TRANSPARENT;
	private int[] margins = { 20, 30, 10, 20 };
	private float pointSize = 3;
	private boolean displayValues;
	private float labelsTextSize = 10;
	private int gridColor = Color.argb(75, 200, 200, 200);
	private boolean showGridX, showGridY;
	private int axesColor = Color.LTGRAY;
	private int[] yLabelsColor = { Color.LTGRAY };
	private int xLabelsColor = Color.LTGRAY;
	private Paint.Align yLabelsAlign = Paint.Align.CENTER;
	private boolean zoomEnabled = true;
	private int legendHeight;

	public void addSeriesRenderer(XYSeriesRenderer r) { renderers.add(r); }
	/** Puts a text label under the x axis at data position x. */
	public void addXTextLabel(double x, String text) { xTextLabels.put(x, text); }
	public void setXAxisMax(double v) { xMax = v; }
	public void setXAxisMin(double v) { xMin = v; }
	public void setYAxisMax(double v) { yMax = v; }
	public void setYAxisMin(double v) { yMin = v; }
	/** Approximate number of numeric x labels; 0 hides them. */
	public void setXLabels(int n) { xLabels = n; }
	/** Approximate number of numeric y labels; 0 hides them. */
	public void setYLabels(int n) { yLabels = n; }
	public void setOrientation(Orientation o) { orientation = o; }
	public void setMarginsColor(int color) { marginsColor = color; }
	/** Margins in pixels, in the order top, left, bottom, right. */
	public void setMargins(int[] m) { margins = m.clone(); }
	public void setPointSize(float size) { pointSize = size; }
	public void setDisplayValues(boolean display) { displayValues = display; }
	public void setLabelsTextSize(float size) { labelsTextSize = size; }
	public void setGridColor(int color) { gridColor = color; }
	/** Shows both horizontal and vertical grid lines. */
	public void setShowGrid(boolean show) { showGridX = show; showGridY = show; }
	/** Shows the vertical grid lines (at the x labels). */
	public void setShowGridY(boolean show) { showGridY = show; }
	public void setAxesColor(int color) { axesColor = color; }
	public void setYLabelsColor(int scale, int color) {
		if (scale >= yLabelsColor.length) {
			int[] grown = new int[scale + 1];
			java.util.Arrays.fill(grown, Color.LTGRAY);
			System.arraycopy(yLabelsColor, 0, grown, 0, yLabelsColor.length);
			yLabelsColor = grown;
		}
		yLabelsColor[scale] = color;
	}
	public void setXLabelsColor(int color) { xLabelsColor = color; }
	public void setYLabelsAlign(Paint.Align align) { yLabelsAlign = align; }
	public void setZoomEnabled(boolean enabled) { zoomEnabled = enabled; }
	/** Height in pixels reserved under the plot area (for the x labels / legend). */
	public void setLegendHeight(int height) { legendHeight = height; }

	public int getSeriesRendererCount() { return renderers.size(); }
	public XYSeriesRenderer getSeriesRendererAt(int i) { return renderers.get(i); }
	public Map<Double, String> getXTextLabels() { return xTextLabels; }
	public double getXAxisMin() { return xMin; }
	public double getXAxisMax() { return xMax; }
	public double getYAxisMin() { return yMin; }
	public double getYAxisMax() { return yMax; }
	public int getXLabels() { return xLabels; }
	public int getYLabels() { return yLabels; }
	public Orientation getOrientation() { return orientation; }
	public int getMarginsColor() { return marginsColor; }
	public int[] getMargins() { return margins.clone(); }
	public float getPointSize() { return pointSize; }
	public boolean isDisplayValues() { return displayValues; }
	public float getLabelsTextSize() { return labelsTextSize; }
	public int getGridColor() { return gridColor; }
	public boolean isShowGridX() { return showGridX; }
	public boolean isShowGridY() { return showGridY; }
	public int getAxesColor() { return axesColor; }
	public int getYLabelsColor(int scale) { return yLabelsColor[Math.min(scale, yLabelsColor.length - 1)]; }
	public int getXLabelsColor() { return xLabelsColor; }
	public Paint.Align getYLabelsAlign() { return yLabelsAlign; }
	public boolean isZoomEnabled() { return zoomEnabled; }
	public int getLegendHeight() { return legendHeight; }
}
