package com.solvelia.tyjy.pubdoc.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.solvelia.tyjy.pubdoc.R;

/**
 * Loading dialog: a spinner with "加载中...". Callers only create, show and dismiss it.
 */
public class MyDialog2 extends Dialog {

	public MyDialog2(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_loading);
	}
}
