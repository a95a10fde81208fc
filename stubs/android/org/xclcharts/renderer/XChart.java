package org.xclcharts.renderer;

import android.graphics.Canvas;

/**
 * Stand-in for the XCL-Charts chart base: the chart's size and the padding around its plot area.
 */
public abstract class XChart {
	protected float mWidth;
	protected float mHeight;
	protected float mPaddingLeft;
	protected float mPaddingTop;
	protected float mPaddingRight;
	protected float mPaddingBottom;

	public void setChartRange(float width, float height) {
		mWidth = width;
		mHeight = height;
	}

	public void setPadding(float left, float top, float right, float bottom) {
		mPaddingLeft = left;
		mPaddingTop = top;
		mPaddingRight = right;
		mPaddingBottom = bottom;
	}

	public abstract void render(Canvas canvas);
}
