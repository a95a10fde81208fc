/*
 * Builds a bottom sheet from dialog_action_sheet. builder() must run first, because it creates the
 * Dialog and looks up the title and content views that the setters, addSheetItem and show use.
 * Each item is a TextView added to the content layout and numbered by the child count at the
 * moment it is added. The cancel row and every item tap dismiss the same Dialog.
 */
package com.solvelia.tyjy.pubdoc.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvelia.tyjy.pubdoc.R;

/**
 * Bottom sheet of choices with a cancel row, built as
 * new ActionSheetDialog(ctx).builder().setTitle(..).addSheetItem(..).show(). Items are numbered
 * from 1 in the order they are added; a tap calls the item's listener with that number and
 * closes the sheet.
 */
public class ActionSheetDialog {

	private Context context;
	/**
	 * Null until builder() runs, so calling setCancelable, setCanceledOnTouchOutside or show
	 * before builder() throws.
	 */
	private Dialog dialog;
	private TextView txt_title;
	private LinearLayout lLayout_content;

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_action_sheet, null);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		lLayout_content = (LinearLayout) view.findViewById(R.id.lLayout_content);
		TextView txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
		txt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog = new Dialog(context, R.style.myDialog);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		// Bottom gravity together with a MATCH_PARENT width makes the window run along the whole
		// bottom edge of the screen.
		window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(R.style.dialogstyle);
		return this;
	}

	public ActionSheetDialog setTitle(String title) {
		txt_title.setVisibility(View.VISIBLE);
		txt_title.setText(title);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, final OnSheetItemClickListener listener) {
		// Numbering comes from the current child count: the first item gets 1, the third gets 3.
		// This holds only while nothing else is added to lLayout_content.
		final int which = lLayout_content.getChildCount() + 1;
		TextView textView = new TextView(context);
		textView.setText(strItem);
		textView.setTextSize(18);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(color.getColor());
		textView.setBackgroundColor(0xFFFFFFFF);
		// The row height is 50 dp turned into pixels and cut to an int; for example, a density of
		// 2.0 gives 100 px and 1.5 gives 75 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (50 * context.getResources().getDisplayMetrics().density));
		// 1 px 间隔露出底色作为分隔线
		params.topMargin = which > 1 ? 1 : 0;
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs before dismiss, so the sheet is still showing while it runs.
				listener.onClick(which);
				dialog.dismiss();
			}
		});
		lLayout_content.addView(textView, params);
		return this;
	}

	/**
	 * Adds each string in array order with the same colour and listener, so the listener can tell
	 * the items apart only by their number. An empty array adds nothing.
	 */
	public ActionSheetDialog addSheetItem(String[] strItems, SheetItemColor color, OnSheetItemClickListener listener) {
		for (String strItem : strItems) {
			addSheetItem(strItem, color, listener);
		}
		return this;
	}

	public void show() {
		dialog.show();
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	public enum SheetItemColor {
		/**
		 * The top byte is the alpha, so the colour is fully opaque.
		 */
		Blue(0xFF037BFF);

		private int color;

		private SheetItemColor(int color) {
			this.color = color;
		}

		public int getColor() {
			return color;
		}
	}
}
