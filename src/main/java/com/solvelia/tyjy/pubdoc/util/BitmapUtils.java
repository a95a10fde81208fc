package com.solvelia.tyjy.pubdoc.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

	/**
	 * The picture of a file uri (as FileUtil.writeByte gives), scaled down by halves until it
	 * fits maxWidth x maxHeight; null when it cannot be read.
	 */
	public static Bitmap getResizedBitmap(Context context, Uri uri, int maxWidth, int maxHeight) {
		try {
			return decodeFile(uri.getPath(), maxWidth, maxHeight);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	static Bitmap decodeFile(String path, int maxWidth, int maxHeight) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = new FileInputStream(path);
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		options.inSampleSize = 1;
		while (options.outWidth / options.inSampleSize > maxWidth || options.outHeight / options.inSampleSize > maxHeight) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		in = new FileInputStream(path);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return bitmap;
	}
}
