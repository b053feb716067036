// Replacement for the chart library's XY series (not served by any registry here); not that library.
package g.a.e;

import java.util.ArrayList;
import java.util.List;

/** A titled list of (x, y) points. */
public class d_2 {
    public String b;
    public final List<double[]> points = new ArrayList<>();

    public d_2(String title) {
        b = title;
    }

    public void add(double x, double y) {
        points.add(new double[]{x, y});
    }
}
