/*
 * Lets the user pick one of two role rows before registering, or go to login instead. Choosing
 * rl_doc or rl_nurse shows that row's check image, hides the other, stores 2 or 4 in atype and
 * opens RegisterActivity while this screen stays on the back stack; the login text opens
 * LoginActivity and finishes this screen.
 */
package com.solvelia.tyjy.pubdoc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;

public class ChoosePositionActivity extends BaseActivity {
	/**
	 * Assigned in onCreate, so it refers to the most recently created instance.
	 */
	public static ChoosePositionActivity choosePositionActivity;
	private TextView tv_login;
	private LinearLayout rl_doc;
	private LinearLayout rl_nurse;

	private ImageView iv_choose1;
	private ImageView iv_choose2;
	/**
	 * Last selection: 2 after rl_doc, 4 after rl_nurse, and 0 until either is tapped.
	 */
	protected int atype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_position);
		choosePositionActivity=this;

		tv_login= (TextView) findViewById(R.id.tv_login);
		rl_doc= (LinearLayout) findViewById(R.id.rl_doc);
		rl_nurse= (LinearLayout) findViewById(R.id.rl_nurse);

		iv_choose1= (ImageView) findViewById(R.id.iv_choose1);
		iv_choose2= (ImageView) findViewById(R.id.iv_choose2);

		tv_login.setOnClickListener(listener);
		rl_doc.setOnClickListener(listener);
		rl_nurse.setOnClickListener(listener);
	}


	View.OnClickListener listener = new View.OnClickListener() {


		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.img_backAdd:
					finish();
					break;
				case R.id.rl_doc:
					iv_choose1.setVisibility(View.VISIBLE);
					iv_choose2.setVisibility(View.GONE);
					atype = 2;
					Intent intent = new Intent(mBaseActivity, RegisterActivity.class);
					startActivity(intent);
					break;
				case R.id.rl_nurse:
					iv_choose2.setVisibility(View.VISIBLE);
					iv_choose1.setVisibility(View.GONE);
					atype = 4;
					Intent intent2 = new Intent(mBaseActivity, RegisterActivity.class);
					startActivity(intent2);
					break;
				case R.id.tv_login:
					Intent intent3 = new Intent(mBaseActivity, LoginActivity.class);
					startActivity(intent3);
					finish();
					break;

				default:
					break;
			}
		}
	};
}
