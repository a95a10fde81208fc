/*
 * Records, plays back and uploads a doctor's spoken welcome message. Pressing and holding the
 * record image writes welcome.amr; releasing it loads the file into the shared MediaPlayer to show
 * its length and the playback row, and sets isPress so no new take is allowed until that row is
 * deleted. Submit Base64-encodes the file at pathEnd and posts it. On success, the returned audio
 * URL is downloaded on a background thread into welcome.mp3, which replaces both local files and
 * becomes pathEnd. An existing welcome.mp3 found at start is loaded the same way, so it counts as
 * the current recording.
 */
package com.solvelia.tyjy.pubdoc.ui;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.entity.Userinfo;
import com.solvelia.tyjy.pubdoc.ui.widget.AudioPlayButton;
import com.solvelia.tyjy.pubdoc.util.AppInfoUtil;
import com.solvelia.tyjy.pubdoc.util.Base64;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;
import com.solvelia.tyjy.pubdoc.util.FileUtil;
import com.solvelia.tyjy.pubdoc.util.HttpClientUtil;
import com.solvelia.tyjy.pubdoc.util.NormalUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * 公共医生欢迎语
 * 
 */
public class DoctorWelActivity extends BaseActivity {

	private ImageView img_backAdd;
	private TextView btn_usubmit,tv_audiotime,del_record;
	private ImageView iv_record;
	private AudioPlayButton apb_audioplay;
	private RelativeLayout rl_content;
	private Handler handler;
	private LinearLayout record_ll;
	private  MediaRecorder myRecorder;
	private  MediaPlayer myPlayer;
	/**
	 * isPress is true while a usable recording is loaded; it blocks new recording and gates
	 * submit.
	 */
	private boolean isAudioPlaying = false,isPress=false;
	private  File saveFilePath;
	private String path = AppInfoUtil.getAppFilePath(this)+"/tyjy/pub/audios/audio/";
	private String pathWelcome = path +"welcome"+".amr";
	private String pathWelcomeOld = path +"welcome"+".mp3";
	/**
	 * File that playback and submit read: welcome.amr after a fresh take, or welcome.mp3 after a
	 * download or at start. It stays null until one of those happens.
	 */
	private  String pathEnd;
	private AnimationDrawable animationDrawable=null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_record_intro);
		initViews();
	}

	private void initViews() {
		btn_usubmit = ((TextView) this.findViewById(R.id.btn_usubmit));
		record_ll= ((LinearLayout) this.findViewById(R.id.record_ll));
		rl_content= ((RelativeLayout) this.findViewById(R.id.rl_content));
		img_backAdd = (ImageView) findViewById(R.id.img_mback);
		iv_record =  (ImageView) findViewById(R.id.iv_record);
		tv_audiotime = ((TextView) this.findViewById(R.id.tv_audiotime));
		del_record = ((TextView) this.findViewById(R.id.del_record));
		btn_usubmit.setOnClickListener(fOnClickListener);
		img_backAdd.setOnClickListener(fOnClickListener);
		rl_content.setOnClickListener(fOnClickListener);
        del_record.setOnClickListener(fOnClickListener);
		apb_audioplay = ((AudioPlayButton) this.findViewById(R.id.apb_audioplay));
		// One player is reused by introRecord and the play toggle, and is released in onDestroy.
		myPlayer = new MediaPlayer();
		//创建文件路径
		FileUtil.createFileFolder(AppInfoUtil.getAppFilePath(this)+"/tyjy/pub/");
		FileUtil.createFileFolder(path);
		
		// A downloaded mp3 from an earlier upload is shown at once; introRecord also sets isPress,
		// so the doctor must delete it before recording again.
		File f=new File(pathWelcomeOld);
		if(f.exists()){
			pathEnd=pathWelcomeOld;
			introRecord();
		}
		iv_record.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	 	   // DOWN starts the recorder and UP stops it; returning true consumes the
            	 	   // gesture so the UP event still arrives here.
            	 	   switch (event.getAction()) {
            	 	   case MotionEvent.ACTION_DOWN: //按下  
            	 		   // While a recording is loaded, DOWN does nothing and UP only shows the
            	 		   // "delete first" toast.
            	 		   if(!isPress){
            	 			   iv_record.setImageResource(R.anim.record_anim);
    	 				       animationDrawable = (AnimationDrawable) iv_record.getDrawable();
    		        			animationDrawable.start();
                            myRecorder = new MediaRecorder();// 新建录音机对象
                            myRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);// 设置录音的输入源
                            myRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);// 设置输出格式
                            myRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
                            saveFilePath = FileUtil.createFile(pathWelcome);// 完整路径 并创建文件，否则不能录制
                            myRecorder.setOutputFile(saveFilePath.getAbsolutePath());
                             try {
            							myRecorder.prepare();// 准备录制
            							myRecorder.start();// 开始录制
            						} catch (IOException e) {
            							e.printStackTrace();
            						}
            	 		   }
                        break;  
                    case MotionEvent.ACTION_UP: //抬起
                    	if(!isPress){
                    		// stop() throws when the press was too short to capture audio; the
                    		// catch drops the file and leaves isPress false, so another try is
                    		// allowed.
                    		animationDrawable.stop();
                    		iv_record.setImageResource(R.drawable.record1);
                    		  try {
                                  myRecorder.stop();
                                  myRecorder.release();
                            } catch (Exception e) {
                                  // 按得太短等录制失败：文件不可用，不作为录音
                                  myRecorder.release();
                                  FileUtil.deleteFile(pathWelcome);
                                  break;
                            }
                              // pathEnd moves to the new file only after a successful stop.
                              pathEnd=pathWelcome;
                        	
                        	introRecord();
                        	isPress=true;
						}
                    	else{
                    		Toast.makeText(DoctorWelActivity.this, "请删除已生成录音文件，再进行录制", Toast.LENGTH_SHORT).show();
                    		// Ignores the record view for 1.5 s so holding or tapping again does
                    		// not pile up toasts.
                    		iv_record.setEnabled(false);
                    		new Handler().postDelayed(new Runnable() {
                    			public void run() {
                    				iv_record.setEnabled(true);
                    			}
                    		}, 1500);
                    	}
                        break;  
                    	}  
                return true;  
            }
	});
	}
	
   /**
    * Sends the uid as "did", the Base64 audio and extension "amr". On state true, the returned
    * selectedaudio URL is downloaded into welcome.mp3, and pathEnd points there before the
    * download thread finishes. On state false, isPress is cleared and the file at pathEnd is
    * deleted, forcing a new take. A null result also clears isPress but keeps the file. In every
    * case submit is re-enabled and the loading view is closed.
    */
   private void saveAudio(String base64Code){
	   mBaseActivity.showLoadingView(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("did", Long.toString(getCurrentLoginReponseEntity()
				.getUserinfo().getUid()));
		map.put("base64Code", base64Code);
		map.put("extension", "amr");
		HttpClientUtil.doPost(mBaseActivity, "http://api.example/interfaces/user/changeSelectedAudioByBase64ConvertIntoMp3", map,
				new HttpClientUtil.HttpCallBack() {

					@Override
					public void callBack(String result) {
						if (result != null) {
							JSONObject json = JSONObject.parseObject(result);
							if (json.getBooleanValue("state")) {
								NormalUtil.showToast(mBaseActivity, json.getString("msg"));
								record_ll.setVisibility(LinearLayout.VISIBLE);
								Userinfo user =json.getObject("data", Userinfo.class);
								saveDocIntro(user.getSelectedaudio());
								pathEnd=pathWelcomeOld;
							} else {
								isPress=false;
								try{
									NormalUtil.showToast(mBaseActivity, json.getString("msg"));
									FileUtil.deleteFile(pathEnd);
									}catch (Exception e) {
									}
							}
						} else {
							isPress=false;
							NormalUtil.showToast(mBaseActivity, R.string.doclist_error);
						}
						btn_usubmit.setEnabled(true);
						mBaseActivity.dismissLoadingView();
						
					}

				});
   }

	 /**
	  * Reads the whole file in one read(), sized by available(), and returns the bytes
	  * Base64-encoded for the upload body.
	  */
	 @Override
	public String GetImageStr(String paths) {
		byte[] data = null;
		// 读取文件字节数组
		try {
			InputStream in = new FileInputStream(paths);
			data = new byte[in.available()];
			in.read(data);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 对字节数组Base64编码
		return Base64.encode(data);// 返回Base64编码过的字节数组字符串
	}
	
	
	@Override
	protected void onDestroy() {
		// A pending auto-stop is removed only while audio is playing, since that is when a
		// callback may still be queued.
		if (myPlayer.isPlaying()) {
			myPlayer.stop();
			apb_audioplay.stopAudio();
			handler.removeCallbacksAndMessages(null);
		}
        myPlayer.release();
        if(myRecorder!=null){
        	myRecorder.release();
        }
		super.onDestroy();
	}

	/**
	 * Handles back, submit (only with isPress set and the file present), the play/stop toggle on
	 * the content row, and deleting the recording.
	 */
	View.OnClickListener fOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_mback:// 返回

				finish();
				break;

			case R.id.btn_usubmit:// 提交

				if(isPress){
				 File file = new File(pathEnd);  
			if(file.exists()){
				btn_usubmit.setEnabled(false);
				saveAudio(GetImageStr(pathEnd));
			 } else{
				 Toast.makeText(DoctorWelActivity.this, "您还没有生成录音文件", Toast.LENGTH_SHORT).show();
			 }
				}else{
					Toast.makeText(DoctorWelActivity.this, "您还没有生成录音文件", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.rl_content://对准按钮播放或暂停
				// A second tap stops playback early and resets the play animation.
				if (isAudioPlaying) {
					if (myPlayer.isPlaying()) {
						myPlayer.stop();
					}
					apb_audioplay.stopAudio();
					isAudioPlaying = false;
				} else {
					try {
						myPlayer.reset();
						myPlayer.setDataSource(pathEnd);
						if (!myPlayer.isPlaying()) {
							myPlayer.prepare();
							// The length label is only filled here if it has no text; normally
							// introRecord has already set it.
							if (tv_audiotime.getText()==null) {
								String timeEnd = getTime(Long.valueOf(myPlayer.getDuration()));
								tv_audiotime.setText(timeEnd);
								}
							myPlayer.start();
							apb_audioplay.startAudio();
							isAudioPlaying = true;
							// Drops the previous auto-stop so an older timer cannot cut this
							// playback short.
							if (handler != null) {// 取消上次播放的定时停止
								handler.removeCallbacksAndMessages(null);
							}
							handler = new Handler();
							// Stops after getTimeLong(duration): for 65,300 ms that is 01:05,
							// giving 65,000 + 500 = 65,500 ms.
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (myPlayer.isPlaying()) {
										myPlayer.stop();
									}
									apb_audioplay.stopAudio();
									isAudioPlaying = false;
								}
							}, getTimeLong(Long.valueOf(myPlayer.getDuration())));
						} else {
							myPlayer.pause();
						}

					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			case R.id.del_record:
				// Hides the row and clears isPress so recording is possible again; the file on
				// disk is left in place.
				record_ll.setVisibility(LinearLayout.GONE);
				if (myPlayer.isPlaying()) {
					myPlayer.stop();
					apb_audioplay.stopAudio();
					handler.removeCallbacksAndMessages(null);
				}
				isPress=false;
				break;
			default:
				break;
			}
		}

	};
	
	// 这将提供的的时间，给出格式
			private String getTime(Long millis) {
				// GMT keeps the local offset out of a duration. Only minutes and seconds are kept:
				// 7,400 ms gives 00:07, shown as 07"; 125,000 ms gives 02'05".
				SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
				sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
				String[] string = sdf.format(millis).split(":");
				StringBuffer buffer = new StringBuffer();
				if (string[0].equals("00")) {
					buffer.append(string[1] + "\"");

				} else {
					buffer.append(string[0] + "'" + string[1] + "\"");

				}
				return buffer.toString();
			}
			private Long getTimeLong(Long times) {
				// Truncates the duration to whole seconds, then adds 500 ms of slack before the
				// forced stop.
				SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
				sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
				String[] string = sdf.format(times).split(":");
				 Long timeLong=Long.parseLong(string[0])*60*1000+Long.parseLong(string[1])*1000+500;
					 return timeLong;
			}
			
			private void introRecord(){
				// reset() is needed before setDataSource on a reused player; prepare() is called
				// only to read the duration. If it throws, the row stays hidden and isPress is
				// unchanged.
				myPlayer.reset();
        		try {
					myPlayer.setDataSource(pathEnd);
					if (!myPlayer.isPlaying()) {
						myPlayer.prepare();
						 String timeEnd = getTime(Long.valueOf(myPlayer.getDuration()));
						tv_audiotime.setText(timeEnd);
						record_ll.setVisibility(LinearLayout.VISIBLE);
						isPress=true;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			protected void saveDocIntro(final String aurl) {
				// Network and file I/O run off the UI thread. Both local recordings are deleted,
				// then the download is copied into welcome.mp3 in 1024-byte chunks; errors are
				// only printed.
				new Thread(new Runnable() {
		            public void run() {
		            	try {
		            		 URL url=new URL(aurl);
		            		 url.openConnection();
		            		 FileUtil.createFileFolder(AppInfoUtil.getAppFilePath(DoctorWelActivity.this)+"/tyjy/pub/");
		            		 FileUtil.createFileFolder(AppInfoUtil.getAppFilePath(DoctorWelActivity.this)+"/tyjy/pub/audios/audio/");
		            		 //删除文件
		            		 FileUtil.deleteFile(pathWelcome);
		            		 FileUtil.deleteFile(pathWelcomeOld);
		            		 FileUtil.createFile(pathWelcomeOld);
		     				 BufferedInputStream input = new BufferedInputStream(url.openStream());
		            		 OutputStream output = new FileOutputStream(pathWelcomeOld);
		            		 byte data[] = new byte[1024];
		            		 int count;
		            			while ((count = input.read(data)) != -1) {
		                              output.write(data, 0, count);
		                          }
		            			output.flush();
		            			output.close();
		            			 input.close();
		            		 } catch (Exception e) {
		            		 e.printStackTrace();
		            		 }
		            	 }
		            }).start();
		}
			
}
