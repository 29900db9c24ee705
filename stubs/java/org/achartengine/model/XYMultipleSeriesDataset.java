/* Stand-in for the outside library AChartEngine (not served by any registry): only the members this app calls. */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** The series drawn by one chart. */
public class XYMultipleSeriesDataset {
	private final List<XYSeries> series = new ArrayList<XYSeries>();

	public void addSeries(XYSeries s) {
		series.add(s);
	}

	public int getSeriesCount() { return series.size(); }
	public XYSeries getSeriesAt(int i) { return series.get(i); }
}
