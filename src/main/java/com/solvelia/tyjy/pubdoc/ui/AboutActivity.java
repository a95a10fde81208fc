/*
 * Shows the about screen. It inflates the layout, fills the version line with the fixed prefix 版本
 * followed by the name from AppInfoUtil.getVersionName, and closes when the back icon is tapped.
 */
package com.solvelia.tyjy.pubdoc.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.util.AppInfoUtil;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;

/**
 * 关于我们：应用图标、名称、版本与简介
 */
public class AboutActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		// This lookup only works because setContentView ran first; before that, findViewById
		// returns null.
		TextView tv_version = (TextView) findViewById(R.id.tv_version);
		tv_version.setText("版本 " + AppInfoUtil.getVersionName(this));
		findViewById(R.id.img_backAdd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
