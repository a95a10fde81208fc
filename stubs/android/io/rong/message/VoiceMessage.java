package io.rong.message;

import android.net.Uri;

import io.rong.imlib.RongIMClient;

/**
 * Stand-in for the RongCloud IM voice message (a recording on the device and its length in seconds).
 */
public class VoiceMessage extends RongIMClient.MessageContent {
	// Kept as text so the message can be stored.
	private String uri;
	private int duration;
	private String extra;

	public static VoiceMessage obtain(Uri uri, int duration) {
		VoiceMessage message = new VoiceMessage();
		message.uri = uri.toString();
		message.duration = duration;
		return message;
	}

	public int getDuration() {
		return duration;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
}
