package com.solvelia.tyjy.pubdoc.ui.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView for the full-screen picture pager: two fingers zoom it between 1x and 3x, and one
 * finger moves a zoomed picture. While zoomed, the pager does not take the swipe.
 */
public class ZoomableImageView extends ImageView {

	private static final float MAX_SCALE = 3f;

	private ScaleGestureDetector scaleDetector;
	private float lastX, lastY;

	public ZoomableImageView(Context context) {
		super(context);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = Math.max(1f, Math.min(getScaleX() * detector.getScaleFactor(), MAX_SCALE));
				setScaleX(scale);
				setScaleY(scale);
				moveBy(0, 0);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (getScaleX() > 1f) {
			getParent().requestDisallowInterceptTouchEvent(true);
			if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
				moveBy(event.getRawX() - lastX, event.getRawY() - lastY);
			}
		}
		lastX = event.getRawX();
		lastY = event.getRawY();
		return true;
	}

	/**
	 * Moves the zoomed picture, keeping its edges over the view's own area.
	 */
	private void moveBy(float dx, float dy) {
		float maxX = (getScaleX() - 1f) * getWidth() / 2f;
		float maxY = (getScaleY() - 1f) * getHeight() / 2f;
		setTranslationX(Math.max(-maxX, Math.min(getTranslationX() + dx, maxX)));
		setTranslationY(Math.max(-maxY, Math.min(getTranslationY() + dy, maxY)));
	}
}
