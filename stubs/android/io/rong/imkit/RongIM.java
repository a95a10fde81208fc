package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.imlib.RongIMClient;

/**
 * Stand-in for the RongCloud IM kit (1.x API) without a server. Messages are kept on the device by
 * RongIMClient; conversations open ConversationActivity through
 * rong://PACKAGE/conversation/TYPE?targetId=..&title=.. links. Names come from the app's
 * GetUserInfoProvider, taps in a conversation go to its ConversationBehaviorListener.
 */
public class RongIM {
	private static RongIM sInstance;
	private static GetUserInfoProvider sUserInfoProvider;
	private static ConversationBehaviorListener sBehaviorListener;

	private final RongIMClient mClient;
	/** Conversation names: groups from syncGroup/joinGroup, others the title their screen was opened with. */
	private final Map<String, String> mNames = new HashMap<String, String>();

	private RongIM(Context context) {
		mClient = new RongIMClient(context);
	}

	/** Creates the instance; getInstance() is null before. */
	public static void init(Context context) {
		sInstance = new RongIM(context.getApplicationContext());
	}

	public static RongIM getInstance() {
		return sInstance;
	}

	public static void setGetUserInfoProvider(GetUserInfoProvider provider, boolean isCacheUserInfo) {
		sUserInfoProvider = provider;
	}

	public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
		sBehaviorListener = listener;
	}

	public static ConversationBehaviorListener getConversationBehaviorListener() {
		return sBehaviorListener;
	}

	/** The user's info from the app's provider, or null. */
	public RongIMClient.UserInfo getUserInfo(String userId) {
		return sUserInfoProvider == null ? null : sUserInfoProvider.getUserInfo(userId);
	}

	/** The name recorded for a conversation, or null. */
	public String getConversationName(RongIMClient.ConversationType type, String targetId) {
		return mNames.get(type.getName() + "/" + targetId);
	}

	public void setConversationName(RongIMClient.ConversationType type, String targetId, String name) {
		mNames.put(type.getName() + "/" + targetId, name);
	}

	public RongIMClient getRongIMClient() {
		return mClient;
	}

	public void sendMessage(RongIMClient.ConversationType type, String targetId, RongIMClient.MessageContent content,
			RongIMClient.SendMessageCallback callback) {
		mClient.sendMessage(type, targetId, content, callback);
	}

	public void startPrivateChat(Context context, String targetId, String title) {
		startConversation(context, RongIMClient.ConversationType.PRIVATE, targetId, title);
	}

	public void startCustomerServiceChat(Context context, String targetId, String title) {
		startConversation(context, RongIMClient.ConversationType.CUSTOMER_SERVICE, targetId, title);
	}

	/** Opens the conversation screen with a VIEW intent on the conversation's link. */
	public void startConversation(Context context, RongIMClient.ConversationType type, String targetId, String title) {
		Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon().appendPath("conversation")
				.appendPath(type.getName()).appendQueryParameter("targetId", targetId)
				.appendQueryParameter("title", title).build();
		context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	public void syncGroup(List<RongIMClient.Group> groups, OperationCallback callback) {
		for (RongIMClient.Group group : groups) {
			setConversationName(RongIMClient.ConversationType.GROUP, group.getId(), group.getName());
		}
		callback.onSuccess();
	}

	public void joinGroup(String groupId, String groupName, OperationCallback callback) {
		setConversationName(RongIMClient.ConversationType.GROUP, groupId, groupName);
		callback.onSuccess();
	}

	/** There is no server connection to close. */
	public void disconnect() {
	}

	public interface GetUserInfoProvider {
		RongIMClient.UserInfo getUserInfo(String userId);
	}

	public interface ConversationBehaviorListener {
		boolean onClickUserPortrait(Context context, RongIMClient.ConversationType conversationType,
				RongIMClient.UserInfo user);

		boolean onClickMessage(Context context, RongIMClient.Message message);
	}

	public interface OperationCallback {
		void onSuccess();

		void onError(ErrorCode errorCode);

		enum ErrorCode {
			UNKNOWN
		}
	}
}
