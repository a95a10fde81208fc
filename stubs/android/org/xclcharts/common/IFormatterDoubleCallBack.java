package org.xclcharts.common;

/**
 * Stand-in for the XCL-Charts point label formatter.
 */
public interface IFormatterDoubleCallBack {
	String doubleFormatter(Double value);
}
