/*
 * Shows a read-only profile of one patient. initViews binds the text views, avatar and back icon
 * once, and onResume calls searchUserSimple each time the screen comes forward, so the values are
 * fetched again. searchUserSimple sends the "msgbox_uid" extra as "uid" through FastHttp.ajax, and
 * its callback walks the parsed response through "data" and then "userInfo" before filling each
 * view. A field is written only when its value's string form is not the text "null", so such views
 * keep what they showed before.
 */
package com.solvelia.tyjy.pubdoc.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.solvelia.tyjy.helper.AjaxCallBack;
import com.solvelia.tyjy.helper.AjaxStatus;
import com.solvelia.tyjy.helper.FastHttp;
import com.solvelia.tyjy.helper.JsonUtil;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.ui.widget.CircleImageView;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class PatientDatactivity extends BaseActivity {
	private ImageView img_mback;
	private TextView patient_name;
	private TextView patient_sex;
	private TextView patient_age;
	private TextView patient_high;
	private TextView patient_weight;
	private TextView patient_type;
	private TextView patient_time;
	private CircleImageView patient_image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patient_data);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here rather than in onCreate refreshes the profile whenever the user returns to
		// this screen.
		searchUserSimple();
	}

	private void initViews() {
		img_mback=(ImageView) findViewById(R.id.img_mback);
		img_mback.setOnClickListener(bOnClickListener);
		patient_image = (CircleImageView) findViewById(R.id.patient_image);
		patient_name = (TextView) findViewById(R.id.patient_name);
		patient_sex = (TextView) findViewById(R.id.patient_sex);
		patient_age = (TextView) findViewById(R.id.patient_age);
		patient_high = (TextView) findViewById(R.id.patient_high);
		patient_weight = (TextView) findViewById(R.id.patient_weight);
		patient_type = (TextView) findViewById(R.id.patient_type);
		patient_time = (TextView) findViewById(R.id.patient_time);
	}

	View.OnClickListener bOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.img_mback:
				PatientDatactivity.this.finish();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * 获取用户信息
	 */
	public void searchUserSimple() {
		try {
			final AjaxCallBack callBack = new AjaxCallBack() {
				@Override
				public void callBack(AjaxStatus sta) {
					// A null status ends the callback without any message, unlike a body that does
					// not parse to a map, which shows the no-data toast.
					if (sta == null) {
						return;
					}
					JsonUtil jsonUtil = new JsonUtil();
					Object object = jsonUtil.initJson(sta.getContentAsString());
					// Any other result of initJson, including null or a list, falls to the "无数据"
					// toast in the else branch.
					if (object instanceof HashMap<?, ?>) {
						Map<String, Object> map = (HashMap<String, Object>) object;
						// 判断键中是否存在data
						if (map.containsKey("data")) {
							// 判断data的值，是否是Map类型
							if (map.get("data") instanceof HashMap<?, ?>) {
								Map<String, Object> dataMap = (HashMap<String, Object>) map
										.get("data");
								// 判断userInfo值，是否是Map类型
								if (dataMap.containsKey("userInfo")) {
									// If "data" or "userInfo" is missing or not a map, nothing is
									// updated and no toast appears; only the top-level shape
									// triggers the no-data message.
									if (dataMap.get("userInfo") instanceof HashMap<?, ?>) {
										Map<String, Object> userInfo = (HashMap<String, Object>) dataMap
												.get("userInfo");
										// Each value is turned into a string and compared with the
										// text "null"; a match leaves that view unchanged.
										if (!userInfo.get("nickname").toString()
												.equals("null"))
											patient_name.setText(userInfo.get(
													"nickname").toString());
										// The avatar loads from the "picture" value, falling back
										// to header_null on a load error, center-cropped and faded
										// in.
										if (!"null".equals(userInfo.get("picture").toString()))
										Glide.with(PatientDatactivity.this)
												.load(userInfo.get("picture")
														.toString())
												.error(R.drawable.header_null)
												.centerCrop().crossFade()
												.into(patient_image);
										String sex = userInfo.get("sex").toString();
										if (!"null".equals(sex)) {
											// Only "1" shows 男; any other value that is not
											// "null", such as "0" or "2", shows 女.
											if (sex.equals("1")) {
												patient_sex.setText("男");
											} else {
												patient_sex.setText("女");
											}
										}
										// Units are appended to the raw value, e.g. age "30" shows
										// "30岁" and height "170" shows "170cm".
										if (!userInfo.get("age").toString()
												.equals("null"))
											patient_age.setText(userInfo.get("age")
													.toString() + "岁");
										if (!userInfo.get("height").toString()
												.equals("null"))
											patient_high.setText(userInfo
													.get("height").toString()
													+ "cm");
										if (!userInfo.get("weight").toString()
												.equals("null"))
											patient_weight.setText(userInfo
													.get("weight").toString()
													+ "Kg");
										String type = userInfo.get("diabetestype")
												.toString();
										if (!"null".equals(type)) {
											// "1", "2" and "3" map to the three named types; any
											// other value, e.g. "4", shows 其它类型.
											if (type.equals("1")) {
												patient_type.setText("I型");
											} else if (type.equals("2")) {
												patient_type.setText("II型");
											} else if (type.equals("3")) {
												patient_type.setText("妊娠型");
											} else {
												patient_type.setText("其它类型");
											}
										}

										// "-3" shows three months and "-6" half a year; any other
										// value is shown as years, e.g. "5" becomes "5年".
										if (!userInfo.get("diabetesduration")
												.toString().equals("null"))
											if (userInfo.get("diabetesduration")
													.toString().equals("-3")) {
												patient_time.setText("3个月");
											} else if (userInfo
													.get("diabetesduration")
													.toString().equals("-6")) {
												patient_time.setText("半年");
											} else {
												patient_time.setText(userInfo.get(
														"diabetesduration")
														.toString() + "年");
											}
									}
								}
							}
						}
					} else {
						Toast.makeText(mBaseActivity, "无数据", Toast.LENGTH_SHORT).show();
					}
				}

			};
			Map<String, String> params = new HashMap<String, String>();
			// If the extra is absent, null is put as the "uid" value.
			params.put("uid", getIntent().getStringExtra("msgbox_uid"));
			FastHttp.ajax("http://api.example/interfaces/user/searchUserSimple", params,
					callBack);
		} catch (Exception e) {
			// An exception thrown inside the try block is printed and otherwise ignored, leaving
			// the views as they were.
			e.printStackTrace();
		}
	}
}
