package org.xclcharts.renderer.axis;

import org.xclcharts.common.IFormatterTextCallBack;

/**
 * Stand-in for the XCL-Charts value (y) axis settings: range 0..max, a tick every step and a label
 * every step * detail steps, label text through the formatter.
 */
public class DataAxisRender {
	private double mAxisMax = 100;
	private double mAxisSteps = 10;
	private int mDetailModeSteps = 1;
	private IFormatterTextCallBack mLabelFormatter;
	private boolean mVisible = true;
	private boolean mLabelsVisible = true;

	public void setAxisMax(double max) {
		mAxisMax = max;
	}

	public double getAxisMax() {
		return mAxisMax;
	}

	public void setAxisSteps(double steps) {
		mAxisSteps = steps;
	}

	public double getAxisSteps() {
		return mAxisSteps;
	}

	public void setDetailModeSteps(int steps) {
		mDetailModeSteps = steps;
	}

	public int getDetailModeSteps() {
		return mDetailModeSteps;
	}

	public void setLabelFormatter(IFormatterTextCallBack formatter) {
		mLabelFormatter = formatter;
	}

	/** The label for a value, through the formatter when one is set. */
	public String getFormatterLabel(double value) {
		String text = String.valueOf(value);
		return mLabelFormatter == null ? text : mLabelFormatter.textFormatter(text);
	}

	public void show() {
		mVisible = true;
	}

	public boolean isShow() {
		return mVisible;
	}

	public void showAxisLabels() {
		mLabelsVisible = true;
	}

	public boolean isShowAxisLabels() {
		return mLabelsVisible;
	}
}
