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
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.solvelia.tyjy.pubdoc.AppTestBase;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.util.AppInfoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** My page and the doctor's profile: the data, introduction, specialty tags, voice clips, avatar, QR code, settings, about. */
public class ProfileTest extends AppTestBase {

	private static final String INTRO = "从事内分泌临床工作二十余年，擅长糖尿病及其并发症的诊治。";

	@Test
	public void myPageShowsTheDoctorAndTheEditedIntroduction() throws Exception {
		logIn();
		final MainActivity main = myPage();
		assertEquals("王建国", text(main, R.id.doc_name));
		assertEquals("内分泌科", text(main, R.id.tv_department));
		assertEquals("主任医师", text(main, R.id.tv_position));
		assertEquals("市第一人民医院", text(main, R.id.tv_from));
		assertEquals("400积分", text(main, R.id.tv_integral));
		assertEquals("5篇", text(main, R.id.tv_articles));
		assertEquals(INTRO, text(main, R.id.tv_intro));
		assertEquals("[糖尿病, 高血压, 甲状腺疾病]", tags(main, R.id.tagListView));
		waitUntil("the picture", new Callable<Boolean>() {
			public Boolean call() {
				Drawable d = ((ImageView) main.findViewById(R.id.img_userpic)).getDrawable();
				return d instanceof GlideDrawable || d instanceof TransitionDrawable;
			}
		});

		main.findViewById(R.id.tv_intro).performClick();
		EditActivity edit = next(EditActivity.class);
		assertEquals(INTRO, text(edit, R.id.et_intro));
		type(edit, R.id.et_intro, "专注糖尿病足的预防。");
		edit.findViewById(R.id.img_mback).performClick();
		waitUntil("the editor to close", finished(edit));
		shadowOf(main).receiveResult(new Intent(app(), EditActivity.class), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("专注糖尿病足的预防。", text(main, R.id.tv_intro));
		assertEquals("专注糖尿病足的预防。", text(myPage(), R.id.tv_intro));
	}

	@Test
	public void specialtyTagsAddedAndDeletedShowOnMyPageAfterATabSwitch() throws Exception {
		logIn();
		final MainActivity main = myPage();
		main.findViewById(R.id.tab_message).performClick();
		main.findViewById(R.id.tab_setting).performClick();

		main.findViewById(R.id.rl_good_at).performClick();
		DocGoodAtActivity tags = next(DocGoodAtActivity.class);
		assertEquals("已选择3个标签", text(tags, R.id.tv_added));
		clickTag(tags, R.id.tagListView, "肥胖");
		addCustom(tags, "足部护理");
		assertEquals("已选择5个标签", text(tags, R.id.tv_added));
		waitUntil("the custom tag's id", hasText(tags, R.id.et_seach, ""));
		tags.findViewById(R.id.img_backAdd).performClick();
		waitUntil("my page to refresh", showsTags(main, "[糖尿病, 高血压, 甲状腺疾病, 肥胖, 足部护理]"));

		main.findViewById(R.id.rl_good_at).performClick();
		tags = next(DocGoodAtActivity.class);
		clickTag(tags, R.id.tagListView, "肥胖");
		clickTag(tags, R.id.tagListViewed, "足部护理");
		assertEquals("已选择3个标签", text(tags, R.id.tv_added));
		tags.findViewById(R.id.img_backAdd).performClick();
		waitUntil("my page to refresh", showsTags(main, "[糖尿病, 高血压, 甲状腺疾病]"));
	}

	@Test
	public void customTagRules() throws Exception {
		logIn();
		myPage().findViewById(R.id.rl_good_at).performClick();
		DocGoodAtActivity tags = next(DocGoodAtActivity.class);
		String[][] cases = { { "", "请输入标签" }, { "糖尿病视网膜病变", "已超出6个字符" }, { "1型糖尿病", "只能输入汉字和英文" },
				{ "肥胖", "要添加的标签是可选标签" }, { "糖尿病", "该标签已经添加了" } };
		for (String[] c : cases) {
			addCustom(tags, c[0]);
			assertEquals(c[1], toast());
		}
		for (String t : new String[] { "足部护理", "眼病" }) {
			addCustom(tags, t);
			waitUntil("the custom tag's id", hasText(tags, R.id.et_seach, ""));
		}
		assertEquals("已选择5个标签", text(tags, R.id.tv_added));
		addCustom(tags, "肾病");
		assertEquals("最多选择5个标签", toast());
		clickTag(tags, R.id.tagListView, "肥胖");
		assertEquals("已选择5个标签", text(tags, R.id.tv_added));
		clickTag(tags, R.id.tagListViewed, "足部护理");
		clickTag(tags, R.id.tagListViewed, "眼病");
		assertEquals("已选择3个标签", text(tags, R.id.tv_added));
	}

	@Test
	public void editedProfileShowsInTheDoctorsData() throws Exception {
		logIn();
		SetDataActivity data = ownData();
		assertEquals("男", text(data, R.id.doc_sex));
		data.findViewById(R.id.btn_usubmit).performClick();
		ChangeDataActivity change = next(ChangeDataActivity.class);
		int[] fields = { R.id.doc_name, R.id.doc_job, R.id.doc_hospital };
		String[] messages = { "请填写姓名", "请填写职称", "请填写所在医院" };
		for (int i = 0; i < fields.length; i++) {
			String before = text(change, fields[i]);
			type(change, fields[i], "");
			change.findViewById(R.id.btn_usubmit).performClick();
			assertEquals(messages[i], toast());
			type(change, fields[i], before);
		}
		((Spinner) change.findViewById(R.id.doc_sex)).setSelection(0);
		idle();
		change.findViewById(R.id.btn_usubmit).performClick();
		waitForToast("修改成功");
		assertTrue(change.isFinishing());

		data = ownData();
		assertEquals("女", text(data, R.id.doc_sex));
		assertEquals("主任医师", text(data, R.id.doc_job));
		assertEquals("  擅长领域：糖尿病、甲状腺疾病", text(data, R.id.self_goodat));
	}

	@Test
	public void anotherDoctorsDataShowsWithoutEditing() throws Exception {
		logIn();
		final SetDataActivity data = start(SetDataActivity.class,
				new Intent(app(), SetDataActivity.class).putExtra("doc_sign", "1").putExtra("user_id", "10002").putExtra("user_name", "李华"));
		waitUntil("the doctor's data", hasText(data, R.id.doc_name));
		assertEquals("李华 副主任医师 女 市中心医院", text(data, R.id.doc_name) + " " + text(data, R.id.doc_job) + " "
				+ text(data, R.id.doc_sex) + " " + text(data, R.id.doc_hospitality));
		assertEquals("  擅长领域：糖尿病饮食指导", text(data, R.id.self_goodat));
		assertEquals("专注糖尿病饮食与运动管理。", text(data, R.id.self_intro));
		assertEquals(View.GONE, data.findViewById(R.id.btn_usubmit).getVisibility());
	}

	@Test
	public void voiceIntroductionAndWelcomeAreUploadedAndPlayedBack() throws Exception {
		logIn();
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(player);
			}
		});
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
		assertEquals("03\" 03\"", text(data, R.id.tv_intro) + " " + text(data, R.id.tv_wel));
		data.findViewById(R.id.rl_content2).performClick();
		assertPlaying(players, "welcome.mp3");
	}

	private void recordUploadAndPlay(Activity a, final String name, List<MediaPlayer> players) throws Exception {
		final File amr = audio(name + ".amr"), mp3 = audio(name + ".mp3");
		View record = a.findViewById(R.id.iv_record);
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// the recorder's shadow writes nothing: put a recording at the output file the app gave it
		FileOutputStream out = new FileOutputStream(amr);
		out.write(("#!AMR\n" + name).getBytes("UTF-8"));
		out.close();
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals("03\"", text(a, R.id.tv_audiotime));
		a.findViewById(R.id.btn_usubmit).performClick();
		waitForToast("上传成功");
		waitUntil("the server's file", new Callable<Boolean>() {
			public Boolean call() {
				return !amr.exists() && mp3.length() == name.length() + 6;
			}
		});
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
		Intent pick = shadowOf(setting).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(setting).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(setting).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		shadowOf(setting).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		waitForToast("头像修改成功");
		String picture = app().getSharedPreferences("GetDoctInfo", Context.MODE_PRIVATE).getString("docPic", "");
		assertTrue(picture, picture.startsWith(server.getBaseUrl() + "/files/avatar"));

		shadowOf((Application) app()).clearNextStartedActivities();
		ownData().findViewById(R.id.btn_usubmit).performClick();
		assertEquals(picture, started(ChangeDataActivity.class).getStringExtra("img_userpic"));
		assertEquals(picture, ask("doctor/myPage").getString("picture"));
	}

	@Test
	public void qrCodeShowsTheDoctorsCard() throws Exception {
		logIn();
		myPage().findViewById(R.id.rl_two_dimension_code).performClick();
		final TwoCodeActivity code = next(TwoCodeActivity.class);
		waitUntil("the QR code", new Callable<Boolean>() {
			public Boolean call() {
				Drawable d = ((ImageView) code.findViewById(R.id.iv_code)).getDrawable();
				return d instanceof GlideDrawable || d instanceof TransitionDrawable;
			}
		});
		assertEquals("王建国", text(code, R.id.doc_name));
		assertEquals("市第一人民医院", text(code, R.id.tv_from));
	}

	@Test
	public void messageSettingsAreSavedAndShownAgain() throws Exception {
		logIn();
		final SetMsgActivity settings = start(SetMsgActivity.class);
		waitUntil("the settings", checked(settings, R.id.setSlipButton2));
		assertTrue(((ToggleButton) settings.findViewById(R.id.setSlipButton1)).isChecked());
		settings.findViewById(R.id.setSlipButton2).performClick();
		waitUntil("the push setting saved", new Callable<Boolean>() {
			public Boolean call() {
				return "0".equals(ask("setting/searchDoctorSetting").getJSONObject("setting").getString("push"));
			}
		});
		SetMsgActivity again = start(SetMsgActivity.class);
		waitUntil("the settings", checked(again, R.id.setSlipButton1));
		assertFalse(((ToggleButton) again.findViewById(R.id.setSlipButton2)).isChecked());
	}

	@Test
	public void aboutPagesShowTheVersion() throws Exception {
		logIn();
		myPage().findViewById(R.id.img_set).performClick();
		next(SetSettingActivity.class).findViewById(R.id.rl_myself).performClick();
		AboutTyjyActivity about = next(AboutTyjyActivity.class);
		assertEquals("1.0", text(about, R.id.splash_version));
		about.findViewById(R.id.comment).performClick();
		assertEquals("好评暂未开启", toast());
		about.findViewById(R.id.feedback).performClick();
		assertEquals("1", started(CommentActivity.class).getStringExtra("sign"));
		about.findViewById(R.id.about).performClick();
		assertEquals("版本 1.0", text(next(AboutActivity.class), R.id.tv_version));
	}

	@Test
	public void noteEditorReturnsTheNoteAndOtherDiseasesStayReadOnly() throws Exception {
		logIn();
		EditinfoActivity note = start(EditinfoActivity.class, new Intent(app(), EditinfoActivity.class).putExtra("type", 2).putExtra("words", "注意监测餐后血糖"));
		assertEquals("备注", text(note, R.id.textView1));
		type(note, R.id.et_intro, "每周复查一次");
		note.findViewById(R.id.img_mback).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(note).getResultCode());
		assertEquals("每周复查一次", shadowOf(note).getResultIntent().getStringExtra("words"));

		EditinfoActivity other = start(EditinfoActivity.class, new Intent(app(), EditinfoActivity.class).putExtra("type", 1).putExtra("words", "高血压"));
		assertEquals("其它疾病 高血压", text(other, R.id.textView1) + " " + text(other, R.id.et_intro));
		assertFalse(other.findViewById(R.id.et_intro).isEnabled());
	}

	private static MainActivity myPage() throws Exception {
		final MainActivity main = start(MainActivity.class);
		main.findViewById(R.id.tab_setting).performClick();
		waitUntil("my page", hasText(main, R.id.doc_name));
		waitUntil("the tags", new Callable<Boolean>() {
			public Boolean call() {
				return ((ViewGroup) main.findViewById(R.id.tagListView)).getChildCount() > 0;
			}
		});
		return main;
	}

	/** The doctor's own data, as the data screen shows it when not opened for another doctor. */
	private static SetDataActivity ownData() throws Exception {
		SetDataActivity data = start(SetDataActivity.class, new Intent(app(), SetDataActivity.class).putExtra("doc_sign", "0"));
		waitUntil("the doctor's data", hasText(data, R.id.doc_name));
		return data;
	}

	/** The server's answer to a call about the seeded doctor, read as the app reads it. */
	private static JSONObject ask(String path) {
		try {
			InputStream in = new URL(server.getBaseUrl() + "/interfaces/" + path + "?did=10001").openStream();
			String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			in.close();
			return JSONObject.parseObject(body).getJSONObject("data");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static File audio(String name) {
		return new File(AppInfoUtil.getAppFilePath(app()) + "/tyjy/pub/audios/audio/" + name);
	}

	private static void assertPlaying(List<MediaPlayer> players, String name) {
		MediaPlayer player = players.get(players.size() - 1);
		assertEquals(DataSource.toDataSource(audio(name).getPath()), shadowOf(player).getDataSource());
		assertTrue(name + " plays", player.isPlaying());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String tags(Activity a, int id) {
		List<String> texts = new ArrayList<String>();
		ViewGroup list = (ViewGroup) a.findViewById(id);
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.add(((TextView) list.getChildAt(i)).getText().toString());
		}
		return texts.toString();
	}

	private static void clickTag(Activity a, int id, String tag) {
		ViewGroup list = (ViewGroup) a.findViewById(id);
		for (int i = 0; i < list.getChildCount(); i++) {
			String t = ((TextView) list.getChildAt(i)).getText().toString();
			if (t.equals(tag) || t.equals(tag + " ×")) {
				list.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no tag " + tag + " in " + tags(a, id));
	}

	private static void addCustom(Activity tags, String tag) {
		type(tags, R.id.et_seach, tag);
		tags.findViewById(R.id.tv_add).performClick();
	}

	private static boolean clickText(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v.performClick();
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (clickText(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	private static Callable<Boolean> hasText(final Activity a, final int id) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text(a, id).length() > 0;
			}
		};
	}

	private static Callable<Boolean> hasText(final Activity a, final int id, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text(a, id).equals(text);
			}
		};
	}

	private static Callable<Boolean> showsTags(final Activity a, final String tags) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return tags(a, R.id.tagListView).equals(tags);
			}
		};
	}

	private static Callable<Boolean> checked(final Activity a, final int id) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return ((ToggleButton) a.findViewById(id)).isChecked();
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
