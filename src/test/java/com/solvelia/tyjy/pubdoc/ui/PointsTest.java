/*
 * Checks the points screens against the test backend: the score centre's total and purchase list,
 * its rules page, exchanging points to a bank card or to a payment account, and the patient info
 * page. The exchange tests walk the form's checks in the order the screen makes them. They fill
 * one field at a time and expect each refusal toast before the next. submit() sets the pace by
 * waiting for the button to be enabled before each tap. Text is read through ProfileTest's
 * texts(), and waits use its shows().
 */
package com.solvelia.tyjy.pubdoc.ui;

import static com.solvelia.tyjy.pubdoc.ui.ProfileTest.shows;
import static com.solvelia.tyjy.pubdoc.ui.ProfileTest.texts;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.solvelia.tyjy.pubdoc.AppTestBase;
import com.solvelia.tyjy.pubdoc.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Points: the score centre and its rules, exchanging points to a bank card or Alipay; the patient info page. */
public class PointsTest extends AppTestBase {

	@Test
	public void scoreCentreShowsThePointsAndWhoBoughtServices() throws Exception {
		logIn();
		final MainActivity main = start(MainActivity.class);
		main.findViewById(R.id.tab_setting).performClick();
		// My page's points label must load first, so the score centre opens on loaded data.
		waitUntil("my page", shows(main, R.id.tv_integral, "400积分"));
		main.findViewById(R.id.rl_integral).performClick();
		final ScoreCenterActivity score = next(ScoreCenterActivity.class);
		waitUntil("the points", shows(score, R.id.jf_tv, "400"));
		ListView list = (ListView) score.findViewById(R.id.lv_score);
		// The seeded history holds three purchases; the first row's buyer, period and points are
		// joined with spaces.
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("刘芳购买了您的增值服务 4周 40",
				text(row, R.id.tv_name) + " " + text(row, R.id.tv_buytime) + " " + text(row, R.id.tv_score_coin));

		score.findViewById(R.id.jf_help).performClick();
		ScoreIntroActivity rules = next(ScoreIntroActivity.class);
		// Only the start of the rules text is checked.
		assertEquals("获取积分：", texts(rules, R.id.tv_note1).substring(0, 5));
		// The banner leads to the choice of exchange method.
		score.findViewById(R.id.banner_jf_rl).performClick();
		next(PaymentMethodActivity.class);
	}

	@Test
	public void exchangeToABankCardChecksTheFields() throws Exception {
		logIn();
		start(PaymentMethodActivity.class).findViewById(R.id.pay_method_bank).performClick();
		ScoreExchangeActivity exchange = next(ScoreExchangeActivity.class);
		assertEquals("王建国", texts(exchange, R.id.doc_name));
		// Choosing the bank method hides the other account's fields.
		assertEquals(View.GONE, exchange.findViewById(R.id.ll_alipay).getVisibility());
		submit(exchange, R.id.btn_bank, "请选择银行");
		exchange.findViewById(R.id.doc_bank).performClick();
		// The bank picker is a dialog; clickText finds the bank's name anywhere in its view tree.
		ProfileTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "工商银行");
		assertEquals("工商银行", texts(exchange, R.id.doc_bank));
		submit(exchange, R.id.btn_bank, "请输入银行卡号");
		type(exchange, R.id.doc_bank_number, "6222020200112233445");
		submit(exchange, R.id.btn_bank, "请再次输入银行卡号");
		type(exchange, R.id.doc_bank_number_again, "6222020200112233446");
		// The two card numbers differ only in their last digit, which is enough for the mismatch
		// check.
		submit(exchange, R.id.btn_bank, "两次银行卡号不一致");
		type(exchange, R.id.doc_bank_number, "1234");
		type(exchange, R.id.doc_bank_number_again, "1234");
		// A short number passes the local checks, but the server refuses it.
		submit(exchange, R.id.btn_bank, "提交失败");
		type(exchange, R.id.doc_bank_number, "6222020200112233445");
		type(exchange, R.id.doc_bank_number_again, "6222020200112233445");
		submit(exchange, R.id.btn_bank, "提交成功，我们将尽快为您处理");
	}

	@Test
	public void exchangeToAlipayChecksTheFields() throws Exception {
		logIn();
		start(PaymentMethodActivity.class).findViewById(R.id.pay_method_zhifubao).performClick();
		ScoreExchangeActivity exchange = next(ScoreExchangeActivity.class);
		// As in the bank case, choosing this method hides the bank section.
		assertEquals(View.GONE, exchange.findViewById(R.id.ll_bank).getVisibility());
		submit(exchange, R.id.btn_alipay, "请输入支付宝账号");
		type(exchange, R.id.doc_alipay, "wangjg@example.com");
		submit(exchange, R.id.btn_alipay, "请再次输入支付宝账号");
		type(exchange, R.id.doc_alipay_again, "wangjg@example.cn");
		submit(exchange, R.id.btn_alipay, "两次支付宝账号不一致");
		type(exchange, R.id.doc_alipay_again, "wangjg@example.com");
		submit(exchange, R.id.btn_alipay, "提交成功，我们将尽快为您处理");
	}

	@Test
	public void patientInfoPageShowsTheRecordedValues() throws Exception {
		logIn();
		String[][] patients = { { "20001", "张伟 男 56岁 172cm 78Kg II型 5年" }, { "20004", "杨丽 女 29岁 163cm 62Kg 妊娠型 3个月" } };
		for (String[] p : patients) {
			Activity info = start(SettingInfoActivity.class, new Intent(app(), SettingInfoActivity.class).putExtra("msgbox_uid", p[0]));
			// The last word of the expected line, for example 5年 for the first patient, marks the
			// load as done, since the disease age is among the fields filled.
			waitUntil("the patient's data", shows(info, R.id.tv_diseaseage, p[1].substring(p[1].lastIndexOf(' ') + 1)));
			// Seven fields joined with spaces must give the whole expected line.
			assertEquals(p[1], texts(info, R.id.tv_username, R.id.tv_usersex, R.id.tv_userage, R.id.tv_height, R.id.tv_weight, R.id.tv_type,
					R.id.tv_diseaseage));
		}
	}

	/** Taps the button once it is enabled again (it stays disabled for 2 s after a refused check) and waits for the message. */
	private static void submit(final Activity a, final int button, String message) throws Exception {
		// A disabled button ignores clicks, so a tap before it is enabled again would be lost and
		// the toast would not come.
		waitUntil("the button", new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(button).isEnabled();
			}
		});
		a.findViewById(button).performClick();
		waitForToast(message);
	}
}
