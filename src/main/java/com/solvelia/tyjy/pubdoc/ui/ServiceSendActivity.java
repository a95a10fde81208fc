/*
 * Lets the logged-in doctor give the patient named by the intent extra "userID" a monitoring
 * service of one of three lengths. Tapping a row checks only its box through changeBox and stores
 * its week count in type. The submit view then posts that count with both user ids and reacts to
 * the server's state and code.
 */
package com.solvelia.tyjy.pubdoc.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;
import com.solvelia.tyjy.pubdoc.util.HttpClientUtil;
import com.solvelia.tyjy.pubdoc.util.NormalUtil;

import java.util.HashMap;
import java.util.Map;

public class ServiceSendActivity extends BaseActivity {
	
	private CheckBox cb_one, cb_three, cb_six;
	private RelativeLayout rl_one_months, rl_three_months, rl_six_months;
	private TextView tv_submit;
	private ImageView img_mback;
	/**
	 * Week count sent as serviceWeek: 4, 12 or 24 for the one, three and six month rows. It stays
	 * 0 if submit is tapped before any row, and 0 is then sent.
	 */
	private int type ;
	private final String TAG = "ServiceSendActivity" ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_service);
		initView();
	}

	private void initView() {
		cb_one = (CheckBox) findViewById(R.id.cb_one);
		cb_three = (CheckBox) findViewById(R.id.cb_three);
		cb_six = (CheckBox) findViewById(R.id.cb_six);
		rl_one_months = (RelativeLayout) findViewById(R.id.rl_one_months);
		rl_three_months = (RelativeLayout) findViewById(R.id.rl_three_months);
		rl_six_months = (RelativeLayout) findViewById(R.id.rl_six_months);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		img_mback = (ImageView) findViewById(R.id.img_mback);
		
		tv_submit.setOnClickListener(mOnClickListener);
		rl_one_months.setOnClickListener(mOnClickListener);
		rl_three_months.setOnClickListener(mOnClickListener);
		rl_six_months.setOnClickListener(mOnClickListener);
		img_mback.setOnClickListener(mOnClickListener);
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The rows, not the boxes, carry the click listener; each row both moves the check and
			// sets type.
			case R.id.rl_one_months:
				changeBox(cb_one);
				type = 4 ;
				break;
			case R.id.rl_three_months:
				changeBox(cb_three);
				type = 12;
				break;
			case R.id.rl_six_months:
				changeBox(cb_six);
				type = 24 ;
				break;
			case R.id.tv_submit:
				giveUserService();
				break;
			case R.id.img_mback:
				ServiceSendActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 改变点击状态
	 */
	private void changeBox(CheckBox cb) {
		// Clears all three boxes before checking the given one, so at most one stays checked;
		// passing null only clears them.
		CheckBox[] cb_arry = { cb_one, cb_three, cb_six };
		for (CheckBox checkBox : cb_arry) {
			checkBox.setChecked(false);
		}
		if (cb != null) {
			cb.setChecked(true);
		}
	}
	
	private void giveUserService(){
		mBaseActivity.showLoadingView(ServiceSendActivity.this);
		String url = "https://api.example/interfaces/service/giveUserService";
		Map<String, String> map = new HashMap<String, String>();
		// did is the current user's uid and uid is the patient id from the intent.
		map.put("did", Long.toString(getCurrentLoginReponseEntity()
				.getUserinfo().getUid()));
		map.put("uid", getIntent().getStringExtra("userID"));
		map.put("serviceWeek", type+"");
		Log.i("TAG",map.toString());
		HttpClientUtil.doPost(mBaseActivity, url, map, new HttpClientUtil.HttpCallBack() {
			@Override
			public void callBack(String resultMsg) {
				Log.i("TAG", String.valueOf(resultMsg));
				if (null != resultMsg) {
					JSONObject jsonObject = JSONObject
							.parseObject(resultMsg);
					if (jsonObject.getBooleanValue("state")) {
						// Integer.parseInt throws NumberFormatException if code is absent or not a
						// whole number.
						int code = Integer.parseInt(jsonObject
								.getString("code"));
						// Codes 1–3 each show a message and close the screen. Any other code
						// leaves the screen open with no message; state false shows the server's.
						switch (code) {
						case 1:
							NormalUtil.showToast(ServiceSendActivity.mBaseActivity,
									"该患者处于监管中，暂不能赠送服务");
							ServiceSendActivity.this.finish();
							break;
						case 2:
							NormalUtil.showToast(ServiceSendActivity.mBaseActivity,
									"该患者正在申请其他医生的监管服务");
							ServiceSendActivity.this.finish();
							break;
						case 3:
							NormalUtil.showToast(ServiceSendActivity.mBaseActivity,
									"监管服务赠送成功");
							ServiceSendActivity.this.finish();
							break;
						default:
							break;
						}

					} else {
						NormalUtil.showToast(ServiceSendActivity.mBaseActivity, jsonObject.getString("msg"));
					}
				} else {
					// A null result shows the generic list error string; every path that returns
					// normally ends by dismissing the loading view.
					NormalUtil.showToast(ServiceSendActivity.mBaseActivity, R.string.doclist_error);
				}
				ServiceSendActivity.mBaseActivity.dismissLoadingView();
			}
		});
	}
}
