// Replacement for the chart library's chart view (not served by any registry here); not that library.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.List;

/**
 * Draws each series of the dataset as a line chart scaled to the view: the renderer's margins colour,
 * then per series its fills below the line and the line in the series colour and width.
 */
public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(renderer.marginsColor);
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = 0, maxY = -Double.MAX_VALUE;
        for (XYSeries s : dataset.series) {
            for (double[] p : s.points) {
                minX = Math.min(minX, p[0]);
                maxX = Math.max(maxX, p[0]);
                minY = Math.min(minY, p[1]);
                maxY = Math.max(maxY, p[1]);
            }
        }
        if (maxY < minY) {
            return; // no points
        }
        float pad = 4 * getResources().getDisplayMetrics().density;
        float w = getWidth() - 2 * pad, h = getHeight() - 2 * pad, bottom = pad + h;
        double rangeX = maxX > minX ? maxX - minX : 1, rangeY = maxY > minY ? maxY - minY : 1;
        for (int n = 0; n < dataset.series.size(); n++) {
            List<double[]> points = dataset.series.get(n).points;
            if (points.isEmpty() || renderer.seriesRenderers.isEmpty()) {
                continue;
            }
            XYSeriesRenderer style = renderer.seriesRenderers.get(n % renderer.seriesRenderers.size());
            Path line = new Path();
            for (int k = 0; k < points.size(); k++) {
                float x = pad + (float) ((points.get(k)[0] - minX) / rangeX * w);
                float y = bottom - (float) ((points.get(k)[1] - minY) / rangeY * h);
                if (k == 0) {
                    line.moveTo(x, y);
                } else {
                    line.lineTo(x, y);
                }
            }
            Path fill = new Path(line);
            fill.lineTo(pad + (float) ((points.get(points.size() - 1)[0] - minX) / rangeX * w), bottom);
            fill.lineTo(pad + (float) ((points.get(0)[0] - minX) / rangeX * w), bottom);
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            for (XYSeriesRenderer.FillOutsideLine area : style.fillOutsideLines) {
                paint.setColor(area.color);
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(style.lineWidth);
            paint.setColor(style.color);
            canvas.drawPath(line, paint);
        }
    }
}
