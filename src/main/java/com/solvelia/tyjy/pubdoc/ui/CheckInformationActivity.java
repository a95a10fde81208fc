package com.solvelia.tyjy.pubdoc.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;

/**
 * 资料审核：注册后或账号未通过审核时登录，提示资格正在审核。
 * The extra "type" is the account kind, "2" doctor or "4" nurse (ChoosePositionActivity).
 */
public class CheckInformationActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_information);

		String position = "4".equals(getIntent().getStringExtra("type")) ? "护士" : "医生";
		TextView tv_check_info = (TextView) findViewById(R.id.tv_check_info);
		tv_check_info.setText("您的" + position + "资格正在审核中，审核通过后即可登录使用，请耐心等待。");
		findViewById(R.id.img_backAdd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
