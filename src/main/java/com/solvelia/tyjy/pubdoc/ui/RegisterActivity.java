/*
 * Registers a new account by phone number, SMS verification code and password. Tapping the code
 * button checks the number, posts it to the captcha endpoint and, on success, locks that button
 * behind a 60-second TimeCount. Tapping register disables the button and runs reglogin, which
 * validates the inputs in order and posts them. On success it stores the credentials and account,
 * closes the ChoosePositionActivity instance, then calls getServerToken, which opens
 * CheckInformationActivity. The static ChoosePositionActivity.choosePositionActivity must already
 * be set, because its atype is read during both requests.
 */
package com.solvelia.tyjy.pubdoc.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.entity.LoginReponseEntity;
import com.solvelia.tyjy.pubdoc.entity.RegisterReponseEntity;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;
import com.solvelia.tyjy.pubdoc.util.HttpClientUtil;
import com.solvelia.tyjy.pubdoc.util.NormalUtil;
import com.solvelia.tyjy.pubdoc.util.StringUtil;
import com.solvelia.tyjy.pubdoc.util.manager.ShareManager;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends BaseActivity {

	private ImageView img_backAdd;
	private EditText et_reg_uname;
	private EditText et_reg_pass;
	private EditText et_code;
	private TextView btn_getcode;
	private Button btn_register;
	/**
	 * Built once in initViews as a 60000 ms countdown with 1000 ms ticks; getcode starts it only
	 * after the server accepts a code request.
	 */
	private TimeCount time;
	private TextView tv_termofservice;
	private ImageView cb_service_switch;
	public final String EXTRA_SCHOOL_CODE = "extra_school_code";
	/**
	 * While true, reglogin refuses to send the request. Each tap on cb_service_switch flips it and
	 * swaps the switch image and the terms text color to match.
	 */
	private boolean termsNotAccepted = true;
	/**
	 * checkCode compares the typed code against this value only while it is non-empty.
	 */
	private String mCheckcode = "";// 验证码
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_register_new);
		mBaseActivity = this;
		initViews();
	}

	private void initViews() {
		// Sets the terms to accepted when the screen opens, so registration works until the user
		// taps the switch.
		termsNotAccepted = false;
		img_backAdd = (ImageView) findViewById(R.id.img_backAdd);
		img_backAdd.setOnClickListener(mOnClickListener);
		et_reg_uname = (EditText) findViewById(R.id.et_reg_uname);
		et_code = (EditText) findViewById(R.id.et_code);
		et_reg_pass = (EditText) findViewById(R.id.et_reg_pass);
		btn_getcode = (TextView) findViewById(R.id.btn_getcode);
		btn_getcode.setOnClickListener(mOnClickListener);
		tv_termofservice = (TextView) findViewById(R.id.tv_termofservice);
		tv_termofservice.setOnClickListener(mOnClickListener);
		cb_service_switch = (ImageView) findViewById(R.id.cb_service_switch);
		cb_service_switch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Currently not accepted: switch to the accepted look and clear the flag. The else
				// branch does the reverse.
				if(termsNotAccepted){
					tv_termofservice.setTextColor(getResources().getColor(R.color.register_server_confirm_color));
					cb_service_switch.setImageResource(R.drawable.register5);
					termsNotAccepted=false;
				}else{
					tv_termofservice.setTextColor(getResources().getColor(R.color.register_server_ready_color));
					cb_service_switch.setImageResource(R.drawable.register4);
					termsNotAccepted=true;
				}
			}
		});
		btn_register = (Button) findViewById(R.id.btn_register);
		btn_register.setOnClickListener(mOnClickListener);
		// 1000 * 60 = 60000 ms in total, with one onTick per 1000 ms.
		time = new TimeCount(1000 * 60, 1000);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no child view consumed reach this method. A touch-down on empty space
		// hides the keyboard of the focused field, and the event still goes on to the default
		// handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// 点击时隐藏软键盘
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 注册
	 */
	String username;
	/**
	 * Kept as fields so the asynchronous register callback can store the values that were actually
	 * sent.
	 */
	String pass;
	String code;

	/**
	 * The checks run in order: phone, code, password, terms. Each validator shows its own toast,
	 * and every failed branch re-enables the button that the click handler disabled.
	 */
	private void reglogin() {
		username = et_reg_uname.getText().toString();
		pass = et_reg_pass.getText().toString();
		code = et_code.getText().toString().trim();

		if (!checkUsername(username)) {
			btn_register.setEnabled(true);
		} else if (!checkCode(code)) {
			btn_register.setEnabled(true);
		} else if (!checkPass(pass, pass)) {
			btn_register.setEnabled(true);
		} else if (termsNotAccepted) {
			NormalUtil.showToast(mBaseActivity, R.string.agree_read_termofservice);
			btn_register.setEnabled(true);
		} else {
			showLoadingView(RegisterActivity.this);
			Map<String, String> params = new HashMap<String, String>();
			params.put("username", username);
			params.put("password", pass);
			params.put("captcha", code);
			// Reads atype from the static ChoosePositionActivity instance, which must exist before
			// registering.
			params.put("atype",ChoosePositionActivity.choosePositionActivity.atype+"");
			HttpClientUtil.doPost(mBaseActivity, "http://tyjy.example/interfaces/account/register", params, new HttpClientUtil.HttpCallBack() {

				@Override
				public void callBack(String result) {
					// A null result is treated as a failed request: the button is re-enabled and a
					// toast is shown.
					if (null != result) {
						JSONObject json = JSONObject.parseObject(result);
						if (json.getBooleanValue("state")) {
							String regData = json.getString("data");
							// When state is true, "data" holds the login entity JSON. The raw
							// string is also persisted a few lines below.
							LoginReponseEntity entity = JSONObject.parseObject(regData, LoginReponseEntity.class);

							// Saves the submitted phone and password under the "GetDoctInfo"
							// preferences. commit writes them synchronously.
							SharedPreferences reguser = getSharedPreferences("GetDoctInfo", Context.MODE_PRIVATE);
							SharedPreferences.Editor regEditor = reguser.edit();
							regEditor.putString("username", username);
							regEditor.putString("password", pass);
							regEditor.commit();

							// 关闭选择身份界面
							ChoosePositionActivity.choosePositionActivity.finish();
							
							//登录成功后持久化登录实体
							ShareManager.setAccount(mBaseActivity, regData);
							// Runs after ShareManager.setAccount. getServerToken takes the uid
							// from getCurrentLoginReponseEntity. On this path the register button
							// stays disabled.
							getServerToken(RegisterActivity.this);
						} else {
							btn_register.setEnabled(true);
							NormalUtil.showToast(mBaseActivity, json.getString("msg"));
						}
					} else {
						btn_register.setEnabled(true);
						NormalUtil.showToast(mBaseActivity, R.string.input_name);
					}
					// Dismisses the loading view on every outcome, including success, even though
					// getServerToken dismisses it again later.
					dismissLoadingView();
				}

			});
		}
	}

	/**
	 * 获取IM Token
	 */

	public void getServerToken(final Context context) {
		// Posts the current uid with an empty name and portrait. Only a state of true moves on to
		// CheckInformationActivity and closes this screen; any other result just shows a toast.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", getCurrentLoginReponseEntity().getUserinfo().getUid() + "");
		params.put("name", "");
		params.put("portraitUri", "");
		HttpClientUtil.doPost(this, "http://tyjy.example/interfaces/im/getToken", params, new HttpClientUtil.HttpCallBack() {
			@Override
			public void callBack(String result) {
				if (null != result) {
					JSONObject json = JSONObject.parseObject(result);
					if (json.getBooleanValue("state")) {
						Intent intent = new Intent(mBaseActivity, CheckInformationActivity.class);
						// Passes the chosen atype to the next screen as the "type" extra.
						intent.putExtra("type", ChoosePositionActivity.choosePositionActivity.atype+"");
						RegisterActivity.this.startActivity(intent);
						RegisterActivity.this.finish();
					} else {
						NormalUtil.showToast(mBaseActivity, json.getString("msg"));
					}

				} else {
					NormalUtil.showToast(RegisterActivity.this, R.string.doclist_error);
				}
				mBaseActivity.dismissLoadingView();

			}
		});
	}
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Handles back, code request, terms and register, chosen by the id of the clicked
			// view.
			switch (v.getId()) {
			case R.id.img_backAdd:
				finish();
				break;
			case R.id.btn_getcode:
				final String name = et_reg_uname.getText().toString();
				// No request is sent unless the phone number passes checkUsername.
				if (checkUsername(name)) {
					getcode(name);
				}
				break;
			case R.id.tv_termofservice:
				// 相关服务条款
				Intent it = new Intent(mBaseActivity, ServiceTermActivity.class);
				startActivity(it);
				break;
			case R.id.btn_register:
				// Disabled before validation so repeated taps cannot send duplicate requests.
				// reglogin re-enables it on each failure path.
				btn_register.setEnabled(false);
				reglogin();
				break;
			default:
				break;
			}
		}
	};

	// 获取验证码
	private void getcode(String mobile) {
		// Sends the phone number to the captcha endpoint. On success it blocks the button, greys
		// it and starts the countdown; TimeCount.onFinish restores the button.
		showLoadingView(RegisterActivity.this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", mobile);
		HttpClientUtil.doPost(mBaseActivity, "http://tyjy.example/interfaces/account/registercaptcha", params, new HttpClientUtil.HttpCallBack() {

			@Override
			public void callBack(String result) {
				if (null != result) {
					JSONObject json = JSONObject.parseObject(result);
					if (json.getBooleanValue("state")) {
						String regData = json.getString("data");
						RegisterReponseEntity entity = JSONObject.parseObject(regData, RegisterReponseEntity.class);
						btn_getcode.setClickable(false);
						btn_getcode.setBackgroundColor(getResources().getColor(R.color.btn_unavailable));
						time.start();
					} else {
						NormalUtil.showToast(mBaseActivity, json.getString("msg"));
					}
				} else {
					NormalUtil.showToast(mBaseActivity, R.string.input_name);
				}
				mBaseActivity.dismissLoadingView();
			}

		});
	}

	/**
	 * 手机号校验
	 * 
	 * @param username
	 */
	private boolean checkUsername(String username) {
		boolean res = false;
		// matches() must cover the whole string: 11 digits, a leading 1, then a second digit from
		// 3 to 9. For example, "13812345678" passes and "12812345678" fails.
		String regular = "1[3-9]\\d{9}";
		if (StringUtil.isEmpty(username)) {
			NormalUtil.showToast(mBaseActivity, R.string.reg_usname_null);
		} else if (!username.matches(regular)) {
			NormalUtil.showToast(mBaseActivity, R.string.reg_usname_regex);
		} else {
			res = true;
		}

		return res;
	}

	/**
	 * 验证码校验
	 * 
	 * @param code
	 */
	private boolean checkCode(String code) {
		boolean res = false;
		if (StringUtil.isEmpty(code)) {
			NormalUtil.showToast(mBaseActivity, R.string.activate_code_hint);
		} else if (code.trim().length() != 4) {
			NormalUtil.showToast(mBaseActivity, R.string.activate_code_num_error);
		} else if (!mCheckcode.equals(code) && !StringUtil.isEmpty(mCheckcode)) {
			NormalUtil.showToast(mBaseActivity, R.string.activate_code_dug);
		} else {
			res = true;
		}

		return res;
	}

	/**
	 * 密码校验
	 * 
	 * @param password
	 * @param reappass
	 */
	private boolean checkPass(String password, String reappass) {
		boolean res = false;
		if (StringUtil.isEmpty(password)) {
			NormalUtil.showToast(mBaseActivity, R.string.reg_psd_null);
		} else if (password.trim().length() <= 5) {
			NormalUtil.showToast(mBaseActivity, R.string.reg_psd_length);
		} else if (!password.equals(reappass)) {
			NormalUtil.showToast(mBaseActivity, R.string.reg_reap_error);
		} else {
			res = true;
		}

		return res;
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btn_getcode.setText("重新获取");
			btn_getcode.setClickable(true);
			btn_getcode.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_login));
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division drops the remainder. For example, 45300 ms left shows "45秒".
			btn_getcode.setText(millisUntilFinished / 1000 + "秒");
		}
	}

}
