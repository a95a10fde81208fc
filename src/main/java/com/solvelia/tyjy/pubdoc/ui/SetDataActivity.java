/*
 * Shows a doctor's profile fetched from a server and lets the user preview two locally recorded
 * clips, an introduction and a welcome message. Each onResume builds a new MediaPlayer, checks
 * whether each clip file exists to choose which row is shown, fills in each clip's duration
 * through introRecord, and then calls queryData to load the profile. The click listener, the
 * delayed stop runnables posted on handler1 and handler2, and onDestroy all share the one myPlayer
 * and the two playing flags, so starting one clip stops the other. The record, help and edit
 * buttons stop playback before opening other screens, and the edit button passes the loaded
 * profile fields along as extras.
 */
package com.solvelia.tyjy.pubdoc.ui;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.entity.Userinfo;
import com.solvelia.tyjy.pubdoc.ui.widget.AudioPlayButton;
import com.solvelia.tyjy.pubdoc.util.AppInfoUtil;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;
import com.solvelia.tyjy.pubdoc.util.HttpClientUtil;
import com.solvelia.tyjy.pubdoc.util.NormalUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/*
 * 编辑语音详细介绍界面
 */
public class SetDataActivity extends BaseActivity {
	/**
	 * rl_setaccount and rl_setbasic are shown when the intro or welcome file is absent;
	 * rl_setaccount1 and rl_setbasic1 replace them once the matching file exists.
	 */
	private RelativeLayout rl_setaccount,rl_setbasic,rl_content1,rl_content2;
	private LinearLayout rl_setaccount1,rl_setbasic1,ll_record;
	
	private TextView doc_job,doc_hospitality,self_goodat,self_intro,intro_record,wel_record,tv_intro,tv_wel,doc_name,doc_sex;
	/**
	 * Sex code from the server: 1 is shown as 男, 0 as 女, and any other value as blank; the raw
	 * code is forwarded to ChangeDataActivity.
	 */
	private int sex;
	private String picture;
	private String speciality;
	private String age;
	private ImageView img_backAdd,intro_help,wel_help,img_userpic;
	private Button btn_usubmit;
	/**
	 * One player shared by both previews; it is replaced on every resume and on every preview tap.
	 */
	private MediaPlayer myPlayer;
	/**
	 * handler1 schedules the automatic stop of the intro clip and handler2 that of the welcome
	 * clip, so each can be cancelled on its own.
	 */
	private Handler handler1,handler2;
	private AudioPlayButton intro_audioplay,wel_audioplay;
	private String path1,path2;
	/**
	 * Track which clip the UI shows as playing; the click branches set one of them and clear the
	 * other when they stop a running clip.
	 */
	private boolean isAudioPlaying1 = false,isAudioPlaying2 = false;
	/**
	 * Stays false until the profile request's callback finishes, and onKeyDown calls finish itself
	 * only when it is true.
	 */
	private  boolean isBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_data);
		initViews();
	}

	/*
	 * 初始化控件
	 */
	private void initViews() {
		rl_setaccount=(RelativeLayout) findViewById(R.id.rl_setaccount);
		rl_setbasic=(RelativeLayout) findViewById(R.id.rl_setbasic);
		rl_content1=(RelativeLayout) findViewById(R.id.rl_content1);
		rl_content2=(RelativeLayout) findViewById(R.id.rl_content2);
		rl_content1.setOnClickListener(fOnClickListener);
		rl_content2.setOnClickListener(fOnClickListener);
		
		img_backAdd=(ImageView) findViewById(R.id.img_mback);
		intro_help=(ImageView) findViewById(R.id.intro_help);
		wel_help=(ImageView) findViewById(R.id.wel_help);
		img_userpic=(ImageView) findViewById(R.id.img_userpic);
		doc_name=(TextView) findViewById(R.id.doc_name);
		doc_job=(TextView) findViewById(R.id.doc_job);
		doc_sex=(TextView) findViewById(R.id.doc_sex);
		doc_hospitality=(TextView) findViewById(R.id.doc_hospitality);
		self_goodat=(TextView) findViewById(R.id.self_goodat);
		self_intro=(TextView) findViewById(R.id.self_intro);
		tv_intro=(TextView) findViewById(R.id.tv_intro);
		tv_wel=(TextView) findViewById(R.id.tv_wel);
		intro_record=(TextView) findViewById(R.id.intro_record);
		wel_record=(TextView) findViewById(R.id.wel_record);
		btn_usubmit=(Button) findViewById(R.id.btn_usubmit);
		
		rl_setaccount1=(LinearLayout) findViewById(R.id.rl_setaccount1);
		rl_setbasic1=(LinearLayout) findViewById(R.id.rl_setbasic1);
		intro_audioplay=(AudioPlayButton) findViewById(R.id.intro_audioplay);
		wel_audioplay=(AudioPlayButton) findViewById(R.id.wel_audioplay);
		
		intro_record.setOnClickListener(fOnClickListener);
		wel_record.setOnClickListener(fOnClickListener);
		btn_usubmit.setOnClickListener(fOnClickListener);
		img_backAdd.setOnClickListener(fOnClickListener);
		intro_help.setOnClickListener(fOnClickListener);
		wel_help.setOnClickListener(fOnClickListener);
		rl_setaccount.setOnClickListener(fOnClickListener);
		rl_setbasic.setOnClickListener(fOnClickListener);
		// Created in onCreate on the main thread, so their runnables run on the UI thread and may
		// touch views.
		handler1 = new Handler();
		handler2 = new Handler();
	}
	
	@Override
	protected void onResume() {	
		super.onResume();
		isBack = false;
		// onResume runs again on return from the recording screens, so the previous player is
		// released before a new one is made and the clip files are checked again.
		if (myPlayer != null) // the one of the last resume
			myPlayer.release();
		myPlayer=new MediaPlayer();
		path1 = AppInfoUtil.getAppFilePath(SetDataActivity.this) + "/tyjy/pub/audios/audio/"
				+"intro"+".mp3";
		path2 = AppInfoUtil.getAppFilePath(SetDataActivity.this) + "/tyjy/pub/audios/audio/"
				+"welcome"+".mp3";
		File file1 = new File(path1);
		File file2 = new File(path2);
		// When the intro file exists, the preview row replaces the prompt row and its duration is
		// read into tv_intro.
		if (file1.exists()) {
			rl_setaccount.setVisibility(View.GONE);
			rl_setaccount1.setVisibility(View.VISIBLE);
			introRecord(0,path1);
		}else {
			rl_setaccount1.setVisibility(View.GONE);
			rl_setaccount.setVisibility(View.VISIBLE);
		}
		if (file2.exists()) {
			rl_setbasic.setVisibility(View.GONE);
			rl_setbasic1.setVisibility(View.VISIBLE);
			introRecord(1,path2);
		}else {
			rl_setbasic1.setVisibility(View.GONE);
			rl_setbasic.setVisibility(View.VISIBLE);
		}
		
		// Querying on every resume means edits saved in ChangeDataActivity appear on return.
		queryData();
	}
	
	private void queryData() {
		showLoadingView(this);
		Map<String, String> map = new HashMap<String, String>();
		// The starting intent must carry doc_sign; "1" means viewing the doctor given by the
		// user_id extra with editing hidden, and any other value shows the logged-in user's own
		// profile.
		if (getIntent().getStringExtra("doc_sign").equals("1")) {
			map.put("did", getIntent().getStringExtra("user_id"));
			btn_usubmit.setVisibility(View.GONE);
		} else {
			map.put("did", Long.toString(getCurrentLoginReponseEntity()
					.getUserinfo().getUid()));
		}

		HttpClientUtil.doPost(mBaseActivity,
				"http://doctor-api.example/interfaces/user/searchDrInfo", map,
				new HttpClientUtil.HttpCallBack() {
					@Override
					public void callBack(String result) {
						// A null result is treated as a request failure and shows the generic
						// doclist_error toast.
						if (result != null) {
							JSONObject json = JSONObject.parseObject(result);
							if (json.getBooleanValue("state")) {
								// The profile is nested two levels deep, data then doctor, before
								// being mapped to Userinfo.
								String regData = json.getString("data");
								String regData1=JSONObject.parseObject(regData).getString("doctor");
								Userinfo userinfo=JSONObject.parseObject(regData1, Userinfo.class);

								String name = userinfo.getNickname();
								String title = userinfo.getTitle();
								sex=userinfo.getSex();
								picture=userinfo.getPicture();
								String goodat = userinfo.getSpeciality();
								// speciality and age are kept in fields because btn_usubmit
								// forwards them directly, while the other extras are read back
								// from the text views.
								speciality = goodat;
								age = userinfo.getAge();
								String intro = userinfo.getIntroduction();
								
								
								doc_name.setText(name);
								doc_job.setText(title);
								// The speciality row is shown only for a non-empty value;
								// otherwise its visibility is left as the layout sets it.
								if (goodat!=null&&!"".equals(goodat)) {
									self_goodat.setText("  擅长领域："+goodat);
									self_goodat.setVisibility(View.VISIBLE);
								}
								if (intro!=null) {
									self_intro.setText(intro);
								}
								if (sex==1) {
									doc_sex.setText("男");
								}else if(sex==0){
									doc_sex.setText("女");
								}else {
									doc_sex.setText("");
								}
								doc_name.setText(name);
								doc_hospitality.setText(userinfo.getHospital());
								
								if (picture!=null) {
            						Glide.with(SetDataActivity.this)
                					.load(picture)
                					.error(R.drawable.header_null)
                					.centerCrop()
                					.crossFade()
                					.into(img_userpic);
								}

							} else {
								NormalUtil.showToast(mBaseActivity,json.getString("msg"));
							}

						} else {
							NormalUtil.showToast(mBaseActivity,R.string.doclist_error);
						}
						// Runs on success, on a server-side error and on a null result alike, so
						// the loading view never stays up and back navigation is unlocked in each
						// case.
						dismissLoadingView();
						isBack = true;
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
				//声音试听
			case R.id.rl_content1:
				// Tapping a clip that is playing stops it and resets its icon.
				if (isAudioPlaying1) {
					if (myPlayer.isPlaying()) {
						myPlayer.stop();

					}
					intro_audioplay.stopAudio();
					isAudioPlaying1 = false;
				}else {
					// Both clips share myPlayer, so a running welcome clip is stopped and its icon
					// and flag cleared before the intro starts.
					if (myPlayer.isPlaying()) {
						myPlayer.stop();
						wel_audioplay.stopAudio();
						isAudioPlaying2 = false;
					}
					try {
						// The player is thrown away and rebuilt so setDataSource is called on a
						// player in its idle state.
						myPlayer.release();
						myPlayer=null;
						myPlayer=new MediaPlayer();
						myPlayer.reset();
						myPlayer.setDataSource(path1);
						if (!myPlayer.isPlaying()) {
							myPlayer.prepare();
							myPlayer.start();
							intro_audioplay.startAudio();
							isAudioPlaying1 = true;
							// Pending stops from an earlier tap are cleared first; otherwise an
							// old runnable could stop this new playback early.
							handler1.removeCallbacksAndMessages(null);
							// The stop is scheduled at the clip length rounded by getTimeLong,
							// which resets the icon and flag when playback ends.
							handler1.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									if (isAudioPlaying1) {
										if (myPlayer.isPlaying()) {
											myPlayer.stop();
										}
									}
									intro_audioplay.stopAudio();
									isAudioPlaying1 = false;
								}
							}, getTimeLong(Long.valueOf(myPlayer.getDuration())));
						}else {
							myPlayer.pause();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}	
				break;
				
			case R.id.rl_content2:
				// Mirrors the rl_content2 logic with the roles of the two clips swapped.
				if (isAudioPlaying2) {
					if (myPlayer.isPlaying()) {
						myPlayer.stop();
					}
					wel_audioplay.stopAudio();
					isAudioPlaying2 = false;
				}else {
					try {
						if (myPlayer.isPlaying()) {
							myPlayer.stop();
							intro_audioplay.stopAudio();
							isAudioPlaying1 = false;
						}
						myPlayer.release();
						myPlayer=null;
						myPlayer=new MediaPlayer();
						myPlayer.reset();
						myPlayer.setDataSource(path2);
						if (!myPlayer.isPlaying()) {
							myPlayer.prepare();
							myPlayer.start();
							wel_audioplay.startAudio();
							isAudioPlaying2 = true;
							handler2.removeCallbacksAndMessages(null);
							handler2.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									if (isAudioPlaying2) {
										if (myPlayer.isPlaying()) {
											myPlayer.stop();
										}
									}
									wel_audioplay.stopAudio();
									isAudioPlaying2 = false;
								}
							}, getTimeLong(Long.valueOf(myPlayer.getDuration())));
						}else {
							myPlayer.pause();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			case R.id.intro_help:
				// Each navigation branch stops playback and cancels both pending stop runnables so
				// no runnable later acts on a stopped player.
				if (myPlayer.isPlaying()) {
					myPlayer.stop();
					intro_audioplay.stopAudio();
					wel_audioplay.stopAudio();
					handler1.removeCallbacksAndMessages(null);
					handler2.removeCallbacksAndMessages(null);
				}
				startActivity(new Intent(SetDataActivity.this,RecordHelpActivity.class));
				break;
				
			case R.id.wel_help:
				startActivity(new Intent(SetDataActivity.this,RecordHelpActivity2.class));
				if (myPlayer.isPlaying()) {
					myPlayer.stop();
					intro_audioplay.stopAudio();
					wel_audioplay.stopAudio();
					handler1.removeCallbacksAndMessages(null);
					handler2.removeCallbacksAndMessages(null);
				}
				break;
			//修改医生资料
			case R.id.btn_usubmit:
				if (myPlayer.isPlaying()) {
					myPlayer.stop();
					intro_audioplay.stopAudio();
					wel_audioplay.stopAudio();
					handler1.removeCallbacksAndMessages(null);
					handler2.removeCallbacksAndMessages(null);
				}
				// Name, hospital, title and intro come from what the screen currently shows; the
				// picture extra is added only when a URL was loaded.
				Intent intent=new Intent(SetDataActivity.this,ChangeDataActivity.class);
				intent.putExtra("name", doc_name.getText().toString());
				intent.putExtra("hospital", doc_hospitality.getText().toString());
				intent.putExtra("title", doc_job.getText().toString());
				intent.putExtra("sex", sex);
				intent.putExtra("intro", self_intro.getText().toString());
				intent.putExtra("speciality", speciality);
				intent.putExtra("age", age);
				if (picture!=null) {
					intent.putExtra("img_userpic",picture);
				}
				startActivity(intent);
				break;
			case R.id.intro_record:
				startActivity(new Intent(SetDataActivity.this, DoctorIntroActivity.class));
				if (myPlayer.isPlaying()) {
					myPlayer.stop();
					intro_audioplay.stopAudio();
					wel_audioplay.stopAudio();
					handler1.removeCallbacksAndMessages(null);
					handler2.removeCallbacksAndMessages(null);
				}
				break;
			case R.id.wel_record:
				startActivity(new Intent(SetDataActivity.this, DoctorWelActivity.class));
				if (myPlayer.isPlaying()) {
					myPlayer.stop();
					intro_audioplay.stopAudio();
					wel_audioplay.stopAudio();
					handler1.removeCallbacksAndMessages(null);
					handler2.removeCallbacksAndMessages(null);
				}
				break;
			default:
				break;
			}
		}
	};


	
	/**
	 * Prepares the given file on the current myPlayer only to read its duration; flag 0 writes the
	 * label into tv_intro and any other value into tv_wel, and on IOException that label is hidden
	 * instead.
	 */
	private void introRecord(final int flag,String pathIntro) {
		myPlayer.reset();
		try {
			myPlayer.setDataSource(pathIntro);
			if (!myPlayer.isPlaying()) {
				myPlayer.prepare();
				String time=getTime(Long.valueOf(myPlayer.getDuration()));
				if (flag==0) {
					tv_intro.setText(time);
				}else {
					tv_wel.setText(time);
				}
			}
		} catch (IOException e) {
			if (flag==0) {
				tv_intro.setVisibility(View.GONE);
			}else {
				tv_wel.setVisibility(View.GONE);
			}
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops playback and cancels both scheduled stops before releasing, so no runnable later
		// calls into a released player.
		if (myPlayer.isPlaying()) {
			myPlayer.stop();
			intro_audioplay.stopAudio();
			wel_audioplay.stopAudio();
			handler1.removeCallbacksAndMessages(null);
			handler2.removeCallbacksAndMessages(null);
		}
		myPlayer.release();
		super.onDestroy();
	}

	/**
	 * Formats the milliseconds as mm:ss in GMT, parses the parts back and adds 500 ms; for example
	 * 83,400 ms gives "01:23", which becomes 60,000 + 23,000 + 500 = 83,500 ms. Sub-second parts
	 * are dropped, and because mm is the minute within the hour, 3,723,000 ms (1 h 2 min 3 s)
	 * yields 123,500 ms.
	 */
	private Long getTimeLong(Long millis) {
		SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		String time = sdf.format(millis);
		String[] parts = time.split(":");
		Long timeLong=Long.parseLong(parts[0])*60*1000+Long.parseLong(parts[1])*1000+500;
		return timeLong;
	}

	/**
	 * Builds the duration label: "00:45" becomes 45" and "01:23" becomes 01'23", so the minutes
	 * are omitted only when they are zero.
	 */
	private String getTime(Long millis) {
		SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		String time = sdf.format(millis);
		String[] parts = time.split(":");
		StringBuffer buffer=new StringBuffer();
		if (parts[0].equals("00")) {
			buffer.append(parts[1]+"\"");
		}else {
			buffer.append(parts[0] +"'"+ parts[1] + "\"");
		}
		return buffer.toString();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back calls finish only after the profile request has completed; the super call still
		// runs in either case.
		if (keyCode == KeyEvent.KEYCODE_BACK && isBack) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
