// Stand-in for the Facebook SDK 3.x UiLifecycleHelper: onCreate makes a new active Session in which
// nobody is signed in and tells the callback of its changes; each call is logged under the tag Facebook.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class UiLifecycleHelper {
	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
		Log.i("Facebook", "onCreate");
		Session session = new Session();
		session.addCallback(callback);
		Session.setActiveSession(session);
	}

	public void onResume() {
		Log.i("Facebook", "onResume");
	}

	public void onPause() {
		Log.i("Facebook", "onPause");
	}

	public void onDestroy() {
		Log.i("Facebook", "onDestroy");
	}

	public void onSaveInstanceState(Bundle outState) {
		Log.i("Facebook", "onSaveInstanceState");
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("Facebook", "onActivityResult(" + requestCode + ")");
	}
}
