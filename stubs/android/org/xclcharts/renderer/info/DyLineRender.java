package org.xclcharts.renderer.info;

/**
 * Stand-in for the XCL-Charts cross-hair line that follows a touch (not drawn: the app never shows it).
 */
public class DyLineRender {
	private float mX;
	private float mY;

	public void setCurrentXY(float x, float y) {
		mX = x;
		mY = y;
	}

	public boolean isInvalidate() {
		return false;
	}
}
