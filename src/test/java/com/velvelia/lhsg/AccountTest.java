/*
 * Runs the account login flow end to end. Each test starts its own account server, points
 * UserService.url at it and opens the login dialog, then works through the login and register
 * dialogs. Results are read from toasts, from the userInfo preferences and from the lines logged
 * under the libgame, DataEye and account-server tags. Engine lines are awaited rather than checked
 * at once. ShadowLog.clear before a repeat login makes waitFor match only the new line.
 */
package com.velvelia.lhsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.Session;
import com.velvelia.account.UserService;
import com.velvelia.host.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends HostTest {
	AccountServer server;
	Dialog login;

	/**
	 * Runs before every test, so each one starts with the login dialog showing and a new server
	 * with no accounts.
	 */
	@Before
	public void showLogin() throws Exception {
		server = new AccountServer();
		UserService.url = server.url();
		launch();
		MainActivity.UserLogin();
		idle();
		login = ShadowDialog.getLatestDialog();
		assertTrue(login.isShowing());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		idle();
	}

	/** Registers the prefilled name and password; returns them. */
	String[] register() throws Exception {
		// textView2 on the login dialog opens the register dialog. Waiting for a SetOwnAccount
		// line prefixed with the name returns only once the engine has the new account.
		click(login, R.id.textView2);
		Dialog register = ShadowDialog.getLatestDialog();
		String[] account = { text(register, R.id.editText1), text(register, R.id.editText2) };
		click(register, R.id.button1);
		waitFor("libgame", "SetOwnAccount[" + account[0] + ", ");
		assertFalse(register.isShowing());
		return account;
	}

	SharedPreferences userInfo() {
		return app.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	void logIn(String name, String password) {
		((TextView) login.findViewById(R.id.editText1)).setText(name);
		((TextView) login.findViewById(R.id.editText2)).setText(password);
		click(login, R.id.Button2);
	}

	void awaitToast(int id) throws InterruptedException {
		await(() -> activity.getString(id).equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Prefilled names are two lowercase letters and four digits, such as ab1234, and passwords are
	 * six digits; textView3 leads back to the login dialog.
	 */
	@Test
	public void registrationIsPrefilledLogsInAndLinksBack() throws Exception {
		click(login, R.id.textView2);
		Dialog register = ShadowDialog.getLatestDialog();
		assertFalse(login.isShowing());
		assertTrue(text(register, R.id.editText1).matches("[a-z]{2}[0-9]{4}"));
		assertTrue(text(register, R.id.editText2).matches("[0-9]{6}"));
		click(register, R.id.textView3);
		assertTrue(login.isShowing());
		assertFalse(register.isShowing());

		String[] account = register();
		// The line reads SetOwnAccount[ab1234, token], and splitting on ", " leaves the token with
		// the closing bracket, so an empty token would leave just "]".
		String token = line("libgame", "SetOwnAccount[").split(", ")[1];
		assertNotEquals("]", token);
		assertEquals(account[0], userInfo().getString("USER_NAME", null));
		assertEquals(account[1], userInfo().getString("PASSWORD", null));
	}

	/**
	 * abc gets the name toast, and the empty server log at the end shows no request was sent for
	 * it; after stop, the second login finds no server and gets the timeout toast.
	 */
	@Test
	public void loginRejectsBadNameAndReportsNoServer() throws Exception {
		logIn("abc", "secret1");
		awaitToast(R.string.nameerror);

		server.stop();
		logIn("player1", "secret1");
		awaitToast(R.string.timeout);
		assertTrue(log("account-server").isEmpty());
	}

	/**
	 * Logging out of an account login asks to exit: cancel keeps the process, confirm exits and
	 * leaves AISCKECK stored false.
	 */
	@Test
	public void accountLogoutClearsAutoLoginThenLoginChecksPasswordAndRemembers() throws Exception {
		String[] account = register();
		MainActivity.UserLogout();
		idle();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.ExitGame), shadowOf(exit).getTitle().toString());
		assertTrue(log("DataEye").contains("logout"));
		assertFalse(exits(() -> exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()));
		assertTrue(exits(() -> exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
		assertFalse(userInfo().getBoolean("AISCKECK", true));

		// After relaunch the saved name and CheckBox2 are kept; checking CheckBox1 before a good
		// login makes the next UserLogin log in without showing a dialog.
		launch();
		MainActivity.UserLogin();
		idle();
		login = ShadowDialog.getLatestDialog();
		assertEquals(account[0], text(login, R.id.editText1));
		assertTrue(((CheckBox) login.findViewById(R.id.CheckBox2)).isChecked());
		logIn(account[0], "wrong1");
		awaitToast(R.string.ERR_INCORRECT);

		((CheckBox) login.findViewById(R.id.CheckBox1)).setChecked(true);
		ShadowLog.clear();
		logIn(account[0], account[1]);
		waitFor("libgame", "SetOwnAccount[" + account[0] + ", ");
		assertFalse(login.isShowing());

		ShadowLog.clear();
		MainActivity.UserLogin();
		idle();
		waitFor("libgame", "SetOwnAccount[" + account[0] + ", ");
		// The same dialog object that is not showing means the login ran from saved values.
		assertSame(login, ShadowDialog.getLatestDialog());
		assertFalse(login.isShowing());
	}

	/**
	 * The overwritten password is sent on UserLogin with no click and gets ERR_INCORRECT, which
	 * shows the registration left saved details in use; the dialog then opens with CheckBox1 still
	 * checked.
	 */
	@Test
	public void rejectedAutoLoginShowsLoginDialogWhoseBoxesAreKept() throws Exception {
		String[] account = register();
		userInfo().edit().putString("PASSWORD", "wrong1").commit();
		launch();
		MainActivity.UserLogin();
		idle();
		awaitToast(R.string.ERR_INCORRECT);
		login = ShadowDialog.getLatestDialog();
		assertTrue(login.isShowing());
		assertTrue(((CheckBox) login.findViewById(R.id.CheckBox1)).isChecked());

		((CheckBox) login.findViewById(R.id.CheckBox2)).setChecked(false);
		((CheckBox) login.findViewById(R.id.CheckBox1)).setChecked(false);
		// With both boxes cleared before a good login, RISCKECK and AISCKECK are both stored
		// false.
		ShadowLog.clear();
		logIn(account[0], account[1]);
		waitFor("libgame", "SetOwnAccount[" + account[0] + ", ");
		assertFalse(userInfo().getBoolean("RISCKECK", true));
		assertFalse(userInfo().getBoolean("AISCKECK", true));
	}

	/**
	 * Back on either dialog opens the exit prompt; confirming puts back the 30000 ms screen-off
	 * timeout that HostTest set before launch.
	 */
	@Test
	public void backKeyOnLoginAndRegisterDialogsAsksToExit() throws Exception {
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.ExitGame), shadowOf(exit).getTitle().toString());
		assertFalse(exits(() -> exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()));
		assertTrue(login.isShowing());

		click(login, R.id.textView2);
		ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(exits(() -> ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
		assertEquals(30000, timeout());
	}

	/**
	 * Opening the session passes its access token to the engine as both the key and the pay token;
	 * a later UserLogin sends the same account again without a new dialog.
	 */
	@Test
	public void facebookSignInHandsTokenToEngine() throws Exception {
		Session.getActiveSession().open("fb-token");
		assertFalse(login.isShowing());
		String account = "SetAccountInfo[1000000388, x, fb-token, 8, fb-token, pf, pfKey]";
		assertTrue(log("libgame").contains(account));

		ShadowLog.clear();
		MainActivity.UserLogin();
		idle();
		assertTrue(log("libgame").contains(account));
		assertSame(login, ShadowDialog.getLatestDialog());
	}

	/**
	 * Facebook logout shows the user settings dialog, and its login button closes the session and
	 * exits.
	 */
	@Test
	public void facebookLogoutShowsUserSettingsWhoseButtonExits() throws Exception {
		Session.getActiveSession().open("fb-token");
		MainActivity.UserLogout();
		idle();
		Dialog settings = ShadowDialog.getLatestDialog();
		assertTrue(settings.isShowing());
		assertTrue(log("DataEye").contains("logout"));
		assertTrue(exits(() -> settings.findViewById(R.id.com_facebook_usersettingsfragment_login_button).performClick()));
		assertFalse(Session.getActiveSession().isOpened());
		assertEquals(30000, timeout());
	}
}
