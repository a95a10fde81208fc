/*
 * Captures an activity for inspection: after running the main looper, it walks the visible view
 * tree for non-empty texts and draws the decor view into an ARGB bitmap saved as name.png.
 */
package com.solvelia.tyjy.pubdoc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;

/** Prints a screen's visible texts and renders its window into a PNG under target/screens/ (needs native graphics). */
public final class Screens {
	private Screens() {
	}

	public static File capture(Activity a, String name) throws Exception {
		// Runs queued main-thread work for 100 ms of app time, so pending updates show before
		// texts and pixels are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View decor = a.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collectTexts(decor, texts);
		System.out.println("screen " + a.getClass().getSimpleName() + ":" + texts);
		// A decor view not yet laid out has zero size, so the display size is used instead to give
		// createBitmap a positive size.
		int w = decor.getWidth() > 0 ? decor.getWidth() : a.getResources().getDisplayMetrics().widthPixels;
		int h = decor.getHeight() > 0 ? decor.getHeight() : a.getResources().getDisplayMetrics().heightPixels;
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		// The screens.dir system property overrides the folder; mkdirs creates it when absent.
		File dir = new File(System.getProperty("screens.dir", "target/screens"));
		dir.mkdirs();
		File out = new File(dir, name + ".png");
		FileOutputStream fos = new FileOutputStream(out);
		try {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} finally {
			fos.close();
		}
		System.out.println("screenshot " + out.getPath());
		return out;
	}

	private static void collectTexts(View v, StringBuilder sb) {
		// isShown is false when the view or any ancestor is hidden, so a hidden subtree is skipped
		// whole.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(" [").append(((TextView) v).getText()).append(']');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectTexts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
