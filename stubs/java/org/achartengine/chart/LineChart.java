/* Stand-in for the outside library AChartEngine (not served by any registry): only the members this app calls. */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.NumberFormat;
import java.util.Map;

/** Draws a dataset as lines with points, value labels, grid, axes and axis labels. */
public class LineChart {
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;

	public LineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		this.dataset = dataset;
		this.renderer = renderer;
	}

	public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		XYMultipleSeriesRenderer r = renderer;
		int[] m = r.getMargins(); // top, left, bottom, right
		float left = x + m[1], top = y + m[0], right = x + width - m[3];
		// This stub reserves the legend height below the plot but draws no legend there, unlike
		// AChartEngine, which draws the series legend in that strip when the renderer shows it.
		float bottom = y + height - m[2] - r.getLegendHeight();
		paint.reset();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(r.getMarginsColor());
		canvas.drawRect(x, y, x + width, top, paint);
		canvas.drawRect(x, bottom, x + width, y + height, paint);
		canvas.drawRect(x, top, left, bottom, paint);
		canvas.drawRect(right, top, x + width, bottom, paint);
		if (right <= left || bottom <= top) return;

		double[] range = range();
		final double xMin = range[0], xMax = range[1], yMin = range[2], yMax = range[3];
		float sx = (float) ((right - left) / (xMax - xMin)), sy = (float) ((bottom - top) / (yMax - yMin));
		NumberFormat labelFormat = NumberFormat.getInstance();
		labelFormat.setMaximumFractionDigits(2);
		labelFormat.setGroupingUsed(false);
		float ts = r.getLabelsTextSize();
		paint.setTextSize(ts);

		// y labels and horizontal grid lines
		int ny = r.getYLabels();
		paint.setTextAlign(r.getYLabelsAlign());
		float ly = r.getYLabelsAlign() == Paint.Align.RIGHT ? left - 4 : r.getYLabelsAlign() == Paint.Align.LEFT ? left + 4 : left;
		for (int i = 0; i < ny; i++) {
			double v = ny == 1 ? yMin : yMin + i * (yMax - yMin) / (ny - 1);
			float py = bottom - (float) (v - yMin) * sy;
			if (r.isShowGridX()) line(canvas, paint, r.getGridColor(), 1, left, py, right, py);
			paint.setColor(r.getYLabelsColor(0));
			canvas.drawText(labelFormat.format(v), ly, py + ts / 3, paint);
		}
		// numeric x labels, then text x labels, with vertical grid lines
		paint.setTextAlign(Paint.Align.CENTER);
		int nx = r.getXLabels();
		for (int i = 0; i < nx; i++) {
			double v = nx == 1 ? xMin : xMin + i * (xMax - xMin) / (nx - 1);
			xLabel(canvas, paint, left + (float) (v - xMin) * sx, top, bottom, labelFormat.format(v));
		}
		for (Map.Entry<Double, String> e : r.getXTextLabels().entrySet()) {
			double v = e.getKey();
			if (v >= xMin && v <= xMax) xLabel(canvas, paint, left + (float) (v - xMin) * sx, top, bottom, e.getValue());
		}
		// axes
		line(canvas, paint, r.getAxesColor(), 1, left, top, left, bottom);
		line(canvas, paint, r.getAxesColor(), 1, left, bottom, right, bottom);

		// series
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			int n = series.getItemCount();
			if (n == 0 || r.getSeriesRendererCount() == 0) continue;
			XYSeriesRenderer sr = r.getSeriesRendererAt(Math.min(s, r.getSeriesRendererCount() - 1));
			float[] px = new float[n], py = new float[n];
			Path path = new Path();
			for (int i = 0; i < n; i++) {
				px[i] = left + (float) (series.getX(i) - xMin) * sx;
				py[i] = bottom - (float) (series.getY(i) - yMin) * sy;
				if (i == 0) path.moveTo(px[i], py[i]); else path.lineTo(px[i], py[i]);
			}
			paint.setColor(sr.getColor());
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(sr.getLineWidth());
			canvas.save();
			canvas.clipRect(left, top, right, bottom);
			canvas.drawPath(path, paint);
			canvas.restore();
			if (sr.getPointStyle() == PointStyle.CIRCLE) {
				paint.setStyle(sr.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
				paint.setStrokeWidth(sr.getPointStrokeWidth());
				for (int i = 0; i < n; i++) canvas.drawCircle(px[i], py[i], r.getPointSize(), paint);
			}
			if (sr.isDisplayChartValues()) {
				NumberFormat f = sr.getChartValuesFormat() != null ? sr.getChartValuesFormat() : labelFormat;
				paint.setStyle(Paint.Style.FILL);
				paint.setTextSize(sr.getChartValuesTextSize());
				paint.setTextAlign(Paint.Align.CENTER);
				float last = Float.NaN;
				for (int i = 0; i < n; i++) {
					if (!Float.isNaN(last) && Math.abs(px[i] - last) < sr.getDisplayChartValuesDistance()) continue;
					canvas.drawText(f.format(series.getY(i)), px[i], py[i] - sr.getChartValuesSpacing(), paint);
					last = px[i];
				}
			}
		}
	}

	private void xLabel(Canvas canvas, Paint paint, float px, float top, float bottom, String text) {
		if (renderer.isShowGridY()) line(canvas, paint, renderer.getGridColor(), 1, px, top, px, bottom);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(renderer.getXLabelsColor());
		canvas.drawText(text, px, bottom + renderer.getLabelsTextSize() + 4, paint);
	}

	private static void line(Canvas canvas, Paint paint, int color, float width, float x0, float y0, float x1, float y1) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(width);
		paint.setColor(color);
		canvas.drawLine(x0, y0, x1, y1, paint);
		paint.setStyle(Paint.Style.FILL);
	}

	/** Axis ranges from the renderer, filling unset ends from the data; never empty. */
	private double[] range() {
		double[] d = { renderer.getXAxisMin(), renderer.getXAxisMax(), renderer.getYAxisMin(), renderer.getYAxisMax() };
		double[] data = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				data[0] = Math.min(data[0], series.getX(i));
				data[1] = Math.max(data[1], series.getX(i));
				data[2] = Math.min(data[2], series.getY(i));
				data[3] = Math.max(data[3], series.getY(i));
			}
		}
		for (int i = 0; i < 4; i++) {
			if (Double.isNaN(d[i])) d[i] = data[i] == Double.MAX_VALUE || data[i] == -Double.MAX_VALUE ? i % 2 : data[i];
		}
		if (!(d[1] > d[0])) { d[0] -= 1; d[1] = d[0] + 2; }
		if (!(d[3] > d[2])) { d[2] -= 1; d[3] = d[2] + 2; }
		return d;
	}
}
