/*
 * Vertical wheel picker over a WheelAdapter. onDraw paints the current item in the band between
 * two lines, with its neighbours above and below, all shifted by scrollingOffset. Drags call
 * doScroll directly. Flings start the Scroller, which the animation runnable steps through
 * doScroll, and a finished fling or a finger lift runs justify to settle on a whole item. doScroll
 * turns whole item heights of offset into setCurrentItem calls, which notify the changing
 * listeners and sync the index into a NumericWheelAdapter.
 */
package com.solvelia.tyjy.pubdoc.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel picker. It draws the visible items of its adapter around the selected one in
 * the middle band; dragging or flinging scrolls it, and it always settles on a whole item.
 */
public class WheelView extends View {

	/**
	 * These states tell the animation runnable what to do once the Scroller has finished.
	 */
	private static final int STATE_IDLE = 0;
	private static final int STATE_FLING = 1;
	private static final int STATE_JUSTIFY = 2;

	private WheelAdapter adapter;
	private int currentItem;
	private int visibleItems = 5;
	private boolean cyclic;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private Paint textPaint;
	private Paint linePaint;
	/**
	 * Starts at 2.2 times the text size; once the view has a height, it is replaced by height /
	 * visibleItems.
	 */
	private int itemHeight;

	// 滚动中偏离当前项的像素，正值表示内容下移
	private int scrollingOffset;
	private int state = STATE_IDLE;
	/**
	 * The Scroller y already applied, so each step passes only the change to doScroll.
	 */
	private int lastScrollY;
	private Scroller scroller;
	private GestureDetector gestureDetector;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint = new Paint();
		linePaint.setColor(0xFF3A8EE6);
		linePaint.setStrokeWidth(2);
		itemHeight = (int) (textSize * 2.2f);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stops a running fling or justify so the finger takes over at the current offset.
				removeCallbacks(animation);
				scroller.forceFinished(true);
				state = STATE_IDLE;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the previous y minus the current y. Negating it moves the content
				// with the finger, with down positive.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				state = STATE_FLING;
				// The fling starts at 0 with very wide bounds. The wheel's ends are enforced in
				// doScroll, not by the Scroller.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				post(animation);
				return true;
			}
		});
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// 新适配器项数变少时停在最后一项
		if (currentItem >= adapter.getItemsCount()) {
			// For example, a day wheel at index 30 given a 28-item adapter moves to 27. This path
			// does not notify the listeners.
			currentItem = Math.max(0, adapter.getItemsCount() - 1);
		}
		// Keeps the new adapter's getValues in step with the current index.
		syncAdapter();
		invalidate();
	}

	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (cyclic) {
			// The double modulo keeps negative indexes in range; with 12 items, -1 gives 11.
			index = (index % count + count) % count;
		} else {
			index = Math.max(0, Math.min(index, count - 1));
		}
		// Listeners fire only on a real change, so setting the same index again is silent.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			syncAdapter();
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		if (getHeight() > 0) {
			// Recomputed only once the view has a height; before that, onSizeChanged does it.
			itemHeight = getHeight() / visibleItems;
		}
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void syncAdapter() {
		if (adapter instanceof NumericWheelAdapter) {
			((NumericWheelAdapter) adapter).setCurrent(currentItem);
		}
	}

	/**
	 * Moves the content by delta pixels; each whole item passed changes the current item.
	 */
	private void doScroll(int delta) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		scrollingOffset += delta;
		// Integer division drops partial items. With itemHeight 50 and offset 120, passed is 2,
		// pos is currentItem - 2, and the offset left is 20. A positive offset brings earlier
		// items to the centre.
		int passed = scrollingOffset / itemHeight;
		int pos = currentItem - passed;
		if (cyclic) {
			pos = (pos % count + count) % count;
		} else {
			pos = Math.max(0, Math.min(pos, count - 1));
		}
		// This leaves the remainder strictly between -itemHeight and itemHeight.
		scrollingOffset -= passed * itemHeight;
		// 非循环时不能越过首项和末项
		if (!cyclic && ((pos == 0 && scrollingOffset > 0) || (pos == count - 1 && scrollingOffset < 0))) {
			// At the first item with content pulled down, or at the last item with content pushed
			// up, the remainder is dropped so the wheel does not drift past its ends.
			scrollingOffset = 0;
		}
		setCurrentItem(pos);
		invalidate();
	}

	/**
	 * Scrolls to the nearest whole item.
	 */
	private void justify() {
		int distance;
		// Under half an item, the offset goes back to zero; otherwise the scroll finishes into the
		// neighbour. With itemHeight 50, offset 30 gives distance 20, and doScroll then reaches
		// 50, moving one item and leaving 0. Offset -30 gives -20.
		if (Math.abs(scrollingOffset) < itemHeight / 2) {
			distance = -scrollingOffset;
		} else if (scrollingOffset > 0) {
			distance = itemHeight - scrollingOffset;
		} else {
			distance = -itemHeight - scrollingOffset;
		}
		// Already on a whole item, so nothing needs animating.
		if (distance == 0) {
			finishScrolling();
			return;
		}
		lastScrollY = 0;
		state = STATE_JUSTIFY;
		// Scrolls from 0 over 300 ms; the runnable passes only the differences to doScroll.
		scroller.startScroll(0, 0, 0, distance, 300);
		post(animation);
	}

	private void finishScrolling() {
		state = STATE_IDLE;
	}

	/**
	 * Steps a fling or a justify every 16 ms; a finished fling is justified, a finished justify
	 * ends the scrolling.
	 */
	private Runnable animation = new Runnable() {
		@Override
		public void run() {
			// computeScrollOffset returns false once the Scroller is done, and state then decides
			// the next step.
			if (scroller.computeScrollOffset()) {
				int y = scroller.getCurrY();
				doScroll(y - lastScrollY);
				lastScrollY = y;
				postDelayed(this, 16);
			} else if (state == STATE_FLING) {
				justify();
			} else if (state == STATE_JUSTIFY) {
				finishScrolling();
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without an adapter, touches are consumed and ignored.
		if (adapter == null) {
			return true;
		}
		// An ACTION_UP the detector reports as handled, as after a fling, is left to the runnable.
		// Any other lift, such as the end of a drag, is justified here.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width is the width of "0" times (longest item text + 2), with at least 2 characters;
		// four-digit years give 6 digit widths.
		int maxLength = adapter != null ? Math.max(adapter.getMaximumLength(), 2) : 2;
		int width = (int) (textPaint.measureText("0") * (maxLength + 2));
		// The desired height is exactly visibleItems rows of itemHeight.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(itemHeight * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (h > 0) {
			// Rows share the height evenly; for example, 250 px with 5 visible items gives 50.
			itemHeight = h / visibleItems;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		int center = getHeight() / 2;
		canvas.drawLine(0, center - itemHeight / 2, getWidth(), center - itemHeight / 2, linePaint);
		canvas.drawLine(0, center + itemHeight / 2, getWidth(), center + itemHeight / 2, linePaint);
		// Shifts the baseline so each text is vertically centred on its row's centre.
		float textOffset = -(textPaint.descent() + textPaint.ascent()) / 2;
		// One extra item on each side is drawn so items scrolling into view appear; with 5
		// visible, i runs from -3 to 3.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			textPaint.setColor(i == 0 ? 0xFF333333 : 0xFF999999);
			// Rows sit one itemHeight apart from the centre, shifted by the current scroll offset.
			canvas.drawText(text, getWidth() / 2f, center + i * itemHeight + scrollingOffset + textOffset, textPaint);
		}
	}
}
