package com.solvelia.tyjy.pubdoc.ui.widget;

/**
 * Wheel adapter over the numbers min..max, each shown through the given format (e.g. "%02d").
 * The WheelView it is set on tells it the selected index, which getValues() reports.
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;
	private String format;
	private int current;

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return String.format(format, minValue + index);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public int getMaximumLength() {
		return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
	}

	/**
	 * 当前选中的值（已格式化）
	 */
	public String getValues() {
		return getItem(current);
	}

	void setCurrent(int index) {
		current = index;
	}
}
