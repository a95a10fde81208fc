/*
 * Wraps a receiver registered on a context for app-scoped actions, each formed by appending a
 * small integer code to the package name. A received intent is turned back into its code and
 * packed, with two int extras and a serializable object, into a Message. That Message is posted
 * through a NormalHandler and passed in handleMessage to the listener if one is set. The
 * constructor registers the receiver, so every instance must be paired with onDestory, which
 * unregisters it and clears the listener.
 */
package com.solvelia.tyjy.pubdoc.util.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;

import com.solvelia.tyjy.pubdoc.util.HandlerCallback;
import com.solvelia.tyjy.pubdoc.util.NormalHandler;

/**
 * 全局广播管理器。 特别注意：这里一定要注意界面或服务被销毁时需要解除注册
 * 
 */
public class BroadcastManager implements HandlerCallback {

	public static final String EXTRA_ARG1 = "extra_arg1";

	public static final String EXTRA_ARG2 = "extra_arg2";

	public static final String EXTRA_OBJECT = "extra_object";

	public static final int ACTION_IMAGE_REQUEST = 1; // 图片请求广播

	public static final int ACTION_FILE_DOWNLOAD = 2; // 文件下载广播

	public static final int ACTION_HTTP_REQUEST = 3; // http请求广播

	public static final int ACTION_ACTIVATE_EXIT = 4; // 激活分组内Activity全部退出
	
	public static final int ACTION_LOGOUT = 5; // 注销

	public static final int ACTION_LAST_MESSAGE_CHANGED = 6;
	
	public static final int ACTION_AUDIO_PLAY_COMPLETE = 7; // 语音播放完毕
	
	private NormalHandler<HandlerCallback> mHandler;

	private Context mContext;

	private BroadcastListener mBroadcastListener;

	public void setBroadcastListener(BroadcastListener broadcastListener) {
		this.mBroadcastListener = broadcastListener;
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Removes the package-name prefix to recover the code; e.g. action
			// "com.solvelia.tyjy.pubdoc6" gives 6. A remainder that is not a number throws
			// NumberFormatException.
			int action = Integer.parseInt(intent.getAction().replaceFirst(
					context.getPackageName(), ""));
			Message msg = new Message();
			msg.what = action;
			msg.arg1 = intent.getIntExtra(EXTRA_ARG1, 0);
			msg.arg2 = intent.getIntExtra(EXTRA_ARG2, 0);
			msg.obj = intent.getSerializableExtra(EXTRA_OBJECT);
			// Delivery goes through the handler, so the listener is reached from handleMessage
			// rather than directly inside onReceive.
			mHandler.sendMessage(msg);
		}
	};

	/**
	 * 初始化广播管理器。 notice:初始化一定注意在销毁时调用<b> onDestory() </b>
	 * 
	 * @param context
	 */
	public BroadcastManager(Context context, int[] actions) {
		this.mContext = context;
		this.mHandler = new NormalHandler<HandlerCallback>(this);
		IntentFilter intentFilter = new IntentFilter();
		for (int i = 0; i < actions.length; i++) {
			// Each code is registered in the same full-action form that senders must build with
			// getFullAction.
			intentFilter.addAction(getFullAction(context, actions[i]));
		}
		context.registerReceiver(mBroadcastReceiver, intentFilter);
	}

	/**
	 * 销毁广播管理器
	 */
	public void onDestory() {
		if (mBroadcastReceiver != null) {
			mContext.unregisterReceiver(mBroadcastReceiver);
		}
		// Nulling the receiver makes a repeated onDestory skip unregisterReceiver.
		this.mBroadcastReceiver = null;
		this.mBroadcastListener = null;
	}

	/**
	 * Joins the package name and the code with no separator; e.g. code 7 gives the package name
	 * followed by "7".
	 */
	public static String getFullAction(Context context, int action) {
		return new StringBuilder(context.getPackageName()).append(action)
				.toString();
	}

	@Override
	public void handleMessage(Message msg) {
		if (mBroadcastListener != null) {
			mBroadcastListener.notifyBroadcast(msg);
		}
	}

}
