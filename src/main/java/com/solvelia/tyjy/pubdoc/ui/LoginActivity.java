/*
 * Signs a user in with a phone number and password, then gets the app ready to open its main
 * screen. A tap on the login button runs login(), which checks the input and posts it to the login
 * endpoint. On success it saves the account data and the picture, then starts three independent
 * steps: getUserDoctor saves the nickname, setAlias registers the uid with the push service, and
 * getServerToken stores the chat token and opens MainActivity. The "GetDoctInfo" preferences link
 * the sign-in path with onResume, which reads the saved username back and shows it with digits
 * masked. The listeners keep the clear button and the keyboard in step with the input.
 */
package com.solvelia.tyjy.pubdoc.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSONObject;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.entity.LoginReponseEntity;
import com.solvelia.tyjy.pubdoc.entity.Userinfo;
import com.solvelia.tyjy.pubdoc.ui.widget.MyDialog2;
import com.solvelia.tyjy.pubdoc.util.AppInfoUtil;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;
import com.solvelia.tyjy.pubdoc.util.FileUtil;
import com.solvelia.tyjy.pubdoc.util.HttpClientUtil;
import com.solvelia.tyjy.pubdoc.util.NormalUtil;
import com.solvelia.tyjy.pubdoc.util.StringUtil;
import com.solvelia.tyjy.pubdoc.util.SystemInfoUtil;
import com.solvelia.tyjy.pubdoc.util.manager.ShareManager;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 登陆
 */
public class LoginActivity extends BaseActivity {

	EditText et_pass;
	EditText et_user;
	private ScrollView scrollview;
	private MyDialog2 mProgressDialog;
	/**
	 * Tag for the push-alias log lines written in setAlias.
	 */
	private final String TAG = "LoginActivity";
	public final String EXTRA_SCHOOL_CODE = "extra_school_code";
	String curTimestamp = "";
	String curPk = "";
	// 已保存的用户名
	private String userEndName;
	// 隐藏中间四位后的用户名
	private String maskedUsername;

	// 新引导图标志导入变量
	private String doctorGuideMapMark;

	// 密码可见性
	private boolean isCanLook1;
	/**
	 * Eye icon that switches the password between hidden and visible; isCanLook1 tracks which
	 * state it shows.
	 */
	private ImageView cb_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android needs window features requested before setContentView, so this call must stay
		// above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login_new);
		initViews();
		// The toast appears only when both checks report no connection.
		if (!SystemInfoUtil.isNetworkAvailable(mBaseActivity)
				&& !SystemInfoUtil.isWifiNetWork(mBaseActivity)) {
			NormalUtil.showToast(mBaseActivity, R.string.network_error);
		}
	}

	/**
	 * Touches that no child view consumes reach here, so a tap on empty space hides the soft
	 * keyboard; the event still goes to the default handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * All four buttons share mOnClickListener, which chooses the action by view id.
	 */
	private void initViews() {
		// 初始化登录按钮
		View v = findViewById(R.id.btn_login);
		v.setOnClickListener(mOnClickListener);
		// 初始化忘记密码提示按钮
		v = findViewById(R.id.tv_notlogin);
		v.setOnClickListener(mOnClickListener);
		// 初始化新用户提示按钮
		v = findViewById(R.id.tv_newuser);
		v.setOnClickListener(mOnClickListener);
		// 初始化清空用户名按钮
		v = findViewById(R.id.button_clearname);
		v.setOnClickListener(mOnClickListener);
		
		cb_password = (ImageView) findViewById(R.id.cb_password);

		// 初始化编辑框及编辑框焦点监听事件
		et_user = ((EditText) findViewById(R.id.et_username));
		// showToast is false here, so the listener only shows or hides the clear button and never
		// shows the code-length toast.
		et_user.setOnFocusChangeListener(new LoginOnFocusChangeListener(
                R.id.button_clearname, false));
        et_user.addTextChangedListener(new LoginTextWatcher(R.id.button_clearname));

        et_pass = ((EditText) findViewById(R.id.et_password));
        cb_password.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Each tap flips the input type and the icon together. Changing the input type can
				// move the cursor, so setSelection puts it back at the end of the text.
				if (isCanLook1 == false) {
					et_pass.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					isCanLook1 = true;
					cb_password
							.setImageResource(R.drawable.islook2);
					et_pass.setSelection(et_pass.getText().length());
				} else {
					et_pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					cb_password
							.setImageResource(R.drawable.islook1);
					isCanLook1 = false;
					et_pass.setSelection(et_pass.getText().length());
				}

			}
		});
        
		// 触摸事件
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		// Returning false lets the ScrollView still scroll after the keyboard is hidden on touch
		// down.
		scrollview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (getCurrentFocus() != null
							&& getCurrentFocus().getWindowToken() != null) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
				return false;
			}
		});
	}
	
	
	/**
	 * Runs on every return to the screen, so a username saved by a registration or by the login
	 * paths is filled in each time.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 获取注册成功后的用户名
		SharedPreferences preferences = getSharedPreferences("GetDoctInfo",
				Context.MODE_PRIVATE);
		String userName = preferences.getString("username", "");
		if (!userName.equals("")) {
			userEndName = userName;
			StringBuffer sb = new StringBuffer();
			sb.append(userName);
			// Replaces positions 3 to 6 with asterisks, so "12345678901" shows as "123****8901".
			// The real value stays in userEndName.
			for (int i = 3; i < 7; i++) {
				sb.setCharAt(i, '*');
			}
			maskedUsername = sb.toString();
			et_user.setText(maskedUsername);
			et_user.setSelection(et_user.getText().length());
		}
	}

	/**
	 * Empty or whitespace-only input shows reg_usname_null; login trims before calling this.
	 */
	private boolean checkUsername(String username) {
		boolean check = true;
		if (StringUtil.isEmpty(username)) {
			NormalUtil.showToast(mBaseActivity, R.string.reg_usname_null);
			check = false;
		}
		return check;
	}

	
	/**
	 * 登陆检验
	 * */
	private void login() {
		// Both fields are trimmed before they are checked and sent.
		String username = et_user.getText().toString().trim();
		String passcode = et_pass.getText().toString().trim();

		// 用于判据
		Map<String, String> map = new HashMap<String, String>();
		// 存在这种情况：打开软件-点击登录-退出-回来登录,此时用户名一直是已经*号隐藏了的状态
		if (username.equals(maskedUsername)) {
			// The field still shows the masked text, so the full saved username is sent instead of
			// the asterisks.
			map.put("username", userEndName);
		} else {
			// Any edited text is sent as typed and becomes the new userEndName, which later saves
			// reuse.
			map.put("username", username);
			// 重新补充用户名
			userEndName = username;
		}
		map.put("password", passcode);

		// The checks run in order: username not empty, exactly 11 characters, password not empty,
		// password field at least 6 characters. Only the first failure shows a toast, and the
		// request is sent only when all of them pass.
		if (checkUsername(username)) {
			if (username.length() != 11) {
				NormalUtil.showToast(mBaseActivity, "手机号码输入有误");
			} else if (StringUtil.isEmpty(passcode)) {
				NormalUtil.showToast(mBaseActivity, R.string.login_passcode_empty);
			} else if (et_pass.length() < 6) {
				NormalUtil.showToast(mBaseActivity, R.string.login_passcode_error);
			} else {
				// The loading dialog opens before the request; the callback below closes it.
				showLoadingView();
				String url = "http://api.example/interfaces/log/drLogin";
				HttpClientUtil.doPost(mBaseActivity, url, map,
						new HttpClientUtil.HttpCallBack() {
							@Override
							public void callBack(String result) {
								// A null result is treated as a failed request and shows
								// squrl_error.
								if (result != null) {
									// 测试日志输出
									Log.i("clock", "result.......11111");
									JSONObject json = JSONObject
											.parseObject(result);
									if (json.getBooleanValue("state")) {
										// 返回结果正确返回，获取用户信息，页面跳转
										String logData = json.getString("data");
										LoginReponseEntity entity = JSONObject
												.parseObject(
														logData,
														LoginReponseEntity.class);
										
										// 新引导图标志位使用
										JSONObject data = json.getJSONObject("data");
										// The flag is kept in a field until getServerToken passes
										// it to MainActivity.
										doctorGuideMapMark = data
												.getString("doctorGuideMapMark");
										
										// 保存用户信息
										ShareManager.setAccount(mBaseActivity,
												logData);
										// The uid is read through getCurrentLoginReponseEntity
										// after setAccount has stored the login data just above.
										long uId = getCurrentLoginReponseEntity()
												.getUserinfo().getUid();
										
										// 医生头像
										SharedPreferences preferences = getSharedPreferences(
												"GetDoctInfo",
												Context.MODE_PRIVATE);
										SharedPreferences.Editor editor = preferences
												.edit();
										// The picture saved here is what the masked username
										// screen and later screens can read as "docPic".
										editor.putString("docPic", entity
												.getUserinfo().getPicture());
										// After the commit, three requests are started without
										// waiting on each other. Only the getServerToken callback
										// leaves this screen.
										editor.commit();
										// 获取数据
										getUserDoctor(uId);

										// 设置alias
										setAlias(uId + "");

										// 获取IM Token后跳转到首页
										getServerToken(mBaseActivity);
									} else {
										// 返回结果不正确
										JSONObject data = json
												.getJSONObject("data");
										// A failure with no data object only shows the server
										// message.
										if (data == null) {
											NormalUtil.showToast(
													mBaseActivity,
													json.getString("msg"));
										} else {
											// The "pass" value picks what happens: "0" and "4"
											// show the message, "2" and "3" save the account and
											// open CheckInformationActivity, and any other value
											// shows nothing.
											String pass = data
													.getString("pass");
											if ("0".equals(pass)
													|| "4".equals(pass)) {
												NormalUtil.showToast(
														mBaseActivity,
														json.getString("msg"));
											}
											if ("3".equals(pass)
													|| "2".equals(pass)) {
												String logData = json
														.getString("data");
												// 保存用户信息
												ShareManager.setAccount(
														mBaseActivity, logData);
												
												LoginReponseEntity entity = JSONObject.parseObject(logData, LoginReponseEntity.class);
												
												SharedPreferences preferences = getSharedPreferences("GetDoctInfo", Context.MODE_PRIVATE);
												SharedPreferences.Editor editor = preferences.edit();
												// Saving the typed username lets onResume show it
												// masked when the user comes back.
												editor.putString("username", userEndName);
												editor.commit();
												
												// 获取用户类型
												int type = entity.getUserinfo().getType();
												NormalUtil.showToast(
														mBaseActivity,
														json.getString("msg"));
												Intent intent = new Intent(
														LoginActivity.this,
														CheckInformationActivity.class);
												// The user type is sent as a String extra, so the
												// receiver must read it with getStringExtra.
												intent.putExtra("type", type + "");
												startActivity(intent);
											}
										}
									}
								} else {
									NormalUtil.showToast(mBaseActivity,
											R.string.squrl_error);
								}
								// Runs for every result in this callback, so the dialog closes
								// whether the request succeeded, failed or returned null.
								dismissLoadingView();
							}
						});
			}
		}
	}

	/**
	 * 
	 * 通过接口获取对应医生的信息
	 * 
	 * @param uid
	 */
	private void getUserDoctor(long uid) {
		
		// Posts the uid as "did". On success it saves the username and the nickname from
		// data.doctor into "GetDoctInfo". A null result is ignored with no message.
		String drUrl = "http://api.example/interfaces/user/searchDrInfo";
		Map<String, String> map = new HashMap<String, String>();
		map.put("did", Long.toString(uid));
		
		HttpClientUtil.doPost(this, drUrl, map,	new HttpClientUtil.HttpCallBack() {
			@Override
			public void callBack(String result) {
				if (result != null) {
					// 测试日志输出
					Log.i("clock", "result.......22222");
					JSONObject json = JSONObject.parseObject(result);
					if (json.getBooleanValue("state")) {
						String strData = json.getString("data");
						// The doctor object sits inside data, so data is parsed as a string first
						// and then as an object.
						String doctorData = JSONObject.parseObject(strData).getString("doctor");
						Userinfo userInfo = JSONObject.parseObject(doctorData,Userinfo.class);
						SharedPreferences preferences = getSharedPreferences(
								"GetDoctInfo", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("username", userEndName);
						editor.putString("docName", userInfo.getNickname());
						editor.commit();
					} else {
						NormalUtil.showToast(LoginActivity.this,json.getString("msg"));
					}
				}
			}
		});
	}

	/**
	 * Downloads the file at aurl into intro.mp3 under the app file path on a new thread, so the
	 * caller returns at once.
	 */
	protected void saveDocIntro(final String aurl) {
		new Thread(new Runnable() {
			public void run() {
				try {
					URL url = new URL(aurl);
					url.openConnection();

					FileUtil.createFileFolder(AppInfoUtil.getAppFilePath(LoginActivity.this)+"/tyjy/pub/");
					FileUtil.createFileFolder(AppInfoUtil.getAppFilePath(LoginActivity.this)+"/tyjy/pub/audios/audio/");
					// Deleting and then creating the file means each download starts from an empty
					// file instead of adding to an old one.
					FileUtil.deleteFile(AppInfoUtil.getAppFilePath(LoginActivity.this)+"/tyjy/pub/audios/audio/"+"intro" + ".mp3");
					FileUtil.createFile(AppInfoUtil.getAppFilePath(LoginActivity.this)+"/tyjy/pub/audios/audio/"+"intro" + ".mp3");

					BufferedInputStream bis = new BufferedInputStream(url
							.openStream());
					OutputStream os = new FileOutputStream(AppInfoUtil
							.getAppFilePath(LoginActivity.this)
							+ "/tyjy/pub/audios/audio/" + "intro" + ".mp3");

					// Copies the stream in blocks of up to 1024 bytes and writes only the len
					// bytes each read returns.
					byte[] b = new byte[1024];
					int len;
					while ((len = bis.read(b)) != -1) {
						os.write(b, 0, len);
					}

					os.flush();
					os.close();
					bis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Same download steps as saveDocIntro, with welcome.mp3 as the target file.
	 */
	protected void saveDocWel(final String aurl) {
		new Thread(new Runnable() {
			public void run() {
				try {
					URL url = new URL(aurl);
					url.openConnection();

					FileUtil.createFileFolder(AppInfoUtil.getAppFilePath(LoginActivity.this)+"/tyjy/pub/");
					FileUtil.createFileFolder(AppInfoUtil.getAppFilePath(LoginActivity.this)+"/tyjy/pub/audios/audio/");
					FileUtil.deleteFile(AppInfoUtil.getAppFilePath(LoginActivity.this)+"/tyjy/pub/audios/audio/"+"welcome" + ".mp3");
					FileUtil.createFile(AppInfoUtil.getAppFilePath(LoginActivity.this)+"/tyjy/pub/audios/audio/"+"welcome" + ".mp3");

					BufferedInputStream bis = new BufferedInputStream(url
							.openStream());
					OutputStream os = new FileOutputStream(AppInfoUtil
							.getAppFilePath(LoginActivity.this)
							+ "/tyjy/pub/audios/audio/" + "welcome" + ".mp3");

					byte[] b = new byte[1024];
					int len;
					while ((len = bis.read(b)) != -1) {
						os.write(b, 0, len);
					}

					Log.i("clock", "msg>>>>>>>........");
					os.flush();
					os.close();
					bis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Setting the text to "" fires LoginTextWatcher, which hides the clear button. requestFocus
	 * keeps the caret in the field.
	 */
	public void clear(int viewId) {
		EditText et = (EditText) findViewById(viewId);
		et.setText("");
		et.requestFocus();
	}

	/**
	 * The new-user path calls finish, so Back does not return to this screen. The forgot-password
	 * path keeps this screen in the stack.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_login:
				login();
				break;
			case R.id.tv_notlogin:
				Intent intent2 = new Intent(mBaseActivity,
						FindPasswordActivity.class);
				startActivity(intent2);
				break;
			case R.id.tv_newuser:
				Intent intent = new Intent(mBaseActivity,
						ChoosePositionActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.button_clearname:
				clear(R.id.et_username);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The clear button is shown only while the field has focus and holds text; in every other case
	 * it is hidden.
	 */
	public class LoginOnFocusChangeListener implements
			View.OnFocusChangeListener {

        private int mClearBtnId;
        private boolean mShowToast;

        public LoginOnFocusChangeListener(int clearBtnId, boolean showToast) {
            mClearBtnId = clearBtnId;
            mShowToast = showToast;
        }
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
            ImageView bt = (ImageView) findViewById(mClearBtnId);

            EditText et = (EditText) v;

            if (hasFocus && !StringUtil.isEmpty(et.getText().toString())) {
                bt.setVisibility(View.VISIBLE);
            } else {
                // The toast appears only when the listener was built with showToast true, focus is
                // lost and the text is not exactly 5 characters long.
                if (mShowToast && !hasFocus
                        && et.getText().toString().length() != 5) {
                    NormalUtil.showToast(mBaseActivity,
                            R.string.login_school_code_error);
                }
                bt.setVisibility(View.INVISIBLE);
            }
		}
	}

	/**
	 * Only onTextChanged does work; the other two callbacks are empty.
	 */
	public class LoginTextWatcher implements TextWatcher {

        private int mClearBtnId;

        public LoginTextWatcher(int clearBtnId) {
            mClearBtnId = clearBtnId;
        }

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
            // The clear button follows the text: visible when there is text, hidden when the field
            // is empty.
            View v = findViewById(mClearBtnId);
			if (!StringUtil.isEmpty(s.toString())) {
				v.setVisibility(View.VISIBLE);
			} else {
				v.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * 从服务器端获取融云Token并保存，然后打开主界面
	 */
	public void getServerToken(final Context context) {
		// Sends the uid, nickname and picture of the signed-in user to the token endpoint.
		String url = "http://api.example/interfaces/im/getToken";
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId","" + getCurrentLoginReponseEntity().getUserinfo().getUid());
		map.put("name", getCurrentLoginReponseEntity().getUserinfo().getNickname());
		map.put("portraitUri", getCurrentLoginReponseEntity().getUserinfo().getPicture());
		HttpClientUtil.doPost(this, url, map,
				new HttpClientUtil.HttpCallBack() {
					@Override
					public void callBack(String result) {
						if (result != null) {

							JSONObject json = JSONObject.parseObject(result);
							if (json.getBooleanValue("state")) {
								String regData = json.getString("data");
								
								if (regData != null) {
									Userinfo userinfoIM = JSONObject.parseObject(regData,Userinfo.class);
									// The token, picture and uid go into the "RCIM" preferences
									// only when the server returns a token.
									if (userinfoIM.getToken() != null) {
										String app_token = userinfoIM.getToken();
										SharedPreferences sp = getSharedPreferences("RCIM", MODE_PRIVATE);
										SharedPreferences.Editor editor = sp.edit();
										editor.putString("token", app_token);
										editor.putString("picture", getCurrentLoginReponseEntity().getUserinfo().getPicture());
										editor.putString("userId", "" + getCurrentLoginReponseEntity().getUserinfo().getUid());
										editor.commit();
									
										Log.d("Connect:", "Login successfully.");
									}
								}
								// MainActivity opens whenever state is true, even if data or the
								// token was missing. The screen then finishes, so Back does not
								// return to login.
								Intent intent = new Intent(mBaseActivity,MainActivity.class);
							

								// 显示新引导图步骤使用
								intent.putExtra("GuideMapMark", doctorGuideMapMark);
								startActivity(intent);
								finish();
							} else {
								NormalUtil.showToast(
										LoginActivity.this,
										json.getString("msg"));
							}
						} else {
							NormalUtil.showToast(LoginActivity.this,
									R.string.doclist_error);
						}
						// Closes the loading dialog on every outcome of this request.
						mBaseActivity.dismissLoadingView();
					}
				});
	}

	/**
	 * Posting to the main looper lets this run from any thread. The null check means repeated
	 * calls show a single dialog.
	 */
	public void showLoadingView() {
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mProgressDialog == null) {
					mProgressDialog = new MyDialog2(LoginActivity.this,
							R.style.dialog2);
					mProgressDialog.setCanceledOnTouchOutside(false);
					mProgressDialog.show();
				}

			}
		});
	}

	/**
	 * Setting the field to null lets the next showLoadingView create a new dialog.
	 */
	@Override
	public void dismissLoadingView() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
	}

	

	// 设置别名
	private void setAlias(String str) {
		// The alias is the trimmed uid text. Empty or disallowed input returns without a call or a
		// message.
		String alias = str.trim();
		Log.e(TAG, alias);
		if (TextUtils.isEmpty(alias)) {
			return;
		}
		// Accepts letters, digits, underscore, hyphen and one CJK character range, in any length;
		// a numeric uid always passes.
		if (!alias.matches("^[\u4e00-\u9fa50-9a-zA-Z_-]{0,}$")) {
			return;
		}
		// 极光推送设置回调
		JPushInterface.setAliasAndTags(getApplicationContext(), alias, null,
				new TagAliasCallback() {
					@Override
					public void gotResult(int code, String alias, Set<String> tags) {
						String logs;
						// Code 0 means success and 6002 means a timeout. Each code is only logged,
						// and nothing is retried.
						switch (code) {
						case 0:
							logs = "Set tag and alias success";
							Log.i(TAG, logs);
							break;
						case 6002:
							logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
							Log.i(TAG, logs);
							break;
						default:
							logs = "Failed with errorCode = " + code;
							Log.i(TAG, logs);
						}
					}
				});
	}

}
