/*
 * Lets the logged-in user change their password by entering the old password and the new one
 * twice, each field with an eye icon that toggles masking. Submitting disables the button,
 * validates locally, then posts uid, old and new password to the changePasswordByUid endpoint. A
 * successful reply closes the screen. Validation failures and failed replies re-enable the button
 * through enableSubmitLater after two seconds, which limits repeated submissions.
 */
package com.solvelia.tyjy.pubdoc.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;
import com.solvelia.tyjy.pubdoc.util.HttpClientUtil;
import com.solvelia.tyjy.pubdoc.util.NormalUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码界面
 */
public class ChangeSecateActivity extends BaseActivity {

	private ImageView img_backAdd;// 返回按钮

	private EditText secate_old;// 旧密码
	private EditText secate_new;// 新密码
	private EditText secate_new_again;// 重复输入新密码
	private TextView btn_usubmit;// 提交按钮
	/**
	 * Each flag records whether the matching field currently shows plain text, and the matching
	 * eye icon's click flips it.
	 */
	private boolean isCanLook1 = false;
	private boolean isCanLook2 = false;
	private boolean isCanLook3 = false;
	
	/**
	 * The icon shows islook2 while the text is visible and islook1 while it is masked.
	 */
	private ImageView cb_password1;//是否显示密码
	private ImageView cb_password2;//是否显示密码
	private ImageView cb_password3;//是否显示密码
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, so it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_doctor_secate_change);

		initViews();
	}

	/**
	 * 初始化各个控件
	 */
	private void initViews() {
		img_backAdd = (ImageView) findViewById(R.id.img_mback);
		secate_old = (EditText) findViewById(R.id.secate_old);
		secate_new = (EditText) findViewById(R.id.secate_new);
		secate_new_again = (EditText) findViewById(R.id.secate_new_again);
		btn_usubmit = (TextView) findViewById(R.id.btn_usubmit);

		btn_usubmit.setOnClickListener(fOnClickListener);// 提交
		img_backAdd.setOnClickListener(fOnClickListener);// 返回
		
		//显示密码
		cb_password1 = (ImageView) findViewById(R.id.cb_password1);
		cb_password2 = (ImageView) findViewById(R.id.cb_password2);
		cb_password3 = (ImageView) findViewById(R.id.cb_password3);
		cb_password1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isCanLook1){
					// Changing the input type can move the cursor, so each branch puts it back at
					// the end of the text. The masking branch restores the text class with the
					// password variation.
					secate_old.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					isCanLook1 = true;
					cb_password1.setImageResource(R.drawable.islook2); 
				    secate_old.setSelection(secate_old.getText().length());	
				}else{
					secate_old.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					cb_password1.setImageResource(R.drawable.islook1);
					isCanLook1 = false;
					secate_old.setSelection(secate_old.getText().length());
				}
			}
		});
		cb_password2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isCanLook2){
					secate_new.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					isCanLook2 = true;
					cb_password2.setImageResource(R.drawable.islook2); 
				    secate_new.setSelection(secate_new.getText().length());	
				}else{
					secate_new.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					cb_password2.setImageResource(R.drawable.islook1);
					isCanLook2 = false;
					secate_new.setSelection(secate_new.getText().length());
				}
			}
		});
		cb_password3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isCanLook3){
					secate_new_again.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					isCanLook3 = true;
					cb_password3.setImageResource(R.drawable.islook2); 
					secate_new_again.setSelection(secate_new_again.getText().length());	
				}else{
					secate_new_again.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					cb_password3.setImageResource(R.drawable.islook1);
					isCanLook3 = false;
					secate_new_again.setSelection(secate_new_again.getText().length());
				}
			}
		});
	}

	/**
	 * 提交按钮点击后，2秒内不可再点击，防止多次点击
	 */
	private void enableSubmitLater() {
		// The runnable runs on the looper of the thread that calls this method, 2000 ms later, and
		// only re-enables the button. Every failure path calls it, while the success path finishes
		// instead.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				btn_usubmit.setEnabled(true);
			}
		}, 2000);

	}

	// 按钮点击事件
	View.OnClickListener fOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_mback:// 返回按钮
				finish();
				break;
			case R.id.btn_usubmit:// 提交
				// The button is disabled before any check, so taps during validation or the
				// request are ignored until enableSubmitLater runs or the activity closes.
				btn_usubmit.setEnabled(false);// 每次点击设按钮失效
				String oldsecate = secate_old.getText().toString();
				String newsecate = secate_new.getText().toString();
				String newsecateagain = secate_new_again.getText().toString();
				// Each field must have at least 6 characters, for example "abc12" (length 5) fails
				// with the shared passcode error. Because this check runs first, the empty-string
				// checks below only see strings of length 6 or more.
				if(oldsecate.length()<6)
				{
					NormalUtil.showToast(mBaseActivity, R.string.login_passcode_error);
					enableSubmitLater();
				}else if(newsecate.length()<6)
				{
					NormalUtil.showToast(mBaseActivity, R.string.login_passcode_error);
					enableSubmitLater();
				}else if(newsecateagain.length()<6)
				{
					NormalUtil.showToast(mBaseActivity, R.string.login_passcode_error);
					enableSubmitLater();
				}else
				if (oldsecate.equals("")) {
					Toast.makeText(ChangeSecateActivity.this, "请输入旧密码", Toast.LENGTH_SHORT).show();
					enableSubmitLater();
				} else if (newsecate.equals("")) {
					Toast.makeText(ChangeSecateActivity.this, "请输入新密码", Toast.LENGTH_SHORT).show();
				} else if (newsecateagain.equals("")) {
					Toast.makeText(ChangeSecateActivity.this, "请再次输入新密码", Toast.LENGTH_SHORT).show();
					enableSubmitLater();
				} else if (oldsecate.equals(newsecate)) {
					Toast.makeText(ChangeSecateActivity.this, "旧密码与新密码不能相同", Toast.LENGTH_SHORT).show();
					enableSubmitLater();
				}else if (!newsecate.equals(newsecateagain)) {
					Toast.makeText(ChangeSecateActivity.this, "两次新密码不一致", Toast.LENGTH_SHORT).show();
					enableSubmitLater();
				} else {
					changeSecateData();
					
				}
				break;
			}
		}
	};

	/**
	 * The repeat field is only checked locally; the server receives the uid, the old password as
	 * "password" and the new one as "newpassword".
	 */
	private void changeSecateData(){
		Map<String,String> map=new HashMap<String,String>();
		map.put("uid",Long.toString(getCurrentLoginReponseEntity().getUserinfo().getUid()));
		map.put("password",secate_old.getText().toString());
		map.put("newpassword",secate_new.getText().toString());
		HttpClientUtil.doPost(mBaseActivity,"http://service.example/interfaces/account/changePasswordByUid", map,new HttpClientUtil.HttpCallBack() {
	        @Override
	        public void callBack(String result) {
	            // A null result means the request failed: the generic error is shown and the
	            // button is re-enabled.
	            if(result!=null){
	                JSONObject json=JSONObject.parseObject(result);
	                // A false or missing "state" shows the server's "msg" and re-enables the
	                // button. On success the activity finishes and the button stays disabled.
	                if(json.getBooleanValue("state")){
	                	NormalUtil.showToast(mBaseActivity, json.getString("msg"));
	                	finish();
	                }else{
	                	NormalUtil.showToast(mBaseActivity, json.getString("msg"));
	                	enableSubmitLater();
	                }
	            }else{
	            	NormalUtil.showToast(mBaseActivity, R.string.doclist_error);
	            	enableSubmitLater();
	            }
	        }
	    });
	}
	
	/**
	 * 点击隐藏软键盘
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Taps that no view consumes hide the keyboard on ACTION_DOWN, with the same null guards
		// as the profile screen.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
}
