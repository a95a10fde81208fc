package com.solvelia.tyjy.pubdoc.ui;

import android.os.Bundle;
import android.view.View;

import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;

/**
 * 位置消息：会话中点击位置消息时打开（extra "location"）。
 * The app has no map, so the screen only tells that the message is a location.
 */
public class LocationActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);

		findViewById(R.id.img_backAdd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
