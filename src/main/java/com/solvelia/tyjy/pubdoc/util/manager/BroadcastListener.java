/*
 * Callback through which BroadcastManager hands received broadcasts, repacked as Messages, to a
 * screen or service.
 */
package com.solvelia.tyjy.pubdoc.util.manager;

import android.os.Message;

public interface BroadcastListener {

	public void notifyBroadcast(Message msg);
}
