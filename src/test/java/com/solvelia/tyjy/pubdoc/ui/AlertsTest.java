/*
 * Tests the alerts tab: the list of patients with abnormal values, pull-to-refresh (including one
 * that fails), marking values as handled, a patient whose sex is unset, and a chat opened from a
 * value. openAlerts fills the main and list fields that later steps read, and openPatient builds
 * on it to open the first patient. The static helpers pull, shown and offline are package-visible
 * so other tests can use them. offline swaps tyjy.server for a dead address, and each caller
 * restores the value it returns in a finally block.
 */
package com.solvelia.tyjy.pubdoc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solvelia.tyjy.pubdoc.AppTestBase;
import com.solvelia.tyjy.pubdoc.R;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import backend.BackendServer;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.message.TextMessage;

public class AlertsTest extends AppTestBase {

	/** Drags the view by dy pixels (down if positive) and lets go, as a finger pulling a list. */
	static void pull(View v, float dy) {
		long t = SystemClock.uptimeMillis();
		// The drag starts 50 px inside the edge it moves away from. For dy = 400 the finger goes
		// from y = 50 through 250 to 450; for a negative dy it starts 50 px above the bottom.
		float y = dy > 0 ? 50 : v.getHeight() - 50;
		// One down, two moves and one up, stamped 0, 50, 100 and 150 ms after t, at x = 100.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, y + dy / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, y + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, y + dy, 0));
	}

	/** A shown view under root whose text holds text, or null. */
	static View shown(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText matches text that contains the string, ignoring case, so part of a
		// label is enough. Only the first match is returned.
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.isEmpty() ? null : found.get(0);
	}

	/** Points the app at a closed port (no server answers) and returns the server's address. */
	static String offline() throws Exception {
		// Binding port 0 gets a free port, and closing the socket leaves nothing listening there,
		// so the app's requests fail with a connection error.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		String online = System.getProperty("tyjy.server");
		System.setProperty("tyjy.server", "http://127.0.0.1:" + closed.getLocalPort());
		return online;
	}

	/**
	 * Set by openAlerts; any test that reads them calls openAlerts or openPatient first.
	 */
	private MainActivity main;
	private ListView list;

	/** Logs in and opens the alerts tab until its rows show (row 0 is the pull header). */
	private void openAlerts() throws Exception {
		logIn();
		main = start(MainActivity.class);
		main.findViewById(R.id.tab_police).performClick();
		list = (ListView) main.findViewById(R.id.refresh_listview);
		waitUntil("the alerts", new Callable<Boolean>() {
			public Boolean call() {
				// More than two children means the pull header plus at least two patient rows.
				return list.getChildCount() > 2;
			}
		});
	}

	private ExceptionActivity openPatient() throws Exception {
		openAlerts();
		// Child 1 is the first patient row, because child 0 is the header.
		list.getChildAt(1).performClick();
		final ExceptionActivity ex = next(ExceptionActivity.class);
		waitUntil("the abnormal values", new Callable<Boolean>() {
			public Boolean call() {
				// The patient screen fills its today section only once the server's answer
				// arrives.
				return ((ViewGroup) ex.findViewById(R.id.exception_add_today)).getChildCount() > 0;
			}
		});
		return ex;
	}

	/** Waits until the pull header is gone and the rows are laid out again. */
	private void waitForRefresh() throws Exception {
		waitUntil("the refresh to end", new Callable<Boolean>() {
			public Boolean call() {
				// The refresh is over when the refreshing label has gone and the rows are laid out
				// again.
				return shown(list, "正在刷新...") == null && list.getChildCount() > 2;
			}
		});
	}

	@Test
	public void alertsTabListsThePatientsWithAbnormalValuesAndRefreshes() throws Exception {
		openAlerts();
		View first = list.getChildAt(1);
		assertEquals("张伟", text(first, R.id.police_name));
		assertEquals("早餐后2\t血糖数据异常", text(first, R.id.police_msg));
		// The alert time is expected to be today's date in yyyy-MM-dd form.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(first, R.id.police_time));
		View second = list.getChildAt(2);
		assertEquals("刘芳", text(second, R.id.police_name));
		assertEquals("早餐前\t血糖数据异常", text(second, R.id.police_msg));
		assertEquals("已处理", text(second, R.id.police_todo));

		// a failed refresh ends too, so that the list can be pulled again
		String online = offline();
		// Restoring in finally keeps later tests on the working server even if the failed refresh
		// never ends.
		try {
			pull(list, 400);
			waitForToast("网络连接失败，请稍后重试");
			waitForRefresh();
		} finally {
			System.setProperty("tyjy.server", online);
		}
		// A second pull showing the refreshing header proves that the failed refresh released the
		// list.
		pull(list, 400);
		assertNotNull(shown(list, "正在刷新..."));
		waitForRefresh();
		assertEquals("张伟", text(list.getChildAt(1), R.id.police_name));
	}

	@Test
	public void markingTheValuesHandledChangesTheServerAndTheList() throws Exception {
		ExceptionActivity ex = openPatient();
		assertEquals("张伟", text(ex, R.id.tv_txl_name));
		assertEquals("未处理", text(ex, R.id.exception_done));
		View today = ((ViewGroup) ex.findViewById(R.id.exception_add_today)).getChildAt(0);
		assertEquals("早餐后2", text(today, R.id.exception_mark));
		assertEquals("13.6", text(today, R.id.exception_data));
		assertEquals("早餐吃了油条", text(today, R.id.exception_record));
		assertEquals(1, ((ViewGroup) ex.findViewById(R.id.exception_add_yesterday)).getChildCount());

		ex.findViewById(R.id.exception_done).performClick();
		// The label is read again on each poll, because it changes only after the server accepts
		// the update.
		final TextView done = (TextView) ex.findViewById(R.id.exception_done);
		waitUntil("已处理", new Callable<Boolean>() {
			public Boolean call() {
				return "已处理".equals(done.getText().toString());
			}
		});
		// another key leaves the screen open; back returns to the list, which reloads
		ex.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		// Only back finishes this screen.
		assertFalse(ex.isFinishing());
		ex.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ex.isFinishing());
		ShadowActivity shadowEx = shadowOf(ex);
		// The result intent carries isRefresh = 1, which the list uses to reload.
		assertEquals(1, shadowEx.getResultIntent().getIntExtra("isRefresh", 0));
		// Robolectric does not deliver activity results by itself. This hands the patient screen's
		// code and intent to the main screen as if it had returned, which triggers the reload
		// checked next.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, shadowEx.getResultCode(),
				shadowEx.getResultIntent());
		waitUntil("张伟 handled in the list", new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildAt(1) != null && "已处理".equals(text(list.getChildAt(1), R.id.police_todo));
			}
		});
		assertEquals("张伟", text(list.getChildAt(1), R.id.police_name));
	}

	@Test
	public void aPatientWhoseSexIsUnsetOpensWithTheSexEmpty() throws Exception {
		logIn();
		// Another server stands in for the patient data. The finally block stops it and points
		// tyjy.server back at the main server.
		BackendServer other = PatientsTest.sexUnset("张伟");
		try {
			// The screen is opened directly with the patient's uid extra, skipping the list.
			final ExceptionActivity ex = start(ExceptionActivity.class, new Intent(app(), ExceptionActivity.class).putExtra("uid", "20001"));
			waitUntil("the abnormal values", new Callable<Boolean>() {
				public Boolean call() {
					return ((ViewGroup) ex.findViewById(R.id.exception_add_today)).getChildCount() > 0;
				}
			});
			// Name, a space, then the sex text. The expected value ends in a single space, so the
			// sex field is empty.
			assertEquals("张伟 ", text(ex, R.id.tv_txl_name) + " " + text(ex, R.id.tv_txl_sex));
		} finally {
			other.stop();
			System.setProperty("tyjy.server", server.getBaseUrl());
		}
	}

	@Test
	public void opensThePatientAndChatsAboutAValue() throws Exception {
		ExceptionActivity ex = openPatient();
		ex.findViewById(R.id.img_bar_more).performClick();
		final DetailInfoActivity detail = next(DetailInfoActivity.class);
		waitUntil("the patient's detail", new Callable<Boolean>() {
			public Boolean call() {
				return "张伟".equals(text(detail, R.id.tv_txl_name));
			}
		});

		((ViewGroup) ex.findViewById(R.id.exception_add_today)).getChildAt(0).performClick();
		final CustomFragmentActivity chat = next(CustomFragmentActivity.class);
		// The chat box opens prefilled with a reply that quotes the value; the trailing spaces are
		// part of the expected text.
		final String reply = "王建国回复您早餐后2血糖13.6:    ";
		assertEquals(reply, text(chat, R.id.conversation_message_bar_edit));
		assertNotNull(shown(chat.findViewById(R.id.rc_actionbar), "张伟"));
		((TextView) chat.findViewById(R.id.conversation_message_bar_edit)).append("请复查");
		// The send button is found by its label anywhere in the window, because it sits inside the
		// chat library's own layout.
		shown(chat.getWindow().getDecorView(), "发送").performClick();
		waitUntil("the message shown", new Callable<Boolean>() {
			public Boolean call() {
				return shown(chat.getWindow().getDecorView(), reply + "请复查") != null;
			}
		});
		// The private conversation with uid 20001 must end with the full text, prefill plus the
		// typed words.
		List<RongIMClient.Message> sent = RongIM.getInstance().getRongIMClient()
				.getHistoryMessages(RongIMClient.ConversationType.PRIVATE, "20001");
		assertEquals(reply + "请复查", ((TextMessage) sent.get(sent.size() - 1).getContent()).getContent());
	}
}
