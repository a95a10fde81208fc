package com.solvelia.tyjy.pubdoc.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

	/** The photo at path, scaled down to fit 800 x 800. */
	public static Bitmap YasuoBitMap(String path) throws IOException {
		return BitmapUtils.decodeFile(path, 800, 800);
	}

	/** The picture at path, scaled down to fit 1000 x 1000. */
	public static Bitmap revitionImageSizeBimp(String path, Context context) throws IOException {
		return BitmapUtils.decodeFile(path, 1000, 1000);
	}

	/** A drawable in RGB_565, for the large guide pictures. */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeResource(context.getResources(), resId, options);
	}

	/**
	 * Turns a photo upright: when the EXIF data of the file at path says it is rotated, bm is
	 * rotated (BaseActivity's helpers, through the current activity) and written back to path as
	 * JPEG. bm must not be used afterwards.
	 */
	public static void reviewPicRotate(Bitmap bm, String path) throws IOException {
		int degree = BaseActivity.mBaseActivity.getBitmapDegree(path);
		if (degree != 0) {
			Bitmap rotated = BaseActivity.mBaseActivity.rotateBitmapByDegree(bm, degree);
			FileOutputStream out = new FileOutputStream(path);
			rotated.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		}
	}
}
