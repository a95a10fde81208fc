package com.solvelia.tyjy.pubdoc.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import org.xclcharts.renderer.XChart;

import java.util.List;

/**
 * Base view of a chart screen: each draw is handed to render(Canvas) of the subclass, which
 * draws its charts there.
 */
public abstract class DemoView extends View {

	public DemoView(Context context) {
		super(context);
	}

	public DemoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DemoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public abstract void render(Canvas canvas);

	public abstract List<XChart> bindChart();

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		render(canvas);
	}

	/**
	 * 柱形图、折线图默认边距（左、上、右、下，px）
	 */
	protected int[] getBarLnDefaultSpadding() {
		float density = getResources().getDisplayMetrics().density;
		return new int[] { (int) (40 * density), (int) (60 * density), (int) (20 * density), (int) (40 * density) };
	}
}
