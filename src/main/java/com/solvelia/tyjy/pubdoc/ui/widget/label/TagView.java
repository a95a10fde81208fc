package com.solvelia.tyjy.pubdoc.ui.widget.label;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.solvelia.tyjy.pubdoc.R;

/**
 * One label of a TagListView, drawn from its Tag: the text, the tag's background (tag_normal
 * when it has none), its left/right pictures, a "×" when it can be deleted, and the title-bar
 * colour for the text when isChangeColor is set.
 */
public class TagView extends TextView {

	public TagView(Context context, Tag tag) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		setPadding((int) (10 * density), (int) (4 * density), (int) (10 * density), (int) (4 * density));
		setGravity(Gravity.CENTER);
		setTextSize(14);
		setText(tag.isShowDel() ? tag.getSpecialtyTag() + " ×" : tag.getSpecialtyTag());
		setBackgroundResource(tag.getBackgroundResId() != 0 ? tag.getBackgroundResId() : R.drawable.tag_normal);
		setCompoundDrawablesWithIntrinsicBounds(tag.getLeftDrawableResId(), 0, tag.getRightDrawableResId(), 0);
		setTextColor(tag.isChangeColor() ? context.getResources().getColor(R.color.bg_title_bar) : 0xFF333333);
	}
}
