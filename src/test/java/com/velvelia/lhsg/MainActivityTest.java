/*
 * Checks MainActivity's entry points one at a time: launch settings, passing account and language
 * to the engine, storing user strings, the update prompt, the back-key exit prompt and lifecycle
 * forwarding. Each test launches the activity anew and reads the effects from logs, system
 * settings, a file and shadows.
 */
package com.velvelia.lhsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends HostTest {
	/**
	 * HostTest sets the screen-off timeout to 30000 before launch, so 600000 here shows that
	 * launch raised it; exactly one service is bound.
	 */
	@Test
	public void launchKeepsScreenOnSetsTimeoutAndTellsLanguage() {
		launch();
		assertEquals(600000, timeout());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
		assertTrue(log("libgame").contains("setLanguage[en, en_us]"));
	}

	@Test
	public void letUserLoginHandsAccountToEngine() {
		launch();
		MainActivity.LetUserLogin(1001, "open", "key", 3, "pay", "pf", "pfKey");
		assertTrue(log("libgame").contains("SetAccountInfo[1001, open, key, 3, pay, pf, pfKey]"));
	}

	/**
	 * With true, values go to lhsg.usd at the external storage root in Properties format; with
	 * false, they read back through GetUserString, which gives an empty string for an unknown key.
	 */
	@Test
	public void userStringsArePreferencesOrGlobalFile() throws Exception {
		launch();
		MainActivity.SetUserString("sound", "off", true);
		MainActivity.SetUserString("level", "7", true);
		Properties props = new Properties();
		try (FileInputStream in = new FileInputStream(new File(Environment.getExternalStorageDirectory(), "lhsg.usd"))) {
			props.load(in);
		}
		assertEquals("off", props.getProperty("sound"));
		assertEquals("7", props.getProperty("level"));

		MainActivity.SetUserString("name", "velv", false);
		assertEquals("velv", MainActivity.GetUserString("name"));
		assertEquals("", MainActivity.GetUserString("missing"));
	}

	/**
	 * No closes the box without starting anything; yes starts an ACTION_VIEW intent on the given
	 * URL.
	 */
	@Test
	public void packageUpdateBoxOpensUrlOnYesOnly() {
		launch();
		MainActivity.showPackageUpdateBox("http://localhost/lhsg.apk");
		idle();
		AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.new_version), shadowOf(box).getMessage().toString());
		box.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(box.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		MainActivity.showPackageUpdateBox("http://localhost/lhsg.apk");
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://localhost/lhsg.apk", view.getDataString());
	}

	/**
	 * The back key is consumed and opens the exit prompt: no keeps the raised timeout, and yes
	 * exits after putting back 30000 and telling analytics.
	 */
	@Test
	public void backKeyAsksToExitAndYesRestoresTimeout() {
		launch();
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.ExitGame), shadowOf(exit).getMessage().toString());
		assertFalse(exits(() -> exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()));
		assertFalse(exit.isShowing());
		assertEquals(600000, timeout());

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(exits(() -> ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()));
		assertEquals(30000, timeout());
		assertTrue(log("DataEye").contains("onKillProcessOrExit"));
	}

	/**
	 * A full pause, resume, save, stop and destroy run must reach the analytics and Facebook
	 * lifecycle hooks and unbind the one service connection made at launch.
	 */
	@Test
	public void lifecycleReachesAnalyticsFacebookAndUnbindsBilling() {
		launch();
		controller.pause().resume().saveInstanceState(new Bundle()).pause().stop().destroy();
		assertTrue(log("DataEye").containsAll(Arrays.asList("onPause", "onResume")));
		assertTrue(log("Facebook").containsAll(Arrays.asList("onPause", "onResume", "onSaveInstanceState", "onDestroy")));
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}
}
