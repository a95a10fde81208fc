package com.solvelia.tyjy.pubdoc.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

/**
 * Receives the push client's custom message broadcast (cn.jpush.android.intent.MESSAGE_RECEIVED)
 * and hands its extras to JPushAlertActivity, which posts the notification.
 */
public class JPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Intent alert = new Intent(context, JPushAlertActivity.class);
			alert.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			alert.putExtras(intent);
			context.startActivity(alert);
		}
	}
}
