package com.solvelia.tyjy.pubdoc.util.pulllistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Holds a Pullable view (from the layout). Pulling it down past a threshold and releasing calls
 * onRefresh, pulling it up calls onLoadMore; a text bar at the top or bottom shows the state until
 * refreshFinish / loadmoreFinish hides it.
 */
public class PullToRefreshLayout extends RelativeLayout {

	/** Results for refreshFinish and loadmoreFinish. */
	public static final int SUCCEED = 0;
	public static final int FAIL = 1;

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	private OnRefreshListener mListener;
	private TextView mHeadView;
	private TextView mFootView;
	private float mDownY;
	/** Distance pulled: down is positive, up negative. */
	private float mPullY;
	private boolean mBusy;

	public PullToRefreshLayout(Context context) {
		super(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/** Hides the top bar; result is SUCCEED or FAIL. */
	public void refreshFinish(int result) {
		mHeadView.setVisibility(View.GONE);
		mBusy = false;
	}

	/** Hides the bottom bar; result is SUCCEED or FAIL. */
	public void loadmoreFinish(int result) {
		mFootView.setVisibility(View.GONE);
		mBusy = false;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Added after the layout's own children, so the bars are drawn over them.
		mHeadView = addBar(ALIGN_PARENT_TOP);
		mFootView = addBar(ALIGN_PARENT_BOTTOM);
	}

	private TextView addBar(int align) {
		TextView bar = new TextView(getContext());
		bar.setGravity(Gravity.CENTER);
		bar.setPadding(0, 20, 0, 20);
		bar.setBackgroundColor(0xFFEEEEEE);
		bar.setTextColor(0xFF666666);
		bar.setVisibility(View.GONE);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(align);
		addView(bar, params);
		return bar;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!mBusy) {
			float threshold = 60 * getResources().getDisplayMetrics().density;
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getY();
				mPullY = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				mPullY = ev.getY() - mDownY;
				Pullable content = content();
				if (!(mPullY > 0 && content.canPullDown()) && !(mPullY < 0 && content.canPullUp())) {
					// Count only the part of the move made while the content is at its end.
					mDownY = ev.getY();
					mPullY = 0;
				}
				show(mHeadView, mPullY > 0, mPullY > threshold ? "松开刷新" : "下拉刷新");
				show(mFootView, mPullY < 0, -mPullY > threshold ? "松开加载" : "上拉加载更多");
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mPullY > threshold) {
					mBusy = true;
					show(mHeadView, true, "正在刷新...");
					mListener.onRefresh(this);
				} else if (-mPullY > threshold) {
					mBusy = true;
					show(mFootView, true, "正在加载...");
					mListener.onLoadMore(this);
				} else {
					show(mHeadView, false, "");
					show(mFootView, false, "");
				}
				mPullY = 0;
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private void show(TextView bar, boolean visible, String text) {
		bar.setText(text);
		bar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private Pullable content() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof Pullable) {
				return (Pullable) getChildAt(i);
			}
		}
		return null;
	}
}
