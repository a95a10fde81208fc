/*
 * Single-method callback that BaseActivity implements, so its NormalHandler can pass received
 * messages back to it.
 */
package com.solvelia.tyjy.pubdoc.util;

import android.os.Message;

public interface HandlerCallback {

	/**
	 *  静态handler收到消息后，回调本方法处理
	 * @param msg
	 */
	void handleMessage(Message msg);

}
