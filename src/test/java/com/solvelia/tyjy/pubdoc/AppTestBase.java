package com.solvelia.tyjy.pubdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solvelia.tyjy.pubdoc.ui.LoginActivity;
import com.solvelia.tyjy.pubdoc.ui.MainActivity;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * Runs the app's screens against the backend replacement, started for each test class on a free port, with
 * tyjy.server pointing the app at it. Waits for answers by running the main looper until a result shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static final String PHONE = "13800000001";
	protected static final String PASSWORD = "123456";

	protected static BackendServer server;
	/** The stored account after the seeded doctor logged in through the login screen, put back before later tests. */
	private static Map<String, Map<String, ?>> loggedIn;
	private static final String[] ACCOUNT_PREFS = { "AccountMan", "RCIM", "GetDoctInfo" };

	@BeforeClass
	public static void startServer() {
		server = BackendServer.start(0);
		System.setProperty("tyjy.server", server.getBaseUrl());
		loggedIn = null;
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void pauseFrames() {
		// frames run as app time advances (the messages tab's blinking icon restarts itself for ever)
		ShadowChoreographer.setPaused(true);
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper for a moment of app time. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Runs the main looper until the condition holds (the app's HTTP answers arrive from worker threads). */
	protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out waiting for " + what);
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(app(), cls));
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return a;
	}

	/** The next activity the app started, checked for its class. */
	protected static Intent started(Class<? extends Activity> expected) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity started, expected " + expected.getSimpleName(), intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Waits for the app to start an activity of the class, then opens it as the host would. */
	protected static <T extends Activity> T next(final Class<T> cls) throws Exception {
		final Intent[] found = new Intent[1];
		waitUntil(cls.getSimpleName() + " to start", new Callable<Boolean>() {
			public Boolean call() {
				found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return found[0] != null;
			}
		});
		assertEquals(cls.getName(), found[0].getComponent().getClassName());
		return start(cls, found[0]);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void waitForToast(final String text) throws Exception {
		waitUntil("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** A seeded doctor (password 123456) logs in through the login screen. */
	protected static void logInAs(String phone) throws Exception {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.et_username, phone);
		type(login, R.id.et_password, PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		waitUntil("the main screen", new Callable<Boolean>() {
			public Boolean call() {
				Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
				return i != null && MainActivity.class.getName().equals(i.getComponent().getClassName());
			}
		});
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	/** The seeded doctor logs in through the login screen once per class; later tests get the stored account back. */
	protected static void logIn() throws Exception {
		if (loggedIn == null) {
			logInAs(PHONE);
			loggedIn = new HashMap<String, Map<String, ?>>();
			for (String name : ACCOUNT_PREFS) {
				loggedIn.put(name, app().getSharedPreferences(name, Context.MODE_PRIVATE).getAll());
			}
			return;
		}
		for (String name : ACCOUNT_PREFS) {
			SharedPreferences.Editor e = app().getSharedPreferences(name, Context.MODE_PRIVATE).edit();
			for (Map.Entry<String, ?> entry : loggedIn.get(name).entrySet()) {
				e.putString(entry.getKey(), (String) entry.getValue());
			}
			e.commit();
		}
	}
}
