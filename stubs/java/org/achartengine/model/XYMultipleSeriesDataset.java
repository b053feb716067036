// Replacement for the chart library's XY dataset (not served by any registry here); not that library.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** The series a chart draws, in order. */
public class XYMultipleSeriesDataset {
    public final List<XYSeries> series = new ArrayList<>();

    public void addSeries(XYSeries s) {
        series.add(s);
    }
}
