package com.solvelia.tyjy.pubdoc.util.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView that refreshes when pulled down: pulling its top down past a threshold and releasing
 * calls onRefresh; a header text shows the state until onRefreshFinish hides it.
 */
public class RefreshListView extends ListView {

	private OnRefreshListener mListener;
	private TextView mHeadText;
	private float mDownY;
	private float mPullY;
	private boolean mRefreshing;

	public RefreshListView(Context context) {
		super(context);
		init(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// The text sits in a holder so that, when hidden, the header row takes no height.
		FrameLayout holder = new FrameLayout(context);
		mHeadText = new TextView(context);
		mHeadText.setGravity(Gravity.CENTER);
		mHeadText.setPadding(0, 20, 0, 20);
		mHeadText.setTextColor(0xFF666666);
		mHeadText.setVisibility(View.GONE);
		holder.addView(mHeadText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		addHeaderView(holder, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	public void onRefreshFinish() {
		mHeadText.setVisibility(View.GONE);
		mRefreshing = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!mRefreshing) {
			float threshold = 60 * getResources().getDisplayMetrics().density;
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getY();
				mPullY = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				mPullY = ev.getY() - mDownY;
				View first = getChildAt(0);
				if (mPullY < 0 || getFirstVisiblePosition() != 0 || first == null || first.getTop() < 0) {
					// Count only the part of the move made while the top is shown.
					mDownY = ev.getY();
					mPullY = 0;
				}
				mHeadText.setText(mPullY > threshold ? "松开刷新" : "下拉刷新");
				mHeadText.setVisibility(mPullY > 0 ? View.VISIBLE : View.GONE);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mPullY > threshold) {
					mRefreshing = true;
					mHeadText.setText("正在刷新...");
					mListener.onRefresh();
				} else {
					mHeadText.setVisibility(View.GONE);
				}
				mPullY = 0;
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
