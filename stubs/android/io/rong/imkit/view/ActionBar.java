/*
 * A back label that does nothing until setOnBackClick, then the title filling the remaining width.
 */
package io.rong.imkit.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the RongCloud IM kit's conversation title bar: a back button and the title.
 */
public class ActionBar extends LinearLayout {
	private final TextView mBack;
	private final TextView mTitle;

	public ActionBar(Context context) {
		this(context, null);
	}

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(Color.rgb(45, 127, 193));
		setMinimumHeight(4 * pad);

		mBack = new TextView(context);
		mBack.setText("返回");
		mBack.setTextColor(Color.WHITE);
		mBack.setTextSize(16);
		mBack.setPadding(pad, pad, pad, pad);
		addView(mBack);

		mTitle = new TextView(context);
		mTitle.setTextColor(Color.WHITE);
		mTitle.setTextSize(18);
		mTitle.setSingleLine();
		addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public TextView getTitleTextView() {
		return mTitle;
	}

	public void setOnBackClick(View.OnClickListener listener) {
		mBack.setOnClickListener(listener);
	}
}
