package com.solvelia.tyjy.pubdoc.util;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler that passes its messages to a HandlerCallback. The callback is held weakly, so a
 * pending message does not keep a finished activity alive; messages arriving after it is gone
 * are dropped.
 */
public class NormalHandler<T extends HandlerCallback> extends Handler {

	private WeakReference<T> mCallback;

	public NormalHandler(T callback) {
		mCallback = new WeakReference<T>(callback);
	}

	@Override
	public void handleMessage(Message msg) {
		T callback = mCallback.get();
		if (callback != null) {
			callback.handleMessage(msg);
		}
	}
}
