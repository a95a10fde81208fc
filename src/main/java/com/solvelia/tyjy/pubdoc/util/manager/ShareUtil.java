/*
 * Base SharedPreferences accessors for the camera photo count, the camera photo path and the
 * device id, all stored in the "tyjypub.pre" file. getSharedPreferences is protected so that
 * ShareManager's settings go to the same file.
 */
package com.solvelia.tyjy.pubdoc.util.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class ShareUtil {

	private static final String CAMERA_PHOTO_COUNT = "camera_photo_count";
	private static final String CAMERA_PHOTO_PATH = "camera_photo_path";
	private static final String DEVICE_ID = "device_id";
	
	public static int getCameraPhotoCount(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		// Returns 0 when no count has been stored.
		return sp.getInt(CAMERA_PHOTO_COUNT, 0);
	}

	public static void setCameraPhotoCount(Context context,
			int cameraPhotoCount) {
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(CAMERA_PHOTO_COUNT, cameraPhotoCount);
		editor.commit();
	}

	public static String getCameraPhotoPath(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		return sp.getString(CAMERA_PHOTO_PATH, "");
	}

	public static void setCameraPhotoPath(Context context,
			String cameraPhotoPath) {
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(CAMERA_PHOTO_PATH, cameraPhotoPath);
		editor.commit();
	}

	public static String getDeviceID(Context context) {
		SharedPreferences sp = getSharedPreferences(context);
		// Returns an empty string, not null, when no id has been saved.
		return sp.getString(DEVICE_ID, "");
	}

	public static void setDeviceID(Context context, String deviceID) {
		SharedPreferences sp = getSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(DEVICE_ID, deviceID);
		editor.commit();
	}
	
	protected static SharedPreferences getSharedPreferences(Context context) {
		// MODE_PRIVATE limits the file to this app; every accessor here and in ShareManager goes
		// through this method, except the account pair.
		return context.getSharedPreferences("tyjypub.pre", Context.MODE_PRIVATE);
	}
}
