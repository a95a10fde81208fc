package com.solvelia.tyjy.pubdoc.ui.widget;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * List row view; only the slideView field of AllDoctorOrUserInfo refers to it.
 */
public class SlideView extends LinearLayout {

	public SlideView(Context context) {
		super(context);
	}
}
