/*
 * Base FragmentActivity that most screens extend. onCreate saves the instance in a static field,
 * removes the title bar, creates an inflater and a NormalHandler, and registers a BroadcastManager
 * for seven actions. notifyBroadcast sends each action to a protected hook that subclasses
 * override, and image and file actions go on to every view listener added with addBroadcastView.
 * onResume and onPause pass lifecycle events to the analytics and push SDKs. The class also has
 * helpers for a loading dialog, for setting up ImageLoader, and for rotating images and
 * Base64-encoding them.
 */
package com.solvelia.tyjy.pubdoc.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.entity.LoginReponseEntity;
import com.solvelia.tyjy.pubdoc.ui.MainActivity;
import com.solvelia.tyjy.pubdoc.ui.widget.MyDialog2;
import com.solvelia.tyjy.pubdoc.util.manager.BroadcastListener;
import com.solvelia.tyjy.pubdoc.util.manager.BroadcastManager;
import com.solvelia.tyjy.pubdoc.util.manager.ShareManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;

public class BaseActivity extends FragmentActivity implements BroadcastListener, HandlerCallback {

	public static final CommonLog log = LogFactory.createLog();

	/**
	 * Every onCreate overwrites this field, so it holds the most recently created BaseActivity,
	 * which getCurrentLoginReponseEntity and the push calls then use.
	 */
	public static BaseActivity mBaseActivity;

	/**
	 * Created by the task that showLoadingView posts to the main looper, and set back to null by
	 * dismissLoadingView.
	 */
	private MyDialog2 mProgressDialog;
	/** False once dismissLoadingView has run, so a show still posted to the main looper is dropped. */
	private boolean mLoadingWanted;

	/**
	 * A HashSet, so adding the same listener twice registers it only once, and the order of
	 * notification is not defined.
	 */
	private Set<BroadcastListener> mBroadcastView = new HashSet<BroadcastListener>();

	protected LayoutInflater mLayoutInflater;
	protected NormalHandler<HandlerCallback> mHandler;

	private BroadcastManager mBroadcastManager;

	/**
	 * A message with this code is accepted by handleMessage and then ignored.
	 */
	protected static final int NO_HANDLE_NUM = 0x00;

	// 消息通知
	public static int NOTIFIC = 0;

	public static int notifyId = 101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// Set first, so the static helpers already point at this activity before the rest of setup
		// runs.
		mBaseActivity = this;
		
		// 无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mHandler = new NormalHandler<HandlerCallback>(this);

		initBroadcast();

	}
	
	/**
	 * 支持 5.0 chromn风格
	 */
	public void SupportLollinpop() {
		// The status-bar flags used here need API 21, so older devices keep the default window.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// Lay the content out behind the status bar and navigation bar.
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

			// This allows you to draw the background of the status bar so you
			// can create a custom color through the status bar.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		}
	}

	protected void btnAppClick(Context context) {
		Intent i = new Intent(context, MainActivity.class);
		// With CLEAR_TOP, an existing MainActivity in the task is brought forward and the
		// activities above it are finished, so no second copy is stacked.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("tab_num", 0);
		startActivity(i);
	}
	
	public static LoginReponseEntity getCurrentLoginReponseEntity() {
		// Reads the stored account JSON with the most recently created activity as its context and
		// maps it onto LoginReponseEntity with fastjson, so an activity must have been created
		// first.
		String jsonString = ShareManager.getAccount(mBaseActivity);
		return JSONObject.parseObject(jsonString, LoginReponseEntity.class);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destoryBroadcast();
	}

	private void initBroadcast() {
		// The null check stops a second manager from being registered if this runs again.
		if (mBroadcastManager == null) {
			mBroadcastManager = new BroadcastManager(this, new int[] { BroadcastManager.ACTION_IMAGE_REQUEST,
					BroadcastManager.ACTION_FILE_DOWNLOAD, BroadcastManager.ACTION_HTTP_REQUEST, BroadcastManager.ACTION_ACTIVATE_EXIT,
					BroadcastManager.ACTION_LOGOUT, BroadcastManager.ACTION_LAST_MESSAGE_CHANGED, BroadcastManager.ACTION_AUDIO_PLAY_COMPLETE });
			mBroadcastManager.setBroadcastListener(this);
		}
	}

	private void destoryBroadcast() {
		if (mBroadcastManager != null) {
			mBroadcastManager.onDestory();
		}
		// Cleared so that a later initBroadcast builds a new manager instead of reusing the
		// destroyed one.
		mBroadcastManager = null;
	}

	@Override
	public void notifyBroadcast(Message msg) {
		// Codes not listed fall through and are ignored, and each listed code calls one hook that
		// a subclass can override.
		switch (msg.what) {
		case BroadcastManager.ACTION_IMAGE_REQUEST:
		case BroadcastManager.ACTION_FILE_DOWNLOAD:
			broadcastView(msg);
			break;

		case BroadcastManager.ACTION_HTTP_REQUEST:
			// This action must carry an HttpResponse in obj, and ACTION_ACTIVATE_EXIT must carry a
			// String; any other payload throws ClassCastException.
			HttpResponse httpResponse = (HttpResponse) msg.obj;
			broadcastHttp(httpResponse);
			break;

		case BroadcastManager.ACTION_ACTIVATE_EXIT:
			String action = (String) msg.obj;
			broadcastActivateExit(action);
			break;

		case BroadcastManager.ACTION_LOGOUT:
			broadcastLogout();
			break;

		case BroadcastManager.ACTION_LAST_MESSAGE_CHANGED:
			// Only an arg1 of exactly 1 counts as true; every other value is false.
			broadcastLastMessageChanged(msg.arg1 == 1);
			break;

		case BroadcastManager.ACTION_AUDIO_PLAY_COMPLETE:
			broadcastAudioPlayComplete();
			break;

		}
	}

	protected void broadcastAudioPlayComplete() {
	}

	protected void broadcastLastMessageChanged(boolean isFirstPosition) {
	}

	/**
	 * By default, logging out closes this activity; subclasses can override this to do something
	 * else.
	 */
	protected void broadcastLogout() {
		finish();
	}

	protected void broadcastView(Message msg) {
		// The HashSet iterator fails fast, so a listener must not call addBroadcastView from
		// inside its own notifyBroadcast.
		for (Iterator<BroadcastListener> iterator = mBroadcastView.iterator(); iterator.hasNext();) {
			iterator.next().notifyBroadcast(msg);
		}
	}

	protected void broadcastHttp(HttpResponse response) {
	}

	protected void broadcastActivateExit(String action) {
	}

	public void addBroadcastView(BroadcastListener lis) {
		mBroadcastView.add(lis);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {

		case NO_HANDLE_NUM:
			break;

		}
	}
	
	public boolean isAppOnForeground() {  
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);  
        String packageName = getApplicationContext().getPackageName();  
  
        // Returns a list of application processes that are running on the device  
        List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();  
        // A null process list is treated as background.
        if (appProcesses == null)  
            return false; 
        
        for (RunningAppProcessInfo appProcess : appProcesses) {  
            
            // True only when a process named after this package is at foreground importance; a
            // visible or service process counts as not in the foreground.
            if (appProcess.processName.equals(packageName)  
                    && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {  
                   
                return true;  
            }  
        }  
        return false;  
    } 
	
	public ImageLoader initImageLoader(Context context, ImageLoader imageLoader, String directory) {
		ImageLoader loader = ImageLoader.getInstance();
		// ImageLoader is a singleton that accepts only one init, so any earlier configuration is
		// destroyed first and this directory and cache size replace it.
		if (loader.isInited()) {
			loader.destroy();
		}
		loader.init(initImageLoaderConfig(context, directory));

		return loader;
	}

	private ImageLoaderConfiguration initImageLoaderConfig(final Context context, String directory) {
		// Three loader threads at priority NORM_PRIORITY − 2 = 3, LIFO so the most recently
		// requested image loads first, one memory copy per image, and disk files named by MD5
		// under the given directory.
		return new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2).threadPoolSize(3).memoryCacheSize(getMemoryCacheSize(context))
				.denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator()).discCache(new UnlimitedDiscCache(new File(directory)))
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
	}

	private int getMemoryCacheSize(Context context) {
		int memoryCacheSize;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
			// One eighth of the app's memory class, in bytes: a memClass of 64 gives 8 × 1024 ×
			// 1024 = 8388608. Integer division rounds down, so 20 gives 2 MB.
			memoryCacheSize = (memClass / 8) * 1024 * 1024;
		} else {
			memoryCacheSize = 2 * 1024 * 1024;
		}
		return memoryCacheSize;
	}

	public void showLoadingView(final Context context) {
		// Posted to the main looper so worker threads can call it. A dialog is created only if
		// none exists, and only if no dismissLoadingView came after this call.
		Handler handler = new Handler(Looper.getMainLooper());
		// The flag is set before posting, so a dismissLoadingView that runs before the posted task
		// clears it and the dialog is never created.
		mLoadingWanted = true;
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (mProgressDialog == null && mLoadingWanted) {
					mProgressDialog = new MyDialog2(context, R.style.dialog2);
					mProgressDialog.setCanceledOnTouchOutside(false);
					mProgressDialog.show();
				}
			}
		});
	}

	public void dismissLoadingView() {
		mLoadingWanted = false;

		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// Set to null even when the dialog was not showing, so the next showLoadingView builds a
		// new one.
		mProgressDialog = null;
	}
	
	@Override
	protected void onResume() {
		// The SDKs are notified before super.onResume here, while onPause notifies them after
		// super.onPause.
		MobclickAgent.onResume(this);
		JPushInterface.onResume(mBaseActivity);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		JPushInterface.onPause(mBaseActivity);
		MobclickAgent.onPause(this);
	}
	
	public int getBitmapDegree(String path) {
		int degree = 0;
		try {
			// 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface = new ExifInterface(path);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// Only the three pure rotations are mapped; normal, flipped or missing orientation,
			// and any IOException, leave the result at 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 将图片按照某个角度进行旋转
	 * 
	 * @param bm
	 *            需要旋转的图片
	 * @param degree
	 *            旋转角度
	 * @return 旋转后的图片
	 */
	public Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		Bitmap returnBm = null;

		// 根据旋转角度，生成旋转矩阵
		Matrix matrix = new Matrix();  
		matrix.postRotate(degree);
		try {
			// 将原始图片按照旋转矩阵进行旋转，并得到新的图片
			returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
		}
		// If createBitmap ran out of memory, the original is returned unrotated.
		if (returnBm == null) {
			returnBm = bm;
		}
		// createBitmap can return the source object itself, so the source is recycled only when a
		// separate bitmap was made; after that, callers must use only the returned bitmap.
		if (bm != returnBm) {
			bm.recycle();
		}
		return returnBm;
	}

	public String GetImageStr(String imgFile) {
		byte[] data = null; 
		try {
			InputStream in = new FileInputStream(imgFile);
			// The buffer size comes from available(), and the bytes from a single read call are
			// Base64-encoded as a string.
			data = new byte[in.available()];
			in.read(data);
			in.close(); 
		} catch (IOException e) { 
			e.printStackTrace();
		} // 读取图片字节数组
		return Base64.encode(data);// 返回Base64编码过的字节数组字符串
	}
}
