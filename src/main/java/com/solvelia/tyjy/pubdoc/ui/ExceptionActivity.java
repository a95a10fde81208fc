/*
 * Shows one user's abnormal blood-glucose readings and lets the viewer mark them handled, message
 * the user, or reply to a single reading. On create, the activity posts the "uid" intent extra to
 * a query endpoint and fills the profile header and the handled label from the response. The
 * readings come back as a JSON array in the diabetes field and are split by calendar date into
 * today, yesterday and earlier sections, one inflated row each. The isRefresh field is written by
 * both network callbacks and read when leaving through the back image or the back key, which
 * return it to the caller as the "isRefresh" extra.
 */
package com.solvelia.tyjy.pubdoc.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.entity.ExceptionData;
import com.solvelia.tyjy.pubdoc.entity.PoliceExceptioninfo;
import com.solvelia.tyjy.pubdoc.ui.widget.CircleImageView;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;
import com.solvelia.tyjy.pubdoc.util.HttpClientUtil;
import com.solvelia.tyjy.pubdoc.util.NormalUtil;

import io.rong.imkit.RongIM;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every request and navigation here keys off the "uid" string extra, so the launching intent must
 * carry it.
 */
@SuppressLint("ResourceAsColor")
/**
 * 
 * 异常数据界面
 */
public class ExceptionActivity extends BaseActivity {
	/**
	 * Clicks on both images go to fOnClickListener; img_backAdd finishes with a result exactly as
	 * the back key does.
	 */
	private ImageView img_bar_more,img_backAdd;
	/**
	 * The three section containers start hidden in the layout and are made visible only when their
	 * group has at least one reading.
	 */
	private LinearLayout exception_ll1,exception_ll2,exception_ll3;
	/**
	 * Rows inflated by divisionData are appended to these containers; nothing removes rows, so
	 * each call adds more.
	 */
	private LinearLayout exception_add_today,exception_add_yesterday,exception_add_day_before;
	private Button btn_sendmsg;
	//姓名
	private TextView tv_txl_name;
	//性别
	private TextView tv_txl_sex;
	//年龄
	private TextView tv_txl_age;
	//手机号
	private TextView tv_txl_phone;
	//用户的图像
	private CircleImageView img_detail;
	//是否处理
	private TextView exception_done;
	//是否有刷新
	private boolean isRefresh;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exception_data);
		initViews();
	}
	
	
	
	
	/**
	 * 初始化各种控件
	 */
	private void initViews() {
		img_bar_more = (ImageView) findViewById(R.id.img_bar_more);
		btn_sendmsg = (Button) findViewById(R.id.btn_sendmsg);
		img_backAdd  = (ImageView) findViewById(R.id.img_backAdd);
		//个人头像
		img_detail = (CircleImageView) findViewById(R.id.img_detail);
		//显示隐藏三个布局
		exception_ll1 = (LinearLayout) findViewById(R.id.exception_ll1);
		exception_ll2 = (LinearLayout) findViewById(R.id.exception_ll2);
		exception_ll3 = (LinearLayout) findViewById(R.id.exception_ll3);
		//异常数据添加
		exception_add_today = (LinearLayout) findViewById(R.id.exception_add_today);
		exception_add_yesterday = (LinearLayout) findViewById(R.id.exception_add_yesterday);
		exception_add_day_before = (LinearLayout) findViewById(R.id.exception_add_day_before);
		//用户信息配置
		tv_txl_name = (TextView) findViewById(R.id.tv_txl_name);
		tv_txl_sex = (TextView) findViewById(R.id.tv_txl_sex);
		tv_txl_age= (TextView) findViewById(R.id.tv_txl_gender);
		tv_txl_phone = (TextView) findViewById(R.id.tv_txl_phone);
		//处理完成设置
		exception_done = (TextView) findViewById(R.id.exception_done);
		img_bar_more.setOnClickListener(fOnClickListener);
		img_backAdd.setOnClickListener(fOnClickListener);
		btn_sendmsg.setOnClickListener(fOnClickListener);
		exception_done.setOnClickListener(fOnClickListener);
		queryBodyExceptionData();
	}
	
	/**
	 * A single listener serves all four header controls and dispatches on the clicked view's id;
	 * ids not listed fall through and do nothing.
	 */
	View.OnClickListener fOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_bar_more:
				Intent intent = new Intent(ExceptionActivity.this,DetailInfoActivity.class);
				// The detail screen receives the same uid under the key "user_id", plus a fixed
				// "user_sign" of "1".
				intent.putExtra("user_id", getIntent().getStringExtra("uid"));
				intent.putExtra("user_sign", "1");
				startActivity(intent);
				break;
			case R.id.img_backAdd:
				// The result is written onto the intent that launched this activity and then
				// handed back through setResult.
				Intent intent1 = getIntent();
				// Code 1 means the readings are handled, 2 means not; the caller can tell these
				// apart from a missing extra.
				if (isRefresh) {
					intent1.putExtra("isRefresh", 1);
				}else {
					intent1.putExtra("isRefresh", 2);
				}
				setResult(RESULT_OK, intent1);
				finish();
				break;
			case R.id.exception_done://处理完成
				handleExceptionData();
				break;
			case R.id.btn_sendmsg://发送消息
				// 发送消息按钮
				RongIM.getInstance().startPrivateChat(
						mBaseActivity, 
						getIntent().getStringExtra("uid"),
						tv_txl_name.getText().toString());
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * 
	 * 处理完成
	 */
	private void handleExceptionData() {
		// Posts only the uid; the server's reply, not the click, decides the new state.
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", getIntent().getStringExtra("uid"));
		HttpClientUtil.doPost(mBaseActivity,
				"http://tyjy.example/interfaces/record/changeAbnormalDataState", params,
				new HttpClientUtil.HttpCallBack() {
					@Override
					public void callBack(String callBackStr) {
						// 解析数据
						if (callBackStr != null) {
							JSONObject jsonObject = JSONObject.parseObject(callBackStr);
							// When "state" is false nothing changes and no message is shown; only
							// a null response produces a toast.
							if (jsonObject.getBooleanValue("state")) {
								String regData = jsonObject.getString("data");
								// The "data" field is itself a JSON string, so it is parsed a
								// second time to read "done".
								JSONObject booleanObject = JSONObject.parseObject(regData);
								//返回是否处理
								boolean done = booleanObject.getBooleanValue("done");
								// Keeping isRefresh equal to the server's done flag makes the
								// result sent on exit reflect the last known state.
								isRefresh = done;
								if (done) {
									exception_done.setText("已处理");
									exception_done.setBackgroundResource(R.drawable.exception_done);
								}else {
									exception_done.setText("未处理");
									exception_done.setBackgroundResource(R.drawable.exception_done_null);
								}
							}
							
						} else {
							NormalUtil.showToast(mBaseActivity,
									R.string.doclist_error);
						}

					}

				});
	}




	/**
	 * 
	 * 查询身体指标数据
	 */
	private void queryBodyExceptionData() {
		// The loading view is dismissed at the end of the callback in every branch, including a
		// null response, which shows no toast here.
		showLoadingView(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", getIntent().getStringExtra("uid"));
		HttpClientUtil.doPost(mBaseActivity,
				"http://tyjy.example/interfaces/record/getAbnormalData", params,
				new HttpClientUtil.HttpCallBack() {
					@Override
					public void callBack(String callBackStr) {
						// 解析数据
						if (callBackStr != null) {
							JSONObject jsonObject = JSONObject.parseObject(callBackStr);
							if (jsonObject.getBooleanValue("state")) {
								String regData = jsonObject.getString("data");
								// A successful state with no data shows the server's "msg" text
								// instead of filling the screen.
								if (regData != null) {
									PoliceExceptioninfo policeExceptioninfo = JSONObject.parseObject(regData,PoliceExceptioninfo.class);
									// Glide loads the picture URL into the round header view,
									// caching all variants on disk and falling back to header_null
									// if loading fails.
									Glide.with(ExceptionActivity.this).load(policeExceptioninfo.getPicture()).error(R.drawable.header_null).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().crossFade().into(img_detail);
									tv_txl_name.setText(policeExceptioninfo.getNickname());
									//处理完成与否判断
									if (policeExceptioninfo.isDone()) {
										exception_done.setText("已处理");
										exception_done.setBackgroundResource(R.drawable.exception_done);
										//设置有数据改变
										isRefresh = true;
									}else {
										exception_done.setText("未处理");
										exception_done.setBackgroundResource(R.drawable.exception_done_null);
										//没有数据改变
										isRefresh = false;
									}
									// Sex "0" and "1" map to the two labels; any other value
									// leaves the text view as the layout defined it.
									if ("0".equals(policeExceptioninfo.getSex())) {
										tv_txl_sex.setText("女");
									}else if ("1".equals(policeExceptioninfo.getSex())) {
										tv_txl_sex.setText("男");
									}
									tv_txl_age.setText(policeExceptioninfo.getAge());
									tv_txl_phone.setText(policeExceptioninfo.getMobile());
									String diabetesJson = policeExceptioninfo.getDiabetes();
									 // The diabetes field holds a JSON array string that is parsed
									 // into ExceptionData objects before grouping.
									 List<ExceptionData> datas = JSONArray.parseArray(diabetesJson,ExceptionData.class);
									 divisionData(datas);
								}else {
									NormalUtil.showToast(ExceptionActivity.this,jsonObject.getString("msg"));
								}
								
							}else {
								NormalUtil.showToast(mBaseActivity,R.string.doclist_error);
							}
							
						}
						
						dismissLoadingView();
					}
				});
	}
	
	/**
	 * 
	 * 解析异常数据
	 * @param datas 接口异常数据
	 */
	private void divisionData(List<ExceptionData> datas) {
		// Maps the numeric meal-slot mark, as a string from "1" to "7", to the label shown on each
		// row and quoted in reply text; a mark outside this range yields a null label.
		final HashMap<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("1", "早餐前");
		dataMap.put("2", "早餐后2");
		dataMap.put("3", "午餐前");
		dataMap.put("4", "午餐后2");
		dataMap.put("5", "晚餐前");
		dataMap.put("6", "晚餐后2");
		dataMap.put("7", "睡    前");
		// Dates are compared as yyyy-MM-dd strings, so a reading counts as today whenever its
		// local date matches, whatever its time of day.
		Calendar calendarDate = Calendar.getInstance();
		//今天
		Long toDay = calendarDate.getTimeInMillis();
		List<String> times = new ArrayList<String>();
		times.add(getNowTime(toDay));
		for (int i = 1; i < 3; i++) {
			// The first pass moves the calendar back one day, giving yesterday's date in
			// times.get(1); Calendar's default lenient mode turns a day-of-year of 0 into the last
			// day of the previous year.
			calendarDate.set(Calendar.DAY_OF_YEAR,calendarDate.get(Calendar.DAY_OF_YEAR) - i);
			times.add(getNowTime(calendarDate.getTimeInMillis()));
		}
		//异常数据分类显示(今天)
		final List<ExceptionData> datasToday = new ArrayList<ExceptionData>();
		//异常数据分类显示(昨天)
		final List<ExceptionData> datasYesterday = new ArrayList<ExceptionData>();
		//异常数据分类显示前日之前
		final List<ExceptionData> datasDayBefore = new ArrayList<ExceptionData>();
		// Only indexes 0 and 1 of times are compared, so every reading not dated today or
		// yesterday, including any future date, lands in the third group.
		for (ExceptionData data : datas) {
			// Each reading's recorddate is epoch milliseconds and is unboxed into getNowTime, so
			// it must not be null.
			String sysTime = getNowTime(data.getRecorddate());
			//测量完成时间是今天的
			if (sysTime.equals(times.get(0))) {
				datasToday.add(data);
			}else if (sysTime.equals(times.get(1))) {
				datasYesterday.add(data);
			}else {
				datasDayBefore.add(data);
			}
		}
		if (datasToday.size() > 0) {
			exception_ll1.setVisibility(View.VISIBLE);
			for (int i = 0; i < datasToday.size(); i++) {
				LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_police_exception_item, null);
				// The index is copied into a final local so the anonymous click listener can read
				// the matching entry later.
				final int sign = i;
				TextView exception_mark = (TextView) itemLayout.findViewById(R.id.exception_mark);
				TextView exception_data = (TextView) itemLayout.findViewById(R.id.exception_data);
				RelativeLayout rl_record = (RelativeLayout) itemLayout.findViewById(R.id.rl_record);
				TextView exception_record = (TextView) itemLayout.findViewById(R.id.exception_record);
				ImageView imageView = (ImageView) itemLayout.findViewById(R.id.imageView2);
				// The note row is hidden for a null or empty note and shown with the note text
				// otherwise.
				if (datasToday.get(i).getNote() == null || datasToday.get(i).getNote().equals("")) {
					rl_record.setVisibility(View.GONE);
				}else {
					rl_record.setVisibility(View.VISIBLE);
					exception_record.setText(datasToday.get(i).getNote());
				}
				// The mark must be a numeric string; parseInt throws NumberFormatException
				// otherwise.
				int mark = Integer.parseInt(datasToday.get(i).getMark());
				// Odd marks 1, 3 and 5 get breakfast1, mark 7 gets breakfast3, and even marks get
				// breakfast2; for example mark "4" is even, so it shows breakfast2 and the label
				// stored under key "4".
				if ((mark % 2) == 1) {//奇数早中晚
					if (mark == 7) {
						imageView.setImageResource(R.drawable.breakfast3);
					}else {
						imageView.setImageResource(R.drawable.breakfast1);
					}
				}else {
					imageView.setImageResource(R.drawable.breakfast2);
				}
				String str = datasToday.get(i).getStatus(); 
				// Status "2" and "3" each set a fixed opaque text color; any other status keeps
				// the layout's color. The status must be non-null for this comparison.
				if (str.equals("2")) {
					exception_data.setTextColor(0xFF0479E2);
				}else if (str.equals("3")) {
					exception_data.setTextColor(0xFFFD0002);
				}
				exception_mark.setText(dataMap.get(mark+""));
				exception_data.setText(datasToday.get(i).getBgvalue());
				itemLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The reply screen is passed its data through the static fields msgId,
						// msgTitle and msgContent, which must be set before CustomFragmentActivity
						// starts.
						msgId = getIntent().getStringExtra("uid");
						msgTitle = tv_txl_name.getText().toString();
						// The reply text joins the logged-in user's nickname, the reading's slot
						// label and its glucose value, ending with a colon and spaces for the
						// reply to follow.
						msgContent = getCurrentLoginReponseEntity().getUserinfo()
							.getNickname() + "回复您" + dataMap.get(datasToday.get(sign).getMark()) + "血糖"
							+ datasToday.get(sign).getBgvalue() + ":    ";
						startActivity(new Intent(mBaseActivity,CustomFragmentActivity.class));
					}
				});
				exception_add_today.addView(itemLayout);
				
			}
		}
		
		// Same row-building steps as the today section, applied to yesterday's readings.
		if (datasYesterday.size() > 0) {
			exception_ll2.setVisibility(View.VISIBLE);
			for (int i = 0; i < datasYesterday.size(); i++) {
				LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_police_exception_item, null);
				TextView exception_mark = (TextView) itemLayout.findViewById(R.id.exception_mark);
				TextView exception_data = (TextView) itemLayout.findViewById(R.id.exception_data);
				RelativeLayout rl_record = (RelativeLayout) itemLayout.findViewById(R.id.rl_record);
				TextView exception_record = (TextView) itemLayout.findViewById(R.id.exception_record);
				ImageView imageView = (ImageView) itemLayout.findViewById(R.id.imageView2);
				if (datasYesterday.get(i).getNote() == null || datasYesterday.get(i).getNote().equals("")) {
					rl_record.setVisibility(View.GONE);
				}else {
					rl_record.setVisibility(View.VISIBLE);
					exception_record.setText(datasYesterday.get(i).getNote());
				}
				int mark = Integer.parseInt(datasYesterday.get(i).getMark());
				if ((mark % 2) == 1) {//奇数早中晚
					if (mark == 7) {
						imageView.setImageResource(R.drawable.breakfast3);
					}else {
						imageView.setImageResource(R.drawable.breakfast1);
					}
				}else {
					imageView.setImageResource(R.drawable.breakfast2);
				}
				String str = datasYesterday.get(i).getStatus(); 
				if (str.equals("2")) {
					exception_data.setTextColor(0xFF0479E2);
				}else if (str.equals("3")) {
					exception_data.setTextColor(0xFFFD0002);
				}
				// Here the index copy comes after the status check but serves the same purpose as
				// in the today loop.
				final int sign = i;
				exception_mark.setText(dataMap.get(mark+""));
				exception_data.setText(datasYesterday.get(i).getBgvalue());
				itemLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						msgId = getIntent().getStringExtra("uid");
						msgTitle = tv_txl_name.getText().toString();
						msgContent = getCurrentLoginReponseEntity().getUserinfo()
										.getNickname() + "回复您" + dataMap.get(datasYesterday.get(sign).getMark()) + "血糖"
										+ datasYesterday.get(sign).getBgvalue() + ":    ";
						startActivity(new Intent(ExceptionActivity.this,CustomFragmentActivity.class));
					}
				});
				exception_add_yesterday.addView(itemLayout);
				
			}
		}
		// Same row-building steps again for the readings dated before yesterday.
		if (datasDayBefore.size() > 0) {
			exception_ll3.setVisibility(View.VISIBLE);
			for (int i = 0; i < datasDayBefore.size(); i++) {
				LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_police_exception_item, null);
				TextView exception_mark = (TextView) itemLayout.findViewById(R.id.exception_mark);
				TextView exception_data = (TextView) itemLayout.findViewById(R.id.exception_data);
				RelativeLayout rl_record = (RelativeLayout) itemLayout.findViewById(R.id.rl_record);
				TextView exception_record = (TextView) itemLayout.findViewById(R.id.exception_record);
				ImageView imageView = (ImageView) itemLayout.findViewById(R.id.imageView2);
				if (datasDayBefore.get(i).getNote() == null || datasDayBefore.get(i).getNote().equals("")) {
					rl_record.setVisibility(View.GONE);
				}else {
					rl_record.setVisibility(View.VISIBLE);
					exception_record.setText(datasDayBefore.get(i).getNote());
				}
				int mark = Integer.parseInt(datasDayBefore.get(i).getMark());
				if ((mark % 2) == 1) {//奇数早中晚
					if (mark == 7) {
						imageView.setImageResource(R.drawable.breakfast3);
					}else {
						imageView.setImageResource(R.drawable.breakfast1);
					}
				}else {
					imageView.setImageResource(R.drawable.breakfast2);
				}
				String str = datasDayBefore.get(i).getStatus(); 
				if (str.equals("2")) {
					exception_data.setTextColor(0xFF0479E2);
				}else if (str.equals("3")) {
					exception_data.setTextColor(0xFFFD0002);
				}
				exception_mark.setText(dataMap.get(mark+""));
				exception_data.setText(datasDayBefore.get(i).getBgvalue());
				final int sign = i;
				itemLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						msgId = getIntent().getStringExtra("uid");
						msgTitle = tv_txl_name.getText().toString();
						msgContent = getCurrentLoginReponseEntity().getUserinfo()
										.getNickname() + "回复您" + dataMap.get(datasDayBefore.get(sign).getMark()) + "血糖"
										+ datasDayBefore.get(sign).getBgvalue() + ":    ";
						startActivity(new Intent(ExceptionActivity.this,CustomFragmentActivity.class));
					}
				});
				exception_add_day_before.addView(itemLayout);
				
			}
		}
	}




	
	
	
	
	
	
	/**
	 * Formats epoch milliseconds as a yyyy-MM-dd string in the device's default time zone,
	 * creating a new formatter on each call.
	 */
	private String getNowTime(Long time) {
		// 格式化为日期用于展示
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(new Date(time));
	}
	/**
	 * These three static fields carry reply details to CustomFragmentActivity, and they keep the
	 * last clicked row's values until another click overwrites them.
	 */
	public static String msgId;
	public static String msgTitle;
	public static String msgContent;
	/**
	 * Back-key handling mirrors the back image: it sets the isRefresh result code, finishes, and
	 * still returns whatever the superclass returns.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = getIntent();
			// As with the back image, code 1 is returned when the last known state is handled and
			// 2 otherwise.
			if (isRefresh) {
				intent.putExtra("isRefresh", 1);
			}else {
				intent.putExtra("isRefresh", 2);
			}
			
			setResult(RESULT_OK, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	
}
