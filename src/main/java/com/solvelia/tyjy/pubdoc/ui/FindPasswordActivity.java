/*
 * Drives a two-step password recovery screen. The user enters a phone number, asks the server to
 * send a verification code, then submits the number and the code to be checked before moving on to
 * the new-password screen. One shared click listener routes both buttons. The request path
 * validates the number, posts it, and locks the request button while TimeCount counts down 60
 * seconds. The submit path disables its button, validates locally, posts to the check endpoint,
 * and re-enables the button two seconds after each outcome; the submitted values stay in fields so
 * onResume can restore them.
 */
package com.solvelia.tyjy.pubdoc.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.entity.LoginReponseEntity;
import com.solvelia.tyjy.pubdoc.entity.ResetPassword;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;
import com.solvelia.tyjy.pubdoc.util.HttpClientUtil;
import com.solvelia.tyjy.pubdoc.util.NormalUtil;
import com.solvelia.tyjy.pubdoc.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class FindPasswordActivity extends BaseActivity {
	public static final String EXTRA_CODE = "extra_code";
	private EditText et_set_name;
	private Button btn_getsetcode, btn_setpwd;
	private EditText et_setcode;
	/**
	 * mCheckcode starts empty and nothing here assigns it. setname and setcode stay null until
	 * findPassword first runs.
	 */
	private String mCheckcode = "", mSchoolCode, setname, setcode;
	/**
	 * Built in initViews, so it exists before any click can call start on it.
	 */
	private TimeCount time;

	/**
	 * 设置按钮上得监听
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_getsetcode:
				String name = et_set_name.getText().toString();
				// On an invalid number, checkUsername has already shown a toast, and the button
				// stays clickable with no countdown.
				if (checkUsername(name)) {
					getSetCode(name);
					// The request is sent before the lock, and the lock does not depend on the
					// reply, so a failed request still blocks the button until onFinish.
					btn_getsetcode.setClickable(false);
					btn_getsetcode.setBackgroundColor(getResources().getColor(
							R.color.btn_unavailable));
					time.start();
				}
				break;

			case R.id.btn_setpwd:
				// Disabled at once so repeated taps cannot send duplicate checks; every branch of
				// findPassword ends in enableSubmitLater.
				btn_setpwd.setEnabled(false);
				findPassword();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		initDatas();
		initViews();
	}

	/**
	 * 获取数据
	 */
	private void initDatas() {
		// Null if the starting intent carried no such extra.
		mSchoolCode = this.getIntent().getStringExtra(EXTRA_CODE);
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		ImageView img_backAdd = (ImageView) findViewById(R.id.img_backAdd);
		img_backAdd.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				FindPasswordActivity.this.finish();
			}
		});

		et_set_name = (EditText) findViewById(R.id.et_set_name);
		et_set_name.setOnClickListener(mOnClickListener);

		et_setcode = (EditText) findViewById(R.id.et_set_code);
		et_setcode.setOnClickListener(mOnClickListener);

		btn_getsetcode = (Button) findViewById(R.id.btn_getsetcode);
		btn_getsetcode.setOnClickListener(mOnClickListener);

		btn_setpwd = (Button) findViewById(R.id.btn_setpwd);
		btn_setpwd.setOnClickListener(mOnClickListener);

		// Runs 60000 ms in total and ticks about every 1000 ms.
		time = new TimeCount(60000, 1000);
	}

	/**
	 * 从服务端获取验证码
	 */
	private void getSetCode(String mobileCode) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", mobileCode);
		// A null result goes to the code_error toast, a true state shows a centred confirmation,
		// and anything else shows the server's msg.
		HttpClientUtil.doPost(mBaseActivity,
				"http://api.example/interfaces/account/captcha", map,
				new HttpClientUtil.HttpCallBack() {
					public void callBack(String result) {
						if (result != null) {
							JSONObject jo = JSONObject.parseObject(result);
							boolean b = jo.getBooleanValue("state");
							if (b) {
								String findData = jo.getString("data");
								LoginReponseEntity le = JSONObject
										.parseObject(findData,
												LoginReponseEntity.class);
								Toast toast = Toast.makeText(
										getApplicationContext(), "验证码已发送",
										Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							} else {
								NormalUtil.showToast(mBaseActivity,
										jo.getString("msg"));
							}
						} else {
							NormalUtil.showToast(mBaseActivity,
									R.string.code_error);
						}
					}
				});

	}

	/**
	 * 校验手机号
	 */
	private boolean checkUsername(String setname) {
		boolean valid = false;
		// Requires exactly 11 digits, starting with 1 and then 3 to 9; for example, 13800000000
		// passes and 12800000000 fails on its second digit.
		String regex = "^1[3-9]\\d{9}$"; // 验证手机号
		if (StringUtil.isEmpty(setname)) {// 校验手机号码是否为空
			NormalUtil.showToast(mBaseActivity, R.string.reg_usname_null);
		} else if (!setname.matches(regex)) {// 校验手机号码是否正确
			NormalUtil.showToast(mBaseActivity, R.string.reg_usname_regex);
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * 避免频繁点击
	 */
	private void enableSubmitLater() {
		Handler handler = new Handler();
		// The runnable turns the submit button back on 2000 ms after each call.
		handler.postDelayed(new Runnable() {
			public void run() {
				btn_setpwd.setEnabled(true);
			}
		}, 2000);
	}

	/**
	 * 判断是否输入正确验证码
	 */
	private boolean checkCode(String code) {
		boolean valid = false;
		if (StringUtil.isEmpty(code)) {// 输入验证码是否为空
			NormalUtil.showToast(mBaseActivity, R.string.activate_code_hint);
		} else if (code.trim().length() != 4) {// 输入验证码是否为4位
			NormalUtil.showToast(mBaseActivity,
					R.string.activate_code_num_error);
		} else if (!this.mCheckcode.equals(code)
				&& !StringUtil.isEmpty(mCheckcode)) {// 输入验证码是否正确
			NormalUtil.showToast(mBaseActivity, R.string.activate_code_dug);
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * 输入验证码验证成功
	 */
	private void findPassword() {
		setname = et_set_name.getText().toString();
		// The code is trimmed but the name is not, so a name with spaces fails the phone regex.
		setcode = et_setcode.getText().toString().trim();
		if (!checkUsername(setname)) {
			enableSubmitLater();
		} else if (!checkCode(setcode)) {
			enableSubmitLater();
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("username", setname);
			map.put("captcha", setcode);
			HttpClientUtil.doPost(mBaseActivity,
					"http://api.example/interfaces/account/testCaptcha",
					map, new HttpClientUtil.HttpCallBack() {
						public void callBack(String result) {
							// Called first so the button comes back for the null, failure and
							// success replies alike.
							enableSubmitLater();
							if (result != null) {
								JSONObject jo = JSONObject.parseObject(result);
								boolean b = jo.getBooleanValue("state");
								if (b) {
									String findData = jo.getString("data");
									ResetPassword rp = JSONObject.parseObject(
											findData, ResetPassword.class);
									NormalUtil.showToast(mBaseActivity,
											jo.getString("msg"));
									Intent intent = new Intent(
											mBaseActivity,
											NewPasswordActivity.class);
									// Only the phone number is handed on, under the key "uname".
									intent.putExtra("uname", setname);
									startActivity(intent);
								} else {
									NormalUtil.showToast(mBaseActivity,
											jo.getString("msg"));
								}
							} else {
								NormalUtil.showToast(mBaseActivity,
										R.string.code_error);
							}
						}
					});
		}
	}

	/**
	 * 计时器
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// 计时完毕时触发
			btn_getsetcode.setText("重新获取");
			btn_getsetcode.setClickable(true);
			btn_getsetcode.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_login));

		}

		@Override
		public void onTick(long millisUntilFinished) {
			// 计时过程显示
			btn_getsetcode.setText(millisUntilFinished / 1000 + "秒");

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 恢复数据
		if (setname != null) {// 提交过才恢复，否则保留输入
			// Both fields are refilled, even when the last submit failed local validation.
			et_set_name.setText(setname);
			et_setcode.setText(setcode);
		}
	}

	/**
	 * 点击空白区域，隐藏键盘
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Only the initial touch hides the keyboard; the event still goes to super either way.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null) {
				if (getCurrentFocus().getWindowToken() != null) {
					InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
		return super.onTouchEvent(event);
	}

}
