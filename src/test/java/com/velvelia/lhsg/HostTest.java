package com.velvelia.lhsg;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Launches MainActivity as the host does, with the device's screen-off timeout at 30000 ms and System.exit trapped. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
	static final String TIMEOUT = Settings.System.SCREEN_OFF_TIMEOUT;
	Application app;
	ActivityController<MainActivity> controller;
	MainActivity activity;

	@Before
	public void trapExit() {
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
	}

	@After
	public void releaseExit() {
		System.setSecurityManager(null);
	}

	void launch() {
		app = RuntimeEnvironment.getApplication();
		Settings.System.putInt(app.getContentResolver(), TIMEOUT, 30000);
		// The account dialog lives as long as the process: each test is a new process.
		ReflectionHelpers.setStaticField(MainActivity.class, "mAccountInstance", null);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	int timeout() {
		return Settings.System.getInt(app.getContentResolver(), TIMEOUT, -1);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<String> log(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	/** Runs the main looper until done holds, for work done on other threads. */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			idle();
		}
		idle(); // what was posted before done held
		assertTrue(done.getAsBoolean());
	}

	/** Waits until the tag has logged a line that starts with start. */
	static void waitFor(String tag, String start) throws InterruptedException {
		await(() -> line(tag, start) != null);
	}

	static String line(String tag, String start) {
		for (String message : log(tag)) {
			if (message.startsWith(start)) {
				return message;
			}
		}
		return null;
	}

	/** True when the action ends in System.exit. */
	static boolean exits(Runnable action) {
		try {
			action.run();
			idle();
			return false;
		} catch (SecurityException e) {
			return true;
		}
	}
}
