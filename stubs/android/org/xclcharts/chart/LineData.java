package org.xclcharts.chart;

import android.content.res.Resources;
import android.graphics.Paint;

import java.util.List;

import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.plot.PlotLabelRender;

/**
 * Stand-in for an XCL-Charts line: its key, points (one per category) and colour, how its points are
 * marked and whether their values are written next to them.
 */
public class LineData {
	final String mKey;
	final List<Double> mDataSet;
	final int mColor;
	XEnum.DotStyle mDotStyle;
	boolean mLabelVisible;
	final Paint mDotLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final PlotLabelRender mPlotLabel = new PlotLabelRender();

	public LineData(String key, List<Double> dataSet, int color) {
		mKey = key;
		mDataSet = dataSet;
		mColor = color;
		mDotLabelPaint.setColor(color);
		mDotLabelPaint.setTextSize(12 * Resources.getSystem().getDisplayMetrics().density);
		mDotLabelPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setDotStyle(XEnum.DotStyle style) {
		mDotStyle = style;
	}

	public void setLabelVisible(boolean visible) {
		mLabelVisible = visible;
	}

	public Paint getDotLabelPaint() {
		return mDotLabelPaint;
	}

	public PlotLabelRender getPlotLabel() {
		return mPlotLabel;
	}
}
