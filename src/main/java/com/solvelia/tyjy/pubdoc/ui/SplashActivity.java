/*
 * Splash screen that sizes its artwork from the display, shows the app version and routes to the
 * next screen after a fixed delay. onCreate builds the layout and starts checkDB on a background
 * thread. That thread checks the local database, then calls checkLocalAccount, which queues a
 * delayed SKIP message. handleMessage turns that message into a call to skip, which opens the boot
 * pager, the login screen or the main screen and finishes the splash.
 */
package com.solvelia.tyjy.pubdoc.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.util.AppInfoUtil;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;
import com.solvelia.tyjy.pubdoc.util.NormalUtil;
import com.solvelia.tyjy.pubdoc.util.StringUtil;
import com.solvelia.tyjy.pubdoc.util.SystemInfoUtil;
import com.solvelia.tyjy.pubdoc.util.application.MyApp;
import com.solvelia.tyjy.pubdoc.util.manager.GlobalManager;
import com.solvelia.tyjy.pubdoc.util.manager.ShareManager;

/**
 * [启动页]
 *
 */
public class SplashActivity extends BaseActivity {


	// 延迟两秒
	private static final long SKIP_DELAY_TIME = 2000L;
	/**
	 * The what code of the delayed message that triggers skip; its arg1 tells whether a saved
	 * account exists.
	 */
	private static final int SKIP = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fullscreen flag and the no-title request come before setContentView, because window
		// features must be requested before content is set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		
		TextView splash_version = (TextView) findViewById(R.id.splash_version);
		splash_version.setText(AppInfoUtil.getVersionName(SplashActivity.this));
		
		LinearLayout splash_ll1 = (LinearLayout) findViewById(R.id.splash_ll1);
		
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		// Header height is a fixed fraction of screen height; a 1920-pixel-high display gives
		// 1920*45/311 = 277 pixels after integer division.
		LayoutParams layoutParams1 = new LayoutParams(LayoutParams.MATCH_PARENT,height*45/311);
		splash_ll1.setLayoutParams(layoutParams1);
		
		ImageView imageView1 = (ImageView) findViewById(R.id.imageView1);
		ViewGroup.LayoutParams params=imageView1.getLayoutParams(); 
		params.width=width/2;
		// The image is half the screen width, with its height scaled by 449/442; a 1080-pixel-wide
		// display gives 540 by 548.
		params.height=params.width*449/442;
		imageView1.setLayoutParams(params);
		
		// Only warns; startup continues without a network.
		if (!SystemInfoUtil.isNetworkAvailable(mBaseActivity) && !SystemInfoUtil.isWifiNetWork(mBaseActivity)) {
			NormalUtil.showToast(mBaseActivity, getString(R.string.unavailable_network));
		}
		// 检查数据库更新
		checkDB();
	}

	// 检查数据库更新
	private void checkDB() {
		new Thread(new Runnable() {
			public void run() {
				boolean dbExist = checkDataBase();
				// On first start the not-found branch is taken even when the database opens.
				if (dbExist && !ShareManager.isFirstStart(mBaseActivity)) {
					Log.d("TAG", "db Exist");
				} else {
					Log.d("TAG", "db not Exist");
					try {
						Log.d("TAG", "do copy");
					} catch (Exception e) {
						Log.d("TAG", "copy error");
						throw new Error("Error copying database");
					}
				}

				// Runs on the background thread after the database check. It only queues the
				// delayed message; navigation happens when handleMessage receives it.
				checkLocalAccount();
			}
		}).start();
	}

	/**
	 * [判断数据库是否打开]
	 * 
	 * @return
	 */
	public boolean checkDataBase() {
		// Returns true only if the file opens read-only. An SQLiteException leaves checkDB null
		// and gives false, and an opened database is closed at once.
		SQLiteDatabase checkDB = null;
		try {
			String myPath = "/data/data/com.solvelia.tyjy.pubdoc/databases/bas_drugs.db";
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		if (checkDB != null) {
			checkDB.close();
		}
		return checkDB == null ? false : true;
	}

	private void checkLocalAccount() {
		// mobile
		String mobile = ShareManager.getAccount(mBaseActivity);
		// With no stored account, SKIP is sent with arg1 at its default of 0, so skip gets false.
		// Otherwise the saved login is put on the app object and arg1 is set to 1.
		if (StringUtil.isEmpty(mobile)) {
			mHandler.sendEmptyMessageDelayed(SKIP, SKIP_DELAY_TIME);

		} else {
			MyApp app = (MyApp) getApplicationContext();
			app.setLoginEntity(GlobalManager.getAccount(mBaseActivity));
			Message msg = new Message();
			msg.what = SKIP;
			msg.arg1 = 1;
			mHandler.sendMessageDelayed(msg, SKIP_DELAY_TIME);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case SKIP:
			skip(msg.arg1 != 0);
			break;
		default:
			break;
		}
	}

	private void skip(boolean tokenOk) {
		// First start always goes to the boot pager and passes the account flag on as
		// "extra_token_ok". Otherwise, a found account with a non-empty token in the "RCIM"
		// preferences opens MainActivity, and every other case opens LoginActivity.
		if (ShareManager.isFirstStart(mBaseActivity)) {
			Intent intent = new Intent(mBaseActivity, BootPagerActivity.class);
			intent.putExtra("extra_token_ok", tokenOk);
			startActivity(intent);
		} else {
			if (tokenOk) {
				final SharedPreferences sharedPreferences = getSharedPreferences("RCIM", Context.MODE_PRIVATE);
				final String rcimToken = sharedPreferences.getString("token", "");
				if (rcimToken.equals("")) {
					// 融云登录
					Intent intent = new Intent(mBaseActivity, LoginActivity.class);
					startActivity(intent);
				} else {
					// 直接进入系统
					Intent intent = new Intent(mBaseActivity, MainActivity.class);
					startActivity(intent);
				}
			} else {

				Intent intent = new Intent(mBaseActivity, LoginActivity.class);
				startActivity(intent);
			}
		}
		// Finishing in every branch removes the splash from the back stack, so Back from the next
		// screen does not return here.
		finish();
	}

}
