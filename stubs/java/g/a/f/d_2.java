// Replacement for the chart library's XY series renderer (not served by any registry here); not that library.
package g.a.f;

import java.util.ArrayList;
import java.util.List;

/** How one series is drawn: line colour b, line width i, fills f below the line. */
public class d_2 {
    public int b = 0xFF0000FF;
    /** Set by the callers; this replacement draws no point markers or values, so they change nothing. */
    public boolean c, j;
    public float i = 1f;
    public final List<a> f = new ArrayList<>();

    /** A fill under the series line, in colour c. */
    public static class a {
        public enum a_2 { BOUNDS_ALL }

        public final a_2 type;
        public int c = 0x800000FF;

        public a(a_2 type) {
            this.type = type;
        }
    }
}
