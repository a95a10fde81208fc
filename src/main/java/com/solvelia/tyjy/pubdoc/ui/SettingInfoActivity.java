/*
 * Shows a patient's profile, fetched from the server each time the screen resumes. onCreate binds
 * the text views once. onResume calls queryUserInfo, which posts the uid from the launching
 * intent's "msgbox_uid" extra. Its asynchronous callback fills the views from the reply's
 * data.userInfo map and turns coded sex, diabetes type and disease duration values into labels.
 * The back image closes the screen.
 */
package com.solvelia.tyjy.pubdoc.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvelia.tyjy.helper.AjaxCallBack;
import com.solvelia.tyjy.helper.AjaxStatus;
import com.solvelia.tyjy.helper.FastHttp;
import com.solvelia.tyjy.helper.JsonUtil;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/*
 *  描述：患者信息页面
 */
@SuppressLint({ "NewApi", "ShowToast" })
public class SettingInfoActivity extends BaseActivity{

	// Back button; its click goes through bOnClickListener, which finishes the activity.
	private ImageView img_mback;
	private TextView tv_username; //用户名
	private TextView tv_usersex; //性别
	private TextView tv_userage; //年龄
	private TextView tv_height; //身高
	private TextView tv_weight; //体重
	private TextView tv_type; //类型
	private TextView tv_diseaseage; //病龄
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_person_info);
		initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only on creation, so the profile is requested again whenever
		// the user returns to this screen.
		queryUserInfo();//患者信息
	}
	

	// Must run after setContentView, because every lookup uses ids from the activity_person_info
	// layout.
	private void initViews() {
		img_mback = (ImageView) findViewById(R.id.img_mback);
		img_mback.setOnClickListener(bOnClickListener);
		
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_usersex = (TextView) findViewById(R.id.tv_usersex);
		tv_userage = (TextView) findViewById(R.id.tv_userage);
		tv_height = (TextView) findViewById(R.id.tv_height);
		tv_weight = (TextView) findViewById(R.id.tv_weight);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_diseaseage = (TextView) findViewById(R.id.tv_diseaseage);
		
	}
	
	OnClickListener bOnClickListener = new OnClickListener (){
		
		public void onClick(View v){
			
			switch (v.getId()){
			case R.id.img_mback:// 返回
				finish();
				break;
			default:
				break;
			}
			
		}
	};
	
	
	/*
	 * 患者信息汇总
	 */
	public void queryUserInfo() {
		// The try only guards building the parameters and issuing the request; the callback body
		// runs later, when FastHttp delivers the reply.
		try {
			AjaxCallBack callBack = new AjaxCallBack() {
				@SuppressWarnings("unchecked")
				public void callBack(AjaxStatus sta) {
					if (sta != null) {
						JsonUtil jsonUtil = new JsonUtil();
						Object obj = jsonUtil.initJson(sta.getContentAsString());
						// A reply that does not parse to a map shows the "无数据" toast. A map
						// without data, or without data.userInfo, as nested maps returns silently
						// and leaves the views showing their previous text.
						if(!(obj instanceof HashMap)){
							Toast.makeText(mBaseActivity, "无数据", Toast.LENGTH_SHORT).show();
							return;
						}
						Map<String, Object> dataMap = (HashMap<String, Object>) obj;
						if (!(dataMap.containsKey("data") && dataMap.get("data") instanceof HashMap)) {
							return;
						}
						Map<String, Object> m = (HashMap<String, Object>) dataMap.get("data");
						if (!(m.containsKey("userInfo") && m.get("userInfo") instanceof HashMap)) {
							return;
						}
						Map<String, Object> userInfo = (HashMap<String, Object>) m.get("userInfo");
						
						// A field is shown only when its string form is not "null", so a null
						// value leaves the layout's text in place.
						if (!userInfo.get("nickname").toString().equals("null")) {
							tv_username.setText(userInfo.get("nickname").toString());
						}
						// String.valueOf turns an absent key into "null" too, so absent and null
						// sex are both skipped. "1" shows 男, and every other value, such as "2" or
						// "0", shows 女.
						String sex=String.valueOf(userInfo.get("sex"));
						if (!"null".equals(sex)) {
							if (sex.equals("1")) {
								tv_usersex.setText("男");
							}else {
								tv_usersex.setText("女");
							}
						}
						if (!userInfo.get("age").toString().equals("null")) {
							tv_userage.setText(userInfo.get("age").toString()+"岁");
						}
						if (!userInfo.get("height").toString().equals("null")) {
							tv_height.setText(userInfo.get("height").toString()+"cm");
						}
						if (!userInfo.get("weight").toString().equals("null")) {
							tv_weight.setText(userInfo.get("weight").toString()+"Kg");
						}
						// Type "1" maps to I型, "2" to II型 and "3" to 妊娠型; any other non-null value
						// shows 其它类型.
						String type =String.valueOf(userInfo.get("diabetestype"));
						if (!"null".equals(type)) {
							if (type.equals("1")) {
								tv_type.setText("I型");
							}else if (type.equals("2")) {
								tv_type.setText("II型");
							}else if (type.equals("3")) {
								tv_type.setText("妊娠型");
							}else {
								tv_type.setText("其它类型");
							}
						}
						// Negative durations are month codes: "-3" shows 3个月 and "-6" shows 半年.
						// Any other value is taken as years, so "5" becomes 5年.
						if (!userInfo.get("diabetesduration").toString().equals("null")) {
							if (userInfo.get("diabetesduration").toString().equals("-3")) {
								tv_diseaseage.setText("3个月");
							}else if (userInfo.get("diabetesduration").toString().equals("-6")) {
								tv_diseaseage.setText("半年");
							}else {
								tv_diseaseage.setText(userInfo.get("diabetesduration").toString()+"年");
							}
							
						}
						
					}
				}
			};
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", getIntent().getStringExtra("msgbox_uid"));
			FastHttp.ajax("http://health-service.example/interfaces/user/searchUserDetailedInfo", params, callBack);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
