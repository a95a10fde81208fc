package org.xclcharts.chart;

/**
 * Stand-in for an XCL-Charts custom reference line. The app passes an empty list of them.
 */
public class CustomLineData {
}
