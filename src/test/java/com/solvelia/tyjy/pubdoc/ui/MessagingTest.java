/*
 * Robolectric tests of messaging from the doctor's side. They cover RongIM conversations opened
 * from contacts, the messages tab and its conversation list; mass sending of text, a camera photo
 * and a voice note to chosen patients; recycling of doctor rows; sending to an empty contact list;
 * turning JPush custom messages into notifications; and the follow-up alarm's notification. The
 * helpers find views by their shown text: texts flattens the visible texts of a view tree
 * depth-first, so a test can read the entry after a label as that row's last message, and click
 * taps the nearest clickable holder of a label. nextChat takes the next started intent, checks
 * that it resolves to the conversation screen and starts it. openMain logs in and waits for the
 * user list that titles and portraits depend on.
 */
package com.solvelia.tyjy.pubdoc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solvelia.tyjy.pubdoc.AppTestBase;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.entity.AllDoctorOrUserInfo;
import com.solvelia.tyjy.pubdoc.ui.adapter.DocDrAdapter;
import com.solvelia.tyjy.pubdoc.jpush.JPushAlertActivity;
import com.solvelia.tyjy.pubdoc.ui.fragment.FragmentCommunicate;
import com.solvelia.tyjy.pubdoc.ui.fragment.GroupMassActivity;
import com.solvelia.tyjy.pubdoc.ui.fragment.MassActivity;
import com.solvelia.tyjy.pubdoc.util.manager.AlarmReceiver;
import com.solvelia.tyjy.pubdoc.util.manager.ShareUtil;

import androidx.test.platform.app.InstrumentationRegistry;
import cn.jpush.android.api.JPushInterface;
import io.rong.imkit.RongIM;
import io.rong.imkit.activity.ConversationActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class MessagingTest extends AppTestBase {

	/** The device's media scanner, asked when a photo is to be saved to a file: it leaves the file as it is. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			return new Bundle();
		}

		/**
		 * Returning true marks the provider as started.
		 */
		public boolean onCreate() {
			return true;
		}

		/**
		 * No rows exist: query, getType and insert return null, and delete and update report 0
		 * rows.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The texts shown under a view, in order. */
	private static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		// A hidden view drops its whole subtree, so labels that are not shown never match.
		if (v.getVisibility() == View.VISIBLE) {
			if (v instanceof TextView) {
				// Buttons and edit fields are TextViews too, so their texts count; a parent's text
				// comes before its children's.
				out.add(((TextView) v).getText().toString());
			}
			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					out.addAll(texts(((ViewGroup) v).getChildAt(i)));
				}
			}
		}
		return out;
	}

	private static List<String> texts(Activity a) {
		// Runs pending main-thread work first, so updates posted to the screen are included.
		idle();
		return texts(a.getWindow().getDecorView());
	}

	/** Clicks the first view showing the text that reacts to a click (itself or the row holding it). */
	private static void click(View root, String text) {
		View v = find(root, root, text);
		assertNotNull("no clickable view shows " + text, v);
		v.performClick();
	}

	/**
	 * Depth-first search. For a TextView whose text matches exactly, it walks up from the view
	 * toward root, but not to root itself, and returns the first one with a click listener. If
	 * none has one, the search goes on through the other views.
	 */
	private static View find(View root, View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			for (View c = v; c != root; c = (View) c.getParent()) {
				if (c.hasOnClickListeners()) {
					return c;
				}
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(root, ((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The conversation screen the app opened with its rong:// link, checked for its title. */
	private static ConversationActivity nextChat(String title) throws Exception {
		// A one-slot array, because the anonymous Callable can only write through a final
		// reference.
		final Intent[] found = new Intent[1];
		waitUntil("a conversation to open", new Callable<Boolean>() {
			public Boolean call() {
				// Each call takes the next intent off the app's started queue, so polling consumes
				// intents until one appears.
				found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return found[0] != null;
			}
		});
		// The intent is implicit; resolving it through the package manager checks that the
		// manifest routes the link to ConversationActivity.
		assertEquals(ConversationActivity.class.getName(),
				app().getPackageManager().resolveActivity(found[0], 0).activityInfo.name);
		assertEquals(title, found[0].getData().getQueryParameter("title"));
		// The conversation is started with the link intent itself, so it reads its target and
		// title from that link.
		return start(ConversationActivity.class, found[0]);
	}

	private static void send(Activity chat, String text) {
		type(chat, R.id.conversation_message_bar_edit, text);
		// The send button is found by its label 发送 anywhere on the chat screen.
		click(chat.getWindow().getDecorView(), "发送");
	}

	private static void showTab(MainActivity main, int tab) {
		main.findViewById(tab).performClick();
		idle();
	}

	/** The host brings the main screen back to the front once the screens opened from it are done. */
	private static void backTo(Activity main) {
		Instrumentation host = InstrumentationRegistry.getInstrumentation();
		// Pausing and then resuming runs main's onResume again, as when the user returns to it;
		// resume without the pause would not be a valid lifecycle step.
		host.callActivityOnPause(main);
		host.callActivityOnResume(main);
		idle();
	}

	/** Taps the row of the list that shows the text. */
	private static void clickRow(ListView list, String text) {
		// Only rows on screen are searched. Child indexes count from the first visible row, so
		// with row 3 first on screen, child 1 is position 4.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				int position = list.getFirstVisiblePosition() + i;
				// performItemClick reaches the list's item click listener, which performClick on
				// the child view would not.
				list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
				return;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** Holds the button down, then lets it go. */
	private static void press(View v) {
		// Both events share the down time t; the up comes 100 ms later at (0, 0) with no meta
		// state.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// Idling between the two events lets the down handler run fully before the release.
		idle();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
	}

	/** The recording MassActivity makes, with the length the device's player reports for it. */
	private static void recordingLasts(int ms) {
		// The recording is looked up at this fixed path; the player shadow then reports ms as its
		// duration, with a preparation delay of 0.
		String path = Environment.getExternalStorageDirectory().getPath() + "/tyjy/pub/audios/audio/groupMsg.amr";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 0));
	}

	/** The contacts tab's patient list, once loaded. */
	private static ListView patients(MainActivity main) throws Exception {
		showTab(main, R.id.tab_communicate);
		final ListView patients = (ListView) main.findViewById(R.id.list_txl);
		waitUntil("the patients", new Callable<Boolean>() {
			public Boolean call() {
				// Checks laid-out children, not the adapter count, because clickRow walks
				// children.
				return patients.getChildCount() > 0;
			}
		});
		return patients;
	}

	/** The mass-send screen, opened from the contacts tab once the patients are listed. */
	private static MassActivity openMass(MainActivity main) throws Exception {
		patients(main);
		main.findViewById(R.id.tv_mass).performClick();
		return next(MassActivity.class);
	}

	private static MainActivity openMain() throws Exception {
		logIn();
		MainActivity main = start(MainActivity.class);
		waitUntil("the server's user list", new Callable<Boolean>() {
			public Boolean call() {
				// The doctor 10002 must be known to RongIM before conversation titles and
				// portraits can show.
				return RongIM.getInstance().getUserInfo("10002") != null;
			}
		});
		return main;
	}

	@Test
	public void chatsFromContactsShortcutsAndTheConversationList() throws Exception {
		final MainActivity main = openMain();
		// a patient and a doctor from the contacts tab
		clickRow(patients(main), "张伟");
		final DetailInfoActivity detail = next(DetailInfoActivity.class);
		waitUntil("the patient's name", new Callable<Boolean>() {
			public Boolean call() {
				return texts(detail).contains("张伟");
			}
		});
		detail.findViewById(R.id.btn_infomsg).performClick();
		send(nextChat("张伟"), "张先生您好");
		// rl2 switches the contacts tab to the doctors list.
		main.findViewById(R.id.rl2).performClick();
		final ListView doctors = (ListView) main.findViewById(R.id.list_txl2);
		waitUntil("the doctors", new Callable<Boolean>() {
			public Boolean call() {
				return doctors.getChildCount() > 0;
			}
		});
		click(doctors, "李华");
		ConversationActivity chat = nextChat("李华");
		send(chat, "李医生您好");
		assertTrue(texts(chat).contains("李医生您好"));
		chat.finish();

		// the customer service and the group from the messages tab
		showTab(main, R.id.tab_message);
		// The customer-service shortcut is searched only in the top bar; the group is searched on
		// the whole screen.
		click(main.findViewById(R.id.topLayout), "在线客服");
		send(nextChat("在线客服"), "如何导出数据");
		click(main.getWindow().getDecorView(), "血糖经验交流群");
		send(nextChat("血糖经验交流群"), "大家好");

		// back on the main screen the list names each conversation and shows its last message; the tab is left twice
		backTo(main);
		showTab(main, R.id.tab_communicate);
		showTab(main, R.id.tab_message);
		List<String> list = texts(main);
		// lastIndexOf takes the conversation-list row, which comes after any earlier view showing
		// the same name in tree order.
		int top = list.lastIndexOf("血糖经验交流群");
		// texts keeps screen order, so the entry after a conversation's name is its last message.
		assertEquals("大家好", list.get(top + 1));
		assertEquals("如何导出数据", list.get(list.lastIndexOf("在线客服") + 1));
		// Doctor conversations are named with the 『医生』 suffix.
		assertEquals("李医生您好", list.get(list.indexOf("李华 『医生』") + 1));
		assertEquals("张先生您好", list.get(list.indexOf("张伟") + 1));

		// a row opens its conversation, whose portrait opens the doctor's data
		click(main.getWindow().getDecorView(), "李华 『医生』");
		chat = nextChat("李华 『医生』");
		assertTrue(texts(chat).contains("李医生您好"));
		// This taps the clickable holder of the sender's name in the chat, which opens the
		// doctor's data screen.
		click(chat.getWindow().getDecorView(), "李华 『医生』");
		Intent doctor = next(SetDataActivity.class).getIntent();
		// 10002 is the same doctor id that openMain waited for.
		assertEquals("10002", doctor.getStringExtra("user_id"));
	}

	@Test
	public void aRecycledDoctorRowShowsNoHospitalOrTitleOfTheDoctorBefore() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		AllDoctorOrUserInfo known = new AllDoctorOrUserInfo(), unknown = new AllDoctorOrUserInfo();
		known.setNickname("李明");
		known.setHospital("市中心医院");
		known.setTitle("主治医师");
		unknown.setNickname("王芳");
		DocDrAdapter adapter = new DocDrAdapter(a);
		adapter.setData(Arrays.asList(known, unknown));
		ListView parent = new ListView(a);
		// The row built for position 0, which has a hospital and a title, is passed in for
		// recycling to position 1, which has neither; both fields must come back empty.
		View row = adapter.getView(1, adapter.getView(0, null, parent), parent);
		assertEquals("", text(row, R.id.doc_from));
		assertEquals("", text(row, R.id.doc_position));
	}

	@Test
	public void massMessageReachesEachChosenPatient() throws Exception {
		MainActivity main = openMain();
		MassActivity mass = openMass(main);
		type(mass, R.id.et_mass, "请按时测血糖");
		// a photo from the camera
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, "media");
		mass.findViewById(R.id.img_photo).performClick();
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照");
		// The camera intent is only recorded, not run. The test writes a 40×30 PNG to the path the
		// app chose and then returns RESULT_OK with no data, as a camera that writes to its output
		// file would.
		Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		FileOutputStream photo = new FileOutputStream(ShareUtil.getCameraPhotoPath(mass));
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
		photo.close();
		shadowOf(mass).receiveResult(camera, Activity.RESULT_OK, null);
		// a voice note of a minute and a half
		recordingLasts(90000);
		press(mass.findViewById(R.id.btn_speak));
		assertEquals("90\"", ((TextView) mass.findViewById(R.id.tv_audiotime)).getText().toString());

		mass.findViewById(R.id.btn_next).performClick();
		GroupMassActivity group = next(GroupMassActivity.class);
		ListView patients = (ListView) group.findViewById(R.id.lv_txl);
		// Only 张伟 and 刘芳 are chosen, so 黄磊 gets no conversation.
		clickRow(patients, "张伟");
		clickRow(patients, "刘芳");
		group.findViewById(R.id.tv_send).performClick();
		waitForToast("发送成功");

		backTo(main);
		showTab(main, R.id.tab_message);
		List<String> list = texts(main);
		// The voice note is the last of the three parts sent, so it is each conversation's last
		// message.
		assertEquals("[语音] 90\"", list.get(list.indexOf("张伟") + 1));
		assertEquals("[语音] 90\"", list.get(list.indexOf("刘芳") + 1));
		assertFalse(list.contains("黄磊"));
		click(main.getWindow().getDecorView(), "张伟");
		ConversationActivity chat = nextChat("张伟");
		assertTrue(texts(chat).containsAll(Arrays.asList("请按时测血糖", "[图片]", "[语音] 90\"")));
		// the patient's portrait opens the patient's data
		click(chat.getWindow().getDecorView(), "张伟");
		// 20001 is the id of the patient 张伟.
		assertEquals("20001", next(DetailInfoActivity.class).getIntent().getStringExtra("user_id"));
	}

	@Test
	public void deletedRecordingIsNotSent() throws Exception {
		MassActivity mass = openMass(openMain());
		recordingLasts(5000);
		// After recording, deleting the clip and sending with no text, the screen refuses with a
		// toast and starts nothing.
		press(mass.findViewById(R.id.btn_speak));
		mass.findViewById(R.id.del_record).performClick();
		mass.findViewById(R.id.btn_next).performClick();
		assertEquals("请编辑发送内容", toast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/**
	 * Native graphics decode images for real, so the unreadable photo below actually fails to
	 * load.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void earlierRecordingLoadsAndPlaysAgainInFullAndAnUnreadablePhotoIsSkipped() throws Exception {
		MainActivity main = openMain();
		// a five-second recording kept from before
		File old = new File(Environment.getExternalStorageDirectory(), "tyjy/pub/audios/audio/groupMsg.mp3");
		old.getParentFile().mkdirs();
		old.createNewFile();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(old.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
		final MediaPlayer[] player = new MediaPlayer[1];
		// Keeps the player the app creates, so its state can be checked after the clicks.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer p, ShadowMediaPlayer shadow) {
				player[0] = p;
			}
		});
		MassActivity mass = openMass(main);
		View box = mass.findViewById(R.id.rl_contentmsg);
		assertEquals(View.VISIBLE, box.getVisibility());
		assertEquals("05\"", text(mass, R.id.tv_audiotime));
		// played, stopped after two seconds and played again: the second play is not cut short by the first one's end
		box.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		box.performClick();
		box.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(player[0].isPlaying());

		// a camera photo that cannot be read leaves no picture
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, "media");
		mass.findViewById(R.id.img_photo).performClick();
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照");
		Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		FileOutputStream photo = new FileOutputStream(ShareUtil.getCameraPhotoPath(mass));
		// Text bytes, not image data, so decoding the photo fails.
		photo.write("not a photo".getBytes());
		photo.close();
		shadowOf(mass).receiveResult(camera, Activity.RESULT_OK, null);
		mass.findViewById(R.id.btn_next).performClick();
		Intent group = started(GroupMassActivity.class);
		// Only the recording's path travels to the next screen; no picture path is passed.
		assertEquals(old.getPath(), group.getStringExtra("massPath"));
		assertNull(group.getStringExtra("massPic"));
	}

	@Test
	public void emptyContactListCanBeSelectedAndSent() throws Exception {
		// The group screen lists this static list; it is set empty before the screen starts.
		FragmentCommunicate.allUserInfos = new ArrayList<AllDoctorOrUserInfo>();
		final GroupMassActivity group = start(GroupMassActivity.class,
				new Intent(app(), GroupMassActivity.class).putExtra("massTitle", "请按时测血糖"));
		group.findViewById(R.id.check_all).performClick();
		// With no rows at all, select-all still switches its label to 全不选.
		assertEquals("全不选", text(group, R.id.tv_check_all));
		group.findViewById(R.id.tv_send).performClick();
		// Sending to nobody still ends by closing the screen.
		waitUntil("the screen to close", new Callable<Boolean>() {
			public Boolean call() {
				return group.isFinishing();
			}
		});
	}

	@Test
	public void pushedMessageBecomesANotificationThatOpensTheApp() throws Exception {
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// the push client hands each custom message to the app's receiver; an empty one posts nothing
		Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
		app().sendBroadcast(push.putExtra(JPushInterface.EXTRA_MESSAGE, ""));
		// Each broadcast starts JPushAlertActivity, which finishes itself.
		assertTrue(next(JPushAlertActivity.class).isFinishing());
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

		app().sendBroadcast(push.putExtra(JPushInterface.EXTRA_MESSAGE, "{\"android\":{\"alert\":\"张伟申请了您的服务\","
				+ "\"extras\":{\"type\":\"1\",\"data\":{\"id\":\"7\",\"purpose\":\"\",\"purposeTime\":\"\"}}}}"));
		assertTrue(next(JPushAlertActivity.class).isFinishing());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("张伟申请了您的服务", shadowOf(n).getContentText());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		// Tapping the notification opens SplashActivity.
		assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
		// a message without extras still becomes a notification
		app().sendBroadcast(push.putExtra(JPushInterface.EXTRA_MESSAGE, "{\"android\":{\"alert\":\"李娜发来了消息\"}}"));
		assertTrue(next(JPushAlertActivity.class).isFinishing());
		assertEquals("李娜发来了消息", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText());
	}

	@Test
	public void reminderAlarmPostsItsNotification() throws Exception {
		// as FollowUpAddActivity sets the alarm
		Intent alarm = new Intent(app(), AlarmReceiver.class);
		// The action, the id and the name match what the receiver reads; signId also serves as the
		// notification id, 121.
		alarm.setAction("myreceiver");
		alarm.putExtra("signId", 121);
		alarm.putExtra("patientName", "张伟");
		app().sendBroadcast(alarm);
		// Lets the receiver run before its notification is checked.
		idle();
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(121);
		assertEquals("医生您对张伟患者设置的随访提醒时间到了", shadowOf(n).getContentText());
		// Tapping the reminder opens the follow-up form.
		assertEquals(FollowUpAddActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
