package org.xclcharts.chart;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.renderer.XChart;
import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.axis.DataAxisRender;
import org.xclcharts.renderer.info.DyLineRender;
import org.xclcharts.renderer.plot.ClipExt;

/**
 * Stand-in for the XCL-Charts line chart. render() draws, inside the padding, the value axis with its
 * labels and grid lines, the category axis with its labels, and one polyline per LineData: point i
 * at category i, its height scaled from 0 to the value axis' max. Points past the last category are
 * left out. Scaling, panning and the touch line are not offered.
 */
public class LineChart extends XChart {
	private List<String> mCategories = new ArrayList<String>();
	private List<LineData> mDataSet = new ArrayList<LineData>();
	private List<CustomLineData> mDesireLines;
	private IFormatterDoubleCallBack mItemLabelFormatter;
	private boolean mAxesClosed = true;
	private boolean mLineAxisIntersectVisible = true;
	private final DataAxisRender mDataAxis = new DataAxisRender();
	private final DyLineRender mDyLine = new DyLineRender();
	private final ClipExt mClipExt = new ClipExt();
	private final float mDensity = Resources.getSystem().getDisplayMetrics().density;

	public void setCategories(List<String> categories) {
		mCategories = categories;
	}

	public void setDataSource(List<LineData> dataSet) {
		mDataSet = dataSet;
	}

	public void setDesireLines(List<CustomLineData> lines) {
		mDesireLines = lines;
	}

	public void setItemLabelFormatter(IFormatterDoubleCallBack formatter) {
		mItemLabelFormatter = formatter;
	}

	/** Whether the plot area is framed on all four sides. */
	public void setAxesClosed(boolean closed) {
		mAxesClosed = closed;
	}

	public void setLineAxisIntersectVisible(boolean visible) {
		mLineAxisIntersectVisible = visible;
	}

	public void disableScale() {
	}

	public void disablePanMode() {
	}

	public DataAxisRender getDataAxis() {
		return mDataAxis;
	}

	public boolean getDyLineVisible() {
		return false;
	}

	public DyLineRender getDyLine() {
		return mDyLine;
	}

	public ClipExt getClipExt() {
		return mClipExt;
	}

	@Override
	public void render(Canvas canvas) {
		if (mWidth <= 0 || mHeight <= 0) {
			return;
		}
		float left = mPaddingLeft;
		float top = mPaddingTop;
		float right = mWidth - mPaddingRight;
		float bottom = mHeight - mPaddingBottom;
		double max = mDataAxis.getAxisMax();

		Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		axisPaint.setColor(Color.rgb(136, 136, 136));
		axisPaint.setStrokeWidth(mDensity);
		Paint gridPaint = new Paint(axisPaint);
		gridPaint.setColor(Color.rgb(221, 221, 221));
		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.rgb(85, 85, 85));
		textPaint.setTextSize(12 * mDensity);

		// Value axis: a tick every step, a grid line and a label every step * detail steps.
		double step = mDataAxis.getAxisSteps();
		int labelEvery = Math.max(1, mDataAxis.getDetailModeSteps());
		textPaint.setTextAlign(Paint.Align.RIGHT);
		for (int i = 0; i * step <= max; i++) {
			double value = i * step;
			float y = (float) (bottom - value / max * (bottom - top));
			if (i % labelEvery == 0) {
				if (i > 0) {
					canvas.drawLine(left, y, right, y, gridPaint);
				}
				if (mDataAxis.isShowAxisLabels()) {
					canvas.drawText(mDataAxis.getFormatterLabel(value), left - 6 * mDensity, y + 4 * mDensity, textPaint);
				}
			}
			if (mDataAxis.isShow()) {
				canvas.drawLine(left - 3 * mDensity, y, left, y, axisPaint);
			}
		}
		if (mDataAxis.isShow()) {
			canvas.drawLine(left, top, left, bottom, axisPaint);
		}

		// Category axis and its labels.
		canvas.drawLine(left, bottom, right, bottom, axisPaint);
		if (mAxesClosed) {
			canvas.drawLine(left, top, right, top, axisPaint);
			canvas.drawLine(right, top, right, bottom, axisPaint);
		}
		int count = mCategories.size();
		float xStep = count > 1 ? (right - left) / (count - 1) : 0;
		textPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < count; i++) {
			canvas.drawText(mCategories.get(i), left + i * xStep, bottom + 16 * mDensity, textPaint);
		}

		// One polyline per line, with its dots and value labels.
		Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStrokeWidth(2 * mDensity);
		for (LineData line : mDataSet) {
			int points = Math.min(line.mDataSet.size(), count);
			float[] xs = new float[points];
			float[] ys = new float[points];
			Path path = new Path();
			for (int i = 0; i < points; i++) {
				xs[i] = left + i * xStep;
				ys[i] = (float) (bottom - line.mDataSet.get(i) / max * (bottom - top));
				if (i == 0) {
					path.moveTo(xs[i], ys[i]);
				} else {
					path.lineTo(xs[i], ys[i]);
				}
			}
			linePaint.setColor(line.mColor);
			linePaint.setStyle(Paint.Style.STROKE);
			canvas.drawPath(path, linePaint);
			linePaint.setStyle(Paint.Style.FILL);
			for (int i = 0; i < points; i++) {
				if (line.mDotStyle == XEnum.DotStyle.DOT) {
					canvas.drawCircle(xs[i], ys[i], 3 * mDensity, linePaint);
				}
				if (line.mLabelVisible) {
					Double value = line.mDataSet.get(i);
					String label = mItemLabelFormatter == null ? String.valueOf(value)
							: mItemLabelFormatter.doubleFormatter(value);
					canvas.drawText(label, xs[i], ys[i] - 6 * mDensity, line.mDotLabelPaint);
				}
			}
		}
	}
}
