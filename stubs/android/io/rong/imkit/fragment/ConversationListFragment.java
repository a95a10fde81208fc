/*
 * Rebuilds one row per conversation from getConversationList on each resume. A group takes its
 * title only from the recorded conversation name; any other type prefers the provider's user name.
 * Either falls back to the target id. textOf labels any content that is not text, image, voice or
 * rich content as a location.
 */
package io.rong.imkit.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

/**
 * Stand-in for the RongCloud IM kit's conversation list: one row per conversation, newest first,
 * with its portrait, name and last message. A tap opens the conversation. Refreshed on every resume.
 */
public class ConversationListFragment extends Fragment {
	private LinearLayout mList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Rows in a LinearLayout, not a ListView: the app puts this list inside a ScrollView.
		mList = new LinearLayout(getActivity());
		mList.setOrientation(LinearLayout.VERTICAL);
		mList.setBackgroundColor(Color.WHITE);
		return mList;
	}

	@Override
	public void onResume() {
		super.onResume();
		showConversations();
	}

	private void showConversations() {
		mList.removeAllViews();
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		final RongIM rongIM = RongIM.getInstance();
		List<RongIMClient.Message> messages = rongIM.getRongIMClient().getConversationList();
		if (messages.isEmpty()) {
			TextView empty = new TextView(getActivity());
			empty.setText("暂无会话");
			empty.setTextColor(Color.GRAY);
			empty.setPadding(pad, pad, pad, pad);
			mList.addView(empty);
			return;
		}
		for (RongIMClient.Message message : messages) {
			final RongIMClient.ConversationType type = message.getConversationType();
			final String targetId = message.getTargetId();
			RongIMClient.UserInfo user = type == RongIMClient.ConversationType.GROUP ? null : rongIM.getUserInfo(targetId);
			String name = user != null ? user.getName() : rongIM.getConversationName(type, targetId);
			final String title = name == null ? targetId : name;

			LinearLayout row = new LinearLayout(getActivity());
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(pad, pad, pad, pad);
			// the portrait from the app's user info
			ImageView portrait = new ImageView(getActivity());
			portrait.setBackgroundColor(Color.rgb(221, 221, 221));
			portrait.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if (user != null) {
				ImageLoader.getInstance().displayImage(user.getPortraitUri(), portrait);
			}
			LinearLayout.LayoutParams portraitParams = new LinearLayout.LayoutParams(4 * pad, 4 * pad);
			portraitParams.rightMargin = pad;
			row.addView(portrait, portraitParams);
			LinearLayout texts = new LinearLayout(getActivity());
			texts.setOrientation(LinearLayout.VERTICAL);
			row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			TextView nameView = new TextView(getActivity());
			nameView.setText(title);
			nameView.setTextColor(Color.rgb(34, 34, 34));
			nameView.setTextSize(16);
			texts.addView(nameView);
			TextView textView = new TextView(getActivity());
			textView.setText(textOf(message.getContent()));
			textView.setTextColor(Color.rgb(119, 119, 119));
			textView.setTextSize(14);
			textView.setSingleLine();
			textView.setEllipsize(TextUtils.TruncateAt.END);
			texts.addView(textView);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rongIM.startConversation(getActivity(), type, targetId, title);
				}
			});
			mList.addView(row);

			View divider = new View(getActivity());
			divider.setBackgroundColor(Color.rgb(221, 221, 221));
			mList.addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
	}

	/** The text shown for a message. */
	static String textOf(RongIMClient.MessageContent content) {
		if (content instanceof TextMessage) {
			return ((TextMessage) content).getContent();
		} else if (content instanceof ImageMessage) {
			return "[图片]";
		} else if (content instanceof VoiceMessage) {
			return "[语音] " + ((VoiceMessage) content).getDuration() + "\"";
		} else if (content instanceof RichContentMessage) {
			return "[图文] " + ((RichContentMessage) content).getTitle();
		}
		return "[位置]";
	}
}
