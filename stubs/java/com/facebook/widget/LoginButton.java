// Stand-in for the Facebook SDK 3.x LoginButton. A click while the active session is open logs out:
// the session is closed and the callback hears of no user. Otherwise it signs nobody in.
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.model.GraphUser;

public class LoginButton extends Button {
	private UserInfoChangedCallback userInfoChangedCallback;

	public interface UserInfoChangedCallback {
		void onUserInfoFetched(GraphUser user);
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Facebook");
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Session session = Session.getActiveSession();
				if (session == null || !session.isOpened()) {
					Log.i("Facebook", "log in asked: the stand-in signs nobody in");
					return;
				}
				session.closeAndClearTokenInformation();
				if (userInfoChangedCallback != null) {
					userInfoChangedCallback.onUserInfoFetched(null);
				}
			}
		});
	}

	public void setUserInfoChangedCallback(UserInfoChangedCallback callback) {
		userInfoChangedCallback = callback;
	}
}
