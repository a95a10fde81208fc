/*
 * Drives the doctor app's screens against a running test backend to check how service applications
 * are answered and how a service period is given. Each test logs in and reaches screens through
 * the shared helpers from PatientsTest (contacts list, row lookup, detail) and AppTestBase. It
 * then waits on Callables until the app's asynchronous loads catch up. The message icon's
 * animation stands for waiting applications, and blinking() turns that into a wait condition. A
 * test that acts as a second doctor calls logIn() again before it goes on as the first doctor.
 */
package com.solvelia.tyjy.pubdoc.ui;

import static com.solvelia.tyjy.pubdoc.ui.PatientsTest.contacts;
import static com.solvelia.tyjy.pubdoc.ui.PatientsTest.detail;
import static com.solvelia.tyjy.pubdoc.ui.PatientsTest.row;
import static com.solvelia.tyjy.pubdoc.ui.PatientsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.solvelia.tyjy.pubdoc.AppTestBase;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.ui.fragment.MessageBox;
import com.solvelia.tyjy.pubdoc.ui.fragment.SearchActivity;

import java.util.concurrent.Callable;

import org.junit.Test;

/** Service applications (agree, refuse) and giving a patient a service period; each class has its own server. */
public class PatientServiceTest extends AppTestBase {

	@Test
	public void agreeAndRefuseServiceApplications() throws Exception {
		logIn();
		// the contacts tab is open before the applications are answered
		MainActivity main = start(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("tab_num", 1));
		final ListView patients = rows(main, R.id.list_txl);
		final int count = patients.getCount();
		TextView label = (TextView) main.findViewById(R.id.tv_patients);
		// The message tab loads the applications; an animation on the trumpet icon is the sign
		// that some are waiting.
		main.findViewById(R.id.tab_message).performClick();
		final View trumpet = main.findViewById(R.id.img_msg_trumpet);
		waitUntil("the waiting applications to show", blinking(trumpet, true));

		trumpet.performClick();
		MessageBox box = next(MessageBox.class);
		final ListView waiting = rows(box, R.id.lv_waitUser);
		// Two seeded applications wait, so answering the first must leave exactly one.
		assertEquals(2, waiting.getCount());
		assertEquals("该患者申请您  4周  监管服务", text(row(waiting, "杨丽"), R.id.tv_date));
		row(waiting, "杨丽").findViewById(R.id.tv_usubmit).performClick();
		// Both lists update asynchronously, so the condition requires the waiting list to shrink
		// and the contacts list to grow together.
		waitUntil("杨丽 to be agreed", new Callable<Boolean>() {
			public Boolean call() {
				return waiting.getCount() == 1 && patients.getCount() == count + 1;
			}
		});
		assertNotNull(row((ListView) box.findViewById(R.id.lv_agreeUser), "杨丽"));
		assertEquals("服务中", text(row(patients, "杨丽"), R.id.tv_buy));
		// With, for example, 5 patients before the answer, the label must read (6人).
		assertEquals("(" + (count + 1) + "人)", label.getText().toString());
		// One application still waits, so the icon keeps blinking.
		assertTrue(trumpet.getAnimation() != null);

		row(waiting, "刘芳").findViewById(R.id.tv_refuse).performClick();
		// Refusing the last waiting application leaves none, so the animation must be cleared.
		waitUntil("the last waiting application to be refused", blinking(trumpet, false));
		// the box hides its waiting list, and the contacts list reloads on the answer and keeps 杨丽
		final View section = box.findViewById(R.id.ll_waitUser);
		// Still count + 1: the refused applicant must not join, and the reload must keep the
		// agreed one.
		waitUntil("the box and the contacts list", new Callable<Boolean>() {
			public Boolean call() {
				return section.getVisibility() == View.GONE && patients.getCount() == count + 1;
			}
		});
		assertNotNull(row((ListView) box.findViewById(R.id.lv_refuseUser), "刘芳"));
	}

	@Test
	public void messagesTabStillCountsOnRequestAfterItsViewIsMadeAgain() throws Exception {
		logIn();
		MainActivity main = start(MainActivity.class);
		final View trumpet = main.findViewById(R.id.img_msg_trumpet);
		// Detaching and attaching rebuilds the fragment's view while the fragment itself lives on,
		// so this checks that the count still reaches the new view.
		Fragment tab = main.getSupportFragmentManager().findFragmentByTag("message");
		main.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
		main.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
		waitUntil("the waiting applications to show", blinking(trumpet, true));
		// an answered application asks the tab to count again
		trumpet.clearAnimation();
		app().sendBroadcast(new Intent("flush_msgbox"));
		waitUntil("the count to be asked again", blinking(trumpet, true));
	}

	@Test
	public void giveAServicePeriodOnceThePatientIsFree() throws Exception {
		logIn();
		DetailInfoActivity detail = detail(contacts(), "陈强");
		detail.findViewById(R.id.btn_infomsg).performClick();
		// Checked without waiting: the patient is not in service, so messaging is refused on the
		// spot.
		assertEquals("该患者目前不在监管中，不能发送消息", toast());
		ServiceSendActivity send = send(detail, R.id.rl_one_months);
		// The server refuses the gift while the patient's application to another doctor is open,
		// and the screen closes.
		waitForToast("该患者正在申请其他医生的监管服务");
		assertTrue(send.isFinishing());

		// the other doctor refuses 陈强's application
		LoginActivity login = start(LoginActivity.class);
		// The second seeded doctor's account answers the application from its own message box.
		type(login, R.id.et_username, "13800000002");
		type(login, R.id.et_password, "123456");
		login.findViewById(R.id.btn_login).performClick();
		next(MainActivity.class).findViewById(R.id.img_msg_trumpet).performClick();
		MessageBox box = next(MessageBox.class);
		final ListView waiting = rows(box, R.id.lv_waitUser);
		row(waiting, "陈强").findViewById(R.id.tv_refuse).performClick();
		final View section = box.findViewById(R.id.ll_waitUser);
		// The waiting section hides once no application is left for that doctor.
		waitUntil("the refusal", new Callable<Boolean>() {
			public Boolean call() {
				return section.getVisibility() == View.GONE;
			}
		});

		// Back as the first doctor, the patient is now free, so the six-month gift succeeds.
		logIn();
		send = send(detail(contacts(), "陈强"), R.id.rl_six_months);
		waitForToast("监管服务赠送成功");
		assertTrue(send.isFinishing());
		// the list and the patient table show the new service
		MainActivity main = contacts();
		assertEquals("服务中", text(row((ListView) main.findViewById(R.id.list_txl), "陈强"), R.id.tv_buy));
		// Search reads the local patient table, so this proves the table was refreshed as well.
		main.findViewById(R.id.tv_txl_search).performClick();
		SearchActivity search = next(SearchActivity.class);
		type(search, R.id.et_seach, "陈");
		assertEquals("服务中", text(row((ListView) search.findViewById(R.id.lv_txl), "陈强"), R.id.tv_buy));
	}

	@Test
	public void serviceSendShowsTheServersAnswers() throws Exception {
		logIn();
		DetailInfoActivity detail = detail(contacts(), "张伟");
		detail.findViewById(R.id.ll_send_service).performClick();
		ServiceSendActivity send = next(ServiceSendActivity.class);
		send.findViewById(R.id.tv_submit).performClick();
		// Submitting with no period chosen is refused locally and the screen stays open.
		waitForToast("请选择赠送时长");
		assertFalse(send.isFinishing());

		// The period rows act as a single choice: picking three months unchecks one month.
		send.findViewById(R.id.rl_one_months).performClick();
		send.findViewById(R.id.rl_three_months).performClick();
		assertFalse(((CheckBox) send.findViewById(R.id.cb_one)).isChecked());
		assertTrue(((CheckBox) send.findViewById(R.id.cb_three)).isChecked());
		send.findViewById(R.id.tv_submit).performClick();
		// The patient is already in service, so the server refuses, and the screen closes anyway.
		waitForToast("该患者处于监管中，暂不能赠送服务");
		assertTrue(send.isFinishing());
	}

	/** Opens the detail's 发送服务, picks the period's row and submits. */
	private static ServiceSendActivity send(DetailInfoActivity detail, int period) throws Exception {
		detail.findViewById(R.id.ll_send_service).performClick();
		ServiceSendActivity send = next(ServiceSendActivity.class);
		send.findViewById(period).performClick();
		send.findViewById(R.id.tv_submit).performClick();
		// Returns without waiting for the server's answer; callers wait on the toast themselves.
		return send;
	}

	/**
	 * True when the icon's animation state matches on; for example, with on = false it holds once
	 * getAnimation() returns null.
	 */
	private static Callable<Boolean> blinking(final View trumpet, final boolean on) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return (trumpet.getAnimation() != null) == on;
			}
		};
	}
}
