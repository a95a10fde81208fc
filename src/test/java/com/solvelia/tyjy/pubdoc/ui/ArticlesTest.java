/*
 * Tests articles: the knowledge category pages, the doctor's own articles, the editor with its
 * wheel dialogs and picture picking, sending an article to patients, and two adapter edge cases.
 * Most steps wait for lists or dialogs that fill after a server answer, using the private helpers
 * rows and published. Rows are found through the adapter's maps (item, row). Dialog buttons are
 * pressed by their visible label (click, find). A picked picture is simulated by writing PNG to a
 * file in the app's files directory and answering the gallery intent with that file's Uri.
 */
package com.solvelia.tyjy.pubdoc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvelia.tyjy.pubdoc.AppTestBase;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.entity.AllDoctorOrUserInfo;
import com.solvelia.tyjy.pubdoc.ui.adapter.ArticleAdapter;
import com.solvelia.tyjy.pubdoc.ui.adapter.MyArticleAdapter;
import com.solvelia.tyjy.pubdoc.ui.baike.ArticleActivity;
import com.solvelia.tyjy.pubdoc.ui.baike.EditorArticleActivity;
import com.solvelia.tyjy.pubdoc.ui.baike.GroupArticleActivity;
import com.solvelia.tyjy.pubdoc.ui.baike.KnowledgeActivity;
import com.solvelia.tyjy.pubdoc.ui.baike.KnowledgeChildPageActivity;
import com.solvelia.tyjy.pubdoc.ui.baike.MyselfArticlesActivity;
import com.solvelia.tyjy.pubdoc.ui.baike.SugarDietSecondActivity;
import com.solvelia.tyjy.pubdoc.ui.fragment.FragmentCommunicate;
import com.solvelia.tyjy.pubdoc.ui.widget.MyDialog;
import com.solvelia.tyjy.pubdoc.ui.widget.WheelView;
import com.solvelia.tyjy.pubdoc.util.manager.ShareUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.message.RichContentMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Articles: the knowledge pages, my articles, writing one with a picture, sending one to patients. */
public class ArticlesTest extends AppTestBase {
	/** An 8 x 8 orange PNG, the picture picked from the gallery. */
	private static final byte[] PNG = Base64.decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAYAAADED76LAAAAEklEQVR42mN4UG35Hx9mGBkKAPWUpMHqcD/2AAAAAElFTkSuQmCC", Base64.DEFAULT);

	@Test
	public void knowledgePagesListArticlesByCategoryAndOpenOne() throws Exception {
		logIn();
		start(MainActivity.class).findViewById(R.id.rl_msg_baike).performClick();
		final KnowledgeActivity home = next(KnowledgeActivity.class);
		// each category shows its newest published title
		waitUntil("the category titles", new Callable<Boolean>() {
			public Boolean call() {
				return "饭后散步的好处".equals(text(home, R.id.tv_sport));
			}
		});
		assertEquals("低糖早餐三例", text(home, R.id.tv_food));
		assertEquals("二甲双胍常见问题", text(home, R.id.tv_drug_treatment));

		home.findViewById(R.id.rl_sport).performClick();
		KnowledgeChildPageActivity sport = next(KnowledgeChildPageActivity.class);
		// Two rows: the banner at position 0 and a single article.
		ListView list = rows(sport, R.id.lv_all, 2);
		// row 0 is the banner of recommended posts, then the articles
		assertEquals("饭后散步的好处", text(list.getChildAt(1), R.id.food_name));
		assertEquals("作者:李华", text(list.getChildAt(1), R.id.food_collect));
		list.getChildAt(1).performClick();
		ArticleActivity article = next(ArticleActivity.class);
		assertEquals("合理运动", text(article, R.id.tv_title));
		// The article opens in a WebView whose last URL ends with the post id.
		assertTrue(loadedUrl(article).endsWith("/view/post/801"));
		// The send action is hidden when the article is opened from the knowledge pages, but shown
		// when it is opened from my articles.
		assertFalse(article.findViewById(R.id.tv_article_send).isShown());

		home.findViewById(R.id.rl_food).performClick();
		SugarDietSecondActivity diet = next(SugarDietSecondActivity.class);
		assertEquals("12人收藏", text(rows(diet, R.id.lv_all1, 2).getChildAt(1), R.id.food_collect));
		// The second tab replaces the first list, which is then hidden.
		diet.findViewById(R.id.rl_choose2).performClick();
		assertEquals("粗粮怎么吃", text(rows(diet, R.id.lv_all2, 1).getChildAt(0), R.id.food_name));
		assertFalse(diet.findViewById(R.id.lv_all1).isShown());
	}

	@Test
	public void myArticlesListTheDoctorsPostsAndOpenPublishedOnes() throws Exception {
		logIn();
		MyselfArticlesActivity mine = myArticles();
		// A count of -1 accepts any number of rows once the list is filled.
		ListView list = rows(mine, R.id.lv_all, -1);
		View pending = row(list, "胰岛素注射要点");
		assertEquals("作者:王建国", text(pending, R.id.article_author));
		assertEquals("主任医师", text(pending, R.id.article_job));
		// a post under review does not open
		pending.performClick();
		idle();
		// A tap on a post under review starts no activity at all.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		row(list, "低糖早餐三例").performClick();
		ArticleActivity article = next(ArticleActivity.class);
		assertEquals("糖友食谱", text(article, R.id.tv_title));
		assertTrue(loadedUrl(article).endsWith("/view/post/802"));
		assertTrue(article.findViewById(R.id.tv_article_send).isShown());
	}

	@Test
	public void writeArticlesWithAndWithoutPictureAndTheyShowInMyArticles() throws Exception {
		logIn();
		MyselfArticlesActivity mine = myArticles();
		// The count before writing lets the final check expect exactly two more articles.
		final int before = rows(mine, R.id.lv_all, -1).getCount();
		mine.findViewById(R.id.img_editor).performClick();
		EditorArticleActivity editor = next(EditorArticleActivity.class);
		// Each choose call picks an index in the wheel of the row it opens; index 1 on the type
		// row shows 饮食百科.
		choose(editor, R.id.ll_style, 1);
		assertEquals("饮食百科", text(editor, R.id.article_style));
		choose(editor, R.id.ll_from, 0);
		choose(editor, R.id.rl_style, 0);
		editor.findViewById(R.id.img_photo).performClick();
		click(ShadowDialog.getLatestDialog(), "从相册选择");
		// the gallery answers with the picked picture's file
		Intent gallery = shadowOf(editor).getNextStartedActivityForResult().intent;
		// The picture button's gallery choice starts an ACTION_GET_CONTENT request.
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		File picture = new File(app().getFilesDir(), "cover.png");
		FileOutputStream out = new FileOutputStream(picture);
		out.write(PNG);
		out.close();
		shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		type(editor, R.id.et_title, "杂粮饭怎么做");
		type(editor, R.id.et_article_details, "大米加糙米和燕麦，一比一煮。");
		editor.findViewById(R.id.btn_usubmit).performClick();
		// 继续创作 clears the form; the next article, with no picture picked, goes without one
		click(published(), "继续创作");
		// After 继续创作 the form is empty again, including the chosen article type.
		assertEquals("", text(editor, R.id.article_style));
		choose(editor, R.id.ll_style, 0);
		choose(editor, R.id.ll_from, 1);
		type(editor, R.id.et_title, "快走的注意事项");
		type(editor, R.id.et_article_details, "穿合适的鞋，随身带糖果。");
		editor.findViewById(R.id.btn_usubmit).performClick();
		click(published(), "查看文章");
		assertTrue(editor.isFinishing());

		final ListView list = (ListView) mine.findViewById(R.id.lv_all);
		// Waits until the adapter holds both new posts and at least two rows are laid out.
		waitUntil("the new articles in my articles", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == before + 2 && list.getChildCount() > 1;
			}
		});
		// Newest first: the article written second is at position 0.
		assertEquals("快走的注意事项", text(list.getChildAt(0), R.id.article_name));
		assertEquals("杂粮饭怎么做", text(list.getChildAt(1), R.id.article_name));
		// The second article was written with no picture, so its thumbnail is empty.
		assertEquals("", item(list, 0).get("postThumbnail"));
		URL cover = new URL(item(list, 1).get("postThumbnail").toString());
		// Fetching the thumbnail URL from the backend must return as many bytes as PNG holds, so
		// the upload arrived whole.
		assertEquals(PNG.length, cover.openConnection().getContentLength());
	}

	@Test
	public void emptyFieldsAndAFailedUploadLeaveTheFormUsable() throws Exception {
		logIn();
		EditorArticleActivity editor = start(EditorArticleActivity.class);
		View submit = editor.findViewById(R.id.btn_usubmit);
		// The local checks run in order: type, source, style, title, content. Each toast appears
		// only after the previous field is filled.
		submit.performClick();
		assertEquals("请选择文章类型", toast());
		choose(editor, R.id.ll_style, 5);
		submit.performClick();
		assertEquals("请选择文章来源", toast());
		choose(editor, R.id.ll_from, 0);
		submit.performClick();
		assertEquals("请选择文章样式", toast());
		// Style index 1 hides the picture row.
		choose(editor, R.id.rl_style, 1);
		assertFalse(editor.findViewById(R.id.ll_bkimg).isShown());
		submit.performClick();
		assertEquals("请输入文章标题", toast());
		// A title of only spaces gets past the local title check, because the next toast asks for
		// the content instead.
		type(editor, R.id.et_title, "  ");
		submit.performClick();
		assertEquals("请输入文章内容", toast());
		// Refusals by the local checks leave the submit button enabled.
		assertTrue(submit.isEnabled());

		// plain text asks first; the server refuses a blank title
		type(editor, R.id.et_article_details, "山药蒸熟当主食，要相应减少米饭。");
		// Plain text asks for confirmation with 确定 before uploading.
		submit.performClick();
		click(ShadowDialog.getLatestDialog(), "确定");
		final View button = submit;
		// The button stays disabled while the upload runs. Its return, followed by the server's
		// missing-postTitle toast, shows that the blank title was refused and the form is usable
		// again.
		waitUntil("submit usable again after the refused upload", new Callable<Boolean>() {
			public Boolean call() {
				return button.isEnabled();
			}
		});
		assertEquals("缺少参数：postTitle", toast());
		type(editor, R.id.et_title, "山药怎么吃");
		submit.performClick();
		click(ShadowDialog.getLatestDialog(), "确定");
		click(published(), "查看文章");
		assertTrue(editor.isFinishing());
	}

	@Test
	public void sendAnArticleToChosenPatients() throws Exception {
		logIn();
		final MainActivity main = start(MainActivity.class);
		// the contacts tab, never opened, loads the doctor's patients when the main screen opens
		waitUntil("the patients", new Callable<Boolean>() {
			public Boolean call() {
				return !"(0人)".equals(text(main, R.id.tv_patients));
			}
		});
		MyselfArticlesActivity mine = myArticles(main);
		row(rows(mine, R.id.lv_all, -1), "低糖早餐三例").performClick();
		ArticleActivity article = next(ArticleActivity.class);
		article.findViewById(R.id.tv_article_send).performClick();
		GroupArticleActivity group = next(GroupArticleActivity.class);
		// a patient whose service ran out is not offered
		ListView list = rows(group, R.id.lv_txl, -1);
		// The patient whose service has run out is absent from the list.
		assertNull(find(list, "陈强"));
		for (String name : new String[] { "张伟", "黄磊" }) {
			// find returns the name's TextView, and its parent is the row that performItemClick
			// selects.
			View row = (View) find(list, name).getParent();
			list.performItemClick(row, list.getPositionForView(row), 0);
		}
		group.findViewById(R.id.tv_send).performClick();
		assertEquals("发送成功", toast());
		assertTrue(group.isFinishing());

		// Each chosen uid gets exactly one RichContentMessage, with the article's title and its
		// post URL in extra.
		for (String uid : new String[] { "20001", "20005" }) {
			List<RongIMClient.Message> sent = RongIM.getInstance().getRongIMClient()
					.getHistoryMessages(RongIMClient.ConversationType.PRIVATE, uid);
			assertEquals(1, sent.size());
			RichContentMessage m = (RichContentMessage) sent.get(0).getContent();
			assertEquals("低糖早餐三例", m.getTitle());
			assertTrue(m.getExtra().endsWith("/view/post/802"));
		}
		// uid 20002 was not chosen and got nothing.
		assertTrue(RongIM.getInstance().getRongIMClient().getHistoryMessages(RongIMClient.ConversationType.PRIVATE, "20002").isEmpty());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anUnreadablePhotoShowsNothingAndAPictureHiddenByPlainTextGoesNoFurther() throws Exception {
		logIn();
		EditorArticleActivity editor = start(EditorArticleActivity.class);
		ImageView preview = (ImageView) editor.findViewById(R.id.img_photo_bg);
		// Registers MessagingTest.MediaScanner under the authority media before the camera flow
		// runs.
		Robolectric.setupContentProvider(MessagingTest.MediaScanner.class, "media");
		editor.findViewById(R.id.img_photo).performClick();
		click(ShadowDialog.getLatestDialog(), "拍照");
		Intent camera = shadowOf(editor).getNextStartedActivityForResult().intent;
		// Puts bytes that are not a picture at the camera photo path, then answers the camera with
		// RESULT_OK and an empty intent.
		FileOutputStream out = new FileOutputStream(ShareUtil.getCameraPhotoPath(editor));
		out.write("not a picture".getBytes());
		out.close();
		shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, new Intent());
		assertNull(preview.getDrawable());

		choose(editor, R.id.ll_style, 0);
		choose(editor, R.id.ll_from, 0);
		choose(editor, R.id.rl_style, 0);
		editor.findViewById(R.id.img_photo).performClick();
		click(ShadowDialog.getLatestDialog(), "从相册选择");
		Intent gallery = shadowOf(editor).getNextStartedActivityForResult().intent;
		File picture = new File(app().getFilesDir(), "walk.png");
		out = new FileOutputStream(picture);
		out.write(PNG);
		out.close();
		shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// 纯文本 hides the picture; after 继续创作 the next article goes without it
		choose(editor, R.id.rl_style, 1);
		type(editor, R.id.et_title, "散步前后测血糖");
		type(editor, R.id.et_article_details, "走之前和走之后各测一次。");
		editor.findViewById(R.id.btn_usubmit).performClick();
		click(ShadowDialog.getLatestDialog(), "确定");
		click(published(), "继续创作");
		choose(editor, R.id.ll_style, 0);
		choose(editor, R.id.ll_from, 0);
		type(editor, R.id.et_title, "散步多久合适");
		type(editor, R.id.et_article_details, "每次三十分钟左右。");
		editor.findViewById(R.id.btn_usubmit).performClick();
		click(ShadowDialog.getLatestDialog(), "确定");
		click(published(), "查看文章");
		// A freshly opened my-articles list shows the latest post at position 0, still without a
		// thumbnail.
		ListView list = rows(start(MyselfArticlesActivity.class), R.id.lv_all, -1);
		assertEquals("散步多久合适", item(list, 0).get("postTitle"));
		assertEquals("", item(list, 0).get("postThumbnail"));
	}

	@Test
	public void listRowsBindAnEmptyBannerAndKeepTheUnderReviewPicture() throws Exception {
		// A bare activity serves as the adapters' context, with no login needed.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ListView parent = new ListView(a);
		// a category without recommended posts: the banner row has no page
		ArrayList<HashMap<String, Object>> none = new ArrayList<HashMap<String, Object>>();
		// Position 0 is the banner; building it with empty lists must not throw.
		new ArticleAdapter(a, none, none, 1).getView(0, null, parent);

		// a row recycled for a post under review while its earlier picture still loads
		MyArticleAdapter mine = new MyArticleAdapter(a, new ArrayList<HashMap<String, Object>>(Arrays.asList(
				post("1", server.getBaseUrl() + "/files/none.png"), post("2", ""))));
		// The row is built for a post with a picture URL, then reused at 829 for a post with
		// pageStatus "2" and no picture while the first load may still be running.
		View row = mine.getView(0, null, parent);
		mine.getView(1, row, parent);
		// the same picture for a new row: its load ends with (or instead of) the earlier one
		final ImageView other = (ImageView) mine.getView(0, null, parent).findViewById(R.id.article_pic);
		// The wait holds until the fresh row's image has loaded, and idle then runs anything still
		// queued for the recycled row.
		waitUntil("the picture's load", new Callable<Boolean>() {
			public Boolean call() {
				return other.getDrawable() != null;
			}
		});
		idle();
		Drawable shown = ((ImageView) row.findViewById(R.id.article_pic)).getDrawable();
		// The recycled row keeps the editor_check resource and is not overwritten by the late
		// picture.
		assertEquals(R.drawable.editor_check, shadowOf(shown).getCreatedFromResId());
	}

	@Test
	public void aDoctorWithNoPatientsCanTapSelectAllAndSend() throws Exception {
		// Sets the static patient list to an empty one, so the group screen opens with no patients
		// and without a login.
		FragmentCommunicate.allUserInfos = new ArrayList<AllDoctorOrUserInfo>();
		GroupArticleActivity group = start(GroupArticleActivity.class);
		group.findViewById(R.id.check_all).performClick();
		assertEquals("全不选", text(group, R.id.tv_check_all));
		group.findViewById(R.id.tv_send).performClick();
		// Sending with nobody to send to leaves the screen open.
		assertFalse(group.isFinishing());
	}

	/** My articles, opened from the messages tab's 我的文章. */
	private static MyselfArticlesActivity myArticles() throws Exception {
		return myArticles(start(MainActivity.class));
	}

	private static MyselfArticlesActivity myArticles(MainActivity main) throws Exception {
		main.findViewById(R.id.rl_msg_police).performClick();
		return next(MyselfArticlesActivity.class);
	}

	/** The list, once the server's answer has filled it (with count rows, unless count is -1). */
	private static ListView rows(Activity a, int id, final int count) throws Exception {
		final ListView list = (ListView) a.findViewById(id);
		waitUntil(count + " rows", new Callable<Boolean>() {
			public Boolean call() {
				// Filled means an adapter is set and at least one child is laid out. A
				// non-negative count must also match the adapter's item count.
				return list.getAdapter() != null && list.getChildCount() > 0 && (count < 0 || list.getCount() == count);
			}
		});
		return list;
	}

	/** My articles' row of the title, scrolled into view. */
	private static View row(ListView list, String title) {
		for (int i = 0; i < list.getCount(); i++) {
			if (title.equals(item(list, i).get("postTitle"))) {
				// setSelection scrolls the row into view and idle lays it out. The child index is
				// then the position minus the first visible position.
				list.setSelection(i);
				idle();
				return list.getChildAt(i - list.getFirstVisiblePosition());
			}
		}
		// Fails the test with the missing title rather than returning null.
		throw new AssertionError("no row " + title);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> item(ListView list, int position) {
		// My-articles adapters hold maps keyed by post fields such as postTitle and postThumbnail.
		return (Map<String, Object>) list.getAdapter().getItem(position);
	}

	/** Opens the editor's choice row and confirms the wheel's item at index, as a scroll and 确定 would. */
	private static void choose(Activity editor, int row, int index) {
		editor.findViewById(row).performClick();
		Dialog wheel = ShadowDialog.getLatestDialog();
		((WheelView) wheel.findViewById(R.id.med_amount)).setCurrentItem(index);
		// The wheel's 确定 button confirms the item set just before.
		wheel.findViewById(R.id.positiveBu).performClick();
	}

	/** The upload's answer: the 发布 panel. */
	private static Dialog published() throws Exception {
		waitUntil("the article submitted", new Callable<Boolean>() {
			public Boolean call() {
				// Submitted means the latest dialog is a MyDialog that is showing with its 发布
				// panel visible.
				return ShadowDialog.getLatestDialog() instanceof MyDialog && ShadowDialog.getLatestDialog().isShowing()
						&& ShadowDialog.getLatestDialog().findViewById(R.id.main_fabu).isShown();
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	private static void click(Dialog dialog, String label) {
		View v = find(dialog.getWindow().getDecorView(), label);
		assertTrue("no " + label, v != null);
		v.performClick();
		idle();
	}

	private static View find(View v, String label) {
		// A depth-first search for a shown TextView whose text equals the label exactly, unlike
		// AlertsTest.shown, which matches part of the text. The first match in child order wins.
		if (v instanceof TextView && v.isShown() && label.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), label);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static HashMap<String, Object> post(String pageStatus, String thumbnail) {
		// Fills only the fields the adapter reads: blank text fields, a publish date of "0", and
		// the given status and thumbnail.
		HashMap<String, Object> p = new HashMap<String, Object>();
		for (String key : new String[] { "postTitle", "postAuthor", "postAuthorTitle", "pageViewCount" }) {
			p.put(key, "");
		}
		p.put("postPublishDate", "0");
		p.put("pageStatus", pageStatus);
		p.put("postThumbnail", thumbnail);
		return p;
	}

	private static String loadedUrl(ArticleActivity a) {
		// The URL last loaded into the article's WebView, as recorded by its shadow.
		return shadowOf((WebView) a.findViewById(R.id.article_webView)).getLastLoadedUrl();
	}
}
