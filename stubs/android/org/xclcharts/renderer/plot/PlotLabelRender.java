package org.xclcharts.renderer.plot;

/**
 * Stand-in for the XCL-Charts point label style: labels are drawn as plain text, without a box.
 */
public class PlotLabelRender {
	private boolean mBoxVisible;

	public void hideBox() {
		mBoxVisible = false;
	}
}
