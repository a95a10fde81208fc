/*
 * Records a doctor's spoken self-introduction while a button is held down, plays it back and
 * uploads it for the logged-in user. Pressing iv_record writes a new MediaRecorder file to
 * pathIntro; a clean release points pathEnd at it and calls introRecord, which loads it into the
 * shared MediaPlayer to show its length and reveal the playback row. Submitting Base64-encodes
 * pathEnd through GetImageStr and posts it in saveAudio; on success saveDocIntro downloads the
 * audio address from the response on a background thread into pathIntroOld, which becomes pathEnd.
 * isPress records whether a recording exists and blocks new ones until del_record clears it. If
 * pathIntroOld already exists at start, it is loaded the same way.
 */
package com.solvelia.tyjy.pubdoc.ui;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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
 * 医生个人简介
 * 
 */
public class DoctorIntroActivity extends BaseActivity {
	private RelativeLayout rl_content;
	private ImageView iv_record;// 开始录音
	private ImageView img_backAdd;
	private TextView btn_usubmit;

	/**
	 * Single player shared by introRecord, which only reads the duration, and by the playback
	 * click; created in initViews and released in onDestroy.
	 */
	private MediaPlayer myPlayer;

	// 定时使用
	private Handler handler;

	/**
	 * Makes each rl_content click alternate between starting and stopping playback; the timed stop
	 * runnable also resets it.
	 */
	private boolean isAudioPlaying = false; // 是否在播放声音

	private TextView del_record;// 删除已录制的文件
	private LinearLayout record_ll;// 录制部分
	private TextView tv_audiotime;
	private AudioPlayButton apb_audioplay;

	// 保存录音
	private MediaRecorder myRecorder;
	private File saveFilePath;
	// 录音按钮是否被按下
	private boolean isPress = false;
	// 格式转换前、后的文件路径
	private String path = AppInfoUtil.getAppFilePath(this)
			+ "/tyjy/pub/audios/audio/";
	private String pathIntro = path + "intro" + ".amr";
	/**
	 * pathIntro holds the raw recording, and pathIntroOld holds the copy downloaded after a
	 * successful upload; the presence of pathIntroOld at start restores the earlier introduction.
	 */
	private String pathIntroOld = path + "intro" + ".mp3";

	/**
	 * Both playback and upload read this path; it is null until a recording is restored or
	 * finished.
	 */
	private String pathEnd;// 最终保存成功的文件
	/**
	 * Created on ACTION_DOWN and stopped on ACTION_UP, so the release branch depends on a press
	 * having started it.
	 */
	private AnimationDrawable animationDrawable = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature cannot be applied.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_record_intro);
		initViews();

	}

	private void initViews() {
		btn_usubmit = (TextView) findViewById(R.id.btn_usubmit);
		record_ll = (LinearLayout) findViewById(R.id.record_ll);// 录制部分
		rl_content = (RelativeLayout) findViewById(R.id.rl_content);
		img_backAdd = (ImageView) findViewById(R.id.img_mback);
		iv_record = (ImageView) findViewById(R.id.iv_record);// 开始录音
		tv_audiotime = (TextView) findViewById(R.id.tv_audiotime);

		del_record = (TextView) findViewById(R.id.del_record);// 删除已录制的文件

		btn_usubmit.setOnClickListener(fOnClickListener);
		img_backAdd.setOnClickListener(fOnClickListener);
		rl_content.setOnClickListener(fOnClickListener);
		del_record.setOnClickListener(fOnClickListener);

		apb_audioplay = (AudioPlayButton) findViewById(R.id.apb_audioplay);

		myPlayer = new MediaPlayer();
		FileUtil.createFileFolder(AppInfoUtil.getAppFilePath(this)
				+ "/tyjy/pub/");
		// The folders are created before anything is recorded or the saved file is checked.
		FileUtil.createFileFolder(path);

		File file = new File(pathIntroOld);
		if (file.exists()) {
			pathEnd = pathIntroOld;
			introRecord();
		}

		// 按住开始录制语音
		iv_record.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					// When isPress is true a recording already exists, so a press does nothing and
					// the release only shows a warning.
					if (!isPress) {
						iv_record.setImageResource(R.anim.record_anim);
						animationDrawable = (AnimationDrawable) iv_record
								.getDrawable();
						animationDrawable.start();

						// A new recorder is built for every press; the source, format and encoder
						// must be set in this order before the output file and prepare, as
						// MediaRecorder requires.
						myRecorder = new MediaRecorder();
						// 设置音频的来源
						myRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
						// 设置输出的格式
						myRecorder
								.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
						// 设置编码
						myRecorder
								.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
						// 设置输出文件
						saveFilePath = FileUtil.createFile(pathIntro);
						myRecorder.setOutputFile(saveFilePath.getAbsolutePath());

						try {
							// 准备
							myRecorder.prepare();
							// 开始录制
							myRecorder.start();

						} catch (IOException e) {
							// A failed prepare or start is only printed; the later stop call then
							// throws, so the release branch removes the file.
							e.printStackTrace();
						}
					}

					break;
				}
				case MotionEvent.ACTION_UP: {
					if (!isPress) {
						animationDrawable.stop();
						iv_record.setImageResource(R.drawable.record1);

						// 停止录制
						try {
							myRecorder.stop();
							myRecorder.release();
						} catch (Exception e) {
							// 按得太短等录制失败：文件不可用，不作为录音
							myRecorder.release();
							FileUtil.deleteFile(pathIntro);
							// Leaving here skips setting pathEnd and isPress, so the user can
							// simply press again.
							break;
						}

						pathEnd = pathIntro;
						introRecord();
						// Setting isPress enables submitting and blocks another recording until it
						// is deleted.
						isPress = true;
					} else {
						Toast.makeText(DoctorIntroActivity.this, "请删除已生成录音文件，再进行录制", Toast.LENGTH_SHORT).show();
						// Disabling the button for 1500 ms keeps repeated releases from stacking
						// warnings.
						iv_record.setEnabled(false);
						new Handler().postDelayed(new Runnable() {
							public void run() {
								iv_record.setEnabled(true);
							}
						}, 1500);
					}
					break;
				}
				default:
					break;
				}

				// Consuming the event is what lets this view receive the matching ACTION_UP.
				return true;
			}
		});

	}

	// 上传语音，保存成功返回
	private void saveAudio(String baseFile) {
		mBaseActivity.showLoadingView(this);

		Map<String, String> map = new HashMap<String, String>();
		// The server keys the audio by the logged-in user's uid.
		map.put("did", Long.toString(getCurrentLoginReponseEntity()
				.getUserinfo().getUid()));
		map.put("base64Code", baseFile);
		map.put("extension", "amr");

		HttpClientUtil.doPost(mBaseActivity,
				"http://api.example/interfaces/user/changeAudioByBase64ConvertIntoMp3", map,
				new HttpClientUtil.HttpCallBack() {

					@Override
					public void callBack(String result) {
						// A null result is treated as a request failure: recording is re-allowed
						// and an error toast is shown.
						if (result != null) {

							JSONObject json = JSONObject.parseObject(result);
							if (json.getBooleanValue("state")) {
								NormalUtil.showToast(mBaseActivity,
										json.getString("msg"));
								// 显示录音
								record_ll.setVisibility(View.VISIBLE);

								// The response's data object is read as a Userinfo, and its audio
								// address is passed on for download.
								Userinfo user = json.getObject("data",
										Userinfo.class);
								saveDocIntro(user.getAudio());
								pathEnd = pathIntroOld;

							} else {
								// When the server rejects the upload, the local file is deleted
								// and a new recording is allowed; failures while deleting are
								// ignored.
								isPress = false;
								try {
									NormalUtil.showToast(mBaseActivity,
											json.getString("msg"));
									FileUtil.deleteFile(pathEnd);
								} catch (Exception e) {
								}

							}

							mBaseActivity.dismissLoadingView();

						} else {
							isPress = false;
							NormalUtil.showToast(mBaseActivity,
									R.string.doclist_error);
							mBaseActivity.dismissLoadingView();
						}
						// Re-enables the submit button, which was disabled before the upload,
						// whatever the outcome.
						btn_usubmit.setEnabled(true);
						mBaseActivity.dismissLoadingView();
					}
				});
	}

	// 点击事件
	View.OnClickListener fOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.img_mback:
				DoctorIntroActivity.this.finish();
				break;
			case R.id.btn_usubmit:
				// Uploading requires both a finished recording and its file still on disk.
				if (isPress) {

					File fp = new File(pathEnd);
					if (fp.exists()) {
						// 上传语音保存返回
						btn_usubmit.setEnabled(false);
						saveAudio(GetImageStr(pathEnd));
					} else {
						Toast.makeText(DoctorIntroActivity.this, "您还没有生成录音文件",
								Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(DoctorIntroActivity.this, "您还没有生成录音文件",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.rl_content: // 播放录音
				Log.e("TAG", "录音--------------");
				if (isAudioPlaying) {
					if (myPlayer.isPlaying()) {
						myPlayer.stop();
					}
					apb_audioplay.stopAudio();
					isAudioPlaying = false;
				} else {

					try {
						// reset returns the player to its idle state, which setDataSource needs
						// before it can take a new path.
						myPlayer.reset();
						myPlayer.setDataSource(pathEnd);
						if (!myPlayer.isPlaying()) {
							myPlayer.prepare();

							if (tv_audiotime.getText() == null) {
								String time = getTime(Long.valueOf(myPlayer
										.getDuration()));
								tv_audiotime.setText(time);
							}

							myPlayer.start();
							apb_audioplay.startAudio();
							isAudioPlaying = true;
							// Cancels the stop timer left by the previous playback so it cannot
							// cut this one short.
							if (handler != null) {// 取消上次播放的定时停止
								handler.removeCallbacksAndMessages(null);
							}
							handler = new Handler();
							// 播放时长结束后停止播放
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
				// Hides the row and clears isPress; the file is overwritten by the next recording
				// rather than deleted here.
				record_ll.setVisibility(View.GONE);
				if (myPlayer.isPlaying()) {
					myPlayer.stop();
					apb_audioplay.stopAudio();
					handler.removeCallbacksAndMessages(null);
				}

				isPress = false;
				break;
			}

		}
	};

	/**
	 * 转换编码为base64
	 * 
	 * @param imgFile
	 *            ：文件路径
	 * @return 字符串
	 */
	@Override
	public String GetImageStr(String imgFile) {// 将文件转化为字节数组，并对其进行Base64编码处理
		// The whole file is read in one call into a buffer sized by available(); if opening fails,
		// data stays null.
		byte[] data = null;

		// 读取文件字节数组
		try {
			InputStream in = new FileInputStream(imgFile);
			data = new byte[in.available()];
			in.read(data);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// 对字节数组Base64编码
		Base64 encoder = new Base64();
		return encoder.encode(data);
	}

	@Override
	protected void onDestroy() {

		// Playback and its stop timer are halted before the player is released, and the recorder
		// is released if one was ever made.
		if (myPlayer.isPlaying()) {
			myPlayer.stop();
			apb_audioplay.stopAudio();
			handler.removeCallbacksAndMessages(null);
		}
		myPlayer.release();
		if (myRecorder != null)
			myRecorder.release();
		super.onDestroy();
	}

	/**
	 * 将时间戳转换为时间
	 */
	private String getTime(Long millis) {

		// Formatting in GMT treats millis as a duration; 65,300 gives 01'05" and 9,000 gives 09"
		// because the minutes part 00 is dropped.
		SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

		String shijian = sdf.format(millis);
		String[] s = shijian.split(":");
		StringBuffer buffer = new StringBuffer();
		if (s[0].equals("00")) {
			buffer.append(s[1] + "\"");
		} else {
			buffer.append(s[0] + "'" + s[1] + "\"");
		}
		return buffer.toString();
	}

	private Long getTimeLong(Long millis) {

		SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

		String shijian = sdf.format(millis);
		String[] s = shijian.split(":");
		// Half a second is added to the whole seconds as a margin so the timer fires after
		// playback ends.
		Long timeLong = Long.parseLong(s[0]) * 60 * 1000 + Long.parseLong(s[1])
				* 1000 + 500;

		return timeLong;
	}

	private void introRecord() {
		myPlayer.reset();
		try {
			myPlayer.setDataSource(pathEnd);

			if (!myPlayer.isPlaying()) {
				myPlayer.prepare();
				// Only the duration is shown here; playback itself starts from the rl_content
				// click.
				String time = getTime(Long.valueOf(myPlayer.getDuration()));
				tv_audiotime.setText(time);

				// 显示录音
				record_ll.setVisibility(View.VISIBLE);
				// A loaded recording, restored or new, counts as present and unlocks submitting.
				isPress = true;
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 启动线程下载服务器转换后的录音并保存到本地
	 */
	protected void saveDocIntro(final String aurl) {
		// The download runs off the main thread because Android forbids network access on it.
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					URL fileurl = new URL(aurl);

					fileurl.openConnection();
					FileUtil.createFileFolder(AppInfoUtil
							.getAppFilePath(DoctorIntroActivity.this)
							+ "/tyjy/pub/");
					FileUtil.createFileFolder(AppInfoUtil
							.getAppFilePath(DoctorIntroActivity.this)
							+ "/tyjy/pub/audios/audio/");

					// Both the raw recording and any older download are removed, so only the new
					// download remains.
					FileUtil.deleteFile(pathIntro);
					FileUtil.deleteFile(pathIntroOld);

					FileUtil.createFile(pathIntroOld);

					BufferedInputStream bis = new BufferedInputStream(
							fileurl.openStream()); // 从服务器获取录音
					OutputStream fos = new FileOutputStream(pathIntroOld); // 写入到本地

					// Copies the response in 1 KB chunks until read returns -1 at end of stream.
					byte[] buf = new byte[1024];
					int len = 0;
					while ((len = bis.read(buf)) != -1) {
						fos.write(buf, 0, len);
					}
					fos.flush(); // 防止数据没有写完
					fos.close();
					bis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}).start();

	}
}
