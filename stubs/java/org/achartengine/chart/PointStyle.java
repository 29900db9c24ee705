/* Stand-in for the outside library AChartEngine (not served by any registry): only the members this app calls. */
package org.achartengine.chart;

/** Shape drawn at each data point. */
public enum PointStyle {
	CIRCLE
}
