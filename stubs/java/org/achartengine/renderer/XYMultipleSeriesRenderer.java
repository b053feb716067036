// Replacement for the chart library's multiple-series renderer (not served by any registry here); not that library.
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

/** Chart-wide settings and the renderer of each series (one per series, in order). */
public class XYMultipleSeriesRenderer {
    /** Colour around the series; this replacement paints it behind the whole chart. */
    public int marginsColor;
    /** Set by the callers; this replacement draws no axes, labels, grid or zoom controls, so they change nothing. */
    public int O, P, h, g_4;
    public boolean T, U, A;
    public final List<XYSeriesRenderer> seriesRenderers = new ArrayList<>();

    /** This replacement draws no text labels, so there is nothing to clear. */
    public void clearXTextLabels() {
    }

    public void clearYTextLabels(int scale) {
    }
}
