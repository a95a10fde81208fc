/*
 * Robolectric tests that drive the doctor-side screens for one patient's records and check what
 * the server's answers put on screen. Each test logs in, opens the patient's detail screen through
 * openPatient, and walks to one screen by clicking, taking each new activity or fragment with
 * next. Because data arrives asynchronously, assertions wait through waitUntil-based helpers that
 * read the view tree (texts, waitForTexts), a chart's drawn labels (chartValues) or toasts.
 * Expected dates are built from daysAgo, so the seeded records and the checks both move with the
 * current day; pickDay and chooseDate drive the two kinds of date picker.
 */
package com.solvelia.tyjy.pubdoc.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvelia.tyjy.pubdoc.AppTestBase;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.ui.fragment.TodayDataFragment;
import com.solvelia.tyjy.pubdoc.ui.widget.DateDialog;
import com.solvelia.tyjy.pubdoc.ui.widget.DemoView;
import com.solvelia.tyjy.pubdoc.ui.widget.WheelView;

import io.rong.imkit.RongIM;
import io.rong.imkit.activity.ConversationActivity;
import io.rong.imlib.RongIMClient;
import io.rong.message.RichContentMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** A patient's records, opened from the patient's detail screen (张伟, 20001, records seeded relative to today). */
public class RecordsTest extends AppTestBase {

	/**
	 * One id used in several places: the detail intent's user id, the chat conversation target,
	 * and the record-table URL's path segment.
	 */
	private static final String PATIENT = "20001";

	/** The patient's detail screen, opened as the contacts list opens it. */
	private static DetailInfoActivity openPatient() throws Exception {
		// The session must exist before the screen starts, or its requests are made without the
		// logged-in doctor.
		logIn();
		Intent intent = new Intent(app(), DetailInfoActivity.class);
		// These extras match what the contacts list puts in its intent, so the screen takes the
		// same path it does in use.
		intent.putExtra("user_sign", "2");
		intent.putExtra("user_id", PATIENT);
		intent.putExtra("id", "1");
		intent.putExtra("isEffective", "1");
		final DetailInfoActivity detail = start(DetailInfoActivity.class, intent);
		// The name field fills only after the detail answer arrives, so seeing the expected name
		// means the patient's data has loaded.
		waitUntil("the patient's details", new Callable<Boolean>() {
			public Boolean call() {
				return "张伟".equals(text(detail, R.id.tv_txl_name));
			}
		});
		return detail;
	}

	/** The texts shown in the view and its children. */
	private static List<String> texts(View v) {
		List<String> texts = new ArrayList<String>();
		// An invisible or gone view adds nothing, and neither does any of its children, so hidden
		// tabs' lists never satisfy a wait.
		if (v.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (v instanceof TextView) {
			// Texts are collected depth first, parent before children, but callers only test
			// membership, so order does not matter.
			texts.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return texts;
	}

	private static void waitForTexts(final View v, final String... expected) throws Exception {
		waitUntil(Arrays.toString(expected), new Callable<Boolean>() {
			public Boolean call() {
				// containsAll ignores order, extra texts and repeats: an expected text listed
				// twice needs to appear only once.
				return texts(v).containsAll(Arrays.asList(expected));
			}
		});
	}

	private static Calendar daysAgo(int days) {
		Calendar day = Calendar.getInstance();
		// Calendar.add carries across month and year ends, so three days after a month starts
		// gives a day in the previous month; zero days gives the current moment.
		day.add(Calendar.DAY_OF_MONTH, -days);
		return day;
	}

	private static String format(String pattern, Calendar day) {
		// Formats with the default locale, the same way the screens are expected to format.
		return new SimpleDateFormat(pattern).format(day.getTime());
	}

	/** Opens the screen's calendar, turns to the day's month and taps the day. */
	private static void pickDay(FragmentActivity a, int toggle, Calendar day) {
		// The toggle click must come first so the calendar's pager and its page fragments exist.
		a.findViewById(toggle).performClick();
		Calendar now = Calendar.getInstance();
		// Page index is 500 plus the month distance from now. Example: now in month index 2,
		// target in month index 11 of the previous year gives 500 - 12 + 11 - 2 = 497; the same
		// month gives 500.
		int page = 500 + (day.get(Calendar.YEAR) - now.get(Calendar.YEAR)) * 12 + day.get(Calendar.MONTH)
				- now.get(Calendar.MONTH);
		((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(page, false);
		// Lets the pager create the page's fragment before the fragment list is searched.
		idle();
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			// The support fragment list can hold null slots, and only the fragment whose position
			// argument equals the computed page holds the wanted month.
			if (f != null && f.getArguments().getInt("position") == page) {
				GridView grid = (GridView) f.getView();
				for (int p = 0; p < grid.getCount(); p++) {
					// Cells are matched by their item text; positions below 7 are never tapped, so
					// a cell with the same number in the first seven positions is skipped.
					if (String.valueOf(day.get(Calendar.DAY_OF_MONTH)).equals(grid.getItemAtPosition(p)) && p >= 7) {
						// The child index is shifted by the first visible position because
						// getChildAt counts only visible rows.
						grid.performItemClick(grid.getChildAt(p - grid.getFirstVisiblePosition()), p, p);
						idle();
						return;
					}
				}
			}
		}
		// Reached when no fragment matched the page or its grid had no matching cell at position 7
		// or beyond.
		throw new AssertionError("no calendar page shows " + day.getTime());
	}

	@Test
	public void todaysDataListsEachKindAndADatePickReloadsIt() throws Exception {
		openPatient().findViewById(R.id.btn_todaymsg).performClick();
		final TodayDataFragment today = next(TodayDataFragment.class);
		// Before any pick the date label shows today.
		assertEquals(format("yyyy-MM-dd", daysAgo(0)), text(today, R.id.tv_calendar));
		ListView sugar = (ListView) today.findViewById(R.id.bloodg_lv);
		waitForTexts(sugar, "早餐前", "7.8", "早餐后2", "13.6", "备注：", "早餐吃了油条", "午餐前", "6.1");
		// above 7 before a meal is red
		assertEquals(0xfffd0002, ((TextView) sugar.getChildAt(0).findViewById(R.id.tv_scale)).getCurrentTextColor());
		// a row reused for a normal reading (6.1) no longer shows the red
		View row = sugar.getAdapter().getView(2, sugar.getAdapter().getView(0, null, sugar), sugar);
		// The red row passed in as convertView must be reset to the normal grey, not keep the
		// colour from its previous reading.
		assertEquals(0xff333333, ((TextView) row.findViewById(R.id.tv_scale)).getCurrentTextColor());
		today.findViewById(R.id.bloodp_tv).performClick();
		ListView pressure = (ListView) today.findViewById(R.id.bloodp_lv);
		waitForTexts(pressure, "时间  08:00", "152", "95", "78", "服药后");
		// likewise a high pressure's row (152/95) reused for 136/86
		row = pressure.getAdapter().getView(1, pressure.getAdapter().getView(0, null, pressure), pressure);
		assertEquals(0xff333333, ((TextView) row.findViewById(R.id.tv_item_heiPress)).getCurrentTextColor());
		assertEquals(0xff333333, ((TextView) row.findViewById(R.id.tv_item_lowPress)).getCurrentTextColor());
		today.findViewById(R.id.med_tv).performClick();
		waitForTexts(today.findViewById(R.id.med_lv), "二甲双胍", "早餐后2", "0.5", "阿卡波糖", "随第一口饭嚼服");
		today.findViewById(R.id.insulin_tv).performClick();
		waitForTexts(today.findViewById(R.id.insulin_lv), "门冬胰岛素", "早餐前1小时", "8.0", "甘精胰岛素", "睡前1小时");

		// yesterday, picked while the insulin tab shows: the blood sugar tab shows that day's values alone
		Calendar yesterday = daysAgo(1);
		// Picked while the insulin tab is showing, to check that a date pick switches back to the
		// blood sugar tab.
		pickDay(today, R.id.rl_calendar, yesterday);
		waitForTexts(sugar, "早餐前", "6.3", "早餐后2", "9.4", "晚餐前", "5.9", "睡前", "6.8");
		assertEquals(format("yyyy-MM-dd", yesterday), text(today, R.id.tv_calendar));
		assertEquals(View.GONE, today.findViewById(R.id.insulin_lv).getVisibility());
		// Both the insulin list and this container are hidden after the pick, leaving only the
		// blood sugar list visible.
		assertEquals(View.GONE, today.findViewById(R.id.ll_viewpager).getVisibility());
		// no insulin was recorded that day
		today.findViewById(R.id.insulin_tv).performClick();
		// An empty list is waited for by its count, since an empty list has no texts that
		// waitForTexts could wait on.
		waitUntil("the empty insulin list", new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) today.findViewById(R.id.insulin_lv)).getCount() == 0;
			}
		});
	}

	/** The value labels the chart draws over its points, left to right (axis labels have no decimals). */
	private static List<String> chartValues(ChartActivity chart) {
		final List<String> values = new ArrayList<String>();
		// the chart view is replaced when an answer arrives
		DemoView view = (DemoView) ((ViewGroup) chart.findViewById(R.id.ll_lineAchart)).getChildAt(0);
		if (view == null) {
			return values;
		}
		// A Canvas subclass whose drawText records text instead of drawing it; render draws the
		// chart onto it.
		view.render(new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				// Only texts with a decimal point are kept, which drops the axis labels and leaves
				// the point values in drawing order.
				if (text.contains(".")) {
					values.add(text);
				}
			}
		});
		return values;
	}

	private static void waitForChart(final ChartActivity chart, String... values) throws Exception {
		final List<String> expected = Arrays.asList(values);
		waitUntil("the chart " + expected, new Callable<Boolean>() {
			public Boolean call() {
				// Unlike waitForTexts this is an exact list match, so order, count and zero values
				// all must agree.
				return expected.equals(chartValues(chart));
			}
		});
	}

	@Test
	public void chartsDrawTheWeekAndTheDayFromTheRecords() throws Exception {
		openPatient().findViewById(R.id.btn_chart).performClick();
		ChartActivity chart = next(ChartActivity.class);
		// the week before breakfast, from six days ago to today, after the chart's leading zero
		waitForChart(chart, "0.0", "6.6", "6.2", "5.8", "6.4", "6.0", "6.3", "7.8");
		chart.findViewById(R.id.tv_mealChart2).performClick();
		// The second meal has readings only for yesterday and today, so every earlier day is drawn
		// as 0.0.
		waitForChart(chart, "0.0", "0.0", "0.0", "0.0", "0.0", "0.0", "9.4", "13.6");

		// a picked day shows the week up to it, back on the first meal
		Calendar yesterday = daysAgo(1);
		pickDay(chart, R.id.btn_date, yesterday);
		// Week ending yesterday: the leading zero, 0.0 for seven days ago (no reading), then six
		// days ago through yesterday, i.e. the first chart shifted right by one.
		waitForChart(chart, "0.0", "0.0", "6.6", "6.2", "5.8", "6.4", "6.0", "6.3");
		assertEquals(format("yyyy-MM-dd", yesterday), text(chart, R.id.btn_date));
		// The pick resets the meal tabs to the first one, shown by the first tab's black text and
		// the second's white.
		assertEquals(Color.BLACK, ((TextView) chart.findViewById(R.id.tv_mealChart1)).getCurrentTextColor());
		assertEquals(Color.WHITE, ((TextView) chart.findViewById(R.id.tv_mealChart2)).getCurrentTextColor());

		// the day view: each meal of that day
		chart.findViewById(R.id.ll_week).performClick();
		// The view choice opens in a popup window, found through the application shadow as the
		// latest one.
		ListView views = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listView);
		views.performItemClick(null, 1, 1);
		// After the leading zero come yesterday's meals in order; meals with no reading are drawn
		// as 0.0.
		waitForChart(chart, "0.0", "6.3", "9.4", "0.0", "0.0", "5.9", "0.0", "6.8");
		assertEquals("日视图", text(chart, R.id.tv_chart));
	}

	@Test
	public void controlStandardIsSetByTheDoctorAndReadAgain() throws Exception {
		DetailInfoActivity detail = openPatient();
		detail.findViewById(R.id.img_bar_more).performClick();
		MoreInfoActivity more = next(MoreInfoActivity.class);
		more.findViewById(R.id.rl_more_control).performClick();
		ControlBloodActivity control = next(ControlBloodActivity.class);
		View page = control.getWindow().getDecorView();
		waitForTexts(page, "4.4", "6.5", "7.0", "9.0");

		// The first click switches to editing, which is why the label then reads as the save
		// action.
		control.findViewById(R.id.tv_record).performClick();
		assertEquals("保存", text(control, R.id.tv_record));
		// An emptied upper field is rejected with a toast before anything is saved.
		type(control, R.id.high_blood3, "");
		control.findViewById(R.id.tv_record).performClick();
		waitForToast("血糖值不能为空");
		// the server refuses a lower limit above the upper one
		type(control, R.id.high_blood3, "4.0");
		control.findViewById(R.id.tv_record).performClick();
		waitForToast("血糖范围的下限应小于上限");
		// Another click on the button, made before the corrected values are typed and saved.
		control.findViewById(R.id.tv_record).performClick();
		type(control, R.id.bottom_blood1, "4.0");
		type(control, R.id.high_blood3, "10.0");
		control.findViewById(R.id.tv_record).performClick();
		waitForToast("保存成功");
		assertEquals("编辑", text(control, R.id.tv_record));

		more.findViewById(R.id.rl_more_control).performClick();
		control = next(ControlBloodActivity.class);
		waitForTexts(control.getWindow().getDecorView(), "4.0", "6.5", "7.0", "10.0");
		// The untouched field keeps its earlier value after the save and reload.
		assertEquals("4.4", text(control, R.id.bottom_blood2));
	}

	@Test
	public void bloodLipidsShowOutOfRangeValuesInRed() throws Exception {
		openPatient().findViewById(R.id.img_bar_more).performClick();
		next(MoreInfoActivity.class).findViewById(R.id.rl_more_lipid).performClick();
		BloodLipidActivity lipids = next(BloodLipidActivity.class);
		waitForTexts(lipids.getWindow().getDecorView(), "2.10 mmol/L", "5.60 mmol/L", "0.98 mmol/L", "3.40 mmol/L");
		// The HDL field, with the value 0.98, is expected in red.
		assertEquals(Color.RED, ((TextView) lipids.findViewById(R.id.tv_high_density_protein)).getCurrentTextColor());
	}

	@Test
	public void labSheetsByTypeAndOneSheetWithItsComments() throws Exception {
		openPatient().findViewById(R.id.img_bar_more).performClick();
		MoreInfoActivity more = next(MoreInfoActivity.class);
		more.findViewById(R.id.rl_more_assay).performClick();
		final ExpandableListView sheets = (ExpandableListView) next(AssayListActivity.class).findViewById(R.id.list_assay);
		// Sheets list their time as date, slash, time; the same text is checked again on the sheet
		// itself.
		String taken = format("yyyy-MM-dd", daysAgo(3)) + "/10:15";
		waitForTexts(sheets, "验血化验单", taken, "【P 2】", "心电图", format("yyyy-MM-dd", daysAgo(10)) + "/14:00", "【P 1】");
		// Child 1 is the visible row below the first group header, the first sheet.
		sheets.getChildAt(1).performClick();
		AssayCheckActivity sheet = next(AssayCheckActivity.class);
		View page = sheet.getWindow().getDecorView();
		waitForTexts(page, "1/2", "类型：验血化验单", taken, "备注：空腹抽血", "王建国：血脂偏高，注意低脂饮食");

		sheet.findViewById(R.id.tv_record_assay).performClick();
		sheet.findViewById(R.id.tv_send_msg).performClick();
		// Sending an empty comment is refused with this toast.
		waitForToast("请输入评论");
		type(sheet, R.id.et_msg, "请一个月后复查血脂");
		sheet.findViewById(R.id.tv_send_msg).performClick();
		waitForToast("评论成功");

		// the comment is kept: the sheet opened again shows it
		sheets.getChildAt(1).performClick();
		// The same sheet reopened shows the new comment next to the earlier one.
		page = next(AssayCheckActivity.class).getWindow().getDecorView();
		waitForTexts(page, "王建国：血脂偏高，注意低脂饮食", "王建国：请一个月后复查血脂");
		// a picture opens the viewer with the sheet's pictures
		((ViewPager) page.findViewById(R.id.goods_pager)).getChildAt(0).performClick();
		// The viewer receives every picture path of the sheet, two here.
		assertEquals(2, next(SingleGoodsPicsActivity.class).getIntent().getStringArrayListExtra("path").size());
	}

	@Test
	public void medicationInsulinAndComplicationLists() throws Exception {
		DetailInfoActivity detail = openPatient();
		// The count shown on the detail screen matches the two medicines listed on the next
		// screen.
		assertEquals("2种", text(detail, R.id.tv_medicine));
		detail.findViewById(R.id.rl_txl_medicine).performClick();
		waitForTexts(next(MedItemActivity.class).getWindow().getDecorView(), "药品", "二甲双胍", "阿卡波糖");
		detail.findViewById(R.id.rl_txl_insulin).performClick();
		waitForTexts(next(InsulinItemActivity.class).getWindow().getDecorView(), "胰岛素", "门冬胰岛素", "甘精胰岛素");
		detail.findViewById(R.id.rl_txl_complication).performClick();
		waitForTexts(next(ComplicationItemActivity.class).getWindow().getDecorView(), "并发症", "糖尿病周围神经病变");
	}

	/** Sets the wheels of the date dialog the screen opened to the day and confirms. */
	private static void chooseDate(Calendar day) {
		// Takes the most recent dialog, so it must be called straight after the click that opens
		// it.
		DateDialog dialog = (DateDialog) ShadowDialog.getLatestDialog();
		((WheelView) dialog.findViewById(R.id.date_year)).setCurrentItem(day.get(Calendar.YEAR) - 1900);
		((WheelView) dialog.findViewById(R.id.date_month)).setCurrentItem(day.get(Calendar.MONTH));
		((WheelView) dialog.findViewById(R.id.date_day)).setCurrentItem(day.get(Calendar.DAY_OF_MONTH) - 1);
		dialog.findViewById(R.id.date_btn_confirm).performClick();
		idle();
	}

	private static String lastUrl(ExcelActivity table) {
		// Reads the last URL the WebView shadow recorded as loaded.
		return Shadows.shadowOf((WebView) table.findViewById(R.id.excel_webView)).getLastLoadedUrl();
	}

	@Test
	public void recordTableForAChosenRangeIsSentToThePatient() throws Exception {
		logIn();
		// the messages tab registers what a tap on a chat message does
		start(MainActivity.class);
		waitUntil("the chat message handling", new Callable<Boolean>() {
			public Boolean call() {
				return RongIM.getConversationBehaviorListener() != null;
			}
		});
		// the patient's table link in the chat, as the patient's app sends it
		String table = "http://www.clinic-portal.example/view/record/list1/" + PATIENT + "/";
		// Range from fifteen days ago to today, dates as yyyyMMdd after the patient's path.
		String link = table + format("yyyyMMdd", daysAgo(15)) + "/" + format("yyyyMMdd", daysAgo(0));
		RichContentMessage fromPatient = new RichContentMessage("我的血糖图表", link, "");
		// The extra carries the link too; the sent message is later checked through this field.
		fromPatient.setExtra(link);
		RongIM.getInstance().sendMessage(RongIMClient.ConversationType.PRIVATE, PATIENT, fromPatient, null);

		openPatient().findViewById(R.id.btn_infomsg).performClick();
		// Consumes the intent that the chat button started, so it can be resolved and started by
		// hand.
		Intent open = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ConversationActivity.class.getName(), app().getPackageManager().resolveActivity(open, 0).activityInfo.name);
		ConversationActivity chat = start(ConversationActivity.class, open);
		clickText(chat.getWindow().getDecorView(), "[图文] 我的血糖图表");
		ExcelActivity excel = next(ExcelActivity.class);
		// The table screen loads the link from the tapped message unchanged.
		assertEquals(link, lastUrl(excel));

		excel.findViewById(R.id.excel_tv_start).performClick();
		chooseDate(daysAgo(3));
		assertEquals("自  " + format("yyyy-MM-dd", daysAgo(3)), text(excel, R.id.excel_tv_start));
		String chosen = table + format("yyyyMMdd", daysAgo(3)) + "/" + format("yyyyMMdd", daysAgo(0));
		// Choosing a new start date reloads the table with that start and the old end.
		assertEquals(chosen, lastUrl(excel));
		excel.findViewById(R.id.excel_tv_end).performClick();
		chooseDate(daysAgo(4));
		assertEquals("截止日期不能小于起始日期", toast());
		// An end before the start is refused with a toast and leaves the loaded URL unchanged.
		assertEquals(chosen, lastUrl(excel));

		excel.findViewById(R.id.excel_iv_send).performClick();
		List<RongIMClient.Message> messages = RongIM.getInstance().getRongIMClient()
				.getHistoryMessages(RongIMClient.ConversationType.PRIVATE, PATIENT);
		RichContentMessage sent = (RichContentMessage) messages.get(messages.size() - 1).getContent();
		// The sent title adds the range as MM.dd-MM.dd after the base title.
		assertEquals("我的血糖图表" + format("MM.dd", daysAgo(3)) + "-" + format("MM.dd", daysAgo(0)), sent.getTitle());
		assertEquals(chosen, sent.getExtra());

		excel.findViewById(R.id.tv_chart).performClick();
		// The chart is opened for the same patient id.
		assertEquals(PATIENT, next(ChartActivity.class).getIntent().getStringExtra("chartid"));
	}

	private static void clickText(View v, String text) {
		// The search does not stop at the first match: after a click it carries on through the
		// rest of the tree, so each matching TextView is clicked, visible or not.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			v.performClick();
			return;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				clickText(((ViewGroup) v).getChildAt(i), text);
			}
		}
	}
}
