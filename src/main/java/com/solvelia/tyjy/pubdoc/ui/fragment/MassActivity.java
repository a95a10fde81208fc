/*
 * Lets the user compose a group message from text, one picture and one voice clip, then hands them
 * to GroupMassActivity. Holding the speak button records to a fixed AMR file; releasing it stops
 * recording, and introRecord reads the clip's length into the playback box. After that, isPress
 * blocks further recording until the delete button clears it. One MediaPlayer, created in onCreate
 * and released in onDestroy, plays whatever file pathEnd names, and a Handler resets the play
 * animation after the clip's rounded length. Pictures come back through onActivityResult as a
 * preview bitmap plus a file path in massPic, and the next button forwards text, picture path,
 * audio path and duration as Intent extras.
 */
package com.solvelia.tyjy.pubdoc.ui.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.ui.widget.ActionSheetDialog;
import com.solvelia.tyjy.pubdoc.ui.widget.ActionSheetDialog.OnSheetItemClickListener;
import com.solvelia.tyjy.pubdoc.ui.widget.ActionSheetDialog.SheetItemColor;
import com.solvelia.tyjy.pubdoc.ui.widget.AudioPlayButton;
import com.solvelia.tyjy.pubdoc.util.AppInfoUtil;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;
import com.solvelia.tyjy.pubdoc.util.FileUtil;
import com.solvelia.tyjy.pubdoc.util.ImageUtil;
import com.solvelia.tyjy.pubdoc.util.NormalUtil;
import com.solvelia.tyjy.pubdoc.util.SystemInfoUtil;
import com.solvelia.tyjy.pubdoc.util.android.ComponentInteractive;
import com.solvelia.tyjy.pubdoc.util.manager.ShareUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class MassActivity extends BaseActivity {
	private ImageView img_backAdd;
	private EditText et_mass;
	private Button btn_speak;
	private ImageView img_photo_bg,img_photo;
	private Button btn_next;
	private ImageView del_record;
	private ImageView iv_record;
	private TextView tv_audiotime;
	private RelativeLayout rl_contentmsg;
	private AudioPlayButton apb_audioplay;
	
	/**
	 * Reused for every playback and for reading clip durations; each use resets it first, so it
	 * never carries a stale data source.
	 */
	private MediaPlayer myPlayer;
	/**
	 * A fresh recorder is built on each press and released on release; onDestroy releases the last
	 * one if it still exists.
	 */
	private MediaRecorder myRecorder;

	/**
	 * File returned by FileUtil.createFile for pathIntro and handed to the recorder as its output
	 * path.
	 */
	private File saveFilePath;
	private AnimationDrawable animationDrawable = null;
	
	private boolean isAudioPlaying = false;
	/**
	 * True once a clip exists, whether just recorded or loaded by introRecord; while true, presses
	 * start no recording and releases only show a warning.
	 */
	private boolean isPress = false;
	/**
	 * Absolute file path of the chosen or captured picture; null means no picture, which btn_next
	 * counts as empty content.
	 */
	private String massPic;
	/**
	 * Duration text from getTime, sent as the massTime extra; null when nothing has been measured.
	 */
	private String audiotime;
	/**
	 * Built when the instance is constructed, so every path below is fixed for the activity's
	 * lifetime.
	 */
	private String path = AppInfoUtil.getAppFilePath(this) + "/tyjy/pub/audios/audio/";// 音频文件路径
	private String pathIntro = path + "groupMsg"+".amr";// 音频文件名称
	private String pathIntroOld = path + "groupMsg"+".mp3";// 音频文件名称
	/**
	 * File that playback and the next screen use, either pathIntro or pathIntroOld; null after the
	 * delete button is pressed.
	 */
	private String pathEnd;
	/**
	 * Assigned only when playback starts, and cleared of pending stops by the delete button and by
	 * onDestroy.
	 */
	private Handler handler;
	/**
	 * Holds the last decoded picture so that onStop and onDestroy can recycle it.
	 */
	Bitmap bitmap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_txl_mass);
		
		img_backAdd = (ImageView) findViewById(R.id.img_backAdd);
		img_backAdd.setOnClickListener(masslistener);
		
		img_photo_bg = (ImageView) findViewById(R.id.img_photo_bg);
		img_photo = (ImageView) findViewById(R.id.img_photo);
		img_photo.setOnClickListener(masslistener);
		
		et_mass = (EditText) findViewById(R.id.et_mass);
		
		btn_speak = (Button) findViewById(R.id.btn_speak);
		
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(masslistener);
		
		del_record = (ImageView) findViewById(R.id.del_record);
		del_record.setOnClickListener(masslistener);
		
		iv_record = (ImageView) findViewById(R.id.iv_record);
		tv_audiotime = (TextView) findViewById(R.id.tv_audiotime);
		rl_contentmsg = (RelativeLayout) findViewById(R.id.rl_contentmsg);
		rl_contentmsg.setOnClickListener(masslistener);
		apb_audioplay = (AudioPlayButton) findViewById(R.id.apb_audioplay);
		
		myPlayer = new MediaPlayer();
		// 音频文件夹
		FileUtil.createFileFolder(AppInfoUtil.getAppFilePath(this)
		        + "/tyjy/pub/");
		// The parent folder is created first, so the audio folder can be created beneath it.
		FileUtil.createFileFolder(path);
		File fileOld = new File(pathIntroOld);
		// An earlier MP3 clip takes priority at start-up: it is shown straight away and marks a
		// clip as present.
		if(fileOld.exists()){
			//已存在旧的音频文件时显示音频提示框
			pathEnd = pathIntroOld;
			if (!pathEnd.equals(null)){
				introRecord();
			}
		}
		// 按住录制音频
		btn_speak.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:	
					// Picture picking is disabled while the button is held, so no dialog opens
					// mid-recording.
					img_photo.setEnabled(false);
					iv_record.setVisibility(View.VISIBLE);
					if (!isPress) {
						// The record image is swapped to the animation resource before
						// getDrawable, so the cast to AnimationDrawable gets an animation.
						iv_record.setImageResource(R.anim.record_anim);
						animationDrawable = (AnimationDrawable) iv_record.getDrawable();
						animationDrawable.start();
						myRecorder = new MediaRecorder();
						myRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
						myRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
						myRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
						// Recording always writes to the same groupMsg.amr path, so each new take
						// overwrites the previous one.
						saveFilePath = FileUtil.createFile(pathIntro);
						myRecorder.setOutputFile(saveFilePath.getAbsolutePath());

						try {
							myRecorder.prepare();
							myRecorder.start();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} 
					break;
				case MotionEvent.ACTION_UP:		
					img_photo.setEnabled(true);
					iv_record.setVisibility(View.GONE);

					
					// Recording only started on the matching press when isPress was false, so only
					// then is there a recorder to stop.
					if (!isPress) {
						animationDrawable.stop();
						iv_record.setImageResource(R.drawable.record1);
						try {
							// Exceptions from stop or release are ignored; for example, stop can
							// fail on a very short press, and the clip is still handed to
							// introRecord.
							myRecorder.stop();
							myRecorder.release();
						} catch (Exception e) {
						}
						
						pathEnd = pathIntro;
						//显示播放、删除按钮
						introRecord();
						// Redundant with introRecord setting it after a successful prepare, but it
						// also sets the flag when prepare throws.
						isPress = true;
					} else {
						btn_speak.setEnabled(false);
						iv_record.setVisibility(View.GONE);
						Toast.makeText(MassActivity.this, "请删除已生成录音文件，再进行录制", Toast.LENGTH_SHORT).show();
						
						// The button is re-enabled 1500 ms later, which debounces repeated presses
						// while the warning toast is shown.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								btn_speak.setEnabled(true);
							}
						}, 1500);
					}
					break;
				}

				// Consuming every touch event makes sure this listener receives the ACTION_UP that
				// pairs with each ACTION_DOWN.
				return true;
			}
		});
		
	}
	
	OnClickListener masslistener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_backAdd:
				finish();
				break; 
			case R.id.img_photo: //获取图像
		        // Both image folders are created before the sheet opens, so the camera has a
		        // folder for its output file.
		        FileUtil.createFileFolder(AppInfoUtil.getAppFilePath(MassActivity.this)
	            + "/tyjy/pub/images/");
				//相机拍照图片文件夹
				FileUtil.createFileFolder(AppInfoUtil.getAppFilePath(MassActivity.this)
				        + "/tyjy/pub/images/cameraPatient/");
				new ActionSheetDialog(MassActivity.this).builder().setCancelable(true).setCanceledOnTouchOutside(true)
						.addSheetItem("拍照", SheetItemColor.Blue, new OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								if (SystemInfoUtil.isSDCardMounted()) {
									// The camera is launched only when external storage is
									// mounted; otherwise the choice does nothing.
									ComponentInteractive.launchCamera(mBaseActivity, TAKE_PHOTO);
								}
							}
						}).addSheetItem("从相册选择", SheetItemColor.Blue, new OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								ComponentInteractive.launchPhoto(mBaseActivity, PHOTOS);
							}
						}).show();
				break;
			case R.id.del_record:	//隐藏音频提示框，允许重新录制
				rl_contentmsg.setVisibility(View.GONE);
				del_record.setVisibility(View.GONE);
				btn_speak.setEnabled(true);
				// Pending stop callbacks are removed only while audio plays; handler is set
				// whenever playback has started at least once.
				if(myPlayer.isPlaying()){
					myPlayer.stop();
					apb_audioplay.stopAudio();
					handler.removeCallbacksAndMessages(null);
				}
				isPress = false;
				// Clearing pathEnd means playback shows the "record please" toast and btn_next no
				// longer sends audio.
				pathEnd = null;
				break;
			case R.id.rl_contentmsg:	//音频播放按钮
				// The play box works as a toggle: one tap starts playback and the next tap stops
				// it and resets the animation.
				if (isAudioPlaying) {
					if(myPlayer.isPlaying()){
						myPlayer.stop();
					}
					apb_audioplay.stopAudio();
					isAudioPlaying = false;
					handler.removeCallbacksAndMessages(null);
				} else {
					try {
						myPlayer.reset();
						
						if (pathEnd != null) {
							myPlayer.setDataSource(pathEnd);
						} else {
							NormalUtil.showToast(mBaseActivity, "请录音");
							// This break leaves the whole switch, so nothing below runs when no
							// clip exists.
							break;
						}

						if (!myPlayer.isPlaying()) {
							myPlayer.prepare();
							
							// The duration label is written here only when it has no text;
							// introRecord normally fills it.
							if(tv_audiotime.getText() == null) {
								String time = getTime((long) myPlayer.getDuration());
								audiotime = time;
								tv_audiotime.setText(time + "\"");
							} 
							
							myPlayer.start();
							
							apb_audioplay.startAudio();
							isAudioPlaying = true;
							handler = new Handler();
							// Playback end is detected by a timer, not a completion listener; the
							// delay comes from getTimeLong, e.g. 9200 ms gives 9500 ms.
							handler.postDelayed(new Runnable() {
								public void run() {
									if(myPlayer.isPlaying()){
										myPlayer.stop();
									}
									apb_audioplay.stopAudio();
									isAudioPlaying = false;
								}
							}, getTimeLong((long) myPlayer.getDuration()));
						}else {
							myPlayer.pause();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			case R.id.btn_next:
				String massTitle = et_mass.getText().toString();
				// At least one of text, picture or recording is needed; an empty title with no
				// picture and no clip stays on this screen.
				if (massTitle.equals("") && massPic == null && pathEnd == null) {
					NormalUtil.showToast(mBaseActivity, "请编辑发送内容");
					return;
				} 
				Intent intent = new Intent(MassActivity.this, GroupMassActivity.class);
				intent.putExtra("massTitle", massTitle);
				intent.putExtra("massPic", massPic);
				intent.putExtra("massPath", pathEnd);
				intent.putExtra("massTime", audiotime);
				startActivity(intent);
				break;
			}
		}
	};
	
	/**
	 * 读取返回类型
	 */
	private final int TAKE_PHOTO = 1;//相机拍照
	private final int PHOTOS = 2;	 //本机选择

	/**
	 * 图片获取返回流程
	 * @param requestCode 为传入数据标识
	 * @param resultCode 值用来判断处理流程结果是否成功
	 * @param data 接收返回值数据
	 */
	@SuppressLint("NewApi") @TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks are ignored, so the previous picture and massPic stay
		// unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TAKE_PHOTO://相机获取图片
				// The camera writes to a path stored by ShareUtil and returns no data Intent, so
				// the path is read back from there.
				String fileName = ShareUtil.getCameraPhotoPath(this);//存放相机拍照路径
				if (fileName != null) {
					try {
						bitmap = ImageUtil.revitionImageSizeBimp(fileName, this);
						Log.e("TAG", "拍照路径bitmap.isRecycled()-----" + (bitmap != null && bitmap.isRecycled()));
						if (bitmap != null) {
							// The preview shows a mutable copy, while the original stays in bitmap
							// for recycling.
							Bitmap mBitmap = bitmap.copy(bitmap.getConfig(), true); //复制出可变的位图
							img_photo_bg.setImageBitmap(mBitmap);
							massPic = fileName;
							
							Log.e("TAG", "拍照if路径fileName-----" + fileName);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			case PHOTOS://自本机选择
				if (data != null) {
					Log.v("TAG","相册data的值!=：" + data);
					
					Log.v("TAG","相册data.getData()的值!=：" + data.getData());
					
					ContentResolver resolver = getContentResolver();
					Uri mImageCaptureUri = data.getData();
					if (mImageCaptureUri != null) {
						try {
							// The gallery result carries only a content Uri; the bitmap is decoded
							// through the ContentResolver and the file path is found by querying
							// it.
							bitmap = MediaStore.Images.Media.getBitmap(resolver, mImageCaptureUri);
							Bitmap mBitmap = bitmap.copy(bitmap.getConfig(), true); //复制出可变的位图
							if (bitmap != null) {
								img_photo_bg.setImageBitmap(mBitmap);//显示大头像
								
								//得到图片的真实路径(绝对路径)
								String[] proj = { MediaStore.Images.Media.DATA };
								Cursor cursor = managedQuery(mImageCaptureUri, proj, null, null, null);
								// The DATA column holds the image's file path;
								// getColumnIndexOrThrow throws if the provider does not expose it,
								// and the catch below handles that.
								int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
								cursor.moveToFirst();
								massPic = cursor.getString(column_index);
								
								if(massPic == null){
									// A document Uri has an id like "image:42"; the part after the
									// colon ("42") is matched against the media store's _ID to
									// find the file path.
									String wholeID = DocumentsContract.getDocumentId(mImageCaptureUri);
									// Split at colon, use second item in the array
									String id = wholeID.split(":")[1];
									String[] column = { MediaStore.Images.Media.DATA };     
									// where id is equal to             
									String sel = MediaStore.Images.Media._ID + "=?";     
									Cursor cursor1 = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									                        column, sel, new String[]{ id }, null);
									int columnIndex = cursor1.getColumnIndex(column[0]);     
									            
									if (cursor1.moveToFirst()) {         
									    massPic = cursor1.getString(columnIndex);         
									}     
									cursor1.close();
								}
								
								Log.e("TAG", "相册if路massPic径-----" + massPic);
								
							}
						} catch (Exception e) {
							e.printStackTrace();
						} 
					}
				} else {
					Log.v("TAG", "相册data的值==：" + data);
				}
				break;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// The stop callback is removed only while audio is still playing; after that, the player
		// and any recorder are released.
		if(myPlayer.isPlaying()){
			myPlayer.stop();
			apb_audioplay.stopAudio();
			handler.removeCallbacksAndMessages(null);
		}
		
		myPlayer.release();
		if(myRecorder != null){
			myRecorder.release();
		}
		
		// This checks isRecycled first because onStop may have already recycled the same bitmap.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		super.onDestroy();
	}
	
	/**
	 * 毫秒数转时长文本（秒数）
	 * 
	 * @param millis 毫秒数
	 * @return 时长文本
	 */
	private String getTime(Long millis) {
		String timeEnd;
		// Durations are formatted as mm:ss in GMT so no time-zone offset moves the minutes; e.g.
		// 75300 ms gives "01:15", which becomes 1*60+15 = "75".
		SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		String[] string = sdf.format(millis).split(":");
		StringBuffer buffer = new StringBuffer();
		// Under one minute the seconds text is used as is, keeping a leading zero: 9800 ms gives
		// "09".
		if (string[0].equals("00")) {
			buffer.append(string[1] + "");
		} else {
			buffer.append(Integer.parseInt(string[0]) * 60 + Integer.parseInt(string[1]));
		}
		timeEnd = buffer.toString();
		return timeEnd;
	}
	/**
	 * 毫秒数取整到秒后再加500毫秒
	 * 
	 * @param millis 毫秒数
	 * @return 毫秒数
	 */
	private Long getTimeLong(Long millis) {

		Long timeLong;

		SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		String[] string = sdf.format(millis).split(":");
		// Minutes and whole seconds are turned back into milliseconds and 500 is added, dropping
		// the fraction: 75300 ms gives 60000+15000+500 = 75500.
		timeLong = Long.parseLong(string[0]) * 60 * 1000 + Long.parseLong(string[1]) * 1000 + 500;
		return timeLong;
	}
	/**
	 * 音频提示框设置（显示、加载音频时长）
	 */
	private void introRecord() {
		// reset lets a data source be set again on a player that was already used.
		myPlayer.reset();
		try {
			// The playback box and delete button are shown, and recording blocked, before loading,
			// so they appear even if loading the file fails.
			if (pathEnd != null) {
				rl_contentmsg.setVisibility(View.VISIBLE);
				del_record.setVisibility(View.VISIBLE);
				btn_speak.setEnabled(false);
			}

			myPlayer.setDataSource(pathEnd);
			if (!myPlayer.isPlaying()) {
				myPlayer.prepare();
				// prepare must run before getDuration returns the clip length used for the label
				// and audiotime.
				String time = getTime((long) myPlayer.getDuration());
				audiotime = time;
				tv_audiotime.setText(time + "\"");
				isPress = true;
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 下载旧的音频文件
	 * @param aurl  音频url
	 */
	protected void saveDocIntro(final String aurl) {

		// The network read runs on a separate thread; the downloaded file replaces both the AMR
		// and MP3 clips at pathIntroOld.
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					URL url = new URL(aurl);
					url.openConnection();

					FileUtil.createFileFolder(AppInfoUtil.getAppFilePath(MassActivity.this)
					        + "/tyjy/pub/");
					FileUtil.createFileFolder(AppInfoUtil.getAppFilePath(MassActivity.this)
					        + "/tyjy/pub/audios/audio/");
					
					// Both files are removed first, so the next onCreate finds only the downloaded
					// MP3 and shows it.
					FileUtil.deleteFile(pathIntro);
					FileUtil.deleteFile(pathIntroOld);
					FileUtil.createFile(pathIntroOld);
					
					BufferedInputStream in = new BufferedInputStream(url.openStream());
					OutputStream out = new FileOutputStream(pathIntroOld);
					byte[] data = new byte[1024];
					int count = -1;
					// Bytes are copied in 1024-byte chunks until read returns -1 at end of stream.
					while ((count = in.read(data)) != -1) {
						out.write(data, 0, count);
					}
					out.flush();
					out.close();
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity directly; the event is still passed to the superclass
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			 finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onStop() {
		// The decoded bitmap is freed whenever the activity leaves the screen, while the preview
		// keeps its own copy.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		super.onStop();
	}
	
}
