/*
 * Reads the conversation type and target id from the activity's intent link, records the link's
 * title as the conversation's name only when none is recorded yet, and lists the conversation's
 * messages from RongIMClient's local store. The list is rebuilt on each resume and after each
 * send. Unlike the real kit, no incoming messages ever appear, since every stored message was sent
 * from this device.
 */
package io.rong.imkit.fragment;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Locale;

import io.rong.imkit.RongIM;
import io.rong.imkit.view.MentionsEditText;
import io.rong.imlib.RongIMClient;
import io.rong.message.TextMessage;

/**
 * Stand-in for the RongCloud IM kit's conversation view: the other side's name, the messages of the
 * conversation and an editor with a send button. The conversation is read from the activity's
 * intent data (rong://PACKAGE/conversation/TYPE?targetId=..&title=..). Tapping the name calls the
 * app's onClickUserPortrait, tapping a message its onClickMessage.
 */
public class ConversationFragment extends Fragment {
	private RongIMClient.ConversationType mType;
	private String mTargetId;
	private ScrollView mScroll;
	private LinearLayout mMessages;
	private int mPad;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Uri uri = getActivity().getIntent().getData();
		mType = RongIMClient.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
		mTargetId = uri.getQueryParameter("targetId");
		if (RongIM.getInstance().getConversationName(mType, mTargetId) == null) {
			RongIM.getInstance().setConversationName(mType, mTargetId, uri.getQueryParameter("title"));
		}
		mPad = (int) (8 * getResources().getDisplayMetrics().density);

		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		final RongIMClient.UserInfo user = RongIM.getInstance().getUserInfo(mTargetId);
		if (user != null) {
			TextView portrait = new TextView(getActivity());
			portrait.setText(user.getName());
			portrait.setTextColor(Color.rgb(34, 34, 34));
			portrait.setTextSize(15);
			portrait.setBackgroundColor(Color.rgb(238, 238, 238));
			portrait.setPadding(2 * mPad, mPad, 2 * mPad, mPad);
			portrait.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
					if (listener != null) {
						listener.onClickUserPortrait(getActivity(), mType, user);
					}
				}
			});
			root.addView(portrait);
		}

		mScroll = new ScrollView(getActivity());
		mMessages = new LinearLayout(getActivity());
		mMessages.setOrientation(LinearLayout.VERTICAL);
		mMessages.setPadding(mPad, mPad, mPad, mPad);
		mScroll.addView(mMessages);
		root.addView(mScroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout bar = new LinearLayout(getActivity());
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(Color.rgb(238, 238, 238));
		bar.setPadding(mPad, mPad, mPad, mPad);
		final MentionsEditText editText = new MentionsEditText(getActivity());
		// The id the app looks up (declared in the app's resources).
		editText.setId(getResources().getIdentifier("conversation_message_bar_edit", "id",
				getActivity().getPackageName()));
		editText.setTextColor(Color.BLACK);
		editText.setBackgroundColor(Color.WHITE);
		editText.setPadding(mPad, mPad, mPad, mPad);
		bar.addView(editText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button send = new Button(getActivity());
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = editText.getText().toString();
				if (text.trim().length() == 0) {
					return;
				}
				// The stub stores the message before sendMessage returns, so the showMessages call
				// below already sees it.
				RongIM.getInstance().getRongIMClient().sendMessage(mType, mTargetId, TextMessage.obtain(text), null);
				editText.setText("");
				showMessages();
			}
		});
		bar.addView(send);
		root.addView(bar);
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		showMessages();
	}

	private void showMessages() {
		mMessages.removeAllViews();
		for (final RongIMClient.Message message : RongIM.getInstance().getRongIMClient()
				.getHistoryMessages(mType, mTargetId)) {
			TextView item = new TextView(getActivity());
			item.setText(ConversationListFragment.textOf(message.getContent()));
			item.setTextColor(Color.rgb(34, 34, 34));
			item.setTextSize(15);
			item.setBackgroundColor(Color.rgb(207, 236, 190));
			item.setPadding(mPad, mPad, mPad, mPad);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
					if (listener != null) {
						listener.onClickMessage(getActivity(), message);
					}
				}
			});
			// Messages sent from this device, on the right.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.RIGHT;
			params.topMargin = mPad;
			mMessages.addView(item, params);
		}
		mScroll.post(new Runnable() {
			@Override
			public void run() {
				mScroll.fullScroll(View.FOCUS_DOWN);
			}
		});
	}
}
