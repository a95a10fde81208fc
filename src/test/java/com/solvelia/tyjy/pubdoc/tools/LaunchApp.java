package com.solvelia.tyjy.pubdoc.tools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.Screens;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The app under Robolectric, its host here: starts the launcher activity, then opens each activity the app starts,
 * printing its texts and saving a screenshot under target/screens/. The user's part: on the first start it pages
 * through the guide and taps start; on the second start it logs in as the seeded doctor. Run by {@link StartApp}
 * (no *Test suffix, so surefire leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
	private int shot;

	@Test
	public void launch() throws Exception {
		// frames run as app time advances (the messages tab's blinking icon restarts itself for ever)
		ShadowChoreographer.setPaused(true);
		// first start: splash, guide pages, then the role choice of a new user
		Activity a = follow(launcher());
		ViewPager pager = (ViewPager) a.findViewById(R.id.vp);
		for (int i = 1; i < pager.getAdapter().getCount(); i++) {
			pager.setCurrentItem(i);
			Screens.capture(a, String.format("%02d-%s-%d", ++shot, a.getClass().getSimpleName(), i));
		}
		a.findViewById(R.id.tv_start).performClick();
		follow(next(a));
		// second start: splash, then the login screen; log in as the seeded doctor
		a = follow(launcher());
		((EditText) a.findViewById(R.id.et_username)).setText(System.getProperty("app.phone", "13800000001"));
		((EditText) a.findViewById(R.id.et_password)).setText(System.getProperty("app.password", "123456"));
		a.findViewById(R.id.btn_login).performClick();
		follow(next(a));
	}

	private Intent launcher() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		return main;
	}

	/** Opens the intent's activity and every activity it starts in turn; returns the last one. */
	private Activity follow(Intent intent) throws Exception {
		Activity a = null;
		while (intent != null) {
			if (intent.getComponent() == null) {
				ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
				intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
			}
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			a = Robolectric.buildActivity(cls, intent).setup().get();
			Screens.capture(a, String.format("%02d-%s", ++shot, cls.getSimpleName()));
			intent = next(a);
		}
		return a;
	}

	/** Waits (in app time and real time, for the app's worker threads and delays) for the next started activity. */
	private Intent next(Activity a) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(30);
		}
		return null;
	}
}
