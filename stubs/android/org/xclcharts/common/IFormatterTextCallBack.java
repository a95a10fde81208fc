package org.xclcharts.common;

/**
 * Stand-in for the XCL-Charts axis label formatter.
 */
public interface IFormatterTextCallBack {
	String textFormatter(String value);
}
