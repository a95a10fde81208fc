/*
 * Static screen. It inflates activity_service_term and closes on the back icon; nothing here loads
 * or sets any text.
 */
package com.solvelia.tyjy.pubdoc.ui;

import android.os.Bundle;
import android.view.View;

import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;

/**
 * 服务条款
 */
public class ServiceTermActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_term);

		findViewById(R.id.img_backAdd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
