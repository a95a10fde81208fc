/*
 * Robolectric tests of the follow-up (随访) screens. They cover opening the list from the main
 * screen's messages tab, paging future and past entries by pulling, recovering from failed loads,
 * adding an entry through its checks, the time dialog on its own, and the read-only detail view.
 * openFollowUps sets the shared fields followUps, list and pullView, so it must run before
 * pullList, waitForRows, row or waitUntilGone. Expected rows are built with day(), so the
 * assertions hold on any run date.
 */
package com.solvelia.tyjy.pubdoc.ui;

import static com.solvelia.tyjy.pubdoc.ui.AlertsTest.pull;
import static com.solvelia.tyjy.pubdoc.ui.AlertsTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.solvelia.tyjy.pubdoc.AppTestBase;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.ui.widget.TimeDialog;
import com.solvelia.tyjy.pubdoc.ui.widget.WheelView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class FollowUpTest extends AppTestBase {
	/**
	 * Set by openFollowUps and read by every list helper below; they are null until it runs.
	 */
	private FollowUpActivity followUps;
	private ListView list;
	private View pullView;

	/** Logs in and opens 居民随访 from the messages tab (the contacts tab, loaded with the main screen, fills the local patient list). */
	private void openFollowUps(boolean withPatients) throws Exception {
		logIn();
		final MainActivity main = start(MainActivity.class);
		if (withPatients) {
			// Only when asked, this waits for the contacts list to fill, so the patient chooser
			// opened later from the add form has rows.
			waitUntil("the patients", new Callable<Boolean>() {
				public Boolean call() {
					return ((ListView) main.findViewById(R.id.list_txl)).getCount() > 0;
				}
			});
		}
		main.findViewById(R.id.rl_msg_suifang).performClick();
		followUps = next(FollowUpActivity.class);
		list = (ListView) followUps.findViewById(R.id.suifang_lv);
		pullView = followUps.findViewById(R.id.refresh_view);
		// The first page of the list is expected to hold exactly two follow-ups.
		waitForRows(2);
	}

	private void waitForRows(final int count) throws Exception {
		waitUntil(count + " rows", new Callable<Boolean>() {
			public Boolean call() {
				// Requiring no pending layout as well as the count keeps callers from reading
				// children (getChildAt) before the new rows are laid out.
				return list.getCount() == count && !list.isLayoutRequested();
			}
		});
	}

	/** Scrolls to the top of the list and pulls it down, or to its end and pulls it up. */
	private void pullList(boolean down) {
		// A pull only acts at an edge of the list, so the first row is selected before a pull down
		// and the last before a pull up.
		list.setSelection(down ? 0 : list.getCount() - 1);
		// Lets the selection scroll settle before the drag starts.
		idle();
		// The sign of the distance picks the direction: 400 drags down at the top, -400 drags up
		// at the bottom.
		pull(pullView, down ? 400 : -400);
	}

	private void waitUntilGone(final String bar) throws Exception {
		waitUntil(bar + " gone", new Callable<Boolean>() {
			public Boolean call() {
				// Done once shown no longer finds a bar with this text under the pull view.
				return shown(pullView, bar) == null;
			}
		});
	}

	/** Row i as the list draws it. */
	private String row(int i) {
		// A fresh view from the adapter, with no view to recycle, works for positions that are not
		// on screen, such as row(3).
		View v = list.getAdapter().getView(i, null, list);
		return text(v, R.id.suifang_time) + " " + text(v, R.id.patient_time) + " " + text(v, R.id.patient_name) + " "
				+ text(v, R.id.patient_purpose);
	}

	/**
	 * Uses the default time zone, as the app's dates appear to; for example, day(1) is tomorrow's
	 * date and day(-7) the date a week ago.
	 */
	private static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	@Test
	public void futureAndPastListsLoadByPage() throws Exception {
		openFollowUps(false);
		// Only the next two days carry a suffix, (明天) and (后天); the day-12 row has none.
		assertEquals(day(1) + "（明天） 09:00 患者：张伟 随访目的:配药", row(0));
		assertEquals(day(2) + "（后天） 10:30 患者：刘芳 随访目的:做检查", row(1));

		// Pulling up at the end appends the next future page; a second pull up finds nothing more
		// and toasts.
		pullList(false);
		waitUntil("the next future page", new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() > 2;
			}
		});
		assertEquals(day(12) + " 14:30 患者：黄磊 随访目的:并发症筛查", row(2));
		int future = list.getCount();
		pullList(false);
		waitForToast("没有更多最新数据了");

		// Pulling down at the top puts exactly two past rows in front, oldest first, so -30 days
		// comes before -7 days.
		pullList(true);
		waitForRows(future + 2);
		assertEquals(day(-30) + " 09:30 患者：陈强 随访目的:活动通知", row(0));
		assertEquals(day(-7) + " 15:00 患者：张伟 随访目的:用药指导", row(1));
		pullList(true);
		waitForToast("没有更多历史数据了");

		// The back-to-today button drops the past rows and leaves the `future` rows that were
		// loaded.
		followUps.findViewById(R.id.iv_back_today).performClick();
		waitForRows(future);
		assertEquals(day(1) + "（明天） 09:00 患者：张伟 随访目的:配药", row(0));
	}

	@Test
	public void aFailedLoadStopsThePullAndLetsTheListBePulledAgain() throws Exception {
		openFollowUps(false);
		// offline returns the server setting it replaced; the finally block puts it back even when
		// a wait fails, so later steps and tests reach the server.
		String online = AlertsTest.offline();
		try {
			pullList(true);
			// Each bar must go away after its failed load, showing that the pull ended and was not
			// left hanging.
			waitUntilGone("正在刷新...");
			pullList(false);
			waitUntilGone("正在加载...");
		} finally {
			System.setProperty("tyjy.server", online);
		}
		// The failed loads added nothing, and a new pull down still works and adds the two past
		// rows, 2 + 2 = 4.
		assertEquals(2, list.getCount());
		pullList(true);
		waitForRows(4);
	}

	@Test
	public void anAnswerAfterTheScreenIsGoneIsLeft() throws Exception {
		logIn();
		// The screen is created and destroyed right away, so its first page load is still pending
		// when it is gone.
		Robolectric.buildActivity(FollowUpActivity.class).setup().pause().stop().destroy();
		// the first page's answer arrives now
		for (int i = 0; i < 40; i++) {
			// 40 rounds of idle plus a 50 ms sleep give the answer about two seconds to arrive on
			// the main looper; the test passes as long as nothing throws.
			idle();
			Thread.sleep(50);
		}
	}

	/** Taps the form's row, turns its dialog's wheels (id, item, id, item...) and confirms. */
	private static void pick(FollowUpAddActivity add, int row, int confirm, int... wheels) {
		add.findViewById(row).performClick();
		// The latest dialog is the one the row click just opened.
		Dialog d = ShadowDialog.getLatestDialog();
		// The wheels come in pairs: an even index holds a wheel id, the next one the item to
		// select.
		for (int i = 0; i < wheels.length; i += 2) {
			((WheelView) d.findViewById(wheels[i])).setCurrentItem(wheels[i + 1]);
		}
		d.findViewById(confirm).performClick();
	}

	private static void pickDate(FollowUpAddActivity add, int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		// Index rules: year wheel at year - 1900, month as Calendar's 0-based month, day wheel at
		// day - 1 (the 5th is item 4).
		pick(add, R.id.rl_date, R.id.date_btn_confirm, R.id.date_year, c.get(Calendar.YEAR) - 1900, R.id.date_month,
				c.get(Calendar.MONTH), R.id.date_day, c.get(Calendar.DAY_OF_MONTH) - 1);
	}

	private void submit(FollowUpAddActivity add, String expected) throws Exception {
		// Each failed check shows its toast, and success shows 设置成功; submit waits for whichever
		// toast is expected.
		add.findViewById(R.id.btn_usubmit).performClick();
		waitForToast(expected);
	}

	@Test
	public void addsAFollowUpAfterItsChecksAndShowsItInTheList() throws Exception {
		// With patients, so the chooser below has 张伟 as its first row.
		openFollowUps(true);
		// Loading the second page first means the later reload back to two rows can be seen.
		pullList(false);
		waitForRows(3);
		followUps.findViewById(R.id.img_add).performClick();
		FollowUpAddActivity add = next(FollowUpAddActivity.class);
		assertEquals(day(0), text(add, R.id.tv_date));
		// The checks run in a fixed order (purpose, time, patient, reminder), and each toast names
		// the first field still missing.
		submit(add, "请选择目的");
		// Purpose item 2 is 用药指导; later, reminder item 0 is 提前3小时.
		pick(add, R.id.rl_purpose, R.id.positiveBu, R.id.med_amount, 2);
		assertEquals("用药指导", text(add, R.id.tv_purpose));
		submit(add, "请设定随访时间");
		pick(add, R.id.rl_time, R.id.time_btn_confirm, R.id.time_hour, 0, R.id.time_minute, 0);
		assertEquals("00:00:00", text(add, R.id.tv_time));
		submit(add, "请选择患者");
		add.findViewById(R.id.rl_patient).performClick();
		ChoosePatientActivity choose = next(ChoosePatientActivity.class);
		((ListView) choose.findViewById(R.id.lv_txl)).getChildAt(0).performClick();
		ShadowActivity shadowAdd = shadowOf(add);
		// Robolectric does not pass results between screens, so the chooser's result code and
		// intent are handed back to the form under the intent the form started.
		shadowAdd.receiveResult(shadowAdd.getNextStartedActivityForResult().intent, shadowOf(choose).getResultCode(),
				shadowOf(choose).getResultIntent());
		assertEquals("张伟", text(add, R.id.tv_patient));
		submit(add, "请设置提醒时间");
		pick(add, R.id.rl_remind, R.id.positiveBu, R.id.med_amount, 0);
		assertEquals("提前3小时", text(add, R.id.tv_remind_time));
		// today 00:00 minus 3 hours has passed
		submit(add, "您设置的提醒时间小于当前时间!");

		// Yesterday is refused with a toast, and the form keeps today's date.
		pickDate(add, -1);
		assertEquals("请正确选择时间！", toast());
		assertEquals(day(0), text(add, R.id.tv_date));
		pickDate(add, 20);
		assertEquals(day(20), text(add, R.id.tv_date));
		// a rejected date is neither shown nor the reminder's
		pickDate(add, -1);
		assertEquals(day(20), text(add, R.id.tv_date));
		// 10:30 twenty days ahead, with a reminder 3 hours earlier, gives an alarm at 07:30 that
		// day, as computed below.
		pick(add, R.id.rl_time, R.id.time_btn_confirm, R.id.time_hour, 10, R.id.time_minute, 30);
		submit(add, "设置成功");
		assertTrue(add.isFinishing());
		// the doctor's reminder, 3 hours before
		Calendar when = Calendar.getInstance();
		when.add(Calendar.DAY_OF_MONTH, 20);
		// Keeps the date 20 days ahead and sets 07:30:00; milliseconds are cleared next because
		// getInstance carries the current ones.
		when.set(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH), 7, 30, 0);
		when.set(Calendar.MILLISECOND, 0);
		AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		assertEquals(when.getTimeInMillis(), shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);

		// the list reloads from its first page; the new one is on the next
		waitForRows(2);
		pullList(false);
		waitForRows(4);
		// The day-20 entry sorts after the day-12 row on the second page, so it lands at index 3.
		assertEquals(day(20) + " 10:30 患者：张伟 随访目的:用药指导", row(3));
	}

	@Test
	public void timeDialogWithoutASizeShowsItsWheelsAndReturnsTheTime() throws Exception {
		// A bare Activity hosts the dialog, so nothing else in the app sets its size.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		final String[] picked = new String[1];
		TimeDialog dialog = new TimeDialog(a, new TimeDialog.PrioListener() {
			public void refreshTimeUI(String hour, String minute) {
				picked[0] = hour + ":" + minute;
			}
		});
		dialog.show();
		// The dialog sets a positive width for its layout even though no size was given.
		assertTrue(dialog.findViewById(R.id.time_selelct_layout).getLayoutParams().width > 0);
		((WheelView) dialog.findViewById(R.id.time_hour)).setCurrentItem(8);
		((WheelView) dialog.findViewById(R.id.time_minute)).setCurrentItem(5);
		dialog.findViewById(R.id.time_btn_confirm).performClick();
		// The listener gets two-digit strings: item 8 is "08" and item 5 is "05".
		assertEquals("08:05", picked[0]);
	}

	@Test
	public void opensAFollowUpReadOnly() throws Exception {
		openFollowUps(false);
		// The first row is tomorrow's 09:00 follow-up for 张伟.
		list.getChildAt(0).performClick();
		final FollowUpAddActivity detail = next(FollowUpAddActivity.class);
		// The detail fills in after its load, so this waits for the patient name.
		waitUntil("the follow-up", new Callable<Boolean>() {
			public Boolean call() {
				return text(detail, R.id.tv_patient).length() > 0;
			}
		});
		assertEquals("随访详情", text(detail, R.id.tv_title));
		assertEquals("配药", text(detail, R.id.tv_purpose));
		assertEquals(day(1), text(detail, R.id.tv_date));
		assertEquals("09:00", text(detail, R.id.tv_time));
		assertEquals("张伟", text(detail, R.id.tv_patient));
		assertEquals("提前24小时", text(detail, R.id.tv_remind_time));
		assertEquals("带上血糖记录本", text(detail, R.id.et_note));
		// Read-only: the submit button is gone, the self toggle is disabled, and the patient
		// toggle shows checked.
		assertEquals(View.GONE, detail.findViewById(R.id.btn_usubmit).getVisibility());
		assertFalse(detail.findViewById(R.id.tb_myself).isEnabled());
		assertTrue(((ToggleButton) detail.findViewById(R.id.tb_patient)).isChecked());
	}
}
