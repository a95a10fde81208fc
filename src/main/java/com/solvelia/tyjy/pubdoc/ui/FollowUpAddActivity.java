/*
 * Lets a doctor create a follow-up for a patient, or view an existing one read-only when the
 * launching intent's "activity" extra equals "FollowUpActivity". In create mode, row clicks open
 * pickers that fill both the text views and the shared date, time and reminder fields. Submit
 * validates these, refuses a reminder moment that has already passed, and posts the form to the
 * server. On success it may schedule a local alarm from the same fields, broadcasts a refresh
 * action and closes. In view mode the rows are disabled and one record is fetched by the intent's
 * "id" extra and displayed.
 */
package com.solvelia.tyjy.pubdoc.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.entity.FollowUpEntity;
import com.solvelia.tyjy.pubdoc.ui.widget.AmountSetTypeDialog;
import com.solvelia.tyjy.pubdoc.ui.widget.DateDialog;
import com.solvelia.tyjy.pubdoc.ui.widget.TimeDialog;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;
import com.solvelia.tyjy.pubdoc.util.HttpClientUtil;
import com.solvelia.tyjy.pubdoc.util.NormalUtil;
import com.solvelia.tyjy.pubdoc.util.StringUtil;
import com.solvelia.tyjy.pubdoc.util.application.MyApp;
import com.solvelia.tyjy.pubdoc.util.manager.AlarmReceiver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 设置随访界面
 *
 */
public class FollowUpAddActivity extends  BaseActivity{
	private RelativeLayout rl_purpose;
	private RelativeLayout rl_date;
	private RelativeLayout rl_time;
	private RelativeLayout rl_patient;
	private RelativeLayout rl_remind;
	private TextView tv_title;
	private TextView tv_purpose;
	private TextView tv_date;
	private TextView tv_time;
	private TextView tv_patient;
	private TextView tv_remind_time;
	/**
	 * Reminder lead time in hours as a string ("3" to "48"), set only by the reminder picker and
	 * null until then; isDate and the alarm code parse it as an integer.
	 */
	private String remind_time;
	private TextView btn_usubmit;
	private ImageView img_mback;
	private ToggleButton tb_myself;
	private ToggleButton tb_patient;
	private EditText et_note;
	private ImageView imageView1;
	private ImageView imageView2;
	private ImageView imageView3;
	private ImageView imageView4;
	private ImageView imageView6;
	private Calendar calendar;
	/**
	 * Filled from the patient picker's result and posted as "uid".
	 */
	private String patientID;
	private AlarmManager alarmManager;
	/**
	 * Follow-up date used for the local alarm, starting as today; cmonth is 1-based (January is
	 * 1), unlike Calendar.MONTH.
	 */
	private int cyear,cmonth,cday;
	/**
	 * Chosen in the time dialog and left at 0 until a time is picked.
	 */
	private int chour,cminute;
	private MyApp myApp; 
	/**
	 * Both flags are posted as is, "1" to remind and "0" not to; the toggle listeners change them
	 * only when a toggle's state changes. The doctor flag also decides whether a local alarm is
	 * set.
	 */
	private String warnDoctor="1";
	private String warnUser="1";
	
	/**
	 * Page name reported to Umeng in onResume and onPause, which must stay paired.
	 */
	private final String mPageName = "FollowUpAddActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suifang_set);
		initView();
	}
	//初始化控件
	private void initView() {
		myApp = (MyApp) getApplication(); 
		rl_purpose = (RelativeLayout) findViewById(R.id.rl_purpose);
		rl_date = (RelativeLayout) findViewById(R.id.rl_date);
		rl_time = (RelativeLayout) findViewById(R.id.rl_time);
		rl_patient = (RelativeLayout) findViewById(R.id.rl_patient);
		rl_remind = (RelativeLayout) findViewById(R.id.rl_remind);
		rl_purpose.setOnClickListener(clickListener);
		rl_date.setOnClickListener(clickListener);
		rl_time.setOnClickListener(clickListener);
		rl_patient.setOnClickListener(clickListener);
		rl_remind.setOnClickListener(clickListener);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_purpose = (TextView) findViewById(R.id.tv_purpose);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_patient = (TextView) findViewById(R.id.tv_patient);
		tv_remind_time = (TextView) findViewById(R.id.tv_remind_time);
		btn_usubmit = (TextView) findViewById(R.id.btn_usubmit);
		btn_usubmit.setOnClickListener(clickListener);
		img_mback = (ImageView) findViewById(R.id.img_mback);
		img_mback.setOnClickListener(clickListener);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		imageView2 = (ImageView) findViewById(R.id.imageView2);
		imageView3 = (ImageView) findViewById(R.id.imageView3);
		imageView4 = (ImageView) findViewById(R.id.imageView4);
		imageView6 = (ImageView) findViewById(R.id.imageView6);
		tb_myself = (ToggleButton) findViewById(R.id.tb_myself);
		tb_patient = (ToggleButton) findViewById(R.id.tb_patient);
		et_note = (EditText) findViewById(R.id.et_note);
		//获取系统当前时间
		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		cyear = calendar.get(Calendar.YEAR);
		// Adding 1 makes cmonth 1-based, matching how getDate compares dialog months against
		// Calendar.MONTH.
		cmonth = calendar.get(Calendar.MONTH)+1;
		cday = calendar.get(Calendar.DAY_OF_MONTH);
		
		tb_myself.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked){
					warnDoctor="1";
				}else{
					warnDoctor="0";
				}
			}
		});
		tb_patient.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked){
					warnUser="1";
				}else{
					warnUser="0";
				}
			}
		});
		 // Read-only detail mode: the picker rows are disabled and their arrow icons and the
		 // submit button hidden before the record loads.
		 if("FollowUpActivity".equals(this.getIntent().getStringExtra("activity"))){
			 tv_title.setText("随访详情");
			 rl_purpose.setEnabled(false);
			 rl_date.setEnabled(false);
			 rl_time.setEnabled(false);
			 rl_patient.setEnabled(false);
			 rl_remind.setEnabled(false);
			 // Keeps the note text visible but not editable.
			 et_note.setFocusable(false);
			 imageView1.setVisibility(View.GONE);
			 imageView2.setVisibility(View.GONE);
			 imageView3.setVisibility(View.GONE);
			 imageView4.setVisibility(View.GONE);
			 imageView6.setVisibility(View.GONE);
			 btn_usubmit.setVisibility(View.GONE);
			 selectById();
		 }else{
			 tv_title.setText("设置随访");
			//获取系统当前时间
		  	SimpleDateFormat formatter = new   SimpleDateFormat("yyyy-MM-dd");     
		    Date   curDate   =   new   Date(System.currentTimeMillis());//获取当前时间     
		    String  strDate  =  formatter.format(curDate);  
		    tv_date.setText(strDate); 
		 }
		 
	}
	
	/*
	 * 判断提醒时间是否早于当前时间,是则返回true
	 */
	private boolean isDate() {
		// Joins the shown date and time (getTime writes "HH:mm:00") and parses them as one moment;
		// any parse or number failure falls into the catch and returns false, which does not block
		// submission.
		String time = tv_date.getText().toString()+"   "+tv_time.getText().toString();
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try{
		    java.util.Date followUpDate = dateFormat.parse(time);
		    Long mLongDate = followUpDate.getTime();
		   
		    //随访时间
		    String dateFuture = time;
		    // Only element 0 of each split is read: the year before the first "-".
		    String[] strDateFuture =dateFuture.split("-");
		    
		    //现在时间
			Date   curDate   =   new   Date(System.currentTimeMillis());//获取当前时间    
			SimpleDateFormat formatter = new   SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
		    String   strDate   =   formatter.format(curDate);
		    String[] strDateNow =strDate.split("-");
		    
		    int yearFuture = Integer.parseInt(strDateFuture[0]);
		    int yearNow = Integer.parseInt(strDateNow[0]);
		    //当前年份小于预设年份
		    if(yearFuture>yearNow){
		    	return false;
		    }else{
		    	//当前当前年份等于预设年份
		    	if(yearFuture==yearNow){
		    		int remTime = Integer.valueOf(remind_time);
		    		// The reminder moment is the follow-up time minus remTime hours, and true
		    		// means it is already due. Example: a follow-up 5 hours away with a 6-hour
		    		// lead gives a moment 1 hour ago, so submission is refused. 48 hours is
		    		// 172,800,000 ms, within int range.
		    		if((mLongDate-remTime*60*60*1000)<=System.currentTimeMillis()){
						return true;
					}else{
						return false;
					}
		    	}else{
			    	//当前当前年份大于预设年份
		    		return true;
			    }
		    }
	       
		}catch(Exception e){
		    e.printStackTrace();
		}
		return false;
	}
	//查询随访单条详情
	public void selectById(){
		// The callback dismisses this loading view whether or not a result arrives.
		showLoadingView(this);
		Map<String, String> map = new HashMap<>();
		map.put("id", getIntent().getStringExtra("id"));
		HttpClientUtil.doPost(this, "https://api.example/interfaces/follow/up/selectById", map, new HttpClientUtil.HttpCallBack() {
			@Override
			public void callBack(String result) {
				if(result!=null){
					JSONObject json = JSONObject.parseObject(result);
					
					// The record is nested as data.followUpRecordView; a false or missing "state"
					// only shows a toast.
					if(json.getBooleanValue("state")){
						String stringData = json.getJSONObject("data").getString("followUpRecordView");
						FollowUpEntity followUpEntity = JSONObject.parseObject(stringData, FollowUpEntity.class);
						tv_purpose.setText(followUpEntity.getPurpose());
						SimpleDateFormat   formatter = new   SimpleDateFormat   ("yyyy-MM-dd HH:mm");
						// purposeTime is treated as epoch milliseconds, then formatted and split
						// at the space into date and HH:mm, so detail mode shows no seconds.
						Date   curDate   =   new   Date(followUpEntity.getPurposeTime());
						String[] stringDates = formatter.format(curDate).split(" ");
						tv_date.setText(stringDates[0]);
						tv_time.setText(stringDates[1]);
						tv_patient.setText(followUpEntity.getUserNickname());
						tv_remind_time.setText("提前"+followUpEntity.getAheadOfTime()+"小时");
						et_note.setText(followUpEntity.getNote());
						// Toggles are switched off only for "0"; any other value leaves their
						// current state. Both are disabled afterwards.
						if("0".equals(followUpEntity.getWarnDoctor())){
							tb_myself.setChecked(false);
						}
						if("0".equals(followUpEntity.getWarnUser())){
							tb_patient.setChecked(false);
						}
						tb_myself.setEnabled(false);
						tb_patient.setEnabled(false);
					}else{
						NormalUtil.showToast(FollowUpAddActivity.this, "数据无返回");
					}
				}
				dismissLoadingView();
			}
		});
	}
	// 请求接口，设置随访信息
	public void doctorSetFollowUp(){
		// Builds the form from the views and picker fields; no loading view is shown, and a null
		// response does nothing.
		Map<String, String> map = new HashMap<>();
		map.put("uid", patientID);
		map.put("did", Long.toString(getCurrentLoginReponseEntity().getUserinfo().getUid()));
		//purpose	String	是	目的
		map.put("purpose", tv_purpose.getText().toString());
		//purposeTime	String	是	随访时间
		map.put("purposeTime", tv_date.getText().toString()+" "+tv_time.getText().toString());
		//aheadOfTime	String	是	提前time小时提醒 
		map.put("aheadOfTime", remind_time);
		//warnDoctor	String	是	是否提醒医生 0：否 1：是
		map.put("warnDoctor", warnDoctor);
		//warnUser	String	是	是否提醒用户 0：否 1：是
		map.put("warnUser", warnUser);
		map.put("note", et_note.getText().toString());
		HttpClientUtil.doPost(this, "https://api.example/interfaces/follow/up/doctorSetFollowUp", map, new HttpClientUtil.HttpCallBack() {
			@Override
			public void callBack(String result) {
				if(result!=null){
					JSONObject json = JSONObject.parseObject(result);
					
					// On success only the doctor flag schedules a device alarm; the patient flag
					// is left to the server.
					if(json.getBooleanValue("state")){
						NormalUtil.showToast(FollowUpAddActivity.this, "设置成功");
						//设置闹铃
						if("1".equals(warnDoctor)){
							//实例化闹铃提醒
							alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
							//设置随访时间
							calendar.set(Calendar.YEAR,cyear);
							// The alarm moment is rebuilt from the dialog fields, not the text
							// views; cmonth-1 converts back to Calendar's 0-based month.
							calendar.set(Calendar.MONTH,cmonth-1);
							calendar.set(Calendar.DAY_OF_MONTH,cday);
							calendar.set(Calendar.HOUR_OF_DAY,chour);
							calendar.set(Calendar.MINUTE,cminute);
							// Zeroed seconds and milliseconds make the alarm fire on the minute.
							calendar.set(Calendar.SECOND,0);
							// The next step subtracts the lead hours from HOUR_OF_DAY, and the
							// lenient default Calendar rolls negative hours into earlier days:
							// 08:00 with a 12-hour lead gives -4, i.e. 20:00 the previous day.
							calendar.set(Calendar.MILLISECOND, 0);
							
							//按提前的小时数前移
							calendar.set(Calendar.HOUR_OF_DAY,calendar.get(Calendar.HOUR_OF_DAY)-Integer.parseInt(remind_time));
							//设置在指定的时间发送指定的广播
							Intent intent = new Intent(FollowUpAddActivity.this,AlarmReceiver.class);
							intent.setAction("myreceiver");
							Bundle bundle = new Bundle();
							bundle.putInt("signId", 121);
							bundle.putString("patientName", tv_patient.getText().toString());
							// The alarm time truncated to int is the PendingIntent request code,
							// so alarms at other times mostly get their own PendingIntent; one at
							// the same minute reuses it, and FLAG_UPDATE_CURRENT replaces its
							// extras.
							int clockID =new Long( calendar.getTimeInMillis()).intValue();
							SimpleDateFormat   sdf = new  SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							String   time   =   sdf.format(new Date(calendar.getTimeInMillis()));
							Log.i("info", time+"闹铃时间");
							Long   l   =  calendar.getTimeInMillis();
							
							intent.putExtras(bundle);
							//activity 当前文本对象   
							//全局id 
							//描述与回调的信息  
							PendingIntent pIntent = PendingIntent.getBroadcast(FollowUpAddActivity.mBaseActivity, clockID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

							//sleep to wake up device
							alarmManager.set(AlarmManager.RTC_WAKEUP, l, pIntent);
						}
						
						//这是发送广播交给广播接收者
						Intent intent = new Intent("is_suifang_flush");
						// Notifies any receiver registered for "is_suifang_flush" before this
						// screen closes.
						sendBroadcast(intent);	
						finish();
					}else{
						NormalUtil.showToast(FollowUpAddActivity.this, "数据无返回");
					}
				}
			}
		});
	}

	
	/** 按钮点击操作事件监听 */
	View.OnClickListener clickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_mback://返回
				finish();
				break;
			case R.id.btn_usubmit://提交
				// Checks run in order: purpose, time, patient. The date needs no check because
				// create mode prefills it.
				if(StringUtil.isEmpty(tv_purpose.getText().toString())){
					NormalUtil.showToast(mBaseActivity, "请选择目的");
					btn_usubmit.setEnabled(true);
				}else if(StringUtil.isEmpty(tv_time.getText().toString())){
					NormalUtil.showToast(mBaseActivity, "请设定随访时间");
					btn_usubmit.setEnabled(true);
				}else if(StringUtil.isEmpty(tv_patient.getText().toString())){
					NormalUtil.showToast(mBaseActivity, "请选择患者");
					btn_usubmit.setEnabled(true);
				}else{
					// The lead time and the past-reminder check apply only when a reminder toggle
					// is on; with both off the form is posted with remind_time possibly still
					// null.
					if(warnDoctor.equals("1")||warnUser.equals("1")){
						if(StringUtil.isEmpty(tv_remind_time.getText().toString())){
							NormalUtil.showToast(mBaseActivity, "请设置提醒时间");
							btn_usubmit.setEnabled(true);
						}else if(isDate()){
							//弹出提示
							NormalUtil.showToast(mBaseActivity, "您设置的提醒时间小于当前时间!");
						}else{
							doctorSetFollowUp();
						}
					}else{
						doctorSetFollowUp();
					}
				}
				break;
			case R.id.rl_purpose:
				// The chosen label text itself is what gets posted as "purpose".
				final String[] typeStrs = {"做检查","配药","用药指导","并发症筛查","活动通知"};
				AmountSetTypeDialog amDialog = new AmountSetTypeDialog(FollowUpAddActivity.this, typeStrs, new AmountSetTypeDialog.PrioListenerSetType() {
					
					@Override
					public void refreshTimeUIType(int prioi) {
						tv_purpose.setText(typeStrs[prioi]);
					}
				},myApp.widthPixels,myApp.highPixels);
				Window window1 = amDialog.getWindow();
				window1.setGravity(Gravity.BOTTOM);
				window1.setWindowAnimations(R.style.dialogstyle);
				amDialog.setCancelable(true);
				amDialog.show();
				break;
			case R.id.rl_date:
				getDate();
				break;
			case R.id.rl_time:
				getTime();
				break;
			case R.id.rl_patient:
				Intent intent = new Intent(FollowUpAddActivity.this,ChoosePatientActivity.class);
				intent.putExtra("from", "FollowUpAddActivity");
				// Request code 1 is matched in onActivityResult to read the patient name and ID.
				startActivityForResult(intent, 1);
				break;
			case R.id.rl_remind:
				final String[] remindTimeStrs = {"提前3小时","提前6小时","提前12小时","提前24小时","提前48小时"};
				// Parallel to remindTimeStrs: the picked index sets both the label and the hour
				// count, e.g. index 2 gives 12 hours.
				final String[] remindHours = {"3","6","12","24","48"};
				AmountSetTypeDialog amDialog1 = new AmountSetTypeDialog(FollowUpAddActivity.this, remindTimeStrs, new AmountSetTypeDialog.PrioListenerSetType() {
					
					@Override
					public void refreshTimeUIType(int prioi) {
						tv_remind_time.setText(remindTimeStrs[prioi]);
						remind_time = remindHours[prioi];
					}
				},myApp.widthPixels,myApp.highPixels);
				Window window2 = amDialog1.getWindow();
				window2.setGravity(Gravity.BOTTOM);
				window2.setWindowAnimations(R.style.dialogstyle);
				amDialog1.setCancelable(true);
				amDialog1.show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 日期获取
	 */
	public void getDate(){
		// The dialog opens on the currently shown date.
		int[] shownDate = getYMDArray(tv_date.getText().toString(), "-");
		DateDialog dateDiolog=new DateDialog(this, new DateDialog.PriorityListener() {
			
			@Override
			public void refreshPriorityUI(String year, String month, String day) {
				cyear = Integer.parseInt(year);
				cmonth = Integer.parseInt(month);
				cday = Integer.parseInt(day);
				// This local calendar shadows the field and only supplies today.
				Calendar calendar = Calendar.getInstance();
				// Accepts today or later. Since cmonth is 1-based and MONTH 0-based, a difference
				// of 1 means the same month, where the day must be at least today's, and more than
				// 1 means a later month. Example: today the 10th with MONTH 4, month 5 day 10
				// passes, day 9 fails.
				if(cyear-calendar.get(Calendar.YEAR)>0||(cyear-calendar.get(Calendar.YEAR)==0
						&&(cmonth-calendar.get(Calendar.MONTH)>1||(cmonth-calendar.get(Calendar.MONTH)==1&&cday-calendar.get(Calendar.DAY_OF_MONTH)>=0)))){
					tv_date.setText(year+"-"+month+"-"+day);
				}else{
					Toast.makeText(mBaseActivity, "请正确选择时间！", Toast.LENGTH_SHORT).show();
					cyear = shownDate[0]; cmonth = shownDate[1]; cday = shownDate[2]; // the date shown stays the alarm date
				}
			}
		},shownDate[0],shownDate[1],shownDate[2],myApp.widthPixels,myApp.highPixels,"选择日期");
		Window window = dateDiolog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialogstyle);
		dateDiolog.setCancelable(true);
		dateDiolog.show();
	}
	/**
	 * 
	 * 字符串的日期格式的计算 时间的数据结构为 "2016-12-28" 
	 */
	public static int[] getYMDArray(String datetime, String splite) {

		// Always returns five slots: null or empty input gives all zeros, more than five parts or
		// a non-numeric part throws. Callers here read only [0] to [2].
		int[] date = new int[5];
		if (datetime != null && datetime.length() > 0) {
			String[] dates = datetime.split(splite);
			int position = 0;
			for (String temp : dates) {
				date[position]=Integer.valueOf(temp);
				position++;
			}
			
			}
		return date;
		}
	/**
	 * 时间获取
	 */
	public void getTime(){
		TimeDialog dateDiolog=new TimeDialog(this, new TimeDialog.PrioListener() {
			@Override
			public void refreshTimeUI(String hour, String minute) {
				String hourMinute = hour+":"+minute;
				// Seconds are fixed at ":00" to fit isDate's "HH:mm:ss" pattern; chour and cminute
				// keep the same choice for the alarm.
				tv_time.setText(hourMinute+":00");
				chour = Integer.parseInt(hour);
				cminute = Integer.parseInt(minute);
			}
		},myApp.widthPixels,myApp.highPixels,"选择时间");
		Window window = dateDiolog.getWindow();
		window.setGravity(Gravity.CENTER);
		dateDiolog.setCancelable(true);
		dateDiolog.show();
	}
	/**
	 * 返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker leaves the previous patient in place.
		if(resultCode==RESULT_OK){
			switch(requestCode){
			case 1:
				String patientName = data.getStringExtra("patientName");
				patientID = data.getStringExtra("patientID");
				tv_patient.setText(patientName);
				break;
			}
		}
		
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
}
