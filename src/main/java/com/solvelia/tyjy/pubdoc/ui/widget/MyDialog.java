/*
 * A dialog and its builder that show one of several panels from dialog_view, chosen by an integer
 * sign. create() inflates the layout, reveals the panel for that sign and routes clicks to the
 * stored listeners. Confirm-style views call the positive listener with BUTTON_POSITIVE, and
 * cancel-style views call the negative listener with BUTTON_NEGATIVE; both calls pass the dialog
 * itself. show() refuses to display once the owning activity is finishing.
 */
package com.solvelia.tyjy.pubdoc.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvelia.tyjy.pubdoc.R;

public class MyDialog extends Dialog {

	private Context context;

	public MyDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public MyDialog(Context context) {
		super(context);
		this.context = context;
	}

	// only shown while the owning activity is still alive
	public void show() {
		Activity activity;

		// When the context is not an Activity, neither branch calls super.show(), so the dialog is
		// never displayed.
		if (this.context instanceof Activity) {
			activity = (Activity) this.context;
			if (activity.isFinishing())
				return;
			super.show();
		}
	}

	public static class Builder {
		private Context context;
		private String bind, update;
		private View.OnClickListener clickListener;
		private TextView go_to_cart, article_confirm, article_cancle, tv_to_check, tv_build, title, tv_delete;
		private LinearLayout ll;
		private TextView tv_msg, dialog_miss1, dialog_update;
		RelativeLayout main_image, main_image_update, main_article, main_fabu;
		
		public boolean flag;
		private int sign;
		
		/**
		 * bind is put into the title for sign 1. update holds the '|'-separated notes shown for
		 * sign 1. sign chooses the panel in create().
		 */
		public Builder(Context context, String bind, String update, int sign) {
			this.context = context;
			this.sign = sign;
			this.bind = bind;
			this.update = update;
		}

		DialogInterface.OnClickListener positiveButtonClickListener,
				negativeButtonClickListener;

		public Builder setPositiveButton(
				DialogInterface.OnClickListener listener) {
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setOnClickImage(View.OnClickListener clickListener) {
			this.clickListener = clickListener;
			return this;
		}

		public Builder setNegativeButton(
				DialogInterface.OnClickListener listener) {
			this.negativeButtonClickListener = listener;
			return this;
		}

		public MyDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Every dialog built here uses the R.style.Dialog theme, whatever theme a caller might
			// pass to the two-argument constructor.
			final MyDialog dialog = new MyDialog(context, R.style.Dialog);
			View layout = inflater.inflate(R.layout.dialog_view, null);
			// By default a touch outside the dialog does not dismiss it; only sign 4 turns that
			// back on below.
			dialog.setCanceledOnTouchOutside(false);
			
			go_to_cart = (TextView) layout.findViewById(R.id.go_to_cart);
			
			main_image = (RelativeLayout) layout.findViewById(R.id.main_image);
			main_image_update = (RelativeLayout)layout.findViewById(R.id.main_image_update);
			main_fabu = (RelativeLayout) layout.findViewById(R.id.main_fabu);
			
			title = (TextView) layout.findViewById(R.id.title);
			tv_msg = (TextView) layout.findViewById(R.id.tv_msg);
			dialog_miss1 = (TextView) layout.findViewById(R.id.dialog_miss1);
			dialog_update = (TextView) layout.findViewById(R.id.dialog_update);
			tv_to_check = (TextView) layout.findViewById(R.id.tv_to_check);
			tv_build = (TextView) layout.findViewById(R.id.tv_build);
			
			main_article = (RelativeLayout) layout.findViewById(R.id.main_article);
			article_confirm = (TextView) layout.findViewById(R.id.article_confirm);
			article_cancle = (TextView) layout.findViewById(R.id.article_cancle);
			
			tv_delete = (TextView) layout.findViewById(R.id.tv_delete);
			// Each case hides main_image and reveals one other panel: 1 shows the update notice, 2
			// shows main_fabu, 3 shows the article confirm panel and 4 shows the delete text. Any
			// other sign leaves the visibility as it was inflated.
			switch (sign) {
			case 1:
				main_image.setVisibility(View.GONE);
				main_image_update.setVisibility(View.VISIBLE);
				
				title.setText("最新版本：" + bind);
				
				// update notes are separated by '|', one per line
				String[] strings = update.split("\\|");
				// For example, "a|b" becomes "a\nb\n". Because String.split drops trailing empty
				// strings, "a|b|" gives the same result.
				StringBuffer buffer = new StringBuffer();
				for (int i = 0; i < strings.length; i++) {
					buffer.append(strings[i] + "\n");
				}
				tv_msg.setText(buffer.toString());
				
				break;
			case 2:
				main_image.setVisibility(View.GONE);
				main_fabu.setVisibility(View.VISIBLE);
				
				break;
			case 3:
				main_image.setVisibility(View.GONE);
				main_article.setVisibility(View.VISIBLE);
				
				break;
			case 4:
				main_image.setVisibility(View.GONE);
				tv_delete.setVisibility(View.VISIBLE);
				
				dialog.setCanceledOnTouchOutside(true);
				break;
			default:
				break;
			}
			
		
			// Each handler reads the listener field when it is clicked, not when create() runs, so
			// setPositiveButton and setNegativeButton take effect even if called after create().
			tv_delete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					positiveButtonClickListener
							.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});
			article_confirm.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					positiveButtonClickListener
							.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});
			tv_to_check.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					positiveButtonClickListener
							.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});
			dialog_update.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					positiveButtonClickListener
							.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});
			// Five views route to the positive listener whichever panel is visible: tv_delete,
			// article_confirm, tv_to_check, dialog_update and go_to_cart.
			go_to_cart.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					positiveButtonClickListener
							.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});
			// Three views route to the negative listener: dialog_miss1, tv_build and
			// article_cancle.
			dialog_miss1.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					negativeButtonClickListener.onClick(dialog,
							DialogInterface.BUTTON_NEGATIVE);
				}
			});
			tv_build.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					negativeButtonClickListener.onClick(dialog,
							DialogInterface.BUTTON_NEGATIVE);
				}
			});
			article_cancle.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					negativeButtonClickListener.onClick(dialog,
							DialogInterface.BUTTON_NEGATIVE);
				}
			});

			// The content view is set only after every panel has been configured and wired, and
			// the dialog is returned without being shown.
			dialog.setContentView(layout);
			return dialog;
		}
	}
	
	
	
}
