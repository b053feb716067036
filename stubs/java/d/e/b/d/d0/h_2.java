// Replacement for the chart library's chart factory (not served by any registry here); not that library.
package d.e.b.d.d0;

import android.content.Context;

import org.achartengine.GraphicalView;

public class h_2 {
    public static GraphicalView getLineChartView(Context context, g.a.e.c_2 dataset, g.a.f.c_2 renderer) {
        return new GraphicalView(context, dataset, renderer);
    }
}
