// Replacement for the chart library's XY series (not served by any registry here); not that library.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** A titled list of (x, y) points. */
public class XYSeries {
    public String title;
    public final List<double[]> points = new ArrayList<>();

    public XYSeries(String title) {
        this.title = title;
    }

    public void add(double x, double y) {
        points.add(new double[]{x, y});
    }
}
