package com.solvelia.tyjy.pubdoc.util.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.solvelia.tyjy.pubdoc.util.AppInfoUtil;
import com.solvelia.tyjy.pubdoc.util.Constants;
import com.solvelia.tyjy.pubdoc.util.FileUtil;
import com.solvelia.tyjy.pubdoc.util.manager.ShareUtil;

import java.io.File;

/**
 * Starts the system camera, gallery and crop screens; their answers come back in the
 * activity's onActivityResult with the given request code.
 */
public class ComponentInteractive {

	/** The photo goes to a new file whose path is kept as ShareUtil's camera photo path. */
	public static void launchCamera(Activity activity, int requestCode) {
		int count = ShareUtil.getCameraPhotoCount(activity) + 1;
		String dir = AppInfoUtil.getAppFilePath(activity) + Constants.CAMERA_PHOTO_FILE_DIR;
		FileUtil.createFileFolder(dir);
		String path = dir + count + ".jpg";
		ShareUtil.setCameraPhotoCount(activity, count);
		ShareUtil.setCameraPhotoPath(activity, path);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
		activity.startActivityForResult(intent, requestCode);
	}

	/** Picks a picture; its uri comes back as the result's data. */
	public static void launchPhoto(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	/** Square crop of the picture at uri; the 200 x 200 bitmap comes back as the "data" extra. */
	public static void cropPic(Activity activity, Uri uri, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, requestCode);
	}
}
