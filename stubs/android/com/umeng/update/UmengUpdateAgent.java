package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for the Umeng update service: there is no update server, so no update is offered.
 */
public class UmengUpdateAgent {

	public static void forceUpdate(Context context) {
	}
}
