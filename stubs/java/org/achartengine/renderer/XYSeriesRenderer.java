// Replacement for the chart library's XY series renderer (not served by any registry here); not that library.
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

/** How one series is drawn: line colour and width, and the fills below the line. */
public class XYSeriesRenderer {
    public int color = 0xFF0000FF;
    /** Set by the callers; this replacement draws no point markers or values, so they change nothing. */
    public boolean c, j;
    public float lineWidth = 1f;
    public final List<FillOutsideLine> fillOutsideLines = new ArrayList<>();

    /** A fill under the series line, in its colour. */
    public static class FillOutsideLine {
        public enum Type { BOUNDS_ALL }

        public final Type type;
        public int color = 0x800000FF;

        public FillOutsideLine(Type type) {
            this.type = type;
        }
    }
}
