// Stand-in for AChartEngine written for this project: only what the app calls (no registry serves the real library).
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.Map;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Line chart of the renderer's X/Y window: background, axes, the X text labels, and each series
 * as a polyline with its points (and their values when the series renderer asks for them).
 */
public class GraphicalView extends View {
	private static final XYSeriesRenderer DEFAULT_STYLE = new XYSeriesRenderer();
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final XYMultipleSeriesRenderer r = renderer;
		if (r.isApplyBackgroundColor()) {
			canvas.drawColor(r.getBackgroundColor());
		}
		final int[] m = r.getMargins();
		final float text = r.getLabelsTextSize();
		final float pointSize = r.getPointSize();
		// Room for the X labels below and for half a label at either end.
		final float left = Math.max(m[1], text * 1.5f), top = m[0];
		final float right = getWidth() - Math.max(m[3], text * 1.5f);
		final float bottom = getHeight() - Math.max(m[2], text * 1.5f);
		final double xMin = r.getXAxisMin(), yMin = r.getYAxisMin();
		final double xSpan = r.getXAxisMax() > xMin ? r.getXAxisMax() - xMin : 1;
		final double ySpan = r.getYAxisMax() > yMin ? r.getYAxisMax() - yMin : 1;
		final double sx = (right - left) / xSpan, sy = (bottom - top) / ySpan;

		paint.setStrokeWidth(1);
		paint.setColor(r.getAxesColor());
		canvas.drawLine(left, bottom, right, bottom, paint);
		canvas.drawLine(left, top, left, bottom, paint);
		paint.setColor(r.getLabelsColor());
		paint.setTextSize(text);
		paint.setTextAlign(Paint.Align.CENTER);
		for (Map.Entry<Double, String> label : r.getXTextLabels().entrySet()) {
			final double x = label.getKey();
			if (x >= xMin && x <= xMin + xSpan) {
				canvas.drawText(label.getValue(), left + (float) ((x - xMin) * sx), bottom + text * 1.2f, paint);
			}
		}

		for (int i = 0; i < dataset.getSeriesCount(); i++) {
			final XYSeries series = dataset.getSeriesAt(i);
			// A series past the renderer count is drawn in a default style here; AChartEngine's
			// ChartFactory rejects such a pair with an IllegalArgumentException.
			final XYSeriesRenderer style = i < r.getSeriesRendererCount() ? r.getSeriesRendererAt(i) : DEFAULT_STYLE;
			final int n = series.getItemCount();
			final float[] xs = new float[n], ys = new float[n];
			paint.setColor(style.getColor());
			paint.setStrokeWidth(style.getLineWidth());
			canvas.save();
			canvas.clipRect(left - pointSize, 0, right + pointSize, bottom + pointSize);
			for (int k = 0; k < n; k++) {
				xs[k] = left + (float) ((series.getX(k) - xMin) * sx);
				ys[k] = bottom - (float) ((series.getY(k) - yMin) * sy);
				if (k > 0) {
					canvas.drawLine(xs[k - 1], ys[k - 1], xs[k], ys[k], paint);
				}
				canvas.drawCircle(xs[k], ys[k], pointSize, paint);
			}
			canvas.restore();
			// Values are drawn unclipped so that those of the first and last visible points stay whole.
			paint.setTextSize(style.getChartValuesTextSize());
			for (int k = 0; k < n && style.isDisplayChartValues(); k++) {
				final double x = series.getX(k), y = series.getY(k);
				if (x >= xMin && x <= xMin + xSpan && y >= yMin) {
					canvas.drawText(y == Math.rint(y) ? String.valueOf((long) y) : String.valueOf(y), xs[k], ys[k] - pointSize - 4, paint);
				}
			}
		}
	}
}
