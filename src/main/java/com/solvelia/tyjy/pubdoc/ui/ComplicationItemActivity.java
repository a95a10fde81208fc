/*
 * Uses the shared med-item layout and MedItemActivity.showItems to list, under the title 并发症, the
 * names in the static DetailInfoActivity.listMed3. showItems iterates that list, so it must be
 * non-null when this screen opens.
 */
package com.solvelia.tyjy.pubdoc.ui;

import android.os.Bundle;

import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;

/**
 * 并发症列表：患者详情页准备的 DetailInfoActivity.listMed3
 */
public class ComplicationItemActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_med_item);
		MedItemActivity.showItems(this, "并发症", DetailInfoActivity.listMed3);
	}
}
