// Stand-in for the Facebook SDK 3.x Session. It signs nobody in by itself: only a test's own call to
// open(token) opens it. State changes are logged under the tag Facebook and told to the callbacks.
package com.facebook;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Session {
	private static Session activeSession;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state = SessionState.CREATED;
	private String accessToken;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public void addCallback(StatusCallback callback) {
		callbacks.add(callback);
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public String getAccessToken() {
		return accessToken;
	}

	// Not the SDK's: the sign-in that the stand-in cannot do, for a test to call.
	public void open(String token) {
		accessToken = token;
		setState(SessionState.OPENED);
	}

	public void closeAndClearTokenInformation() {
		accessToken = null;
		setState(SessionState.CLOSED);
	}

	private void setState(SessionState newState) {
		state = newState;
		Log.i("Facebook", "session " + newState);
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			callback.call(this, newState, null);
		}
	}
}
