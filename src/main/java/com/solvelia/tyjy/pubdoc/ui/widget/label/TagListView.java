/*
 * Flow layout for tags. setTags replaces the children with one TagView per Tag, and each click is
 * forwarded with its view and Tag. onMeasure and onLayout walk the children with the same wrapping
 * rule, so the rows they compute agree. A child starts a new row when it is not first in its row
 * and would pass the right padding edge. Rows are separated by spacing, and each row is as tall as
 * its tallest child.
 */
package com.solvelia.tyjy.pubdoc.ui.widget.label;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Shows a list of Tags as TagViews laid out left to right, wrapping to a new row when the width
 * is used up. A tap on a tag is reported to the OnTagClickListener.
 */
public class TagListView extends ViewGroup {

	/**
	 * An 8 dp gap, used both between tags and between rows.
	 */
	private int spacing;
	private OnTagClickListener mOnTagClickListener;

	public interface OnTagClickListener {
		void onTagClick(TagView tagView, Tag tag);
	}

	public TagListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		spacing = (int) (8 * context.getResources().getDisplayMetrics().density);
	}

	public void setOnTagClickListener(OnTagClickListener l) {
		mOnTagClickListener = l;
	}

	/**
	 * Replaces the shown tags with these.
	 */
	public void setTags(List<Tag> tags) {
		removeAllViews();
		for (final Tag tag : tags) {
			final TagView tagView = new TagView(getContext(), tag);
			tagView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at click time, so it may be set after setTags; with no
					// listener, a click does nothing.
					if (mOnTagClickListener != null) {
						mOnTagClickListener.onTagClick(tagView, tag);
					}
				}
			});
			addView(tagView);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int maxRight = width - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Children may be as wide as the whole spec width, with unconstrained height. A child
			// wider than a row still gets placed, alone on its row, because wrapping requires x >
			// left padding.
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			if (x > getPaddingLeft() && x + child.getMeasuredWidth() > maxRight) {
				x = getPaddingLeft();
				y += rowHeight + spacing;
				rowHeight = 0;
			}
			x += child.getMeasuredWidth() + spacing;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		// The height is the last row's bottom plus the bottom padding; two 30 px rows with spacing
		// 8 and no padding give 68. The width is the spec size as given.
		setMeasuredDimension(width, resolveSize(y + rowHeight + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Uses the children's measured widths, so it relies on onMeasure having run with this same
		// width.
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x > getPaddingLeft() && x + child.getMeasuredWidth() > maxRight) {
				x = getPaddingLeft();
				y += rowHeight + spacing;
				rowHeight = 0;
			}
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth() + spacing;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
	}
}
