/*
 * A fixed-content dialog that asks the user to confirm or cancel. Builder2.create() inflates
 * dialog_view2, writes the prompt and both button labels in code, and sends confirm clicks to the
 * positive listener with BUTTON_POSITIVE and cancel clicks to the negative listener with
 * BUTTON_NEGATIVE. show() refuses to display once the owning activity is finishing.
 */
package com.solvelia.tyjy.pubdoc.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvelia.tyjy.pubdoc.R;

public class MyDialogMsg extends Dialog {

	private Context context;

	public MyDialogMsg(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public MyDialogMsg(Context context) {
		super(context);
		this.context = context;
	}

	// only shown while the owning activity is still alive
	public void show() {
		Activity activity;

		// When the context is not an Activity, super.show() is never called, so the dialog stays
		// hidden.
		if (this.context instanceof Activity) {
			activity = (Activity) this.context;
			if (activity.isFinishing())
				return;
			super.show();
		}
	}

	public static class Builder2 {
		private Context context;
		private View.OnClickListener clickListener;
		private TextView confirm, dialog_miss, tv2;
		RelativeLayout main_image, main_image2, main_image_update;
		
		public boolean flag;
		private int sign;
		
		public Builder2(Context context, int sign) {
			this.context = context;
			this.sign = sign;
		}

		DialogInterface.OnClickListener positiveButtonClickListener,
				negativeButtonClickListener;

		public Builder2 setPositiveButton(
				DialogInterface.OnClickListener listener) {
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder2 setOnClickImage(View.OnClickListener clickListener) {
			this.clickListener = clickListener;
			return this;
		}

		public Builder2 setNegativeButton(
				DialogInterface.OnClickListener listener) {
			this.negativeButtonClickListener = listener;
			return this;
		}

		public MyDialogMsg create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The dialog uses the R.style.Dialog theme, and a touch outside it does not dismiss
			// it.
			final MyDialogMsg dialog = new MyDialogMsg(context, R.style.Dialog);
			View layout = inflater.inflate(R.layout.dialog_view2, null);
			dialog.setCanceledOnTouchOutside(false);
			
			main_image2 = (RelativeLayout) layout.findViewById(R.id.main_image2);
			tv2 = (TextView) layout.findViewById(R.id.tv2);
			dialog_miss = (TextView) layout.findViewById(R.id.dialog_miss);
			confirm = (TextView) layout.findViewById(R.id.confirm);
			
			// The prompt and both labels are fixed strings in code, so every dialog this builder
			// creates looks the same.
			tv2.setText("您的账号在其他设备上登录，\n重新连接？");
			confirm.setText("确定");
			dialog_miss.setText("取消");
			
			
			
		
			// The listener fields are read when a button is clicked, so they can be set before or
			// after create().
			confirm.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					positiveButtonClickListener
							.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});
			dialog_miss.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					negativeButtonClickListener.onClick(dialog,
							DialogInterface.BUTTON_NEGATIVE);
				}
			});

			dialog.setContentView(layout);
			return dialog;
		}
	}
	
	
	
}
