package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics agent: nothing is collected or sent.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onEvent(Context context, String eventId) {
	}
}
