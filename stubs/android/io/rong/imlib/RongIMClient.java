/*
 * Serializes each message's content with Java serialization into one SQLite row per send, then
 * reads rows back per conversation or as each conversation's newest row. Nothing is received from
 * anyone: the store holds only what this device sent.
 */
package io.rong.imlib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the RongCloud IM library (1.x API) without a server: sent messages are kept on the
 * device in a small SQLite database, one row per message, by conversation (type + target id).
 */
public class RongIMClient {
	private final MessageDb mDb;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public RongIMClient(Context context) {
		mDb = new MessageDb(context);
	}

	/** Stores the message, then answers the callback (when given) with success on the main thread. */
	public void sendMessage(ConversationType type, String targetId, MessageContent content,
			final SendMessageCallback callback) {
		ContentValues values = new ContentValues();
		values.put("conversation_type", type.name());
		values.put("target_id", targetId);
		values.put("content", toBytes(content));
		final int messageId = (int) mDb.getWritableDatabase().insert("message", null, values);
		if (callback != null) {
			// Unlike the real client, no network is involved, so onProgress and onError are never
			// called.
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					callback.onSuccess(messageId);
				}
			});
		}
	}

	/** The last message of each conversation, newest first. */
	public List<Message> getConversationList() {
		// AUTOINCREMENT makes _id grow with each insert, so MAX(_id) per type and target is that
		// conversation's last sent message.
		return query("SELECT conversation_type, target_id, content FROM message WHERE _id IN "
				+ "(SELECT MAX(_id) FROM message GROUP BY conversation_type, target_id) ORDER BY _id DESC", null);
	}

	/** The messages of one conversation, oldest first. */
	public List<Message> getHistoryMessages(ConversationType type, String targetId) {
		return query("SELECT conversation_type, target_id, content FROM message"
				+ " WHERE conversation_type = ? AND target_id = ? ORDER BY _id", new String[] { type.name(), targetId });
	}

	private List<Message> query(String sql, String[] args) {
		List<Message> messages = new ArrayList<Message>();
		Cursor cursor = mDb.getReadableDatabase().rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				// The type is stored as name(), not getName(), so valueOf reads it back directly.
				messages.add(new Message(ConversationType.valueOf(cursor.getString(0)), cursor.getString(1),
						fromBytes(cursor.getBlob(2))));
			}
		} finally {
			cursor.close();
		}
		return messages;
	}

	private static byte[] toBytes(MessageContent content) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(content);
			out.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static MessageContent fromBytes(byte[] data) {
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
			try {
				return (MessageContent) in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static class MessageDb extends SQLiteOpenHelper {

		MessageDb(Context context) {
			super(context, "rong_im.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE message (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " conversation_type TEXT NOT NULL, target_id TEXT NOT NULL, content BLOB NOT NULL)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public enum ConversationType {
		PRIVATE, GROUP, CUSTOMER_SERVICE;

		/** The name used in conversation links: "private", "group", "customer_service". */
		public String getName() {
			return name().toLowerCase(Locale.US);
		}
	}

	/** The content of a message (text, image, voice, rich content, location). */
	public static abstract class MessageContent implements Serializable {
	}

	public static class Message {
		private final ConversationType conversationType;
		private final String targetId;
		private final MessageContent content;

		private Message(ConversationType conversationType, String targetId, MessageContent content) {
			this.conversationType = conversationType;
			this.targetId = targetId;
			this.content = content;
		}

		public ConversationType getConversationType() {
			return conversationType;
		}

		public String getTargetId() {
			return targetId;
		}

		public MessageContent getContent() {
			return content;
		}
	}

	public static class UserInfo {
		private final String userId;
		private final String name;
		private final String portraitUri;

		public UserInfo(String userId, String name, String portraitUri) {
			this.userId = userId;
			this.name = name;
			this.portraitUri = portraitUri;
		}

		public String getUserId() {
			return userId;
		}

		public String getName() {
			return name;
		}

		public String getPortraitUri() {
			return portraitUri;
		}
	}

	public static class Group {
		private final String id;
		private final String name;
		private final String portraitUri;

		public Group(String id, String name, String portraitUri) {
			this.id = id;
			this.name = name;
			this.portraitUri = portraitUri;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}

	public interface SendMessageCallback {
		void onSuccess(int messageId);

		void onProgress(int messageId, int progress);

		void onError(int messageId, ErrorCode errorCode);

		enum ErrorCode {
			UNKNOWN(-1);

			private final int value;

			ErrorCode(int value) {
				this.value = value;
			}

			public int getValue() {
				return value;
			}
		}
	}
}
