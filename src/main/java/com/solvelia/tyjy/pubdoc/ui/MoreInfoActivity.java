/*
 * Menu screen with three rows, each opening another patient screen. One shared listener handles
 * the rows and the back icon by switching on the view id, and it forwards the moreid extra to
 * whichever screen it opens.
 */
package com.solvelia.tyjy.pubdoc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;

/**
 * 更多数据：患者的化验单、血脂和控糖标准。
 * The patient id arrives as extra "moreid" and is passed on under the same key.
 */
public class MoreInfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_info);

		findViewById(R.id.img_backAdd).setOnClickListener(mOnClickListener);
		findViewById(R.id.rl_more_assay).setOnClickListener(mOnClickListener);
		findViewById(R.id.rl_more_lipid).setOnClickListener(mOnClickListener);
		findViewById(R.id.rl_more_control).setOnClickListener(mOnClickListener);
	}

	/**
	 * A field initializer, so the listener already exists when onCreate registers it on the views.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.img_backAdd:
				finish();
				// This is return, not break, so the shared putExtra and startActivity below are
				// skipped for the back icon.
				return;
			case R.id.rl_more_assay: // 化验单
				intent = new Intent(MoreInfoActivity.this, AssayListActivity.class);
				break;
			case R.id.rl_more_lipid: // 血脂
				intent = new Intent(MoreInfoActivity.this, BloodLipidActivity.class);
				break;
			// default catches rl_more_control, the only other id registered here. Any new row
			// registered without its own case would also open ControlBloodActivity.
			default: // 控糖标准
				intent = new Intent(MoreInfoActivity.this, ControlBloodActivity.class);
				break;
			}
			// moreid is read again from this screen's intent on each tap. If the extra is missing,
			// null is passed on.
			intent.putExtra("moreid", getIntent().getStringExtra("moreid"));
			startActivity(intent);
		}
	};
}
