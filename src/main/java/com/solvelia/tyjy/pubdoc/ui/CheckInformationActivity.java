package com.solvelia.tyjy.pubdoc.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;
import com.solvelia.tyjy.pubdoc.util.manager.ShareManager;

/**
 * 资料审核：注册后或账号未通过审核时登录，提示资格正在审核或审核未通过。
 * The extra "type" is the account kind, "2" doctor or "4" nurse (ChoosePositionActivity); the review state is the
 * "pass" the login answer carried in the stored account (3 refused; a new registration has none and waits).
 */
public class CheckInformationActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_information);

		String position = "4".equals(getIntent().getStringExtra("type")) ? "护士" : "医生";
		TextView tv_check_info = (TextView) findViewById(R.id.tv_check_info);
		if ("3".equals(JSONObject.parseObject(ShareManager.getAccount(this)).getString("pass"))) {
			tv_check_info.setText("您的" + position + "资格审核未通过，暂不能登录使用。");
		} else {
			tv_check_info.setText("您的" + position + "资格正在审核中，审核通过后即可登录使用，请耐心等待。");
		}
		findViewById(R.id.img_backAdd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
