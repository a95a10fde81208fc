/*
 * Uses the shared med-item layout and MedItemActivity.showItems to list, under the title 胰岛素, the
 * names in the static DetailInfoActivity.listMed2. The list must be non-null before this screen
 * opens, because showItems iterates it.
 */
package com.solvelia.tyjy.pubdoc.ui;

import android.os.Bundle;

import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;

/**
 * 胰岛素列表：患者详情页准备的 DetailInfoActivity.listMed2
 */
public class InsulinItemActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_med_item);
		MedItemActivity.showItems(this, "胰岛素", DetailInfoActivity.listMed2);
	}
}
