package io.rong.message;

import android.net.Uri;

import io.rong.imlib.RongIMClient;

/**
 * Stand-in for the RongCloud IM image message (thumbnail and picture on the device).
 */
public class ImageMessage extends RongIMClient.MessageContent {
	// Kept as text so the message can be stored.
	private String thumUri;
	private String localUri;

	public static ImageMessage obtain(Uri thumUri, Uri localUri) {
		ImageMessage message = new ImageMessage();
		message.thumUri = thumUri.toString();
		message.localUri = localUri.toString();
		return message;
	}

	public Uri getThumUri() {
		return Uri.parse(thumUri);
	}
}
