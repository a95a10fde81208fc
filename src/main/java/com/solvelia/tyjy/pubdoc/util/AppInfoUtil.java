package com.solvelia.tyjy.pubdoc.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

public class AppInfoUtil {

	/** versionName from the manifest, "" if the package cannot be read. */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Root of the app's files; callers append "/tyjy/pub/...". It is the external storage
	 * directory and reads nothing from the context, because activities call this from field
	 * initialisers, before they have a context.
	 */
	public static String getAppFilePath(Context context) {
		return Environment.getExternalStorageDirectory().getPath();
	}
}
