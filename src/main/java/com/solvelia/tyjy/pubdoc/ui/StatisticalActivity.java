/*
 * Shows a doctor's summary statistics. initView binds the views, sizes the chart icon, greets the
 * logged-in doctor by nickname and calls myStatistics. myStatistics posts the doctor's uid and
 * fills the date, score, money and count fields from the reply's data object. onResume and onPause
 * report the page's start and end to the analytics agent under mPageName.
 */
package com.solvelia.tyjy.pubdoc.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;
import com.solvelia.tyjy.pubdoc.util.HttpClientUtil;
import com.solvelia.tyjy.pubdoc.util.NormalUtil;
import com.solvelia.tyjy.pubdoc.util.application.MyApp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 统计数据页面
 * 
 */
public class StatisticalActivity extends BaseActivity {
	/**
	 * Page name given to MobclickAgent; onPageStart and onPageEnd must use the same string so the
	 * two calls pair up.
	 */
	private final String mPageName = "StatisticalActivity";
	// from widget
	private ImageView iv_statistical;
	private TextView doc_name; // 医生姓名
	private TextView doc_date; // 截至时间
	private TextView tv_point;
	private TextView tv_money;
	private TextView tv_vip;
	private TextView tv_articles;
	private TextView tv_visiter;
	private TextView tv_known; // 已知晓
	// from activity
	private ImageView img_mback; // 返回


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statistical_data);
		initView();
	}

	private void initView() {
		MyApp myApp = (MyApp) getApplication(); //机身尺寸
		
		img_mback = (ImageView) findViewById(R.id.img_mback);
		img_mback.setOnClickListener(clickListener);
		//统计图标
		iv_statistical = (ImageView) findViewById(R.id.iv_statistical); 
		RelativeLayout.LayoutParams params= (LayoutParams) iv_statistical.getLayoutParams();
		// The icon is a square three fifths of the screen width, so widthPixels 1080 gives 648 by
		// 648. The cast expects the icon's parent to be a RelativeLayout.
		params.width=myApp.widthPixels*3/5; 
		params.height=params.width;
		iv_statistical.setLayoutParams(params);
		
		doc_name = (TextView) findViewById(R.id.doc_name);
		doc_date = (TextView) findViewById(R.id.doc_date);
		tv_point = (TextView) findViewById(R.id.tv_point);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_vip = (TextView) findViewById(R.id.tv_vip);
		tv_articles = (TextView) findViewById(R.id.tv_articles);
		tv_visiter = (TextView) findViewById(R.id.tv_visiter);
		
		tv_known = (TextView) findViewById(R.id.tv_known); 
		tv_known.setOnClickListener(clickListener);
		// 获取登陆信息中医生姓名
		doc_name.setText("尊敬的 "+getCurrentLoginReponseEntity().getUserinfo().getNickname()+" 医生");
		myStatistics();
	}

	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_mback:
				finish();
				break;
			// "已知晓" behaves like the back button and closes the page.
			case R.id.tv_known:
				finish();
				break;
			default:
				break;
			}
		}
	};
	/*
	 * 统计数据展示
	 */
	public void myStatistics() {
		// The loading view stays up until the callback; dismissLoadingView runs whether the reply
		// is null, a failure or a success.
		showLoadingView(this);
		Map<String, String> paramsMap = new HashMap<String, String>();
		// did is the logged-in user's uid as a decimal string.
		paramsMap.put("did", Long.toString(getCurrentLoginReponseEntity().getUserinfo().getUid()));
		HttpClientUtil.doPost(this,
				"http://health-service.example/interfaces/doctor/myStatistics", paramsMap,
				new HttpClientUtil.HttpCallBack() {
					@Override
					public void callBack(String response) {
						if (response != null) {
							JSONObject responseJSON = JSONObject.parseObject(response);
							// getBooleanValue treats an absent or false state as failure and shows
							// the "数据无返回" toast.
							if (responseJSON.getBooleanValue("state")) {
								JSONObject data =responseJSON.getJSONObject("data");
								Log.i("info", responseJSON.toString());
								SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日"); 
								// createDate is read as epoch milliseconds and formatted as
								// yyyy年MM月dd日 in the device's default time zone.
								Date date = new Date(Long.parseLong(data.getString("createDate")));
								String time = format.format(date);
								doc_date.setText(time); //截至时间
								tv_point.setText(data.getString("score"));
								// Money is the score divided by 20 with integer division, so a
								// score of 250 shows 12元 and any score under 20 shows 0元.
								tv_money.setText(Integer.parseInt(data.getString("score"))/20+"元");
								tv_vip.setText(data.getString("vipCount"));
								tv_articles.setText(data.getString("postCount"));
								tv_visiter.setText(data.getString("followUpCount"));
							} else {
								NormalUtil.showToast(StatisticalActivity.this, "数据无返回");
							}
						}
						dismissLoadingView();
					}
				});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);		
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


}
