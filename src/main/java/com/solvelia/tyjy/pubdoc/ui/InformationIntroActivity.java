/*
 * Shows a static introduction layout; its back image closes the screen with finish().
 */
package com.solvelia.tyjy.pubdoc.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;

/**
 * 信息介绍详情界面
 */
public class InformationIntroActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information_intro);
		
		ImageView img_backAdd = (ImageView) findViewById(R.id.img_backAdd);
		// The back image is the only view given a listener here.
		img_backAdd.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
}
