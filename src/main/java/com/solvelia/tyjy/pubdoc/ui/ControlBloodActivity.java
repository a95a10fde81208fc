/*
 * Shows and edits a patient's blood glucose target ranges: a low and a high value for each of
 * three categories, sent to the server as fasting, Ac and Pc. onCreate locks the six fields and
 * calls searchBgStandard, which posts the "moreid" extra as uid and fills the fields from the
 * reply. The tv_record button toggles an edit mode: its label decides whether a tap unlocks the
 * fields or validates them. On save it calls setBgStandard, which posts all six values with the
 * logged-in user's uid as doid, and locks the fields again. Both requests report a failed state
 * through a toast with the server's msg.
 */
package com.solvelia.tyjy.pubdoc.ui;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.entity.ControlBloodEntity;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;
import com.solvelia.tyjy.pubdoc.util.HttpClientUtil;
import com.solvelia.tyjy.pubdoc.util.NormalUtil;
import com.solvelia.tyjy.pubdoc.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ControlBloodActivity extends BaseActivity {
	private TextView tv_record;// 编辑/保存切换按钮
	/**
	 * bottom_blood1 to 3 hold the low bounds for fasting, Ac and Pc, and high_blood1 to 3 the
	 * matching high bounds, per the keys used in setBgStandard.
	 */
	private EditText bottom_blood1;
	private EditText bottom_blood2;
	private EditText bottom_blood3;
	private EditText high_blood1;
	private EditText high_blood2;
	private EditText high_blood3;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_control_blood);
		initView();
		searchBgStandard();
	}

	private void initView() {
		View view = findViewById(R.id.img_backAdd);
		view.setOnClickListener(dOnClickListener);
		tv_record = (TextView) findViewById(R.id.tv_record);
		tv_record.setOnClickListener(dOnClickListener);
		bottom_blood1 = (EditText) findViewById(R.id.bottom_blood1);
		bottom_blood2 = (EditText) findViewById(R.id.bottom_blood2);
		bottom_blood3 = (EditText) findViewById(R.id.bottom_blood3);
		high_blood1 = (EditText) findViewById(R.id.high_blood1);
		high_blood2 = (EditText) findViewById(R.id.high_blood2);
		high_blood3 = (EditText) findViewById(R.id.high_blood3);
		// TYPE_NULL keeps the soft keyboard from opening, so the fields start read-only until edit
		// mode is entered.
		bottom_blood1.setInputType(InputType.TYPE_NULL);
		bottom_blood2.setInputType(InputType.TYPE_NULL);
		bottom_blood3.setInputType(InputType.TYPE_NULL);
		high_blood1.setInputType(InputType.TYPE_NULL);
		high_blood2.setInputType(InputType.TYPE_NULL);
		high_blood3.setInputType(InputType.TYPE_NULL);

	}

	View.OnClickListener dOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.tv_record:// 编辑状态
					// The label text itself is the mode flag: 编辑 means read-only and a tap
					// unlocks, any other text means save, so changing either string breaks the
					// toggle.
					if (tv_record.getText().toString().equals("编辑")) {
						// Edit mode switches each field to a phone keypad, which offers digits,
						// and gives it the editable background.
						tv_record.setText("保存");
						bottom_blood1.setInputType(InputType.TYPE_CLASS_PHONE); // 键盘类型
						bottom_blood1.setBackgroundResource(R.drawable.kongtang_ed);
						bottom_blood2.setInputType(InputType.TYPE_CLASS_PHONE); // 键盘类型
						bottom_blood2.setBackgroundResource(R.drawable.kongtang_ed);
						bottom_blood3.setInputType(InputType.TYPE_CLASS_PHONE); // 键盘类型
						bottom_blood3.setBackgroundResource(R.drawable.kongtang_ed);
						high_blood1.setInputType(InputType.TYPE_CLASS_PHONE); // 键盘类型
						high_blood1.setBackgroundResource(R.drawable.kongtang_ed);
						high_blood2.setInputType(InputType.TYPE_CLASS_PHONE); // 键盘类型
						high_blood2.setBackgroundResource(R.drawable.kongtang_ed);
						high_blood3.setInputType(InputType.TYPE_CLASS_PHONE); // 键盘类型
						high_blood3.setBackgroundResource(R.drawable.kongtang_ed);
					} else {// 保存状态(也就是点击保存按钮)
						// All six fields must be non-empty; the first empty one shows a toast and
						// returns, leaving the screen in edit mode with nothing sent. Only
						// emptiness is checked, and the text goes to the server as typed.
						if(StringUtil.isEmpty(bottom_blood1.getText().toString())){
							NormalUtil.showToast(mBaseActivity,"血糖值不能为空");
							return;
						}
						if(StringUtil.isEmpty(high_blood1.getText().toString())){
							NormalUtil.showToast(mBaseActivity,"血糖值不能为空");
							return;
						}
						if(StringUtil.isEmpty(bottom_blood2.getText().toString())){
							NormalUtil.showToast(mBaseActivity,"血糖值不能为空");
							return;
						}
						if(StringUtil.isEmpty(high_blood2.getText().toString())){
							NormalUtil.showToast(mBaseActivity,"血糖值不能为空");
							return;
						}
						if(StringUtil.isEmpty(bottom_blood3.getText().toString())){
							NormalUtil.showToast(mBaseActivity,"血糖值不能为空");
							return;
						}
						if(StringUtil.isEmpty(high_blood3.getText().toString())){
							NormalUtil.showToast(mBaseActivity,"血糖值不能为空");
							return;
						}
						// The request is only started here; the screen returns to read-only mode
						// right away without waiting for the server's answer.
						setBgStandard();
						tv_record.setText("编辑");
						bottom_blood1.setInputType(InputType.TYPE_NULL); // 键盘类型
						// Resource id 0 removes the background set for edit mode.
						bottom_blood1.setBackgroundResource(0);
						bottom_blood2.setInputType(InputType.TYPE_NULL); // 键盘类型
						bottom_blood2.setBackgroundResource(0);
						bottom_blood3.setInputType(InputType.TYPE_NULL); // 键盘类型
						bottom_blood3.setBackgroundResource(0);
						high_blood1.setInputType(InputType.TYPE_NULL); // 键盘类型
						high_blood1.setBackgroundResource(0);
						high_blood2.setInputType(InputType.TYPE_NULL); // 键盘类型
						high_blood2.setBackgroundResource(0);
						high_blood3.setInputType(InputType.TYPE_NULL); // 键盘类型
						high_blood3.setBackgroundResource(0);
					}
					break;
				case R.id.img_backAdd:
					finish();
					break;
				default:
					break;
			}
		}

	};


	/**
	 * The reply is JSON with a boolean state and, on success, a data object mapped to
	 * ControlBloodEntity.
	 */
	private void searchBgStandard() {
		log.d(getIntent().getStringExtra("moreid"));
		Map<String, String> map = new HashMap<String, String>();

		map.put("uid", getIntent().getStringExtra("moreid"));

		HttpClientUtil.doPost(this, "http://service.example/interfaces/standard/searchBgStandardByUid", map,
				new HttpClientUtil.HttpCallBack() {

					@Override
					public void callBack(String result) {
						// A null result skips the whole callback, including dismissLoadingView.
						if (result != null) {
							JSONObject json = JSONObject.parseObject(result);
							if (json.getBooleanValue("state")) {
								String strData = json.getString("data");
								ControlBloodEntity bgStandard = JSONObject
										.parseObject(strData, ControlBloodEntity.class);
								if (String.valueOf(bgStandard.getLowFasting()) != null) {
									// Appending "" turns each bound from the entity into text for
									// the field.
									bottom_blood1.setText(bgStandard.getLowFasting() + "");
								}
								if (String.valueOf(bgStandard.getHighFasting()) != null) {
									high_blood1.setText(bgStandard.getHighFasting() + "");
								}
								if (String.valueOf(bgStandard.getLowAc()) != null) {
									bottom_blood2.setText(bgStandard.getLowAc() + "");
								}
								if (String.valueOf(bgStandard.getHighAc()) != null) {
									high_blood2.setText(bgStandard.getHighAc() + "");
								}
								if (String.valueOf(bgStandard.getLowPc()) != null) {
									bottom_blood3.setText(bgStandard.getLowPc() + "");
								}
								if (String.valueOf(bgStandard.getHighPc()) != null) {
									high_blood3.setText(bgStandard.getHighPc() + "");
								}
							} else {
								NormalUtil.showToast(ControlBloodActivity.this, json.getString("msg"));
							}
							mBaseActivity.dismissLoadingView();
						}
					}
				});
	}

	/**
	 * Builds the save request: doid from the current login, uid from moreid, and the six field
	 * texts under keys matching ControlBloodEntity's getter names.
	 */
	private void setBgStandard() {
		Map<String, String> map = new HashMap<String, String>();
		// A logged-in user must be present here, since its userinfo is dereferenced to read the
		// uid.
		map.put("doid", getCurrentLoginReponseEntity().getUserinfo().getUid() + "");
		map.put("uid", getIntent().getStringExtra("moreid"));
		map.put("lowFasting", bottom_blood1.getText().toString());
		map.put("highFasting", high_blood1.getText().toString());
		map.put("lowAc", bottom_blood2.getText().toString());
		map.put("highAc", high_blood2.getText().toString());
		map.put("lowPc", bottom_blood3.getText().toString());
		map.put("highPc", high_blood3.getText().toString());
		HttpClientUtil.doPost(this, "http://service.example/interfaces/standard/setBgStandardByDoctor", map,
				new HttpClientUtil.HttpCallBack() {

					@Override
					public void callBack(String result) {
						if (result != null) {
							JSONObject json = JSONObject.parseObject(result);
							if (json.getBooleanValue("state")) {
								// Success only shows a toast, since the fields already hold the
								// values that were sent.
								Toast.makeText(mBaseActivity, "保存成功", Toast.LENGTH_SHORT).show();
							} else {
								NormalUtil.showToast(ControlBloodActivity.this, json.getString("msg"));
							}
							mBaseActivity.dismissLoadingView();
						}
					}
				});
	}

	/**
	 * 将毫秒时间戳格式化为“yyyy年MM月dd日”
	 */
	public String getTimeNow(String time) {
		// Long.parseLong throws NumberFormatException on non-numeric input; the millisecond value
		// is formatted in the device's default time zone and locale.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		return sdf.format(new Date(Long.parseLong(time)));
	}
}
