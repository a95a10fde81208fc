package com.solvelia.tyjy.pubdoc.util.manager;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import com.solvelia.tyjy.pubdoc.util.AppInfoUtil;
import com.solvelia.tyjy.pubdoc.util.UtilConstants;

import java.io.File;

/**
 * Downloads a new version of the app.
 */
public class UpdateManager {

	private Context mContext;

	public UpdateManager(Context context) {
		mContext = context;
	}

	/**
	 * Hands the APK at url to the system download manager, which shows the progress in the
	 * notification bar, and saves it as APK_DOWNLOAD_FILE_DIR.
	 */
	public void showDownloadDialog(String url) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setDestinationUri(Uri.fromFile(new File(AppInfoUtil.getAppFilePath(mContext) + UtilConstants.APK_DOWNLOAD_FILE_DIR)));
		((DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
	}
}
