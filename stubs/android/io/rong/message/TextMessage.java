package io.rong.message;

import io.rong.imlib.RongIMClient;

/**
 * Stand-in for the RongCloud IM text message.
 */
public class TextMessage extends RongIMClient.MessageContent {
	private String content;

	public static TextMessage obtain(String text) {
		TextMessage message = new TextMessage();
		message.content = text;
		return message;
	}

	public String getContent() {
		return content;
	}
}
