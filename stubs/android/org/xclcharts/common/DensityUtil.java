package org.xclcharts.common;

import android.content.Context;

/**
 * Stand-in for the XCL-Charts density helper.
 */
public class DensityUtil {

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
