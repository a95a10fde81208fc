/*
 * Lets the logged-in user view and change two server-side settings, automatic update and push,
 * through two toggle buttons. On creation it posts the user id to fetch the stored settings, sets
 * both toggles and copies their values into a shared request map. Only after a non-null reply does
 * it allow toggle changes to save, and each save posts the whole map back. A separate public
 * method compares the server's version record with the installed version name and offers a
 * download dialog.
 */
package com.solvelia.tyjy.pubdoc.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONObject;
import com.umeng.update.UmengUpdateAgent;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.entity.SetChangeinfo;
import com.solvelia.tyjy.pubdoc.entity.Userinfo;
import com.solvelia.tyjy.pubdoc.ui.widget.MyDialog;
import com.solvelia.tyjy.pubdoc.util.AppInfoUtil;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;
import com.solvelia.tyjy.pubdoc.util.HttpClientUtil;
import com.solvelia.tyjy.pubdoc.util.NormalUtil;
import com.solvelia.tyjy.pubdoc.util.manager.UpdateManager;

import java.util.HashMap;
import java.util.Map;

public class SetMsgActivity extends BaseActivity {
	/**
	 * setSlipButton1 controls the "autoupdate" setting and setSlipButton2 the "push" setting; both
	 * are set from the server reply before any of their changes are saved.
	 */
	private ToggleButton setSlipButton1, setSlipButton2;
	private ImageView img_backAdd;
	/**
	 * False until the settings query returns a non-null reply, and while false toggle changes are
	 * not saved. This stops the setChecked calls that apply the fetched values from posting them
	 * straight back. If the query reply is null it stays false and no toggle change is ever saved.
	 */
	private boolean isOpen;
	/**
	 * Request body shared by the query and every save. "did" is set once in querySet, and
	 * "autoupdate" and "push" hold "1" or "0", so each save sends both settings, not only the one
	 * just changed.
	 */
	private HashMap<String, String> mapCheck;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
		setContentView(R.layout.setting_msg);
		initViews();
	}

	private void initViews() {
		mapCheck = new HashMap<String, String>();
		setSlipButton1 = (ToggleButton) findViewById(R.id.setSlipButton1);
		setSlipButton2 = (ToggleButton) findViewById(R.id.setSlipButton2);
		img_backAdd = (ImageView) findViewById(R.id.img_mback);
		img_backAdd.setOnClickListener(fOnClickListener);

		// The query starts before the listeners are attached, but its callback runs later; isOpen,
		// not this order, keeps the fetched values from being saved again.
		querySet();
		setSlipButton1
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isOpen) {
							if (isChecked) {
								mapCheck.put("autoupdate", "1");
								// Switching auto-update on also starts an update check at once
								// through the Umeng agent.
								UmengUpdateAgent.forceUpdate(SetMsgActivity.this);
							} else {
								mapCheck.put("autoupdate", "0");
							}
							saveSet();
						}
					}
				});
		setSlipButton2
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isOpen) {
							if (isChecked) {
								mapCheck.put("push", "1");
							} else {
								mapCheck.put("push", "0");
							}
							saveSet();
						}
					}
				});
	}

	View.OnClickListener fOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_mback:
				 finish();
				break;
			default:
				break;
			}
		}
	};

	private void querySet() {
		// Needs a current login entity with user info; the uid stays in the map under "did" for
		// every later save.
		mapCheck.put("did", Long.toString(getCurrentLoginReponseEntity()
				.getUserinfo().getUid()));
		HttpClientUtil.doPost(mBaseActivity,
				"http://api.example/interfaces/setting/searchDoctorSetting", mapCheck,
				new HttpClientUtil.HttpCallBack() {

					@Override
					public void callBack(String result) {
						if (result != null) {
							JSONObject json = JSONObject.parseObject(result);
							if (json.getBooleanValue("state")) {
								String regData = json.getString("data");
								String regData1 = JSONObject.parseObject(
										regData).getString("setting");
								Userinfo userinfo = JSONObject.parseObject(
										regData1, Userinfo.class);
								// Any value other than "1" shows the toggle off and records "0",
								// so after a successful reply the map holds only "1" or "0" for
								// each setting.
								if (userinfo.getAutoupdate().equals("1")) {
									setSlipButton1.setChecked(true);
									setSlipButton1.setVisibility(View.GONE);
									setSlipButton1.setVisibility(View.VISIBLE);
									mapCheck.put("autoupdate", "1");
								} else {
									setSlipButton1.setChecked(false);
									setSlipButton1.setVisibility(View.GONE);
									setSlipButton1.setVisibility(View.VISIBLE);
									mapCheck.put("autoupdate", "0");
								}
								if (userinfo.getPush().equals("1")) {
									setSlipButton2.setChecked(true);
									setSlipButton2.setVisibility(View.GONE);
									setSlipButton2.setVisibility(View.VISIBLE);
									mapCheck.put("push", "1");
								} else {
									setSlipButton2.setChecked(false);
									setSlipButton2.setVisibility(View.GONE);
									setSlipButton2.setVisibility(View.VISIBLE);
									mapCheck.put("push", "0");
								}
							} else {
								NormalUtil.showToast(mBaseActivity, json.getString("msg"));
							}
							// Set for any non-null reply, including one whose state is false, in
							// which case saving is enabled without the fetched values being
							// applied.
							isOpen = true;
						} else {
							// 弹出提示框(查询数据错误)
							NormalUtil.showToast(mBaseActivity,
									R.string.doclist_error);
						}
					}
				});
	}

	/**
	 * Posts the full settings map. Success is silent; only a false state (server message) or a
	 * null reply (generic error toast) is reported.
	 */
	private void saveSet() {
		HttpClientUtil.doPost(mBaseActivity,
				 "http://api.example/interfaces/setting/saveDoctorSetting", mapCheck,
				new HttpClientUtil.HttpCallBack() {

					@Override
					public void callBack(String result) {
						if (result != null) {
							JSONObject json = JSONObject.parseObject(result);
							if (!json.getBooleanValue("state")) {
								NormalUtil.showToast(mBaseActivity, json.getString("msg"));
							}
						} else {
							// 弹出提示框(查询数据错误)
							NormalUtil.showToast(mBaseActivity,
									R.string.doclist_error);
						}
					}

				});
	}

	/**
	 * Asks for the version record of type "4" and compares its version string with the installed
	 * version name by plain equality, so any difference, not only a higher number, opens the
	 * update dialog. A false state or any exception while parsing counts as up to date; only a
	 * null reply shows the error toast.
	 */
	public void selectChange() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", "4");
		HttpClientUtil.doPost(mBaseActivity, "http://api.example/interfaces/setting/searchVersion", map,
				new HttpClientUtil.HttpCallBack() {

					@Override
					public void callBack(String result) {
						if (result != null) {
							JSONObject json = JSONObject.parseObject(result);
							if (json.getBooleanValue("state")) {
								String regData = json.getString("data");
								try {
									String regData1 = JSONObject.parseObject(
											regData).getString("version");
									SetChangeinfo changeinfo = JSONObject
											.parseObject(regData1,
													SetChangeinfo.class);
									String version = AppInfoUtil
											.getVersionName(mBaseActivity);
									if (!changeinfo.getVersion().equals(version)) {
										dialog(changeinfo.getUrl(),
												changeinfo.getAutoupdate(),
												changeinfo.getVersion(),
												changeinfo.getLog());
									} else {
										NormalUtil.showToast(mBaseActivity,
												"当前是最新版本");
									}
								} catch (Exception e) {
									NormalUtil.showToast(mBaseActivity,
											"当前是最新版本");
								}
							} else {
								NormalUtil.showToast(mBaseActivity,
										"当前是最新版本");
							}
						} else {
							NormalUtil.showToast(mBaseActivity,
									R.string.doclist_error);
						}
					}
				});
	}

	/**
	 * Shows the new version and its log. Confirming dismisses the dialog and hands the download
	 * URL to UpdateManager; cancelling only dismisses it.
	 */
	protected void dialog(final String url, final String is_must, String version, String update_info) {
		MyDialog.Builder bu = new MyDialog.Builder(this,version, update_info, 1);
		bu.setPositiveButton(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				UpdateManager manager = new UpdateManager(SetMsgActivity.this);
				manager.showDownloadDialog(url);
				Toast.makeText(SetMsgActivity.this, "已开始下载更新，通知栏可查看下载进度",
						Toast.LENGTH_SHORT).show();
			}
		}).setNegativeButton(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();

	}
}
