/*
 * Drives the app's account screens under Robolectric against the backend replacement, using the
 * AppTestBase helpers start, next, type, text, waitUntil and waitForToast. Each test opens a
 * screen, fills fields and taps buttons, then checks the activity that follows, the toast shown,
 * or the values left in shared preferences. The two helpers tap and smsCode wait for the UI to
 * settle before they act or read. smsCode takes the code from the backend's Account record, so no
 * real SMS is involved. One test moves the tyjy.server property and restores it in a finally
 * block, so later tests still reach the running server.
 */
package com.solvelia.tyjy.pubdoc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.solvelia.tyjy.pubdoc.AppTestBase;
import com.solvelia.tyjy.pubdoc.R;
import com.solvelia.tyjy.pubdoc.util.manager.ShareManager;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Account;

/** The account jobs from the start: splash, log in, register, forgotten password, change password, log out. */
public class AccountTest extends AppTestBase {

	/** Waits for the enabled view (a tapped button may stay disabled a moment), taps it and waits for the toast. */
	private static void tap(Activity a, int id, String toast) throws Exception {
		// The view is captured once and read inside the callable, so the wait checks the button's
		// live state on each poll.
		final View v = a.findViewById(id);
		// A click on a disabled view does nothing, so tapping before the button is enabled again
		// would leave waitForToast waiting for a toast that never comes.
		waitUntil("an enabled button", new Callable<Boolean>() {
			public Boolean call() {
				return v.isEnabled();
			}
		});
		// Clears the toasts recorded so far, so the toast waited for is one raised by this tap and
		// not a leftover from an earlier step.
		ShadowToast.reset();
		v.performClick();
		waitForToast(toast);
	}

	/** Asks for the SMS code on the screen (the button then counts down) and reads it as the user reads the message. */
	private static String smsCode(Activity a, int button, final String phone) throws Exception {
		final View v = a.findViewById(button);
		v.performClick();
		// The wait holds until three things are true: the backend has issued a code for this
		// phone, the button is no longer clickable, and its label ends with the countdown's 秒.
		// Only then is the code read back and returned.
		waitUntil("the SMS code", new Callable<Boolean>() {
			public Boolean call() {
				return Account.code(phone) != null && !v.isClickable() && ((TextView) v).getText().toString().endsWith("秒");
			}
		});
		return Account.code(phone);
	}

	/**
	 * A missing key reads as "", so assertEquals("", pref(...)) holds both for a value that was
	 * cleared and for one that was never written.
	 */
	private static String pref(String file, String key) {
		return app().getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
	}

	@Test
	public void startShowsTheGuideOnceThenLoginOrTheMainScreen() throws Exception {
		// On the first start the splash goes to the guide pager. Page index 3 is the page where
		// the start button must be visible.
		start(SplashActivity.class);
		BootPagerActivity guide = next(BootPagerActivity.class);
		((ViewPager) guide.findViewById(R.id.vp)).setCurrentItem(3);
		idle();
		assertEquals(View.VISIBLE, guide.findViewById(R.id.tv_start).getVisibility());
		guide.findViewById(R.id.tv_start).performClick();
		next(ChoosePositionActivity.class);
		// later starts skip the guide: no account leads to login, a stored account and IM token to the main screen
		start(SplashActivity.class);
		next(LoginActivity.class);
		// logIn stores the account and IM token, so the splash that follows goes to MainActivity
		// instead of the login screen.
		logIn();
		start(SplashActivity.class);
		next(MainActivity.class);
	}

	@Test
	public void logInStoresTheAccountAndImTokenAndOpensTheMainScreen() throws Exception {
		// Logs in by typing into the real fields, then checks what the login stored under the
		// AccountMan, RCIM and GetDoctInfo preference files.
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.et_username, PHONE);
		type(login, R.id.et_password, PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		next(MainActivity.class);
		assertTrue(login.isFinishing());
		// The stored account is JSON text, and uid 10001 is the account that belongs to PHONE.
		assertTrue(pref("AccountMan", "account").contains("\"uid\":10001"));
		assertNotEquals("", pref("RCIM", "token"));
		assertEquals(PHONE, pref("GetDoctInfo", "username"));
		// the next login screen shows the phone with its middle digits hidden
		assertEquals("138****0001", text(start(LoginActivity.class), R.id.et_username));
	}

	@Test
	public void logInGoesOverHttpsWhereTheUrlSaysHttp() throws Exception {
		// the replacement answers HTTPS only; the login's http:// request reaches it
		System.setProperty("tyjy.server", server.getBaseUrl().replace("https://", "http://"));
		try {
			logInAs(PHONE);
		} finally {
			System.setProperty("tyjy.server", server.getBaseUrl());
		}
	}

	@Test
	public void loadingViewClosedRightAfterItOpensStaysClosed() throws Exception {
		logIn();
		ChangeSecateActivity screen = start(ChangeSecateActivity.class);
		// The loading view is opened and dismissed at once, and idle then runs any queued UI work.
		// No dialog may still be showing afterwards, so a delayed show must not reopen a view that
		// was already closed.
		screen.showLoadingView(screen);
		screen.dismissLoadingView();
		idle();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d.isShowing());
		}
	}

	@Test
	public void logInChecksItsFieldsAndSendsUnreviewedAccountsToTheReviewScreen() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		// The checks run in this order: empty phone, a 10-digit phone, empty password, a
		// 5-character password (6 is the minimum), then a wrong password. Each step fixes only the
		// field that the previous toast complained about.
		tap(login, R.id.btn_login, "请输入手机号码");
		type(login, R.id.et_username, "1380000000");
		tap(login, R.id.btn_login, "手机号码输入有误");
		type(login, R.id.et_username, PHONE);
		tap(login, R.id.btn_login, "请输入密码");
		type(login, R.id.et_password, "12345");
		tap(login, R.id.btn_login, "密码不能少于6位");
		type(login, R.id.et_password, "654321");
		tap(login, R.id.btn_login, "密码错误");
		// 13800000003 is a doctor under review, 13800000004 a nurse whose review was refused
		type(login, R.id.et_username, "13800000003");
		type(login, R.id.et_password, PASSWORD);
		tap(login, R.id.btn_login, "您的账号正在审核中，请耐心等待");
		assertEquals("您的医生资格正在审核中，审核通过后即可登录使用，请耐心等待。",
				text(next(CheckInformationActivity.class), R.id.tv_check_info));
		type(login, R.id.et_username, "13800000004");
		tap(login, R.id.btn_login, "您的资质审核未通过，请重新提交资料");
		assertEquals("您的护士资格审核未通过，暂不能登录使用。", text(next(CheckInformationActivity.class), R.id.tv_check_info));
		// No refused login may leave an IM token behind.
		assertEquals("", pref("RCIM", "token"));
	}

	@Test
	public void registerAsDoctorWithAnSmsCodeThenWaitForReview() throws Exception {
		String phone = "13800000009";
		LoginActivity login = start(LoginActivity.class);
		login.findViewById(R.id.tv_newuser).performClick();
		ChoosePositionActivity choose = next(ChoosePositionActivity.class);
		choose.findViewById(R.id.rl_doc).performClick();
		RegisterActivity register = next(RegisterActivity.class);
		// Opening the terms screen is checked through next, which also moves past it before typing
		// continues on the register screen.
		register.findViewById(R.id.tv_termofservice).performClick();
		next(ServiceTermActivity.class);
		type(register, R.id.et_reg_uname, phone);
		// The code comes from the backend through smsCode and is typed as the user would type it
		// from the message.
		type(register, R.id.et_code, smsCode(register, R.id.btn_getcode, phone));
		type(register, R.id.et_reg_pass, "abc123");
		register.findViewById(R.id.btn_register).performClick();
		assertEquals("您的医生资格正在审核中，审核通过后即可登录使用，请耐心等待。",
				text(next(CheckInformationActivity.class), R.id.tv_check_info));
		// A successful registration finishes both the role chooser and the register screen, so
		// back does not return to them.
		assertTrue(choose.isFinishing() && register.isFinishing());
		// the login screen offers the new phone; the account waits for review
		login = start(LoginActivity.class);
		assertEquals("138****0009", text(login, R.id.et_username));
		type(login, R.id.et_password, "abc123");
		tap(login, R.id.btn_login, "您的账号正在审核中，请耐心等待");
	}

	@Test
	public void registerRefusesATakenPhoneAWrongCodeABadPasswordAndUnreadTerms() throws Exception {
		ChoosePositionActivity choose = start(ChoosePositionActivity.class);
		choose.findViewById(R.id.rl_nurse).performClick();
		RegisterActivity register = next(RegisterActivity.class);
		type(register, R.id.et_reg_uname, PHONE);
		// PHONE is already registered, so asking for a code is refused with a toast and nothing is
		// sent.
		tap(register, R.id.btn_getcode, "该手机号已注册");
		String phone = "13800000008";
		type(register, R.id.et_reg_uname, phone);
		String code = smsCode(register, R.id.btn_getcode, phone);
		// Picks a code that is certain to be wrong: 1111 if the real code is 0000, and 0000
		// otherwise.
		type(register, R.id.et_code, "0000".equals(code) ? "1111" : "0000");
		type(register, R.id.et_reg_pass, "abc123");
		tap(register, R.id.btn_register, "验证码错误");
		type(register, R.id.et_code, code);
		type(register, R.id.et_reg_pass, "");
		tap(register, R.id.btn_register, "请输入密码");
		type(register, R.id.et_reg_pass, "abc123");
		// The only change before this tap is toggling the terms checkbox, and the expected toast
		// asks the user to agree to the terms first.
		register.findViewById(R.id.cb_service_switch).performClick();
		tap(register, R.id.btn_register, "请先阅读并同意服务条款");
	}

	@Test
	public void forgottenPasswordIsResetWithAnSmsCodeThenLogsIn() throws Exception {
		String phone = "13800000002";
		LoginActivity login = start(LoginActivity.class);
		login.findViewById(R.id.tv_notlogin).performClick();
		FindPasswordActivity find = next(FindPasswordActivity.class);
		type(find, R.id.et_set_name, phone);
		String code = smsCode(find, R.id.btn_getsetcode, phone);
		// smsCode has already seen the code issued; this also waits for the app's own confirmation
		// toast.
		waitForToast("验证码已发送");
		type(find, R.id.et_set_code, "0000".equals(code) ? "1111" : "0000");
		tap(find, R.id.btn_setpwd, "验证码错误");
		// the button comes back for another try
		type(find, R.id.et_set_code, code);
		tap(find, R.id.btn_setpwd, "验证成功");
		NewPasswordActivity newPassword = next(NewPasswordActivity.class);
		type(newPassword, R.id.et_set_pass, "12345");
		tap(newPassword, R.id.btn_newpwd, "密码不能少于6位");
		type(newPassword, R.id.et_set_pass, "654321");
		// A valid new password raises no toast to wait for. The return to the login screen is the
		// success signal.
		newPassword.findViewById(R.id.btn_newpwd).performClick();
		login = next(LoginActivity.class);
		type(login, R.id.et_username, phone);
		type(login, R.id.et_password, "654321");
		login.findViewById(R.id.btn_login).performClick();
		next(MainActivity.class);
	}

	@Test
	public void newerMobilePrefixesRegisterAndAskForAResetCodeAndThePhoneStaysWhileTheSmsIsRead() throws Exception {
		// A 199 prefix must pass the app's phone check both for registration and for the reset
		// code.
		String phone = "19900000009";
		start(ChoosePositionActivity.class).findViewById(R.id.rl_doc).performClick();
		RegisterActivity register = next(RegisterActivity.class);
		type(register, R.id.et_reg_uname, phone);
		type(register, R.id.et_code, smsCode(register, R.id.btn_getcode, phone));
		type(register, R.id.et_reg_pass, "abc123");
		register.findViewById(R.id.btn_register).performClick();
		next(CheckInformationActivity.class);
		// Built directly through a controller so the test can drive the lifecycle through pause,
		// stop, restart, start and resume.
		ActivityController<FindPasswordActivity> find = Robolectric.buildActivity(FindPasswordActivity.class).setup();
		type(find.get(), R.id.et_set_name, phone);
		smsCode(find.get(), R.id.btn_getsetcode, phone);
		// the user leaves for the messages app and comes back
		find.pause().stop().restart().start().resume();
		// The typed phone must survive the round trip through the lifecycle.
		assertEquals(phone, text(find.get(), R.id.et_set_name));
	}

	@Test
	public void changePasswordChecksTheFieldsAndTakesEffect() throws Exception {
		logIn();
		SetSettingActivity settings = start(SetSettingActivity.class);
		settings.findViewById(R.id.rl_setsecret).performClick();
		ChangeSecateActivity change = next(ChangeSecateActivity.class);
		type(change, R.id.secate_old, PASSWORD);
		// The new password repeated twice is 5 characters, so it fails the length check before the
		// old password is compared.
		type(change, R.id.secate_new, "65432");
		type(change, R.id.secate_new_again, "65432");
		tap(change, R.id.btn_usubmit, "密码不能少于6位");
		type(change, R.id.secate_new, PASSWORD);
		type(change, R.id.secate_new_again, PASSWORD);
		tap(change, R.id.btn_usubmit, "旧密码与新密码不能相同");
		type(change, R.id.secate_new, "654321");
		// secate_new now differs from secate_new_again, which still holds PASSWORD.
		tap(change, R.id.btn_usubmit, "两次新密码不一致");
		type(change, R.id.secate_new_again, "654321");
		tap(change, R.id.btn_usubmit, "密码修改成功");
		assertTrue(change.isFinishing());
		// the old password no longer holds; the new one changes it back
		settings.findViewById(R.id.rl_setsecret).performClick();
		change = next(ChangeSecateActivity.class);
		type(change, R.id.secate_old, PASSWORD);
		type(change, R.id.secate_new, "abcdef");
		type(change, R.id.secate_new_again, "abcdef");
		// After the first change, PASSWORD is no longer the current password, so the server
		// reports the old one as wrong.
		tap(change, R.id.btn_usubmit, "原密码错误");
		type(change, R.id.secate_old, "654321");
		type(change, R.id.secate_new, PASSWORD);
		type(change, R.id.secate_new_again, PASSWORD);
		// Changing it back leaves the account with PASSWORD again by the end of the test.
		tap(change, R.id.btn_usubmit, "密码修改成功");
	}

	@Test
	public void logOutClearsTheImTokenClosesTheMainScreenAndShowsLogin() throws Exception {
		logIn();
		MainActivity main = start(MainActivity.class);
		main.findViewById(R.id.tab_setting).performClick();
		// Runs the tab switch so the settings fragment's views exist before img_set is looked up.
		idle();
		main.findViewById(R.id.img_set).performClick();
		SetSettingActivity settings = next(SetSettingActivity.class);
		assertEquals(PHONE, text(settings, R.id.tv_account));
		settings.findViewById(R.id.tv_exit).performClick();
		next(LoginActivity.class);
		assertEquals("", pref("RCIM", "token"));
		// Logging out finishes the main screen too, not only settings.
		assertTrue(main.isFinishing() && settings.isFinishing());
		// the next start (the guide was seen before) asks for the login again
		ShareManager.setFirstStart(app(), false);
		// With the guide marked as seen and the token cleared, the splash must lead to login.
		start(SplashActivity.class);
		next(LoginActivity.class);
	}
}
