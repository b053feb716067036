// Replacement for the chart library's XY dataset (not served by any registry here); not that library.
package g.a.e;

import java.util.ArrayList;
import java.util.List;

/** The series a chart draws, in order. */
public class c_2 {
    public final List<d_2> series = new ArrayList<>();

    public void addSeries(d_2 s) {
        series.add(s);
    }
}
