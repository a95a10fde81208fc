/*
 * Checks the contacts tab, search, deleting a patient, the patient detail, statistics, applicant
 * data and choosing a patient against the test backend. It also holds static helpers that other
 * screen tests import. contacts() opens the main screen on its contacts tab and waits for rows,
 * detail() opens a patient from that list, and rows(), row() and position() find a row by the name
 * it shows. Rows are read through the list's adapter, not from laid-out children, so a row is
 * found whether or not it is on screen. Search and patient choosing read the local patient table
 * that loading the contacts list fills, so several tests call contacts() first.
 */
package com.solvelia.tyjy.pubdoc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvelia.tyjy.pubdoc.AppTestBase;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.ui.fragment.MessageBox;
import com.solvelia.tyjy.pubdoc.ui.fragment.SearchActivity;
import com.solvelia.tyjy.pubdoc.ui.fragment.TodayDataFragment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** The contacts tab, search, deleting a patient, the patient detail, statistics, patient data and choosing patients. */
public class PatientsTest extends AppTestBase {

	@Test
	public void contactsListPatientsAndDoctorsAndSearchTheTable() throws Exception {
		logIn();
		MainActivity main = contacts();
		ListView patients = (ListView) main.findViewById(R.id.list_txl);
		// The header count must equal the list's own count, whatever the seed holds.
		assertEquals("(" + patients.getCount() + "人)", text(main, R.id.tv_patients));
		// Row 0 is built by the adapter, so it is the first patient in the order the list holds.
		View first = patients.getAdapter().getView(0, null, patients);
		assertEquals("张伟", text(first, R.id.patient_name));
		assertEquals("服务中", text(first, R.id.tv_buy));
		assertEquals("6.1", text(first, R.id.patient_sugar));

		// rl2 switches to the doctors list, which loads on its own, hence the wait in rows().
		main.findViewById(R.id.rl2).performClick();
		ListView doctors = rows(main, R.id.list_txl2);
		assertEquals("(1人)", text(main, R.id.tv_doctors));
		assertEquals("所属医院：市中心医院", text(row(doctors, "李华"), R.id.doc_from));
		row(doctors, "李华").performClick();
		// Tapping a doctor opens an IM conversation whose URI carries the doctor's id as targetId.
		assertEquals("10002", chat().getQueryParameter("targetId"));

		// search reads the local patient table the list filled
		main.findViewById(R.id.tv_txl_search).performClick();
		SearchActivity search = next(SearchActivity.class);
		// One character is enough to filter; here it matches a single patient.
		type(search, R.id.et_seach, "伟");
		ListView found = rows(search, R.id.lv_txl);
		assertEquals(1, found.getCount());
		// The detail is started with both the patient's user id and the table row's id.
		found.performItemClick(row(found, "张伟"), 0, 0);
		Intent detail = started(DetailInfoActivity.class);
		assertEquals("20001", detail.getStringExtra("user_id"));
		assertEquals("1", detail.getStringExtra("id"));
		// An empty query clears the results rather than listing every patient.
		type(search, R.id.et_seach, "");
		assertEquals(0, found.getCount());
	}

	@Test
	public void deleteAPatientWhoseServiceRanOut() throws Exception {
		logIn();
		MainActivity main = contacts();
		final ListView patients = (ListView) main.findViewById(R.id.list_txl);
		final int count = patients.getCount();
		// a patient in service offers no delete
		longClick(patients, "张伟");
		assertNull(ShadowDialog.getLatestDialog());

		longClick(patients, "陈强");
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Deleting goes through the server, so the row goes only once the answer arrives.
		dialog.findViewById(R.id.tv_delete).performClick();
		waitUntil("the row to go", new Callable<Boolean>() {
			public Boolean call() {
				return patients.getCount() == count - 1;
			}
		});
		assertNull(row(patients, "陈强"));
		// With count 4, for example, the label now reads (3人).
		assertEquals("(" + (count - 1) + "人)", text(main, R.id.tv_patients));

		// gone from the table and from the server's list
		main.findViewById(R.id.tv_txl_search).performClick();
		SearchActivity search = next(SearchActivity.class);
		type(search, R.id.et_seach, "陈");
		assertEquals(0, ((ListView) search.findViewById(R.id.lv_txl)).getCount());
		// A fresh contacts() reloads from the server, proving the deletion was stored there and
		// not only in the adapter.
		ListView reloaded = (ListView) contacts().findViewById(R.id.list_txl);
		assertEquals(count - 1, reloaded.getCount());
		assertNull(row(reloaded, "陈强"));
	}

	@Test
	public void patientDetailShowsTheDataKeepsTheNoteAndLeadsOn() throws Exception {
		logIn();
		MainActivity main = contacts();
		// detail() has already waited for the server's data, so these reads see it.
		DetailInfoActivity detail = detail(main, "张伟");
		assertEquals("男", text(detail, R.id.tv_txl_gender));
		assertEquals("56岁", text(detail, R.id.tv_txl_age));
		assertEquals("2型/5年", text(detail, R.id.tv_mtype));
		assertEquals("172cm/78kg", text(detail, R.id.tv_height));
		// Consistent with 78 / 1.72² = 26.37, rounded to one decimal.
		assertEquals("26.4", text(detail, R.id.tv_bmi));
		assertEquals("2种", text(detail, R.id.tv_medicine));
		assertEquals("1种", text(detail, R.id.tv_complication));
		assertEquals("注意监测餐后血糖", text(detail, R.id.et_beizhu));

		// Each button must pass the patient's user id under the key its screen reads.
		detail.findViewById(R.id.btn_todaymsg).performClick();
		assertEquals("20001", started(TodayDataFragment.class).getStringExtra("patientId"));
		detail.findViewById(R.id.btn_chart).performClick();
		assertEquals("20001", started(ChartActivity.class).getStringExtra("chartid"));
		detail.findViewById(R.id.img_bar_more).performClick();
		assertEquals("20001", started(MoreInfoActivity.class).getStringExtra("moreid"));
		detail.findViewById(R.id.rl_txl_medicine).performClick();
		// Only that the medicine screen was started is checked.
		started(MedItemActivity.class);
		detail.findViewById(R.id.ll_send_service).performClick();
		assertEquals("20001", started(ServiceSendActivity.class).getStringExtra("userID"));
		detail.findViewById(R.id.btn_infomsg).performClick();
		assertEquals("20001", chat().getQueryParameter("targetId"));

		// the note is edited on its own screen and saved when the detail is left
		detail.findViewById(R.id.et_beizhu).performClick();
		EditinfoActivity edit = next(EditinfoActivity.class);
		type(edit, R.id.et_intro, "下周复查糖化血红蛋白");
		edit.findViewById(R.id.img_mback).performClick();
		// Robolectric does not hand a finished activity's result back to its caller, so
		// receiveResult delivers it to the detail by hand.
		shadowOf(detail).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		// Leaving the detail is the step that saves the note, so the test waits for it to finish
		// before reopening.
		detail.findViewById(R.id.img_backAdd).performClick();
		waitUntil("the note to be saved", finishing(detail));
		// Reopening from the same main screen loads the detail again from the server.
		assertEquals("下周复查糖化血红蛋白", text(detail(main, "张伟"), R.id.et_beizhu));
	}

	@Test
	public void patientDetailFromAChatWithAnotherDoctorsPatientShowsNoData() throws Exception {
		logIn();
		// as the chat's portrait opens it: the patient is checked against this doctor first
		Intent intent = new Intent(app(), DetailInfoActivity.class);
		intent.putExtra("user_sign", "1");
		intent.putExtra("user_id", "20006");
		DetailInfoActivity detail = start(DetailInfoActivity.class, intent);
		// The patient belongs to another doctor, so only the name shows and the other fields are
		// hidden or blank.
		waitForToast("您无权查看非绑定用户信息");
		assertEquals("周静", text(detail, R.id.tv_txl_name));
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.et_beizhu).getVisibility());
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.btn_chart).getVisibility());
		assertEquals("", text(detail, R.id.tv_txl_phone));
	}

	@Test
	public void statisticsPatientDataAndChoosingAPatient() throws Exception {
		logIn();
		MainActivity main = start(MainActivity.class);
		main.findViewById(R.id.rl_msg_statistical).performClick();
		final StatisticalActivity stats = next(StatisticalActivity.class);
		// The statistics load asynchronously; a non-empty date marks the answer's arrival.
		waitUntil("the statistics", new Callable<Boolean>() {
			public Boolean call() {
				return text(stats, R.id.doc_date).length() > 0;
			}
		});
		assertEquals("尊敬的 王建国 医生", text(stats, R.id.doc_name));
		// The date is today's, so the expected value is formatted the same way at run time.
		assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(new Date()), text(stats, R.id.doc_date));
		assertEquals("400", text(stats, R.id.tv_point));
		assertEquals("20元", text(stats, R.id.tv_money));
		assertEquals("3", text(stats, R.id.tv_vip));
		assertEquals("5", text(stats, R.id.tv_articles));
		assertEquals("5", text(stats, R.id.tv_visiter));
		// The confirm button closes the screen.
		stats.findViewById(R.id.tv_known).performClick();
		assertTrue(stats.isFinishing());

		// an applicant's data, from the applications box
		main.findViewById(R.id.img_msg_trumpet).performClick();
		MessageBox box = next(MessageBox.class);
		ListView waiting = rows(box, R.id.lv_waitUser);
		// Tapping the row itself, not its agree or refuse buttons, opens the applicant's data.
		row(waiting, "杨丽").performClick();
		final PatientDatactivity data = next(PatientDatactivity.class);
		waitUntil("the patient's data", new Callable<Boolean>() {
			public Boolean call() {
				return text(data, R.id.patient_name).length() > 0;
			}
		});
		// Seven fields joined by single spaces must give the whole line.
		assertEquals("杨丽 女 29岁 163cm 62Kg 妊娠型 3个月", text(data, R.id.patient_name) + " " + text(data, R.id.patient_sex) + " "
				+ text(data, R.id.patient_age) + " " + text(data, R.id.patient_high) + " " + text(data, R.id.patient_weight) + " "
				+ text(data, R.id.patient_type) + " " + text(data, R.id.patient_time));

		// a follow-up is for a patient in service, chosen from the table the contacts tab filled
		contacts();
		FollowUpAddActivity add = start(FollowUpAddActivity.class);
		add.findViewById(R.id.rl_patient).performClick();
		ChoosePatientActivity choose = next(ChoosePatientActivity.class);
		ListView list = (ListView) choose.findViewById(R.id.lv_txl);
		// The chooser lists only patients in service, so the one whose service ran out is absent.
		assertEquals(3, list.getCount());
		assertNull(row(list, "陈强"));
		assertEquals(View.VISIBLE, row(list, "张伟").findViewById(R.id.tv_buy).getVisibility());
		// Search inside the chooser narrows the list to one row.
		type(choose, R.id.et_seach, "芳");
		assertEquals(1, list.getCount());
		row(list, "刘芳").performClick();
		// The chosen patient returns as a name and a user id in the result intent, and the chooser
		// closes.
		assertEquals("刘芳", shadowOf(choose).getResultIntent().getStringExtra("patientName"));
		assertEquals("20002", shadowOf(choose).getResultIntent().getStringExtra("patientID"));
		assertTrue(choose.isFinishing());
	}

	@Test
	public void patientDataLeavesAnUnsetSexEmpty() throws Exception {
		logIn();
		// sexUnset points the app at a second server for this test only.
		BackendServer other = sexUnset("张伟");
		try {
			final PatientDatactivity data = start(PatientDatactivity.class,
					new Intent(app(), PatientDatactivity.class).putExtra("msgbox_uid", "20001"));
			waitUntil("the patient's data", new Callable<Boolean>() {
				public Boolean call() {
					return text(data, R.id.patient_name).length() > 0;
				}
			});
			// With the sex empty, the joining spaces meet: name + " " + "" + " " + age gives a
			// double space.
			assertEquals("张伟  56岁", text(data, R.id.patient_name) + " " + text(data, R.id.patient_sex) + " "
					+ text(data, R.id.patient_age));
		} finally {
			other.stop();
			// Points the app back at the shared server so later tests reach it.
			System.setProperty("tyjy.server", server.getBaseUrl());
		}
	}

	@Test
	public void aFailedPatientDetailEndsItsLoadingView() throws Exception {
		logIn();
		// offline() returns the server setting it replaced, which the finally block restores.
		String online = AlertsTest.offline();
		try {
			// opened from the list, then from a chat (the patient is checked against this doctor first)
			for (String sign : new String[] { "0", "1" }) {
				start(DetailInfoActivity.class, new Intent(app(), DetailInfoActivity.class).putExtra("user_sign", sign)
						.putExtra("user_id", "20001"));
				// The loading dialog is the latest one once the detail starts; a failed load must
				// still dismiss it.
				final Dialog loading = ShadowDialog.getLatestDialog();
				waitUntil("the loading view to go", new Callable<Boolean>() {
					public Boolean call() {
						return !loading.isShowing();
					}
				});
			}
		} finally {
			System.setProperty("tyjy.server", online);
		}
	}

	/** Starts a second backend whose seed leaves the patient's sex unset and points the app at it. */
	static BackendServer sexUnset(String name) throws Exception {
		// Read as UTF-8 so the names in the seed match the name passed in.
		String seed = new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), "UTF-8");
		File copy = File.createTempFile("seed", ".json");
		copy.deleteOnExit();
		// replaceFirst drops only the sex field right after that nickname: "nickname": "X", "sex":
		// 1 becomes "nickname": "X". If the seed is laid out otherwise, nothing is replaced.
		Files.write(copy.toPath(), seed.replaceFirst("(\"nickname\": \"" + name + "\"), \"sex\": \\d+", "$1").getBytes("UTF-8"));
		// The seed property is set only while the server starts and cleared right after, so later
		// servers read the default seed.
		System.setProperty("backend.seed", copy.getPath());
		BackendServer other = BackendServer.start(0);
		System.clearProperty("backend.seed");
		// The caller owns the returned server: it must stop it and reset tyjy.server.
		System.setProperty("tyjy.server", other.getBaseUrl());
		return other;
	}

	/** The main screen on its contacts tab, once the doctor's patients are listed. */
	static MainActivity contacts() throws Exception {
		MainActivity main = start(MainActivity.class);
		// The tab click starts the load; rows() then waits for a non-empty list, so an empty
		// contacts list would not satisfy the wait.
		main.findViewById(R.id.tab_communicate).performClick();
		rows(main, R.id.list_txl);
		return main;
	}

	/** The patient's detail, opened from the contacts list, once the server's data shows. */
	static DetailInfoActivity detail(MainActivity main, String name) throws Exception {
		ListView patients = (ListView) main.findViewById(R.id.list_txl);
		// performItemClick needs the row's position so the item listener gets the right patient.
		patients.performItemClick(row(patients, name), position(patients, name), 0);
		final DetailInfoActivity detail = next(DetailInfoActivity.class);
		waitUntil("the patient's data", new Callable<Boolean>() {
			public Boolean call() {
				return text(detail, R.id.tv_txl_name).length() > 0;
			}
		});
		return detail;
	}

	/** The list once it shows rows. */
	static ListView rows(Activity a, int id) throws Exception {
		final ListView list = (ListView) a.findViewById(id);
		waitUntil("rows", new Callable<Boolean>() {
			public Boolean call() {
				// An adapter can be set before its data arrives, so both a non-null adapter and a
				// non-zero count are required.
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		return list;
	}

	/** The list's row (as its adapter draws it) whose patient or doctor name is name, or null. */
	static View row(ListView list, String name) {
		int i = position(list, name);
		// getView with a null convertView builds a new row on each call, so the view returned is
		// not the one on screen; clicks on it reach whatever listeners the adapter sets on its
		// children.
		return i < 0 ? null : list.getAdapter().getView(i, null, list);
	}

	static int position(ListView list, String name) {
		// A linear scan over the adapter; the first row with that name wins, and -1 means none.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			TextView t = (TextView) v.findViewById(R.id.patient_name);
			// Doctor rows have no patient_name, so the doctor list's name view is tried next.
			if (t == null) {
				t = (TextView) v.findViewById(R.id.doc_name);
			}
			if (name.equals(t.getText().toString())) {
				return i;
			}
		}
		return -1;
	}

	static Callable<Boolean> finishing(final Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}

	/** The conversation screen's link the IM opened. */
	static android.net.Uri chat() {
		// getNextStartedActivity takes the intent off the queue, so each chat() reads the next
		// activity started after the previous read.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getData();
	}

	private static void longClick(ListView list, String name) {
		// The listener is called with the row and its position, as a long press would.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, name), position(list, name), 0);
	}
}
