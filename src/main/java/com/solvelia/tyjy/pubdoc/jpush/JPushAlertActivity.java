/*
 * Turns a pushed message into a status-bar notification and then closes, with no screen of its
 * own. onCreate takes the message text from the launching intent's extras and passes it to
 * showNotification. showNotification parses the text as JSON, reads the alert text from the
 * "android" object, builds a notification through getNotification and posts it under an id from
 * MyApp.getNotifyId(). Each path that returns normally ends in finish().
 */
package com.solvelia.tyjy.pubdoc.jpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.solvelia.tyjy.helper.JsonUtil;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.ui.SplashActivity;
import com.solvelia.tyjy.pubdoc.util.BaseActivity;
import com.solvelia.tyjy.pubdoc.util.application.MyApp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushAlertActivity extends BaseActivity {

	protected NotificationManager mNM;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Bundle bundle = getIntent().getExtras();  
		String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);// 消息  
		showNotification(mNM, message);
	}
	
	protected void showNotification(NotificationManager mNM, String message) {
		// An empty or null message closes the activity without posting anything.
		if(TextUtils.isEmpty(message)){
			finish();
			return;
		}
		try {
			JSONObject json = new JSONObject(message);
			// getJSONObject throws JSONException when the "android" key is missing or is not an
			// object, which lands in the catch below and closes the activity.
			JSONObject androidJson = json.getJSONObject("android");
			if (androidJson != null && androidJson.length() > 0) {
				JsonUtil jsonUtil = new JsonUtil();
				Log.e("0", androidJson.toString());
				// JsonUtil turns the JSON text into nested maps, so "extras" and its "data" come
				// back as Map values and are cast as such.
				Map<String, Object> items = (Map<String, Object>) jsonUtil
						.initJson(androidJson.toString());
				Log.e("0", items.toString());
				String alert = (String)items.get("alert");
				if(TextUtils.isEmpty(alert)){
					// A missing or empty alert is replaced by a fixed prompt, so the notification
					// never shows blank text.
					alert = "你有一条新消息，请点击打开";
				}
				Map<String, Object> extras = (Map<String, Object>)items.get("extras");
				// Missing extras or data fall back to empty maps, so the lookups below give null
				// instead of throwing.
				if (extras == null) {
					extras = new HashMap<String, Object>();
				}
				String type = (String)extras.get("type");
				Map<String, Object> data = (Map<String, Object>)extras.get("data");
				if (data == null) {
					data = new HashMap<String, Object>();
				}
				String id = (String)data.get("id");
				String purpose = (String)data.get("purpose");
				String purposeTime = (String)data.get("purposeTime");
				
				Intent intent = new Intent();
				// Tapping the notification starts SplashActivity. NEW_TASK is needed because the
				// PendingIntent is started from outside any activity task, and
				// RESET_TASK_IF_NEEDED lets the system reset an existing task when it is brought
				// forward.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);  
				intent.setClass(this, SplashActivity.class);
				// With FLAG_ONE_SHOT this PendingIntent can be sent only once.
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0,intent, PendingIntent.FLAG_ONE_SHOT);

				// 设置通知的标题和内容
				Notification notification = getNotification(this, alert, contentIntent);
				// These assignments replace the flags and defaults that getNotification set,
				// adding vibration to lights and sound.
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notification.defaults = Notification.DEFAULT_LIGHTS;
				notification.defaults |= Notification.DEFAULT_SOUND;
				notification.defaults |=Notification.DEFAULT_VIBRATE;
				// 通知栏只能运行同样id的notification〜千万注意id
				mNM.notify(MyApp.getNotifyId(), notification);
				
				finish();
			} else {
				finish();
			}
			
		} catch (JSONException e) {
			finish();
		}
	}
	
	/**
	 * 获取通知类
	 * 
	 * @param mctx
	 *            上下文参数
	 * @param msg
	 *            通知要显示的内容
	 * @param contentIntent
	 *            PendingIntent
	 * @return 通知
	 */
	@SuppressWarnings("deprecation")
	public Notification getNotification(Context mctx, String msg,
			PendingIntent contentIntent) {
		Notification notification = null;
		// On API 14 and up the notification is built through NotificationCompat; older versions
		// fill in the legacy Notification fields by hand.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(
					mctx).setContentTitle(mctx.getString(R.string.app_name))
					.setContentText(msg).setTicker(msg)
					.setSmallIcon(R.drawable.tyjy_doc_icon).setAutoCancel(true)
					.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND)// 默认灯光，声音
					.setContentIntent(contentIntent);
			notification = notifyBuilder.build();
		} else {
			notification = new Notification();
			notification.setLatestEventInfo(mctx,
					getResources().getString(R.string.app_name), msg,
					contentIntent);
			notification.icon = R.drawable.tyjy_doc_icon;
			notification.tickerText = msg;
			notification.flags = Notification.FLAG_AUTO_CANCEL;// 用户单击动作后自己削掉通知

			notification.defaults = Notification.DEFAULT_LIGHTS;// 默认灯光
			notification.defaults |= Notification.DEFAULT_SOUND;// 默认声音

			notification.contentIntent = contentIntent;
		}

		return notification;
	}
}
