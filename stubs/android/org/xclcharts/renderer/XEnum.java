package org.xclcharts.renderer;

/**
 * Stand-in for the XCL-Charts enum holder.
 */
public class XEnum {

	/** How a line's points are marked. */
	public enum DotStyle {
		DOT
	}
}
