/*
 * Checks my page and the doctor's profile screens against the test backend, and provides the text,
 * click and wait helpers that other tests import. Screens are reached the way a doctor reaches
 * them: myPage() opens the settings tab and waits for the tags, and ownData() goes on through
 * settings to the doctor's data. Waits are Callables built by shows(), drawn() and finished(),
 * while ask() reads the server's state directly so a test can wait for a change to be stored.
 * Audio tests hook Robolectric's media shadows: playersMade() records every player created, and a
 * media info provider decides which files can be opened. texts() flattens a view tree into
 * space-separated text, so one assertion can cover many views or a tag list.
 */
package com.solvelia.tyjy.pubdoc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.solvelia.tyjy.pubdoc.AppTestBase;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.util.AppInfoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** My page and the doctor's profile: the data, introduction, specialty tags, voice clips, avatar, QR code, settings, about. */
public class ProfileTest extends AppTestBase {

	/**
	 * The seeded introduction, shown on my page and prefilled in the editor.
	 */
	private static final String INTRO = "从事内分泌临床工作二十余年，擅长糖尿病及其并发症的诊治。";

	@Test
	public void myPageShowsTheDoctorAndTheEditedIntroduction() throws Exception {
		logIn();
		final MainActivity main = myPage();
		assertEquals("王建国 内分泌科 主任医师 市第一人民医院 400积分 5篇 糖尿病 高血压 甲状腺疾病", texts(main, R.id.doc_name,
				R.id.tv_department, R.id.tv_position, R.id.tv_from, R.id.tv_integral, R.id.tv_articles, R.id.tagListView));
		assertEquals(INTRO, texts(main, R.id.tv_intro));
		// The avatar loads through Glide; drawn() accepts only the drawables Glide sets.
		waitUntil("the picture", drawn(main, R.id.img_userpic));

		main.findViewById(R.id.tv_intro).performClick();
		EditActivity edit = next(EditActivity.class);
		assertEquals(INTRO, texts(edit, R.id.et_intro));
		type(edit, R.id.et_intro, "专注糖尿病足的预防。");
		edit.findViewById(R.id.img_mback).performClick();
		// The editor must finish before its result code and intent are read.
		waitUntil("the editor to close", finished(edit));
		// the host hands the editor's result back to my page
		shadowOf(main).receiveResult(new Intent(app(), EditActivity.class), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("专注糖尿病足的预防。", texts(main, R.id.tv_intro));
		// A fresh main screen reads from the server, so the edit must have been stored there.
		assertEquals("专注糖尿病足的预防。", texts(myPage(), R.id.tv_intro));
	}

	@Test
	public void specialtyTagsAddedAndDeletedShowOnMyPageAfterATabSwitch() throws Exception {
		logIn();
		final MainActivity main = myPage();
		// Leaving and returning to the settings tab first makes the tag flow run against a view
		// shown again.
		main.findViewById(R.id.tab_message).performClick();
		main.findViewById(R.id.tab_setting).performClick();

		main.findViewById(R.id.rl_good_at).performClick();
		DocGoodAtActivity tags = next(DocGoodAtActivity.class);
		// The three seeded tags start selected.
		assertEquals("已选择3个标签", texts(tags, R.id.tv_added));
		clickTag(tags, R.id.tagListView, "肥胖");
		// the doctor's next tap comes after the first tag is stored, so the tags keep their order
		waitUntil("the tag stored", new Callable<Boolean>() {
			public Boolean call() {
				// 3 seeded tags + 1 added = 4 stored, so the next tag is added after this one.
				return ask("doctor/selectAllSpecialtyTag").getJSONArray("doctorSpecialty").size() == 4;
			}
		});
		addCustom(tags, "足部护理");
		// The count shows 5 at once, before the server has answered for the custom tag.
		assertEquals("已选择5个标签", texts(tags, R.id.tv_added));
		// The search field empties once the server has given the custom tag its id.
		waitUntil("the custom tag's id", shows(tags, R.id.et_seach, ""));
		tags.findViewById(R.id.img_backAdd).performClick();
		// Closing the editor makes my page reload; the tags show in the order they were stored.
		waitUntil("my page to refresh", shows(main, R.id.tagListView, "糖尿病 高血压 甲状腺疾病 肥胖 足部护理"));

		main.findViewById(R.id.rl_good_at).performClick();
		tags = next(DocGoodAtActivity.class);
		// Tapping a selected tag deselects it, in either list, bringing the count back to the
		// three seeded tags.
		clickTag(tags, R.id.tagListView, "肥胖");
		clickTag(tags, R.id.tagListViewed, "足部护理");
		assertEquals("已选择3个标签", texts(tags, R.id.tv_added));
		tags.findViewById(R.id.img_backAdd).performClick();
		waitUntil("my page to refresh", shows(main, R.id.tagListView, "糖尿病 高血压 甲状腺疾病"));
	}

	@Test
	public void myPageStillRefreshesOnRequestAfterItsViewIsMadeAgain() throws Exception {
		logIn();
		MainActivity main = myPage();
		// The settings tab's fragment, found by its tag.
		Fragment tab = main.getSupportFragmentManager().findFragmentByTag("setting");
		main.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
		main.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
		// the tag editor, closing, asks my page to load again
		((ViewGroup) main.findViewById(R.id.tagListView)).removeAllViews();
		app().sendBroadcast(new Intent("send_notify"));
		waitUntil("my page to refresh", shows(main, R.id.tagListView, "糖尿病 高血压 甲状腺疾病"));
	}

	@Test
	public void customTagRules() throws Exception {
		logIn();
		myPage().findViewById(R.id.rl_good_at).performClick();
		DocGoodAtActivity tags = next(DocGoodAtActivity.class);
		// Each pair is an input and the toast it must give: empty, longer than six characters,
		// containing a digit, one of the offered tags, and one already chosen.
		String[][] cases = { { "", "请输入标签" }, { "糖尿病视网膜病变", "已超出6个字符" }, { "1型糖尿病", "只能输入汉字和英文" },
				{ "肥胖", "要添加的标签是可选标签" }, { "糖尿病", "该标签已经添加了" } };
		for (String[] c : cases) {
			addCustom(tags, c[0]);
			assertEquals(c[1], toast());
		}
		// Two valid custom tags bring the count from 3 to 5; each waits for its id before the next
		// is added.
		for (String t : new String[] { "足部护理", "眼病" }) {
			addCustom(tags, t);
			waitUntil("the custom tag's id", shows(tags, R.id.et_seach, ""));
		}
		assertEquals("已选择5个标签", texts(tags, R.id.tv_added));
		addCustom(tags, "肾病");
		// At five, any further addition is refused.
		assertEquals("最多选择5个标签", toast());
		clickTag(tags, R.id.tagListView, "肥胖");
		// Selecting another offered tag at the limit leaves the count at 5.
		assertEquals("已选择5个标签", texts(tags, R.id.tv_added));
		clickTag(tags, R.id.tagListViewed, "足部护理");
		clickTag(tags, R.id.tagListViewed, "眼病");
		assertEquals("已选择3个标签", texts(tags, R.id.tv_added));
	}

	@Test
	public void editedProfileShowsInTheDoctorsData() throws Exception {
		logIn();
		SetDataActivity data = ownData();
		assertEquals("男", texts(data, R.id.doc_sex));
		data.findViewById(R.id.btn_usubmit).performClick();
		ChangeDataActivity change = next(ChangeDataActivity.class);
		int[] fields = { R.id.doc_name, R.id.doc_job, R.id.doc_hospital };
		String[] messages = { "请填写姓名", "请填写职称", "请填写所在医院" };
		for (int i = 0; i < fields.length; i++) {
			// Each required field is blanked in turn and submitted for its message, then restored
			// so the next pass reaches the next check.
			String before = texts(change, fields[i]);
			type(change, fields[i], "");
			change.findViewById(R.id.btn_usubmit).performClick();
			assertEquals(messages[i], toast());
			type(change, fields[i], before);
		}
		((Spinner) change.findViewById(R.id.doc_sex)).setSelection(0);
		idle();
		change.findViewById(R.id.btn_usubmit).performClick();
		waitForToast("修改成功");
		// The stored age is read straight from the server.
		assertEquals("48", ask("user/searchDrInfo").getJSONObject("doctor").getString("age"));

		data = ownData();
		// The changed sex shows, and the specialty line keeps its spacing.
		assertEquals("主任医师 女   擅长领域：糖尿病、甲状腺疾病", texts(data, R.id.doc_job, R.id.doc_sex, R.id.self_goodat));
	}

	@Test
	public void anotherDoctorsDataShowsWithoutEditing() throws Exception {
		logIn();
		final SetDataActivity data = start(SetDataActivity.class,
				new Intent(app(), SetDataActivity.class).putExtra("doc_sign", "1").putExtra("user_id", "10002").putExtra("user_name", "李华"));
		// doc_sign "1" with another doctor's id opens the screen read-only.
		waitUntil("the doctor's data", shows(data, R.id.doc_name, null));
		assertEquals("李华 副主任医师 女 市中心医院   擅长领域：糖尿病饮食指导 专注糖尿病饮食与运动管理。",
				texts(data, R.id.doc_name, R.id.doc_job, R.id.doc_sex, R.id.doc_hospitality, R.id.self_goodat, R.id.self_intro));
		assertEquals(View.GONE, data.findViewById(R.id.btn_usubmit).getVisibility());
	}

	@Test
	public void voiceIntroductionAndWelcomeAreUploadedAndPlayedBack() throws Exception {
		logIn();
		List<MediaPlayer> players = playersMade();
		// The provider reports 3000 ms only for a listed file that exists with content, so playing
		// a file not yet recorded or downloaded fails.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				for (String name : new String[] { "intro.amr", "intro.mp3", "welcome.amr", "welcome.mp3" }) {
					if (source.equals(DataSource.toDataSource(audio(name).getPath())) && audio(name).length() > 0) {
						return new ShadowMediaPlayer.MediaInfo(3000, 0);
					}
				}
				return null; // no such file: the player cannot open it
			}
		});
		SetDataActivity data = ownData();
		assertEquals(View.GONE, data.findViewById(R.id.rl_setaccount1).getVisibility());
		data.findViewById(R.id.intro_record).performClick();
		recordUploadAndPlay(next(DoctorIntroActivity.class), "intro", players);
		data.findViewById(R.id.wel_record).performClick();
		recordUploadAndPlay(next(DoctorWelActivity.class), "welcome", players);

		data = ownData();
		// Each clip's 3000 ms shows as 03".
		assertEquals("03\" 03\"", texts(data, R.id.tv_intro, R.id.tv_wel));
		data.findViewById(R.id.rl_content2).performClick();
		// The newest player must be playing the welcome mp3.
		assertPlaying(players, "welcome.mp3");
		// back from the background, the screen makes a new player and lets the playing one go
		MediaPlayer playing = players.get(players.size() - 1);
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(data);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(data);
		// The player that was playing must have been released, reaching END.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
	}

	@Test
	@Config(shadows = ShadowFailingStopRecorder.class)
	public void tooShortARecordingIsNotOfferedForUpload() throws Exception {
		logIn();
		for (String name : new String[] { "intro", "welcome" }) {
			// what a failed stop leaves cannot be opened
			ShadowMediaPlayer.addException(DataSource.toDataSource(audio(name + ".amr").getPath()), new IOException("no audio"));
			Class<? extends Activity> screen = "intro".equals(name) ? DoctorIntroActivity.class : DoctorWelActivity.class;
			Activity a = start(screen);
			View record = a.findViewById(R.id.iv_record);
			// A press and a release with nothing recorded in between; the shadow's stop then
			// throws.
			record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
			// Clears earlier toasts so toast() reads the one from submitting.
			ShadowToast.reset();
			a.findViewById(R.id.btn_usubmit).performClick();
			// No playable file was made, so the upload is refused.
			assertEquals("您还没有生成录音文件", toast());
		}
	}

	/** A recorder whose stop fails, as a device's does after a very short press. */
	@Implements(MediaRecorder.class)
	public static class ShadowFailingStopRecorder extends ShadowMediaRecorder {
		@Implementation
		@Override
		protected void stop() {
			// Throws on every stop, so each recording ends as a failed one.
			throw new RuntimeException("stop failed.");
		}
	}

	@Test
	public void playingAgainSoonAfterAStopPlaysToTheEnd() throws Exception {
		logIn();
		List<MediaPlayer> players = playersMade();
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// Every source reports 3000 ms, whatever its content.
				return new ShadowMediaPlayer.MediaInfo(3000, 0);
			}
		});
		for (String name : new String[] { "intro", "welcome" }) {
			// Empty mp3 files are enough, since the provider gives a duration for any source.
			audio(name + ".mp3").getParentFile().mkdirs();
			new FileOutputStream(audio(name + ".mp3")).close();
			Class<? extends Activity> screen = "intro".equals(name) ? DoctorIntroActivity.class : DoctorWelActivity.class;
			Activity a = start(screen);
			View play = a.findViewById(R.id.rl_content);
			play.performClick();
			// Moves 2 s into the 3 s clip.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			// Two taps while the clip plays, both within the first play's 3 s.
			play.performClick();
			play.performClick();
			// the first play's end passes while the second plays
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			assertPlaying(players, name + ".mp3");
		}
	}

	private void recordUploadAndPlay(Activity a, final String name, List<MediaPlayer> players) throws Exception {
		// Recordings are named by screen, .amr before upload and .mp3 after.
		final File amr = audio(name + ".amr"), mp3 = audio(name + ".mp3");
		View record = a.findViewById(R.id.iv_record);
		// The press starts recording to the amr path the app gave the recorder.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// the recorder's shadow writes nothing: put a recording at the output file the app gave it
		FileOutputStream out = new FileOutputStream(amr);
		out.write(("#!AMR\n" + name).getBytes("UTF-8"));
		out.close();
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// The length comes from the media info: 3000 ms shows as 03".
		assertEquals("03\"", texts(a, R.id.tv_audiotime));
		a.findViewById(R.id.btn_usubmit).performClick();
		waitForToast("上传成功");
		waitUntil("the server's file", new Callable<Boolean>() {
			public Boolean call() {
				// The amr is gone after upload and the mp3 comes back with the written bytes: for
				// intro, 6 header bytes plus 5 letters = 11.
				return !amr.exists() && mp3.length() == name.length() + 6;
			}
		});
		// Tapping the clip plays the downloaded mp3 through a new player.
		a.findViewById(R.id.rl_content).performClick();
		assertPlaying(players, name + ".mp3");
	}

	@Test
	public void changedAvatarShowsInTheDoctorsData() throws Exception {
		logIn();
		myPage().findViewById(R.id.img_userpic).performClick();
		SetSettingActivity setting = next(SetSettingActivity.class);
		setting.findViewById(R.id.rl_setaccount).performClick();
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择");
		// The picker is started for a result, so its intent is taken from the shadow's queue.
		Intent pick = shadowOf(setting).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Returning an image URI makes the screen ask for a crop.
		shadowOf(setting).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(setting).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		// The crop result carries a 200 × 200 bitmap under "data", which the screen uploads.
		shadowOf(setting).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		waitForToast("头像修改成功");
		// The uploaded picture's URL is kept in preferences and must point at the test server's
		// avatar files.
		String picture = app().getSharedPreferences("GetDoctInfo", Context.MODE_PRIVATE).getString("docPic", "");
		assertTrue(picture, picture.startsWith(server.getBaseUrl() + "/files/avatar"));

		// Clears intents started earlier so started() finds the one from this tap.
		shadowOf((Application) app()).clearNextStartedActivities();
		ownData().findViewById(R.id.btn_usubmit).performClick();
		// The data editor must receive the new picture's URL.
		assertEquals(picture, started(ChangeDataActivity.class).getStringExtra("img_userpic"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void qrCodeShowsTheDoctorsCard() throws Exception {
		logIn();
		TwoCodeActivity code = qrCard();
		assertEquals("王建国 市第一人民医院", texts(code, R.id.doc_name, R.id.tv_from));
		assertEquals("10001", qrText(code));
		// another doctor's card carries that doctor's own id
		logInAs("13800000002");
		assertEquals("10002", qrText(qrCard()));
	}

	/** 我的二维码 from my page, once its code shows. */
	private static TwoCodeActivity qrCard() throws Exception {
		myPage().findViewById(R.id.rl_two_dimension_code).performClick();
		TwoCodeActivity code = next(TwoCodeActivity.class);
		waitUntil("the QR code", drawn(code, R.id.iv_code));
		return code;
	}

	/** The text of the QR code the card shows. */
	private static String qrText(Activity card) throws Exception {
		Drawable d = ((ImageView) card.findViewById(R.id.iv_code)).getDrawable();
		// A crossfade shows a TransitionDrawable, whose layer 1 is the picture it fades to.
		if (d instanceof TransitionDrawable) {
			d = ((TransitionDrawable) d).getDrawable(1);
		}
		// Draws the drawable at its own size into a bitmap and hands the pixels to ZXing to
		// binarize and decode; decode throws if no code is found.
		Bitmap b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		d.setBounds(0, 0, b.getWidth(), b.getHeight());
		d.draw(new Canvas(b));
		int[] pixels = new int[b.getWidth() * b.getHeight()];
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}

	@Test
	public void messageSettingsAreSavedAndShownAgain() throws Exception {
		logIn();
		myPage().findViewById(R.id.img_set).performClick();
		next(SetSettingActivity.class).findViewById(R.id.rl_setmsg).performClick();
		SetMsgActivity settings = next(SetMsgActivity.class);
		// Both switches show 开 once the settings have loaded.
		waitUntil("the settings", shows(settings, R.id.setSlipButton2, "开"));
		assertEquals("开", texts(settings, R.id.setSlipButton1));
		// Tapping the second switch turns push off, which the server stores as "0".
		settings.findViewById(R.id.setSlipButton2).performClick();
		waitUntil("the push setting saved", new Callable<Boolean>() {
			public Boolean call() {
				return "0".equals(ask("setting/searchDoctorSetting").getJSONObject("setting").getString("push"));
			}
		});
		// A new screen reads the stored settings again.
		SetMsgActivity again = start(SetMsgActivity.class);
		waitUntil("the settings", shows(again, R.id.setSlipButton1, "开"));
		assertEquals("关", texts(again, R.id.setSlipButton2));
	}

	@Test
	public void aboutPagesShowTheVersion() throws Exception {
		logIn();
		myPage().findViewById(R.id.img_set).performClick();
		next(SetSettingActivity.class).findViewById(R.id.rl_myself).performClick();
		AboutTyjyActivity about = next(AboutTyjyActivity.class);
		assertEquals("1.0", texts(about, R.id.splash_version));
		about.findViewById(R.id.comment).performClick();
		assertEquals("好评暂未开启", toast());
		about.findViewById(R.id.feedback).performClick();
		// Feedback opens the comment screen with sign "1".
		assertEquals("1", started(CommentActivity.class).getStringExtra("sign"));
		about.findViewById(R.id.about).performClick();
		assertEquals("版本 1.0", texts(next(AboutActivity.class), R.id.tv_version));
	}

	@Test
	public void noteEditorReturnsTheNoteAndOtherDiseasesStayReadOnly() throws Exception {
		logIn();
		EditinfoActivity note = start(EditinfoActivity.class,
				new Intent(app(), EditinfoActivity.class).putExtra("type", 2).putExtra("words", "注意监测餐后血糖"));
		assertEquals("备注", texts(note, R.id.textView1));
		type(note, R.id.et_intro, "每周复查一次");
		note.findViewById(R.id.img_mback).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(note).getResultCode());
		assertEquals("每周复查一次", shadowOf(note).getResultIntent().getStringExtra("words"));

		EditinfoActivity other = start(EditinfoActivity.class,
				new Intent(app(), EditinfoActivity.class).putExtra("type", 1).putExtra("words", "高血压"));
		assertEquals("其它疾病 高血压", texts(other, R.id.textView1, R.id.et_intro));
		assertFalse(other.findViewById(R.id.et_intro).isEnabled());
	}

	private static MainActivity myPage() throws Exception {
		final MainActivity main = start(MainActivity.class);
		main.findViewById(R.id.tab_setting).performClick();
		// A non-empty tag list means the doctor's data has loaded.
		waitUntil("my page", shows(main, R.id.tagListView, null));
		return main;
	}

	/** The doctor's own data: my page, settings, 个人资料. */
	private static SetDataActivity ownData() throws Exception {
		myPage().findViewById(R.id.img_set).performClick();
		next(SetSettingActivity.class).findViewById(R.id.rl_mydata).performClick();
		SetDataActivity data = next(SetDataActivity.class);
		waitUntil("the doctor's data", shows(data, R.id.doc_name, null));
		return data;
	}

	/** The data of the server's answer to a GET about the seeded doctor. */
	private static JSONObject ask(String path) {
		try {
			// Every query is for doctor id 10001.
			InputStream in = new URL(server.getBaseUrl() + "/interfaces/" + path + "?did=10001").openStream();
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// body; only its data object is returned.
			return JSONObject.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject("data");
		} catch (Exception e) {
			// Wrapped as unchecked so ask() can run inside call() bodies that declare no
			// exceptions.
			throw new RuntimeException(e);
		}
	}

	/** Each media player the screens make from now on, in order. */
	private static List<MediaPlayer> playersMade() {
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// The listener is global to the media shadow and replaces any earlier one; the list grows
		// in creation order, so its last player is the newest.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(player);
			}
		});
		return players;
	}

	private static File audio(String name) {
		// The same folder the app records into and downloads to.
		return new File(AppInfoUtil.getAppFilePath(app()) + "/tyjy/pub/audios/audio/" + name);
	}

	private static void assertPlaying(List<MediaPlayer> players, String name) {
		// Only the newest player is checked.
		MediaPlayer player = players.get(players.size() - 1);
		assertEquals(DataSource.toDataSource(audio(name).getPath()), shadowOf(player).getDataSource());
		assertTrue(name + " plays", player.isPlaying());
	}

	/** The texts of the views, a space between; a tag list gives its tags' texts. */
	static String texts(Activity a, int... ids) {
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			// A space goes only between entries, never before the first.
			sb.append(sb.length() > 0 ? " " : "").append(text(a.findViewById(id)));
		}
		return sb.toString();
	}

	private static String text(View v) {
		// A TextView gives its own text; any other view is read as a ViewGroup whose children are
		// joined, so a tag list yields its tags' texts.
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(i > 0 ? " " : "").append(text(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	private static void clickTag(Activity a, int id, String tag) {
		View list = a.findViewById(id);
		// Chosen tags show with a trailing " ×", so both forms are tried.
		assertTrue("no tag " + tag, clickText(list, tag) || clickText(list, tag + " ×"));
	}

	private static void addCustom(Activity tags, String tag) {
		// Types the tag, then taps add; the screen answers with a toast or a new tag.
		type(tags, R.id.et_seach, tag);
		tags.findViewById(R.id.tv_add).performClick();
	}

	static boolean clickText(View v, String text) {
		// Depth-first: the first TextView with exactly this text is clicked, and performClick's
		// result is returned.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v.performClick();
		}
		// Children are searched in order, and the search stops at the first click.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (clickText(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** The views with that id show this text (null: any text). */
	static Callable<Boolean> shows(final Activity a, final int id, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				String shown = texts(a, id);
				// null accepts any non-empty text; otherwise the joined text must match exactly.
				return text == null ? shown.length() > 0 : shown.equals(text);
			}
		};
	}

	/** The image view shows a picture Glide loaded (not its error picture). */
	private static Callable<Boolean> drawn(final Activity a, final int id) {
		return new Callable<Boolean>() {
			public Boolean call() {
				Drawable d = ((ImageView) a.findViewById(id)).getDrawable();
				// Glide sets a GlideDrawable, or a TransitionDrawable when it crossfades.
				return d instanceof GlideDrawable || d instanceof TransitionDrawable;
			}
		};
	}

	private static Callable<Boolean> finished(final Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}
}
