/*
 * Shows one patient's daily health records for a chosen day in four switchable lists: blood sugar,
 * blood pressure, oral medicine and insulin. onCreate wires the views, adapters and a swipeable
 * calendar, then loads blood sugar for today. Tapping a tab tag hides the other lists, highlights
 * that tag and posts a query; the JSON reply is parsed into entities and handed to that list's
 * adapter. A date arriving by broadcast goes through myHandler, replaces strDate and reloads the
 * blood sugar tab. strDate is the shared state here: every query sends it, and after startup only
 * the handler changes it.
 */
package com.solvelia.tyjy.pubdoc.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.entity.BloodPressureEntity;
import com.solvelia.tyjy.pubdoc.entity.BloodSugarEntity;
import com.solvelia.tyjy.pubdoc.entity.InsulinEntity;
import com.solvelia.tyjy.pubdoc.entity.LoginReponseEntity;
import com.solvelia.tyjy.pubdoc.entity.MedicineReponseEntity;
import com.solvelia.tyjy.pubdoc.ui.widget.CalendarFragment;
import com.solvelia.tyjy.pubdoc.ui.widget.CalendarUtils;
import com.solvelia.tyjy.pubdoc.ui.widget.MyDialog2;
import com.solvelia.tyjy.pubdoc.util.HttpClientUtil;
import com.solvelia.tyjy.pubdoc.util.NormalUtil;
import com.solvelia.tyjy.pubdoc.util.manager.ShareManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends FragmentActivity so the calendar ViewPager can host fragment pages through
 * getSupportFragmentManager.
 */
@SuppressLint("SimpleDateFormat")
public class TodayDataFragment extends FragmentActivity {
	/**
	 * 内容底部标记
	 */
	private TextView bloodg_tv, bloodp_tv, med_tv, insulin_tv;
	private ImageView img_back;
	private Button btn_close;
	private TextView tvCalendar;
	/**
	 * Loading dialog; null whenever none is pending, because dismissLoadingView always clears it
	 * and showLoadingView only builds one when it is null.
	 */
	private MyDialog2 mProgressDialog;
	private LinearLayout ll_viewpager;
	/**
	 * ListView集合
	 */
	private ListView bloodg_lv, bloodp_lv, med_lv, insulin_lv;
	private ViewPager viewPager;
	private BloodAdapter bloodAdapter;
	private BloodPressAdapter bloodPressAdapter;
	private InsulinAdapter insulinAdapter;
	private MedAdapter medAdapter;
	private RelativeLayout rl_calendar;
	// 日历控件显示与隐藏动画效果
	private TranslateAnimation mShowAction, mHiddenAction;
	/**
	 * strDate is the day every query sends, formatted yyyy-MM-dd; month holds the year-month part
	 * of the calendar label; patientId is the uid sent with each query and comes from the
	 * launching intent.
	 */
	private String strDate, month,patientId;
	/**
	 * Last parsed result for each tab. A null or empty parse is replaced with an empty list, so
	 * setData is never handed null.
	 */
	private List<BloodSugarEntity> bgList = null;
	private List<BloodPressureEntity> bpList = null;
	private List<MedicineReponseEntity> medList = null;
	private List<InsulinEntity> insulinList = null;
	/**
	 * Registered in onCreate and unregistered in onDestroy; unregisterReceiver throws if the
	 * receiver was never registered, so the two calls must stay paired.
	 */
	private CalendarDateReceiver mCalendarDateReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initView must find the views before initCalendar and the queries touch
		// them, initCalendar sets strDate before the first blood sugar query sends it, and the
		// receiver is registered last.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_person_document);
		// Null if the launcher passed no such extra; it is then put into every query map as is.
		patientId = getIntent().getStringExtra("patientId");
		initView();
		initAdapter();
		initCalendar();
		initBasicData();
		selectBloodgData(strDate);
		initBroadcast();
	}

	/**
	 * 查询血糖记录数据
	 */
	private void selectBloodgData(final String date) {
		// The form carries the field strDate, so strDate must already hold the wanted day when
		// this runs.
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", patientId);
		// The server gets the start of the day, e.g. a strDate of yyyy-MM-dd is sent as
		// "yyyy-MM-dd 00:00:00".
		map.put("recorddate", strDate + " 00:00:00");
		HttpClientUtil.doPost(this,
				"https://records.example/interfaces/record/getDiabetesRecordByDate", map, new HttpClientUtil.HttpCallBack() {
					@Override
					public void callBack(String result) {
						// A null result counts as a failed request and only shows a toast; every
						// path that returns normally ends by dismissing the loading dialog.
						if (result != null) {
							JSONObject json = JSONObject.parseObject(result);
							// A false or missing state, or a missing data field, leaves the list
							// and the adapter as they were.
							if (json.getBooleanValue("state")) {
								String regData = json.getString("data");
								if (regData != null) {
									JSONObject jsonbg = JSONObject.parseObject(regData);
									String bgJson = jsonbg.getString("diabetesRecord");
									bgList = JSON.parseArray(bgJson, BloodSugarEntity.class);
									// A non-empty list is shown. setAdapter is repeated on every
									// reply, so the ListView is bound even on the first one.
									if (bgList != null && bgList.size() > 0) {
										bloodAdapter.setData(bgList);
										bloodg_lv.setAdapter(bloodAdapter);
										bloodAdapter.notifyDataSetChanged();
										bloodg_lv.setVisibility(View.VISIBLE);
									} else {
										// An absent key or an empty array still yields an empty
										// list, so getCount returns 0 and the list is hidden
										// rather than showing stale rows.
										bgList = new ArrayList<BloodSugarEntity>();
										bloodAdapter.setData(bgList);
										bloodg_lv.setAdapter(bloodAdapter);
										bloodAdapter.notifyDataSetChanged();
										bloodg_lv.setVisibility(View.GONE);
									}
								}
							}
						} else {
							NormalUtil.showToast(TodayDataFragment.this, R.string.doclist_error);
						}
						dismissLoadingView();
					}
				});
	}

	/**
	 * 查询血压记录数据
	 */
	private void selectBloodpData(final String date) {
		// Same request and reply handling as the blood sugar query, sent to the blood pressure
		// endpoint; the records sit under the BasBp key of the data object.
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", patientId);
		map.put("recorddate", strDate + " 00:00:00");
		HttpClientUtil.doPost(this,
				"https://records.example/interfaces/record/getBpRecordByDate", map, new HttpClientUtil.HttpCallBack() {
					@Override
					public void callBack(String result) {
						if (result != null) {
							JSONObject json = JSONObject.parseObject(result);
							if (json.getBooleanValue("state")) {
								String regData = json.getString("data");
								if (regData != null) {
									JSONObject jsonbg = JSONObject.parseObject(regData);
									String bpJson = jsonbg.getString("BasBp");
									bpList = JSON.parseArray(bpJson, BloodPressureEntity.class);
									if (bpList != null && bpList.size() > 0) {
										bloodPressAdapter.setData(bpList);
										bloodp_lv.setAdapter(bloodPressAdapter);
										bloodPressAdapter.notifyDataSetChanged();
										bloodp_lv.setVisibility(View.VISIBLE);
									} else {
										bpList = new ArrayList<BloodPressureEntity>();
										bloodPressAdapter.setData(bpList);
										bloodp_lv.setAdapter(bloodPressAdapter);
										bloodPressAdapter.notifyDataSetChanged();
										bloodp_lv.setVisibility(View.GONE);
									}
								}
							}
						} else {
							NormalUtil.showToast(TodayDataFragment.this, R.string.doclist_error);
						}
						dismissLoadingView();
					}
				});
	}

	/**
	 * 查询口服药记录数据
	 */
	private void selectMedData(final String date) {
		// Same flow as the other queries; the records sit under BasMedication and fill the
		// medicine list.
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", patientId);
		map.put("recorddate", strDate + " 00:00:00");
		HttpClientUtil.doPost(this,
				"https://records.example/interfaces/record/newGetMedicationRecordByDate", map,
				new HttpClientUtil.HttpCallBack() {
					@Override
					public void callBack(String result) {
						if (result != null) {
							JSONObject json = JSONObject.parseObject(result);
							if (json.getBooleanValue("state")) {
								String regData = json.getString("data");
								if (regData != null) {
									JSONObject jsonbg = JSONObject.parseObject(regData);
									String medJson = jsonbg.getString("BasMedication");
									medList = JSON.parseArray(medJson, MedicineReponseEntity.class);
									if (medList != null && medList.size() > 0) {
										medAdapter.setData(medList);
										med_lv.setAdapter(medAdapter);
										medAdapter.notifyDataSetChanged();
										med_lv.setVisibility(View.VISIBLE);
									} else {
										medList = new ArrayList<MedicineReponseEntity>();
										medAdapter.setData(medList);
										med_lv.setAdapter(medAdapter);
										medAdapter.notifyDataSetChanged();
										med_lv.setVisibility(View.GONE);
									}
								}
							}
						} else {
							NormalUtil.showToast(TodayDataFragment.this, R.string.doclist_error);
						}
						dismissLoadingView();
					}
				});
	}

	/**
	 * 查询胰岛素用药记录数据
	 */
	private void selectInsulinData(final String date) {
		// Same flow again; this reply is read from its BasMedication key into InsulinEntity rows
		// for the insulin list.
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", patientId);
		map.put("recorddate", strDate + " 00:00:00");
		HttpClientUtil.doPost(this,
				"https://records.example/interfaces/record/newGetInsulinRecordByDate", map,
				new HttpClientUtil.HttpCallBack() {
					@Override
					public void callBack(String result) {
						if (result != null) {
							JSONObject json = JSONObject.parseObject(result);
							if (json.getBooleanValue("state")) {
								String regData = json.getString("data");
								if (regData != null) {
									JSONObject jsonbg = JSONObject.parseObject(regData);
									String inJson = jsonbg.getString("BasMedication");
									insulinList = JSON.parseArray(inJson, InsulinEntity.class);
									if (insulinList != null && insulinList.size() > 0) {
										insulinAdapter.setData(insulinList);
										insulin_lv.setAdapter(insulinAdapter);
										insulinAdapter.notifyDataSetChanged();
										insulin_lv.setVisibility(View.VISIBLE);
									} else {
										insulinList = new ArrayList<InsulinEntity>();
										insulinAdapter.setData(insulinList);
										insulin_lv.setAdapter(insulinAdapter);
										insulinAdapter.notifyDataSetChanged();
										insulin_lv.setVisibility(View.GONE);
									}
								}
							}
						} else {
							NormalUtil.showToast(TodayDataFragment.this, R.string.doclist_error);
						}
						dismissLoadingView();
					}
				});
	}

	/**
	 * 初始化显示内容
	 */
	private void initCalendar() {
		tvCalendar = (TextView) findViewById(R.id.tv_calendar);
		// Today in yyyy-MM-dd is the first day queried, from onCreate.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		strDate = sdf.format(new Date());

		// The pager has 1000 calendar pages and opens on the middle one, 500, which leaves 500
		// pages to swipe back and 499 forward; CalendarUtils.getSelectCalendar turns a position
		// into its Calendar.
		ScreenSlidePagerAdapter screenSlidePagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(screenSlidePagerAdapter);
		viewPager.setCurrentItem(500);

		// MONTH is zero-based, hence the +1: June gives 5 + 1 = 6.
		month = Calendar.getInstance().get(Calendar.YEAR) + "-"
				+ CalendarUtils.LeftPad_Tow_Zero(Calendar.getInstance().get(Calendar.MONTH) + 1);
		// Pads the day the same way, e.g. 7 gives "07" and 12 stays "12".
		int dayOfMon = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		tvCalendar.setText(month + "-" + (dayOfMon > 9 ? dayOfMon : "0" + dayOfMon));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// Swiping only relabels the header with the page's date. It changes neither
				// strDate nor any list, so no query runs.
				Calendar calendar = CalendarUtils.getSelectCalendar(position);
				month = calendar.get(Calendar.YEAR) + "-" + CalendarUtils.LeftPad_Tow_Zero(calendar.get(Calendar.MONTH) + 1);
				int currDay = calendar.get(Calendar.DAY_OF_MONTH);
				tvCalendar.setText(month + "-" + (currDay > 9 ? currDay : "0" + currDay));
			}
		});

		// Show slides the calendar down from one own height above into place, and hide reverses
		// that; both take 500 ms.
		mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		mShowAction.setDuration(500);
		mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
		mHiddenAction.setDuration(500);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// The four tab tags, the back icon and the calendar header all share fmOnClickListener,
		// which tells them apart by view id.
		bloodg_tv = (TextView) findViewById(R.id.bloodg_tv);
		bloodp_tv = (TextView) findViewById(R.id.bloodp_tv);
		med_tv = (TextView) findViewById(R.id.med_tv);
		insulin_tv = (TextView) findViewById(R.id.insulin_tv);
		bloodg_tv.setOnClickListener(fmOnClickListener);
		bloodp_tv.setOnClickListener(fmOnClickListener);
		med_tv.setOnClickListener(fmOnClickListener);
		insulin_tv.setOnClickListener(fmOnClickListener);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(fmOnClickListener);
		// 日历控件
		btn_close = (Button) findViewById(R.id.btn_close);
		rl_calendar = (RelativeLayout) findViewById(R.id.rl_calendar);
		rl_calendar.setOnClickListener(fmOnClickListener);
		ll_viewpager = (LinearLayout) findViewById(R.id.ll_viewpager);
		viewPager = (ViewPager) findViewById(R.id.viewpager);

		// 内容底部控件
		bloodg_lv = (ListView) findViewById(R.id.bloodg_lv);
		bloodp_lv = (ListView) findViewById(R.id.bloodp_lv);
		med_lv = (ListView) findViewById(R.id.med_lv);
		insulin_lv = (ListView) findViewById(R.id.insulin_lv);
	}

	/**
	 * 初始化列表适配器
	 */
	private void initAdapter() {
		// Each adapter starts with an empty list, so getCount is 0 until a reply calls setData.
		bloodAdapter = new BloodAdapter(this);
		bloodPressAdapter = new BloodPressAdapter(this);
		medAdapter = new MedAdapter(this);
		insulinAdapter = new InsulinAdapter(this);
	}

	/** 绑定日历关闭按钮 **/
	private void initBasicData() {
		// btn_close is looked up in initView, so this must run after it or the field is still
		// null.
		btn_close.setOnClickListener(fmOnClickListener);
	}

	/**
	 * 点击事件
	 */
	View.OnClickListener fmOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dispatches by view id; a view not listed here has no effect.
			switch (v.getId()) {
			case R.id.img_back:
				finish();
				break;
			case R.id.btn_close:
				closeCalendar();
				break;
			// Each tab case shows only its own list, gives its tag the title-bar colour and the
			// other tags grey, then reloads that tab for the current strDate.
			case R.id.bloodg_tv:
				bloodg_lv.setVisibility(View.VISIBLE);
				med_lv.setVisibility(View.GONE);
				insulin_lv.setVisibility(View.GONE);
				bloodp_lv.setVisibility(View.GONE);
				bloodg_tv.setTextColor(getResources().getColor(R.color.bg_title_bar));
				bloodp_tv.setTextColor(0xff979799);
				med_tv.setTextColor(0xff979799);
				insulin_tv.setTextColor(0xff979799);
				selectBloodgData(strDate);
				break;
			case R.id.bloodp_tv:
				med_lv.setVisibility(View.GONE);
				insulin_lv.setVisibility(View.GONE);
				bloodg_lv.setVisibility(View.GONE);
				bloodp_lv.setVisibility(View.VISIBLE);
				bloodp_tv.setTextColor(getResources().getColor(R.color.bg_title_bar));
				bloodg_tv.setTextColor(0xff979799);
				med_tv.setTextColor(0xff979799);
				insulin_tv.setTextColor(0xff979799);
				selectBloodpData(strDate);
				break;
			case R.id.med_tv:
				bloodg_lv.setVisibility(View.GONE);
				bloodp_lv.setVisibility(View.GONE);
				insulin_lv.setVisibility(View.GONE);
				med_lv.setVisibility(View.VISIBLE);
				med_tv.setTextColor(getResources().getColor(R.color.bg_title_bar));
				bloodp_tv.setTextColor(0xff979799);
				insulin_tv.setTextColor(0xff979799);
				bloodg_tv.setTextColor(0xff979799);
				selectMedData(strDate);
				break;
			case R.id.insulin_tv:
				bloodg_lv.setVisibility(View.GONE);
				bloodp_lv.setVisibility(View.GONE);
				med_lv.setVisibility(View.GONE);
				insulin_lv.setVisibility(View.VISIBLE);
				insulin_tv.setTextColor(getResources().getColor(R.color.bg_title_bar));
				bloodp_tv.setTextColor(0xff979799);
				med_tv.setTextColor(0xff979799);
				bloodg_tv.setTextColor(0xff979799);
				selectInsulinData(strDate);
				break;
			// Toggles the calendar: a visible pager slides up and is hidden, and a hidden one is
			// shown and slides down.
			case R.id.rl_calendar:
				if (ll_viewpager.getVisibility() == View.VISIBLE) {
					ll_viewpager.startAnimation(mHiddenAction);
					ll_viewpager.setVisibility(View.GONE);
				} else {
					ll_viewpager.startAnimation(mShowAction);
					ll_viewpager.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	/**
	 * Bound to the looper of the thread that builds the activity. Message what 1 carries a picked
	 * date as a String.
	 */
	public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// showLoadingView only posts the dialog creation, so the dismiss inside
				// closeCalendar below finds no dialog yet; closing the dialog is left to the query
				// callback's dismissLoadingView.
				showLoadingView();
				// The received date replaces strDate, which every later tab query sends; the blood
				// sugar tab is shown and reloaded for it.
				strDate = (String) msg.obj;
				bloodg_tv.performClick();
				// The header shows strDate exactly as the broadcast sent it, while swipe labels
				// are rebuilt from a Calendar.
				tvCalendar.setText(strDate);
				closeCalendar();
				break;
			}
		}
	};

	private void closeCalendar() {
		// If the calendar is already hidden this does nothing, so it neither animates nor
		// dismisses the dialog.
		if (ll_viewpager.getVisibility() == View.VISIBLE) {
			ll_viewpager.startAnimation(mHiddenAction);
			ll_viewpager.setVisibility(View.GONE);
			dismissLoadingView();
		}
	}

	/**
	 * 注册广播接收器
	 */
	private void initBroadcast() {
		// Only intents with this action reach onReceive.
		mCalendarDateReceiver = new CalendarDateReceiver();
		// 声明接收器对应的IntentFilter
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("tyjy.broadcast.CALENDAR_DATE");
		// 注册接收器
		registerReceiver(mCalendarDateReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		// 注销接收器：关闭后不再响应其他页面选择的日期
		unregisterReceiver(mCalendarDateReceiver);
		super.onDestroy();
	}

	/**
	 * 当前登陆用户信息
	 */
	public LoginReponseEntity getCurrentLoginReponseEntity() {
		// Reads the stored account JSON and parses it into a LoginReponseEntity; the result
		// depends entirely on what ShareManager returns.
		String result = ShareManager.getAccount(this);
		LoginReponseEntity entity = JSONObject.parseObject(result, LoginReponseEntity.class);
		return entity;
	}

	/**
	 * 弹出加载显示
	 */
	public void showLoadingView() {
		// Posting to the main looper lets callers on any thread ask for the dialog; the null check
		// stops a second call from stacking a second dialog.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			public void run() {
				if (mProgressDialog == null) {
					mProgressDialog = new MyDialog2(TodayDataFragment.this, R.style.dialog2);
					mProgressDialog.setCanceledOnTouchOutside(false);
					mProgressDialog.show();
				}
			}
		});
	}

	/**
	 * 关闭加载显示
	 */
	public void dismissLoadingView() {
		// Clears the reference even if the dialog was never shown, so the next showLoadingView
		// builds a fresh one.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
	}

	/**
	 * 获取时间
	 */
	private String getTimeNow(Date date) {
		// Formats only the hour and minute for the blood pressure rows, e.g. a reading taken at
		// 14:05 gives "14:05".
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		String time = sdf.format(date);
		return time;
	}

	/**
	 * 根据标识获取餐段
	 */
	private void getMark(View mealView, int mark) {
		// Marks 1 to 7 map to seven meal slots. The odd marks are before breakfast, lunch and
		// dinner, plus bedtime; the even marks are the after-meal slots. Any other mark leaves
		// meal null.
		String meal = null;
		switch (mark) {
		case 1:
			meal = "早餐前";
			break;
		case 2:
			meal = "早餐后2";
			break;
		case 3:
			meal = "午餐前";
			break;
		case 4:
			meal = "午餐后2";
			break;
		case 5:
			meal = "晚餐前";
			break;
		case 6:
			meal = "晚餐后2";
			break;
		case 7:
			meal = "睡前";
			break;
		}
		// mealView is the row's tv_meal itself; findViewById on a view also matches the view's own
		// id, so the lookup returns it.
		TextView meals = (TextView) mealView.findViewById(R.id.tv_meal);
		meals.setText(meal);
	}

	/**
	 * 内容底部ListView显示适配器
	 */
	class BloodAdapter extends BaseAdapter {
		/**
		 * Holds the list passed to setData by reference, not a copy.
		 */
		List<BloodSugarEntity> records = new ArrayList<BloodSugarEntity>();
		Context mContext;

		private BloodAdapter(Context context) {
			this.mContext = context;
		}

		public void setData(List<BloodSugarEntity> arrayList) {
			this.records = arrayList;
		}

		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolderCollectBg holder = null;
			// Rows are inflated once and their child views are cached in a holder kept on the tag.
			// Recycled rows reuse that holder, so every field must be set again for each position.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_bloodg, null);
				holder = new ViewHolderCollectBg();
				holder.tv_meal = (TextView) convertView.findViewById(R.id.tv_meal);
				holder.tv_scale = (TextView) convertView.findViewById(R.id.tv_scale);
				holder.ll_record = (RelativeLayout) convertView.findViewById(R.id.ll_record);
				holder.tv_record = (TextView) convertView.findViewById(R.id.tv_record);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderCollectBg) convertView.getTag();
			}
			// Shows one decimal, e.g. 5 becomes "5.0".
			holder.tv_scale.setText(String.format("%.1f", records.get(position).getBgvalue()));
			int mark = records.get(position).getMark();
			// A recycled row may still carry an earlier reading's colour; a normal reading shows the layout's.
			holder.tv_scale.setTextColor(0xff333333);
			// (mark + 1) % 2 == 0 picks the odd marks, the pre-meal and bedtime slots; mark 1
			// gives 2 % 2 = 0. These turn red above 7, the after-meal marks only above 10, and
			// every mark turns blue below 4. For example, 8.5 is red for mark 1 but keeps the
			// default colour for mark 2.
			if ((mark + 1) % 2 == 0) {
				if (records.get(position).getBgvalue() < 4) {
					holder.tv_scale.setTextColor(0xff0479e2);
				} else if (records.get(position).getBgvalue() > 7) {
					holder.tv_scale.setTextColor(0xfffd0002);
				}
			} else {
				if (records.get(position).getBgvalue() < 4) {
					holder.tv_scale.setTextColor(0xff0479e2);
				} else if (records.get(position).getBgvalue() > 10) {
					holder.tv_scale.setTextColor(0xfffd0002);
				}
			}
			getMark(holder.tv_meal, records.get(position).getMark());
			// The note row appears only for a non-empty note; hiding it otherwise stops a recycled
			// row from showing another reading's note.
			if (records.get(position).getNote() != null && !records.get(position).getNote().equals("")) {
				holder.ll_record.setVisibility(View.VISIBLE);
				holder.tv_record.setText(records.get(position).getNote());
			} else {
				holder.ll_record.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * Caches one blood sugar row's views so getView skips repeated lookups.
	 */
	class ViewHolderCollectBg {
		Button btn_mbgClear;
		TextView tv_meal;
		TextView tv_scale;
		TextView tv_record;
		RelativeLayout ll_record;
	}

	/**
	 * 内容底部ListView显示适配器
	 */
	class BloodPressAdapter extends BaseAdapter {
		/**
		 * Same list handling as BloodAdapter, used for blood pressure rows.
		 */
		List<BloodPressureEntity> records = new ArrayList<BloodPressureEntity>();
		Context mContext;

		private BloodPressAdapter(Context context) {
			this.mContext = context;
		}

		public void setData(List<BloodPressureEntity> arrayList) {
			this.records = arrayList;
		}

		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolderCollect holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_bloodp, null);
				holder = new ViewHolderCollect();
				holder.tv_item_lowPress = (TextView) convertView.findViewById(R.id.tv_item_lowPress);
				holder.tv_item_heiPress = (TextView) convertView.findViewById(R.id.tv_item_heiPress);
				holder.tv_item_pulse = (TextView) convertView.findViewById(R.id.tv_item_pulse);
				holder.ll_record = (RelativeLayout) convertView.findViewById(R.id.ll_record);
				holder.tv_record = (TextView) convertView.findViewById(R.id.tv_record);
				holder.booldp_time = (TextView) convertView.findViewById(R.id.booldp_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderCollect) convertView.getTag();
			}
			if (records.get(position).getNote() != null && !records.get(position).getNote().equals("")) {
				holder.ll_record.setVisibility(View.VISIBLE);
				holder.tv_record.setText(records.get(position).getNote());
			} else {
				holder.ll_record.setVisibility(View.GONE);
			}
			holder.booldp_time.setText("时间  "+getTimeNow(records.get(position).getRecorddate()));
			// Both pressures first go back to the default colour so that a recycled row drops an
			// earlier red. Then systolic above 140 and diastolic above 90 turn red, so exactly
			// 140/90 keeps the default.
			holder.tv_item_heiPress.setTextColor(0xff333333);
			holder.tv_item_lowPress.setTextColor(0xff333333);
			if (records.get(position).getSbp() > 140) {
				holder.tv_item_heiPress.setTextColor(0xffff0000);
			}
			holder.tv_item_heiPress.setText(String.valueOf(records.get(position).getSbp()));
			if (records.get(position).getDbp() > 90) {
				holder.tv_item_lowPress.setTextColor(0xffff0000);
			}
			holder.tv_item_lowPress.setText(String.valueOf(records.get(position).getDbp()));
			holder.tv_item_pulse.setText(String.valueOf(records.get(position).getPulse()));
			return convertView;
		}
	}

	/**
	 * Caches one blood pressure row's views, including its time label and pulse.
	 */
	class ViewHolderCollect {
		TextView tv_item_lowPress;
		TextView tv_item_heiPress;
		TextView tv_item_pulse;
		TextView tv_record;
		RelativeLayout ll_record;
		TextView booldp_time;
	}

	/**
	 * 内容底部ListView显示适配器
	 */
	class InsulinAdapter extends BaseAdapter {
		/**
		 * Same list handling as BloodAdapter, used for insulin rows.
		 */
		List<InsulinEntity> records = new ArrayList<InsulinEntity>();
		Context mContext;

		private InsulinAdapter(Context context) {
			this.mContext = context;
		}

		public void setData(List<InsulinEntity> arrayList) {
			this.records = arrayList;
		}

		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolderCollect2 holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_insulin, null);
				holder = new ViewHolderCollect2();
				holder.tv_item_name = (TextView) convertView.findViewById(R.id.tv_item_name);
				holder.tv_item_amount = (TextView) convertView.findViewById(R.id.tv_item_amount);
				holder.tv_item_date = (TextView) convertView.findViewById(R.id.tv_item_date);
				holder.ll_record = (RelativeLayout) convertView.findViewById(R.id.ll_record);
				holder.tv_record = (TextView) convertView.findViewById(R.id.tv_record);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderCollect2) convertView.getTag();
			}
			holder.tv_item_name.setText(records.get(position).getName());
			holder.tv_item_amount.setText(String.valueOf(records.get(position).getDose()));
			// Only marks 1, 3, 5 and 7 get a label here. The row reads label, hour and the hour
			// suffix; e.g. mark 3 with hour 2 shows the before-lunch label followed by "2小时".
			int mark = records.get(position).getMark();
			String markSign = null;
			if (1 == mark) {
				markSign = "早餐前";
			} else if (3 == mark) {
				markSign = "午餐前";
			} else if (5 == mark) {
				markSign = "晚餐前";
			} else if (7 == mark) {
				markSign = "睡前";
			}
			holder.tv_item_date.setText(markSign + records.get(position).getHour() + "小时");
			if (records.get(position).getNote() != null && !records.get(position).getNote().equals("")) {
				holder.ll_record.setVisibility(View.VISIBLE);
				holder.tv_record.setText(records.get(position).getNote());
			} else {
				holder.ll_record.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * Caches one insulin row's views: name, dose, timing label and note.
	 */
	class ViewHolderCollect2 {
		TextView tv_item_name;
		TextView tv_item_amount;
		TextView tv_item_date;
		TextView tv_record;
		RelativeLayout ll_record;
		Button btn_itemClear_insulin;
	}

	/**
	 * 内容底部ListView显示适配器
	 */
	class MedAdapter extends BaseAdapter {
		/**
		 * Same list handling as BloodAdapter, used for oral medicine rows.
		 */
		List<MedicineReponseEntity> records = new ArrayList<MedicineReponseEntity>();
		Context mContext;

		private MedAdapter(Context context) {
			this.mContext = context;
		}

		public void setData(List<MedicineReponseEntity> arrayList) {
			this.records = arrayList;
		}

		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolderCollect1 holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_medic, null);
				holder = new ViewHolderCollect1();
				holder.tv_item_medic = (TextView) convertView.findViewById(R.id.tv_item_medic);
				holder.tv_item_amount_med = (TextView) convertView.findViewById(R.id.tv_item_amount_med);
				holder.tv_date_med = (TextView) convertView.findViewById(R.id.tv_date_med);
				holder.ll_record = (RelativeLayout) convertView.findViewById(R.id.ll_record);
				holder.tv_record = (TextView) convertView.findViewById(R.id.tv_record);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderCollect1) convertView.getTag();
			}
			holder.tv_item_medic.setText(records.get(position).getName());
			holder.tv_item_amount_med.setText(String.valueOf(records.get(position).getDose()));
			// Same seven-slot mapping as getMark, written inline because this row's label view is
			// tv_date_med rather than tv_meal.
			int mark = records.get(position).getMark();
			String markSign = null;
			if (1 == mark) {
				markSign = "早餐前";
			} else if (2 == mark) {
				markSign = "早餐后2";
			} else if (3 == mark) {
				markSign = "午餐前";
			} else if (4 == mark) {
				markSign = "午餐后2";
			} else if (5 == mark) {
				markSign = "晚餐前";
			} else if (6 == mark) {
				markSign = "晚餐后2";
			} else if (7 == mark) {
				markSign = "睡前";
			}
			holder.tv_date_med.setText(markSign);
			if (records.get(position).getNote() != null && !records.get(position).getNote().equals("")) {
				holder.ll_record.setVisibility(View.VISIBLE);
				holder.tv_record.setText(records.get(position).getNote());
			} else {
				holder.ll_record.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * Caches one medicine row's views: name, dose, meal slot and note.
	 */
	class ViewHolderCollect1 {
		TextView tv_item_medic;
		TextView tv_item_amount_med;
		TextView tv_date_med;
		TextView tv_record;
		RelativeLayout ll_record;
		Button btn_itemClear_med;
	}

	/** 广播接收器 **/
	class CalendarDateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// This local strDate shadows the field and is only passed on; the field itself changes
			// in handleMessage.
			String strDate = intent.getExtras().getString("date");
			// obtainMessage targets myHandler, so sendToTarget queues the date for handleMessage
			// rather than updating views here.
			Message msg = myHandler.obtainMessage();
			msg.what = 1;
			msg.obj = strDate;
			msg.sendToTarget();
		}
	}

	/** 加载日历适配器 **/
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * FragmentStatePagerAdapter keeps only the pages near the current one alive and saves the
		 * state of the rest, which keeps 1000 pages affordable.
		 */
		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Each page is a new CalendarFragment built from its position.
			return CalendarFragment.create(position);
		}

		@Override
		public int getCount() {
			return 1000;
		}
	}

}
