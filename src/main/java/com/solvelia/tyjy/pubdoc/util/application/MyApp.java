package com.solvelia.tyjy.pubdoc.util.application;

import android.app.Application;
import android.app.NotificationManager;
import android.util.DisplayMetrics;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.solvelia.tyjy.pubdoc.entity.LoginReponseEntity;
import com.solvelia.tyjy.pubdoc.util.AppInfoUtil;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;
import com.solvelia.tyjy.pubdoc.util.UtilConstants;

import io.rong.imkit.RongIM;

import java.io.File;

/**
 * The application: screen size, the notification manager, the login entity set at start, and the
 * start-up of the image loader, the IM and push.
 */
public class MyApp extends Application {

	public static NotificationManager mNotificationManager;

	public int widthPixels;
	public int highPixels;

	/** Set by SplashActivity from the stored account; null until then. */
	private LoginReponseEntity mLoginEntity;

	@Override
	public void onCreate() {
		super.onCreate();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		widthPixels = dm.widthPixels;
		highPixels = dm.heightPixels;
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// Same set-up as BaseActivity.initImageLoader, cached under the image download folder.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).threadPriority(Thread.NORM_PRIORITY - 2).threadPoolSize(3)
				.denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator())
				.discCache(new UnlimitedDiscCache(new File(AppInfoUtil.getAppFilePath(this) + UtilConstants.IMAGE_DOWNLOAD_FILE_DIR)))
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);

		RongIM.init(this);
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
	}

	/** Id of push notifications: always BaseActivity.notifyId, so a new one replaces the last. */
	public static int getNotifyId() {
		return BaseActivity.notifyId;
	}

	public LoginReponseEntity getCurrentLoginReponseEntity() {
		return mLoginEntity;
	}

	public void setLoginEntity(LoginReponseEntity entity) {
		mLoginEntity = entity;
	}
}
