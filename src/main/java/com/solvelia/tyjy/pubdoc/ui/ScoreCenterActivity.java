/*
 * Shows a doctor's score total and a list of records of users buying the doctor's services.
 * initViews scales the header to the screen width, wires the back, help and banner clicks, then
 * calls doctorViewScore. That method posts the doctor's uid, and its callback fills the score text
 * and sets a MyScoreAdapter over the returned records. onResume and onPause report page start and
 * end to Umeng analytics in pairs.
 */
package com.solvelia.tyjy.pubdoc.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.solvelia.tyjy.helper.AjaxCallBack;
import com.solvelia.tyjy.helper.AjaxStatus;
import com.solvelia.tyjy.helper.FastHttp;
import com.solvelia.tyjy.helper.JsonUtil;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.ui.widget.MyListView;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;
import com.solvelia.tyjy.pubdoc.util.application.MyApp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class ScoreCenterActivity extends BaseActivity {
	private final String mPageName = "ScoreCenterActivity";
	private ImageView img_backAdd, jf_iv2;
	private MyListView lv_score;
	private MyScoreAdapter adapter;
	private RelativeLayout score_rl, banner_jf_rl ;
	private TextView jf_tv, jf_help;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	private void initViews() {
		MyApp myApp = (MyApp)this.getApplication();
		score_rl = (RelativeLayout) findViewById(R.id.score_rl);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) score_rl.getLayoutParams();
		// The header keeps a 750:496 ratio to the screen width, plus 5 px. For example, 1080 * 496
		// / 750 = 714 (integer division), so the height is 719.
		params.height = ((myApp.widthPixels*496)/750)+5;
		score_rl.setLayoutParams(params);
		img_backAdd = (ImageView) findViewById(R.id.img_backAdd);
		img_backAdd.setOnClickListener(bOnClickListener);
		banner_jf_rl = (RelativeLayout) findViewById(R.id.banner_jf_rl);
		banner_jf_rl.setOnClickListener(bOnClickListener);
		jf_iv2 = (ImageView) findViewById(R.id.jf_iv2);
		RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) jf_iv2.getLayoutParams();
		// Width is derived from the height in the layout params at a 48:123 ratio, plus 1. For
		// example, a height of 246 gives 246 * 48 / 123 = 96, so the width is 97.
		params3.width = ((params3.height*48)/123)+1;
		jf_iv2.setLayoutParams(params3);
		jf_tv = (TextView) findViewById(R.id.jf_tv);
		jf_help = (TextView) findViewById(R.id.jf_help);
		jf_help.setOnClickListener(bOnClickListener);
		lv_score = (MyListView) findViewById(R.id.lv_score);
		doctorViewScore();
	}

	/**
	 * Each row is a map from the server with the keys buyDate (epoch milliseconds), nickname,
	 * serviceWeek and useScore.
	 */
	public class MyScoreAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private ArrayList<HashMap<String, Object>> data;
		private int[] scoreTypes = { R.drawable.circle1, R.drawable.circle2, R.drawable.circle3,
				R.drawable.circle4 };
		private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

		public MyScoreAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.data = data;
		}

		@Override
		public int getCount() {
			// A null list shows as zero rows instead of throwing.
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Inflates a row only when no recycled view is available. The Holder in the tag saves
			// repeated findViewById calls.
			if (null == convertView) {
				holder = new Holder();
				convertView = this.inflater.inflate(R.layout.activity_score_buy_item, null);
				holder.circle_image = (ImageView) convertView.findViewById(R.id.circle_image);
				holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_buytime = (TextView) convertView.findViewById(R.id.tv_buytime);
				holder.tv_score_coin = (TextView) convertView.findViewById(R.id.tv_score_coin);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// buyDate must be a numeric millisecond string. Long.parseLong throws on anything
			// else, and a missing key throws on toString.
			Date curDate = new Date(Long.parseLong(data.get(position).get("buyDate").toString()));// 购买日期
			String strDate = formatter.format(curDate);
			holder.tv_date.setText(strDate);
			holder.tv_name.setText(data.get(position).get("nickname").toString() + "购买了您的增值服务");
			holder.tv_buytime.setText(data.get(position).get("serviceWeek").toString() + "周");
			holder.tv_score_coin.setText(data.get(position).get("useScore").toString());
			// Cycles through four circle backgrounds by position. For example, position 6 gives 6
			// % 4 = 2, which is circle3.
			int scoreType = position % 4;
			holder.circle_image.setBackgroundResource(scoreTypes[scoreType]);
			return convertView;
		}

		class Holder {
			TextView tv_date;
			TextView tv_name;
			TextView tv_buytime;
			TextView tv_score_coin;
			TextView article_date;
			ImageView circle_image;
		}
	}

	View.OnClickListener bOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_backAdd:
				finish();
				break;
			case R.id.jf_help:
				Intent intent = new Intent(mBaseActivity, ScoreIntroActivity.class);
				startActivity(intent);
				break;
			case R.id.banner_jf_rl:
				Intent intent2 = new Intent(mBaseActivity, PaymentMethodActivity.class);
				startActivity(intent2);
				break;
			default:
				break;
			}
		}

	};

	@SuppressWarnings("unchecked")
	public void doctorViewScore() {
		try {
			showLoadingView(this);// 加载等待
			AjaxCallBack callBack = new AjaxCallBack() {
				@Override
				public void callBack(final AjaxStatus sta) {
					// A null status only hides the loading view.
					if (sta == null) {
						dismissLoadingView();
					} else {
						JsonUtil jsonUtil = new JsonUtil();
						Object object = jsonUtil.initJson(sta.getContentAsString());
						// The "无数据" toast appears only when the top-level JSON is not a map. The
						// dismissLoadingView below runs in both branches.
						if (object instanceof HashMap) {
							Map<String, Object> map = (HashMap<String, Object>) object;
							ArrayList<HashMap<String, Object>> arrayList;
							// The score text is set only when "data" is a map. A record list that
							// is missing or not a list leaves the previous adapter unchanged.
							if (map.containsKey("data") && map.get("data") instanceof HashMap) {
								Map<String, Object> map1 = (HashMap<String, Object>) map.get("data");
								jf_tv.setText(map1.get("score").toString());
								if (map1.containsKey("serviceRecords")
										&& map1.get("serviceRecords") instanceof ArrayList) {
									arrayList = (ArrayList<HashMap<String, Object>>) map1
											.get("serviceRecords");
									// Each successful response replaces the adapter with a new one
									// over the new list.
									adapter = new MyScoreAdapter(ScoreCenterActivity.this,
											arrayList);
									lv_score.setAdapter(adapter);
									adapter.notifyDataSetChanged();
								}
							}
						} else
							Toast.makeText(mBaseActivity, "无数据", Toast.LENGTH_SHORT).show();
						dismissLoadingView();
					}
				}
			};
			Map<String, String> map = new HashMap<String, String>();
			// Identifies the doctor as "did" using the logged-in user's uid.
			map.put("did",
					Long.toString(getCurrentLoginReponseEntity().getUserinfo().getUid()));

			FastHttp.ajax("http://tyjy.example/interfaces/service/doctorViewScore", map, callBack);
		} catch (Exception e) {
			// Catches exceptions thrown while building and sending the request. In that case the
			// loading view shown above is not dismissed here.
			e.printStackTrace();
		}
	}
}
