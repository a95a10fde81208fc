/*
 * Lets a user set a new password for the username passed in the "uname" extra. initViews wires the
 * back icon, the submit button and a show/hide toggle, and submit runs newPassword, which posts
 * username and password only after checkPass accepts the text. A true "state" in the response
 * opens LoginActivity, a false one shows the server's "msg", and a null response shows a fixed
 * error string. isCanLook1 is the only state kept between toggle taps and must stay in step with
 * the field's input type and icon.
 */
package com.solvelia.tyjy.pubdoc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.entity.ResetPassword;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;
import com.solvelia.tyjy.pubdoc.util.HttpClientUtil;
import com.solvelia.tyjy.pubdoc.util.HttpClientUtil.HttpCallBack;
import com.solvelia.tyjy.pubdoc.util.NormalUtil;
import com.solvelia.tyjy.pubdoc.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class NewPasswordActivity extends BaseActivity {

	/**
	 * Starts false, matching a hidden password field; each tap of cb_password1 flips it together
	 * with the input type and icon.
	 */
	private boolean isCanLook1;
	private ImageView cb_password1;
	private EditText et_set_pass;
	private Button btn_newpwd;
	/**
	 * Sent unchanged as the "username" parameter; it is null if the caller gave no "uname" extra.
	 */
	private String uname;
	private ImageView img_backAdd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_new_password);
		// Read before initViews, so the value is in place before any click can reach newPassword.
		uname=getIntent().getStringExtra("uname");
		initViews();
	}

	private void initViews() {
		et_set_pass = (EditText) findViewById(R.id.et_set_pass);
		img_backAdd = (ImageView) findViewById(R.id.img_backAdd);
		img_backAdd.setOnClickListener(mOnClickListener);
		btn_newpwd = (Button) findViewById(R.id.btn_newpwd);
		btn_newpwd.setOnClickListener(mOnClickListener);
		cb_password1 = (ImageView) findViewById(R.id.cb_password1);
		cb_password1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Visible mode uses the visible-password variation and the islook2 icon; hidden
				// mode restores class text with the password variation and the islook1 icon.
				if (!isCanLook1) {
					et_set_pass.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					isCanLook1 = true;
					cb_password1.setImageResource(R.drawable.islook2);
					// Moves the cursor to the end of the text after the input type changes, so
					// typing continues after the existing characters.
					et_set_pass.setSelection(et_set_pass.getText().length());
				} else {
					et_set_pass.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					cb_password1.setImageResource(R.drawable.islook1);
					isCanLook1 = false;
					et_set_pass.setSelection(et_set_pass.getText().length());
				}
			}
		});
	}

	/**
	 * Returns true only when the trimmed password is at least 6 characters long; empty input and
	 * short input each show their own toast and return false. Example: "  abc12 " trims to 5
	 * characters and fails, while "abc123" passes.
	 */
	private boolean checkPass(String password) {
		boolean valid = false;
		if (StringUtil.isEmpty(password)) {
			NormalUtil.showToast(mBaseActivity, R.string.reg_psd_null);
		} else if (password.trim().length() <= 5) {
			NormalUtil.showToast(mBaseActivity, R.string.reg_psd_length);
		} else {
			valid = true;
		}
		return valid;
	}

	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_backAdd:
				finish();

				break;
			case R.id.btn_newpwd:
				newPassword();
				break;
			default:
				break;
			}
		}
	};

	// 新密码
	private void newPassword() {
		String setpass = et_set_pass.getText().toString();
		// The trim applies only to the length check; the value posted is the raw field text,
		// including any surrounding spaces.
		if (checkPass(setpass)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("username", uname);
			map.put("password", setpass);
			HttpClientUtil.doPost(mBaseActivity,"http://api.example/interfaces/account/modifyPassword", map,
					new HttpCallBack() {

						@Override
						public void callBack(String result) {
							// A null result is treated as a failed request and gets the code_error
							// toast, not the server message.
							if (result != null) {
								JSONObject json = JSONObject.parseObject(result);
								// fastjson's getBooleanValue gives false when "state" is missing,
								// so such a response also takes the "msg" toast branch.
								boolean state = json.getBooleanValue("state");
								if (state) {
									String findData = json.getString("data");
									ResetPassword newPassword = JSONObject.parseObject(findData, ResetPassword.class);
									// On success the login screen is started, but this activity is
									// not finished, so it stays on the back stack.
									Intent intent = new Intent(mBaseActivity,LoginActivity.class);
									startActivity(intent);
								} else {
									NormalUtil.showToast(mBaseActivity, json.getString("msg"));
								}
							} else {
								NormalUtil.showToast(mBaseActivity,R.string.code_error);
							}
						}
					});
		}
	}
}
