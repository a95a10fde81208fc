package org.xclcharts.renderer.plot;

/**
 * Stand-in for the XCL-Charts extension of the plot's clip area (kept, not used in drawing).
 */
public class ClipExt {
	private float mExtRight;

	public void setExtRight(float right) {
		mExtRight = right;
	}
}
