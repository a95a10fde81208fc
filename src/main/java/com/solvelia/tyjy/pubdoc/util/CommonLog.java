package com.solvelia.tyjy.pubdoc.util;

import android.util.Log;

/**
 * Debug logger over android.util.Log, made by LogFactory.
 */
public class CommonLog {

	private String tag;

	public CommonLog(String tag) {
		this.tag = tag;
	}

	public void d(Object msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
