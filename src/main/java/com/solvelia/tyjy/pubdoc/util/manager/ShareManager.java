/*
 * Reads and writes app settings in SharedPreferences, one getter and setter per key, with each
 * setter committing synchronously. Most keys go to the file returned by
 * ShareUtil.getSharedPreferences; only the account JSON uses a separate file named "AccountMan".
 * Last-message entries are keyed per sender by appending the id to a fixed prefix. The first-start
 * flag is keyed by the current version name, so each new version counts as a first start again.
 */
package com.solvelia.tyjy.pubdoc.util.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvelia.tyjy.pubdoc.util.AppInfoUtil;

/**
 * Extends ShareUtil to reuse its protected getSharedPreferences, so both classes write to the same
 * file.
 */
public class ShareManager extends ShareUtil {

	/**
	 * Key for the account JSON written by GlobalManager; it is kept in the AccountMan file, not
	 * the shared one.
	 */
	private static final String ACCOUNT = "account";
	
	private static final String SERVICESTAUTS = "servicestauts";

	
	private static final String SERVICE_SWITCH = "service_switch";
	private static final String NEW_VERSION_TIMESTAMP = "new_version_timestamp";
	private static final String LOADING_IMAGE_TIMESTAMP = "loading_image_timestamp";
	private static final String LAST_MESSAGE = "last_message";
	private static final String SERVER_TIME_INTERVAL = "server_time_interval";

	public static void setServiceStauts(Context context, String info) {
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(SERVICESTAUTS, info);
		// commit writes to disk before returning, so it blocks the calling thread; every setter in
		// this class commits this way.
		editor.commit();
	}

	public static String getServiceStauts(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		// Returns an empty string when nothing was stored.
		return sp.getString(SERVICESTAUTS, "");
	}

	public static String getAccount(Context context) {
		// A separate file keeps the account apart from the settings stored through
		// getSharedPreferences.
		SharedPreferences sp = context.getSharedPreferences("AccountMan", Context.MODE_PRIVATE);
		return sp.getString(ACCOUNT, "");
	}

	public static void setAccount(Context context, String accountString) {
		SharedPreferences sp = context.getSharedPreferences("AccountMan", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(ACCOUNT, accountString);
		editor.commit();
	}

	
	public static long getLoadingImageTimestamp(Context context,
			long defaultTimestamp) {
		SharedPreferences sp = getSharedPreferences(context);
		// The caller's default is returned until a timestamp has been saved.
		return sp.getLong(LOADING_IMAGE_TIMESTAMP, defaultTimestamp);
	}

	public static void setLoadingImageTimestamp(Context context,
			long loadingImageTimestamp) {
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(LOADING_IMAGE_TIMESTAMP, loadingImageTimestamp);
		editor.commit();
	}
	
	public static boolean getServiceSwitch(Context context, boolean defaultSwitch) {
		SharedPreferences sp = getSharedPreferences(context);
		return sp.getBoolean(SERVICE_SWITCH, defaultSwitch);
	}

	public static void setServiceSwitch(Context context, boolean isOpen) {
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(SERVICE_SWITCH, isOpen);
		editor.commit();
	}

	public static long getNewVersionTimestamp(Context context,
			long defaultTimestamp) {
		SharedPreferences sp = getSharedPreferences(context);
		return sp.getLong(NEW_VERSION_TIMESTAMP, defaultTimestamp);
	}

	public static void setNewVersionTimestamp(Context context,
			long newVersionTimestamp) {
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(NEW_VERSION_TIMESTAMP, newVersionTimestamp);
		editor.commit();
	}

	public static String getLastMessage(String sendjkid,Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		// The sender id is appended to the prefix, e.g. id "42" reads key "last_message42"; a null
		// id gives "last_messagenull".
		return sp.getString(LAST_MESSAGE+sendjkid, "");
	}

	public static void setLastMessage(String sendjkid,Context context,
			String lastmessage) {
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(LAST_MESSAGE+sendjkid, lastmessage);
		editor.commit();
	}
	
	public static long getServerTimeInterval(Context context, long defaultTimestamp) {
		SharedPreferences sp = getSharedPreferences(context);
		return sp.getLong(SERVER_TIME_INTERVAL, defaultTimestamp);
	}

	public static void setServerTimeInterval(Context context,
			long interval) {
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(SERVER_TIME_INTERVAL, interval);
		editor.commit();
	}
	
	public static boolean isFirstStart(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		String versionName = AppInfoUtil.getVersionName(context);
		// A missing entry reads as 0, so a version never marked counts as a first start; e.g.
		// after an upgrade the new version name has no entry and this returns true.
		return sp.getInt(versionName, 0) <= 0;
	}

	/**
	 * 设置程序是否第一次启动
	 * 
	 * @param isFirstStart
	 */
	public static void setFirstStart(Context context,
			boolean isFirstStart) {
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		String versionName = AppInfoUtil.getVersionName(context);
		// Stores 0 for a first start and 1 otherwise under the version-name key, which matches the
		// <= 0 test in isFirstStart.
		editor.putInt(versionName, isFirstStart ? 0 : 1);
		editor.commit();
	}
}
