/*
 * Turns an alarm broadcast with action "myreceiver" into a follow-up reminder notification.
 * onReceive copies the sign, the patient name and the notification id out of the intent extras
 * into fields. showReminder then builds the notification from those fields and posts it through
 * the notification manager held by MyApp, so it relies on onReceive having set context first.
 */
package com.solvelia.tyjy.pubdoc.util.manager;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.ui.FollowUpAddActivity;
import com.solvelia.tyjy.pubdoc.util.application.MyApp;

public class AlarmReceiver extends BroadcastReceiver{
	
	private Context context;
	private int notifyId;
	private String patientName;
	private String sign;
	private NotificationCompat.Builder mBuilder;
	 
	@Override
	public void onReceive(Context context, Intent intent) {
		if(("myreceiver").equals(intent.getAction())){
			this.context = context;
			Bundle bundle = intent.getExtras();
			sign = bundle.getString("sign");
			patientName = bundle.getString("patientName");
			// The signId extra is used as the notification id, so a later alarm with the same id
			// replaces the earlier reminder instead of adding a second one.
			notifyId = bundle.getInt("signId");
			showReminder(sign);
		}
	}
	@SuppressWarnings("deprecation")
	public void showReminder (String sign){
		this.mBuilder = new NotificationCompat.Builder(context);
		Intent resultIntent = new Intent(context, FollowUpAddActivity.class);
		// Tapping the notification opens FollowUpAddActivity; no extras are put on resultIntent,
		// so that screen gets no patient data from here.
		PendingIntent pendingIntent = PendingIntent.getActivity(context,0,resultIntent, 0);
		mBuilder.setSmallIcon(R.drawable.tyjy_doc_icon)
		.setContentTitle("血糖提醒")
		.setContentText("医生您对"+patientName+"患者设置的随访提醒时间到了")
		.setContentIntent(pendingIntent);
		Notification notification = this.mBuilder.build();
		notification.icon = R.drawable.tyjy_doc_icon;
		// Plain assignment overwrites any flags the builder set; FLAG_AUTO_CANCEL removes the
		// notification once it is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_VIBRATE;
		notification.when = System.currentTimeMillis();
		MyApp.mNotificationManager.notify(notifyId, notification);
	}
	
}
