/*
 * Drives the account screens in Robolectric against the server that AppTest starts. The tests
 * check the latest toast, the activities started and finished, and the login stored in the
 * LoginAccount.SP_LOGIN_INFO preferences. When a test needs an existing account, AppTest.login
 * registers a fresh user with password pw, and the application's login flag is checked after
 * saving, clearing and restarting.
 */
package com.soldaTo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.soldaTo.account.LoginAccount;
import com.soldaTo.activity.ForgetPasswordActivity;
import com.soldaTo.activity.LoginActivity;
import com.soldaTo.activity.MyCollectActivity;
import com.soldaTo.activity.MyCreateMusicActivity;
import com.soldaTo.activity.RegisterActivity;
import com.soldaTo.application.MusicMediaAppliection;
import com.soldaTo.tab.activity.MyActivity;
import com.soldaTo.xiaoju.activity.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Opens the preferences file that LoginAccount writes, so tests can see what a login left
	 * behind.
	 */
	private static SharedPreferences saved() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(LoginAccount.SP_LOGIN_INFO, Context.MODE_PRIVATE);
	}

	@Test
	public void registerChecksFieldsInOrderThenSavesLoginAndClosesLogin() {
		LoginActivity login = start(LoginActivity.class, null);
		login.findViewById(R.id.btnRegister).performClick();
		// Peeked, not taken: next below consumes the started intent, and the same intent is needed
		// later to hand the register result back to login.
		Intent request = shadowOf(login).peekNextStartedActivity();
		RegisterActivity register = next(login, RegisterActivity.class);
		int[] fields = { R.id.textUserName, R.id.textPassword, R.id.textEmail, R.id.textPhone };
		String[] asks = { "请输入用户名!", "请输入登录密码!", "请输入邮箱!", "请输入手机号!" };
		// nanoTime keeps the name new, because the server lives for the whole test run.
		String name = "reg" + System.nanoTime();
		// Clicking while field i is empty must show its message, and filling it moves the check
		// on, so the messages prove the order name, password, email, phone.
		for (int i = 0; i < fields.length; i++) {
			register.findViewById(R.id.btnRegister).performClick();
			assertEquals(asks[i], ShadowToast.getTextOfLatestToast());
			type(register, fields[i], i == 0 ? name : "x" + i);
		}
		register.findViewById(R.id.btnRegister).performClick();
		waitForToast("注册成功!");
		assertTrue(register.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		assertEquals(name, saved().getString("username", null));
		assertTrue(MusicMediaAppliection.getInstance().isLogin());

		// Hands the register result to login as onActivityResult would; login must then close
		// itself.
		shadowOf(login).receiveResult(request, Activity.RESULT_OK,
				shadowOf(register).getResultIntent());
		waitFor(login::isFinishing);

		// A second sign-up with the same name is refused by the server and leaves the screen open.
		RegisterActivity again = start(RegisterActivity.class, null);
		for (int i = 0; i < fields.length; i++) {
			type(again, fields[i], i == 0 ? name : "y");
		}
		again.findViewById(R.id.btnRegister).performClick();
		waitForToast("用户名已存在");
		assertFalse(again.isFinishing());
	}

	@Test
	public void loginChecksFieldsAndPasswordThenSavesTheAccount() throws Exception {
		login("someone");
		String name = saved().getString("username", null);
		// Clearing the saved login makes LoginActivity start signed out, for a user that exists on
		// the server.
		LoginAccount.getInstance().clearLoginInfo(RuntimeEnvironment.getApplication());

		LoginActivity login = start(LoginActivity.class, null);
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals("请输入用户名!", ShadowToast.getTextOfLatestToast());
		type(login, R.id.textUserName, name);
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals("请输入密码!", ShadowToast.getTextOfLatestToast());
		// Any password other than pw, the one AppTest.login registered, is rejected.
		type(login, R.id.textPassword, "wrong");
		login.findViewById(R.id.btnLogin).performClick();
		waitForToast("用户名或密码错误");
		assertFalse(login.isFinishing());

		type(login, R.id.textPassword, "pw");
		login.findViewById(R.id.btnLogin).performClick();
		waitForToast("登录成功!");
		waitFor(login::isFinishing);
		// Saved by this login, since the earlier save was cleared; AppTest.login registered the
		// address as the name plus @example.com.
		assertEquals(name + "@example.com", saved().getString("email", null));

		login.findViewById(R.id.textWangJiMiMa).performClick();
		assertEquals(ForgetPasswordActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void savedLoginIsRestoredWhenTheAppStarts() throws Exception {
		String token = login("restored");
		// Dropping the singleton and the flag, then running onCreate again, acts like a fresh
		// process that must read the token back from preferences.
		clearLoginAccount();
		MusicMediaAppliection.getInstance().setLogin(false);
		MusicMediaAppliection.getInstance().onCreate();
		assertTrue(MusicMediaAppliection.getInstance().isLogin());
		assertEquals(token, LoginAccount.getInstance().getToken());
	}

	@Test
	public void logOutClearsTheSavedLogin() throws Exception {
		login("leaving");
		LoginAccount.getInstance().clearLoginInfo(RuntimeEnvironment.getApplication());
		assertFalse(MusicMediaAppliection.getInstance().isLogin());
		// Logging out empties the preferences entirely, so a restart finds nothing to restore.
		assertTrue(saved().getAll().isEmpty());
		MusicMediaAppliection.getInstance().onCreate();
		assertFalse(MusicMediaAppliection.getInstance().isLogin());
	}

	@Test
	public void forgotPasswordKnowsRegisteredEmails() throws Exception {
		login("forgetful");
		String email = saved().getString("email", null);
		// Three replies in turn: an empty field, an address nobody registered, and the one
		// AppTest.login registered.
		ForgetPasswordActivity forget = start(ForgetPasswordActivity.class, null);
		forget.findViewById(R.id.btnDetermine).performClick();
		assertEquals("请输入邮箱地址!", ShadowToast.getTextOfLatestToast());
		type(forget, R.id.textEmail, "nobody@example.com");
		forget.findViewById(R.id.btnDetermine).performClick();
		waitForToast("该邮箱未注册");
		type(forget, R.id.textEmail, email);
		forget.findViewById(R.id.btnDetermine).performClick();
		waitForToast("申请成功!请查看电子邮箱");
	}

	@Test
	public void mineTabOpensItsScreensOnlyWhenLoggedIn() throws Exception {
		// Signed out, the collection entry only toasts and starts LoginActivity; next throws if
		// anything else was started.
		MyActivity my = start(MyActivity.class, null);
		my.findViewById(R.id.textMyCollect).performClick();
		assertEquals("请登录!", ShadowToast.getTextOfLatestToast());
		next(my, LoginActivity.class);

		login("mine");
		my.findViewById(R.id.textMyCollect).performClick();
		assertEquals(MyCollectActivity.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());
		my.findViewById(R.id.textMyCreateMusic).performClick();
		Intent intent = shadowOf(my).getNextStartedActivity();
		assertEquals(MyCreateMusicActivity.class.getName(), intent.getComponent().getClassName());
		// Nothing more is queued after the two clicks, so each entry started exactly one screen.
		assertNull(shadowOf(my).getNextStartedActivity());
	}
}
