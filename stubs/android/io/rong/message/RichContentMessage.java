package io.rong.message;

import io.rong.imlib.RongIMClient;

/**
 * Stand-in for the RongCloud IM rich content message (title, text, picture address and an extra).
 */
public class RichContentMessage extends RongIMClient.MessageContent {
	private String title;
	private String content;
	private String imgUrl;
	private String extra;

	public RichContentMessage(String title, String content, String imgUrl) {
		this.title = title;
		this.content = content;
		this.imgUrl = imgUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
}
