// Replacement for the chart library's multiple-series renderer (not served by any registry here); not that library.
package g.a.f;

import java.util.ArrayList;
import java.util.List;

/** Chart-wide settings and the renderer of each series (v, one per series, in order). */
public class c_2 {
    /** Background colour, painted behind the series. */
    public int X;
    /** Set by the callers; this replacement draws no axes, labels, grid or zoom controls, so they change nothing. */
    public int O, P, h, g_4;
    public boolean T, U, A;
    public final List<d_2> v = new ArrayList<>();

    /** This replacement draws no text labels, so there is nothing to clear. */
    public void clearXTextLabels() {
    }

    public void clearYTextLabels(int scale) {
    }
}
