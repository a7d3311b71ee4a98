/*
 * Shows the account login and registration dialogs, checks credentials through UserService on a
 * background thread, and handles Facebook login through the Facebook SDK's UiLifecycleHelper. The
 * host activity must call onCreate first, because it sets sp and uiHelper, and must forward its
 * lifecycle and activity-result calls to this object. show does one of three things: it reports a
 * held Facebook token, silently retries a saved account login, or builds the login dialog. Button
 * clicks and the silent retry all go through sendRequest, whose thread posts a result code to
 * handler. handler saves the credentials and the "RISCKECK"/"AISCKECK" flags, reports success
 * through LoginCallback, shows a toast for each error and re-enables the dialog controls.
 */
package com.velvelia.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.security.SecureRandom;

import com.dataeye.DCAgent;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.velvelia.lhsg.R;

public class AccountDialog {
	private EditText userEditText;
	private EditText pwdEditText;
	private CheckBox rem_pw;
	private CheckBox auto_login;
	private Button loginBtn;
	private LoginButton facebookbutton;
	private EditText userEditText1;
	private EditText pwdEditText1;
	private Button registerBtn;
	private ProgressBar progressA;
	private ProgressBar progressB;
	private TextView toRegister;
	private TextView toLogin;
	private Dialog loginDialog;
	private Dialog registerDialog;
	private Dialog facebookLogoutDialog;
	private LoginCallback mCallback = null;
	/**
	 * Holds USERCONNECT until sendRequest sets USERCONNECTING, and no code in this class sets it
	 * back; CancelUser branches on this value.
	 */
	private int LoginStyle = 0;
	/**
	 * Set only in onSessionStateChange when a Facebook session opens; once it is non-null, show
	 * reports it with code 1 instead of opening any dialog.
	 */
	private String m_AccessToken = null;
	private String userName;
	private String password;
	private String chosetype;
	/**
	 * 0 means the login dialog was built, 1 means the Facebook token has been reported, and 2 is
	 * set in CancelUser just before the process exits; onSessionStateChange reports a token only
	 * in states 0 and 2, so it is never reported twice.
	 */
	private int FACEBOOKSTATE;
	/**
	 * These codes are compared with msg.what, which sendRequest fills from LoginResult.getres(),
	 * so they must match the values UserService returns.
	 */
	final int ACCOUNT_REGISTER_SUCCESS = 1;
	final int ACCOUNT_LOGIN_SUCCESS = 2;
	final int ACCOUNT_MODIFY_SUCCESS = 3;
	final int ACCOUNT_ERR_INCORRECT = 4;
	final int ACCOUNT_ERR_SIMILAR = 5;
	final int ACCOUNT_ERR_EXIST = 6;
	final int ACCOUNT_ERR_NOT_EXIST = 7;
	final int ACCOUNT_ERR_ILLEGAL = 8;
	final int ACCOUNT_ERR_LENGTH = 9;
	final int ACCOUNT_ERR_DB_QUERY = 10;
	final int ACCOUNT_ERR_DB_WRITE = 11;
	/**
	 * LoginStyle values read by CancelUser.
	 */
	private final int USERCONNECT = 0;
	private final int USERCONNECTING = 1;
	private final int USERCANCEL = 2;

	/**
	 * Assigned only in onCreate, so show, handler and the checkbox listeners all fail with a null
	 * reference if onCreate has not run.
	 */
	private SharedPreferences sp;
	UiLifecycleHelper uiHelper;

	/**
	 * Created with the no-argument constructor, so it is bound to the Looper of the thread that
	 * builds this object; sendRequest's worker thread posts here so that every dialog, toast and
	 * widget update runs on that thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any reply, success or error, ends the wait, so both spinners are hidden first.
			if (progressA != null && progressA.getVisibility() == View.VISIBLE) {
				progressA.setVisibility(View.INVISIBLE);
			}
			if (progressB != null && progressB.getVisibility() == View.VISIBLE) {
				progressB.setVisibility(View.INVISIBLE);
			}

			switch (msg.what) {
			case ACCOUNT_REGISTER_SUCCESS:
				// 注册成功之后写入用户名和密码到SharedPreferences
				SharedPreferences.Editor editor = sp.edit();
				// The registration dialog still holds the name and password just sent, because its
				// fields stay disabled until the reply arrives.
				editor.putString("USER_NAME", userEditText1.getText().toString());
				editor.putString("PASSWORD", pwdEditText1.getText().toString());
				editor.commit();
				// A new account is saved with both flags true, so the next show call logs in
				// silently.
				sp.edit().putBoolean("RISCKECK", true).commit();
				sp.edit().putBoolean("AISCKECK", true).commit();
				if (registerDialog != null) {
					registerDialog.dismiss();
				}
				mCallback.loginResponse(0, (String) msg.obj);
				break;
			case ACCOUNT_LOGIN_SUCCESS:
				// 登录成功之后写入用户名和密码到SharedPreferences
				SharedPreferences.Editor editor1 = sp.edit();
				editor1.putString("USER_NAME", userName);
				editor1.putString("PASSWORD", password);
				if (loginDialog != null) {
					loginDialog.dismiss();
				}
				// loginDialog is null only on the silent path from show, where no checkboxes
				// exist; the short-circuit keeps rem_pw and auto_login from being read then, and
				// both flags are stored as true.
				sp.edit().putBoolean("RISCKECK", loginDialog == null || rem_pw.isChecked()).commit();
				sp.edit().putBoolean("AISCKECK", loginDialog == null || auto_login.isChecked()).commit();
				editor1.commit();
				// Code 0 marks an account login, and msg.obj carries the token from LoginResult;
				// Facebook logins use code 1 instead.
				mCallback.loginResponse(0, (String) msg.obj);
				break;
			case ACCOUNT_MODIFY_SUCCESS:
				Toast.makeText(m_Activity.getApplicationContext(), R.string.MODIFY_SUCCESS, Toast.LENGTH_LONG).show();
				break;
			case ACCOUNT_ERR_INCORRECT:
				Toast.makeText(m_Activity.getApplicationContext(), R.string.ERR_INCORRECT, Toast.LENGTH_LONG).show();
				break;
			case ACCOUNT_ERR_SIMILAR:
				Toast.makeText(m_Activity.getApplicationContext(), R.string.ERR_SIMILAR, Toast.LENGTH_LONG).show();
				break;
			case ACCOUNT_ERR_EXIST:
				Toast.makeText(m_Activity.getApplicationContext(), R.string.ERR_EXIST, Toast.LENGTH_LONG).show();
				break;
			case ACCOUNT_ERR_NOT_EXIST:
				Toast.makeText(m_Activity.getApplicationContext(), R.string.ERR_NOT_EXIST, Toast.LENGTH_LONG).show();
				break;
			case ACCOUNT_ERR_ILLEGAL:
				Toast.makeText(m_Activity.getApplicationContext(), R.string.ERR_ILLEGAL, Toast.LENGTH_LONG).show();
				break;
			case ACCOUNT_ERR_LENGTH:
				Toast.makeText(m_Activity.getApplicationContext(), R.string.ERR_LENGTH, Toast.LENGTH_LONG).show();
				break;
			case ACCOUNT_ERR_DB_QUERY:
				Toast.makeText(m_Activity.getApplicationContext(), R.string.ERR_DB_QUERY, Toast.LENGTH_LONG).show();
				break;
			case ACCOUNT_ERR_DB_WRITE:
				Toast.makeText(m_Activity.getApplicationContext(), R.string.ERR_DB_WRITE, Toast.LENGTH_LONG).show();
				break;
			case 12:
				Toast.makeText(m_Activity.getApplicationContext(), R.string.nameerror, Toast.LENGTH_LONG).show();
				break;
			case 13:
				Toast.makeText(m_Activity.getApplicationContext(), R.string.passerror, Toast.LENGTH_LONG).show();
				break;
			case 14:
				Toast.makeText(m_Activity.getApplicationContext(), R.string.timeout, Toast.LENGTH_LONG).show();
				break;
			}
			// 自动登录失败时显示登录窗口，保留自动登录的选择
			if (loginDialog == null && msg.what != ACCOUNT_LOGIN_SUCCESS) {
				// A failed silent login clears "AISCKECK" so that show builds the dialog this
				// time. Checking auto_login afterwards fires its listener, which writes "AISCKECK"
				// back to true. Because "RISCKECK" was true, show has already filled in the saved
				// name and password.
				sp.edit().putBoolean("AISCKECK", false).commit();
				show(mCallback);
				auto_login.setChecked(true);
			}
			// 恢复控件可点击
			if (loginDialog != null) {
				// Undoes the disabling done by the login and register click handlers; the dialogs
				// may already be dismissed on success, so this only resets the widgets.
				loginBtn.setClickable(true);
				userEditText.setEnabled(true);
				pwdEditText.setEnabled(true);
				rem_pw.setClickable(true);
				auto_login.setClickable(true);
				toRegister.setClickable(true);
				facebookbutton.setClickable(true);
			}
			if (registerDialog != null) {
				userEditText1.setEnabled(true);
				pwdEditText1.setEnabled(true);
				registerBtn.setClickable(true);
				toLogin.setClickable(true);
			}

		}
	};

	/**
	 * Only stores the activity; onCreate must still be called before show.
	 */
	public AccountDialog(Activity activity) {
		m_Activity = activity;
	}

	private Activity m_Activity;

	// 显示账号窗口
	public void show(LoginCallback callback) {

		mCallback = callback;
		// A token from an earlier Facebook login skips both dialogs, and FACEBOOKSTATE becomes 1
		// so onSessionStateChange won't report the token again.
		if (m_AccessToken != null) {
			callback.loginResponse(1, m_AccessToken);
			FACEBOOKSTATE = 1;
		} else {
			userName = sp.getString("USER_NAME", "");
			password = sp.getString("PASSWORD", "");
			// A silent login needs a non-empty saved name and password and both flags set. Without
			// all four, the code falls through to the dialog.
			if (userName.length() > 0 && password.length() > 0 && sp.getBoolean("RISCKECK", false) && sp.getBoolean("AISCKECK", false)) {
				chosetype = "login";
				sendRequest();
			} else {
				FACEBOOKSTATE = 0;
				// 创建登录窗口
				loginDialog = new Dialog(m_Activity, R.style.Dialog_Fullscreen);
				// loginDialog is recreated on every non-silent call, and the widget fields below
				// are looked up again from its new views.
				loginDialog.setContentView(R.layout.activity_main);

				loginDialog.show();

				loginDialog.setOnKeyListener(new Dialog.OnKeyListener() {

					@SuppressWarnings("deprecation")
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Back asks for confirmation; "yes" dismisses the dialog, notifies the
						// exit callback and DCAgent, then ends the process with System.exit(0).
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								new AlertDialog.Builder(m_Activity).setTitle(R.string.ExitGame).setIcon(android.R.drawable.ic_dialog_info)
										.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												loginDialog.dismiss();
												if (mExitCallback != null) {
													mExitCallback.exitResponse();
												}
												DCAgent.onKillProcessOrExit(); // 当应用程序退出时通知DCAgent SDK;
												System.exit(0);
											}
										}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {

											}
										}).setOnCancelListener(new DialogInterface.OnCancelListener() {
											public void onCancel(DialogInterface dialog) {

											}
										}).show();
							}
						}
						// Returning false leaves the key unconsumed, so the dialog's own back
						// handling still runs after the prompt is shown.
						return false;
					}
				});

				// 跳转到注册
				toRegister = (TextView) loginDialog.findViewById(R.id.textView2);
				toRegister.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						loginDialog.dismiss();
						// The registration dialog object is reused, but setContentView inflates
						// fresh views each time, so its widgets, listeners and random credentials
						// are set up again on every visit.
						if (registerDialog == null) {
							registerDialog = new Dialog(m_Activity, R.style.Dialog_Fullscreen);
						}
						registerDialog.setContentView(R.layout.activity_main2);
						registerDialog.show();
						registerDialog.setOnKeyListener(new Dialog.OnKeyListener() {

							@SuppressWarnings("deprecation")
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								if (event.getAction() == KeyEvent.ACTION_DOWN) {
									if (keyCode == KeyEvent.KEYCODE_BACK) {
										new AlertDialog.Builder(m_Activity).setTitle(R.string.ExitGame).setIcon(android.R.drawable.ic_dialog_info)
												.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														registerDialog.dismiss();
														if (mExitCallback != null) {
															mExitCallback.exitResponse();
														}
														DCAgent.onKillProcessOrExit(); // 当应用程序退出时通知DCAgent
														System.exit(0);
													}
												}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {

													}
												}).setOnCancelListener(new DialogInterface.OnCancelListener() {
													public void onCancel(DialogInterface dialog) {

													}
												}).show();
									}
								}
								return false;
							}
						});

						// 跳转到登录
						toLogin = (TextView) registerDialog.findViewById(R.id.textView3);
						toLogin.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								registerDialog.dismiss();
								// Shows the same login dialog that was dismissed when registration
								// opened, keeping what was typed in it.
								loginDialog.show();
							}
						});
						registerBtn = (Button) registerDialog.findViewById(R.id.button1);
						userEditText1 = (EditText) registerDialog.findViewById(R.id.editText1);
						// RandomSet returns six characters, which passes sendRequest's 5-to-60
						// length check unchanged.
						userEditText1.setText(RandomSet(1));
						pwdEditText1 = (EditText) registerDialog.findViewById(R.id.editText2);
						pwdEditText1.setText(RandomSet(2));
						progressB = (ProgressBar) registerDialog.findViewById(R.id.progressBar1);
						progressB.setVisibility(View.INVISIBLE);
						registerBtn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Disabled until handler re-enables them, so the fields can't
								// change while the request thread reads userName and password.
								userEditText1.setEnabled(false);
								pwdEditText1.setEnabled(false);
								registerBtn.setClickable(false);
								toLogin.setClickable(false);
								chosetype = "register";
								userName = userEditText1.getText().toString();
								password = pwdEditText1.getText().toString();
								sendRequest();
							}
						});

					}
				});
				facebookbutton = (LoginButton) loginDialog.findViewById(R.id.login_button);
				loginBtn = (Button) loginDialog.findViewById(R.id.Button2);
				rem_pw = (CheckBox) loginDialog.findViewById(R.id.CheckBox2);
				auto_login = (CheckBox) loginDialog.findViewById(R.id.CheckBox1);
				userEditText = (EditText) loginDialog.findViewById(R.id.editText1);
				pwdEditText = (EditText) loginDialog.findViewById(R.id.editText2);
				progressA = (ProgressBar) loginDialog.findViewById(R.id.progressBar2);
				progressA.setVisibility(View.INVISIBLE);
				// Each toggle writes its flag at once. The setChecked calls further down also fire
				// these listeners, rewriting values that are already stored.
				rem_pw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						sp.edit().putBoolean("RISCKECK", isChecked).commit();
					}
				});
				auto_login.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						sp.edit().putBoolean("AISCKECK", isChecked).commit();
					}
				});
				// 请求按钮监听
				loginBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Locks every control, the Facebook button included, while the request
						// runs, so a second login or a Facebook login can't start in the meantime.
						loginBtn.setClickable(false);
						userEditText.setEnabled(false);
						pwdEditText.setEnabled(false);
						rem_pw.setClickable(false);
						auto_login.setClickable(false);
						toRegister.setClickable(false);
						facebookbutton.setClickable(false);
						chosetype = "login";
						userName = userEditText.getText().toString();
						password = pwdEditText.getText().toString();
						sendRequest();
					}
				});

				// The saved name and password are only filled in when "RISCKECK" is true. The
				// fields are copied into userName and password only when auto-login is also set.
				if (sp.getBoolean("RISCKECK", false)) {
					rem_pw.setChecked(true);
					userEditText.setText(sp.getString("USER_NAME", ""));
					pwdEditText.setText(sp.getString("PASSWORD", ""));
					if (sp.getBoolean("AISCKECK", false)) {
						auto_login.setChecked(true);
						userName = userEditText.getText().toString();
						password = pwdEditText.getText().toString();
					}
				}

			}
		}
	}

	public void onResume() {
		// A session that opened or closed while the activity was paused gets handled here, because
		// the status callback may not have fired yet.
		Session session = Session.getActiveSession();
		if (session != null && (session.isOpened() || session.isClosed())) {
			onSessionStateChange(session, session.getState(), null);
		}
		uiHelper.onResume();
	}

	public void onCreate(Activity activity, Bundle savedInstanceState) {
		m_Activity = activity;
		sp = m_Activity.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// callback routes every session state change to onSessionStateChange.
		uiHelper = new UiLifecycleHelper(activity, callback);
		uiHelper.onCreate(savedInstanceState);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	public void onPause() {
		uiHelper.onPause();
	}

	public void onDestroy() {
		uiHelper.onDestroy();
	}

	public void onSaveInstanceState(Bundle outState) {
		uiHelper.onSaveInstanceState(outState);
	}

	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	private void onSessionStateChange(Session session, SessionState state, Exception exception) {

		// An opened session dismisses both dialogs whether or not the token gets reported; a
		// closed session does nothing here.
		if (state.isOpened()) {
			m_AccessToken = session.getAccessToken();
			if (loginDialog != null) {
				loginDialog.dismiss();
			}
			if (registerDialog != null) {
				registerDialog.dismiss();
			}
			// mCallback is null until show runs, so a session that opens before then only stores
			// the token, and show reports it later.
			if ((FACEBOOKSTATE == 0 || FACEBOOKSTATE == 2) && mCallback != null) {
				mCallback.loginResponse(1, m_AccessToken);
				FACEBOOKSTATE = 1;
			}
		} else if (state.isClosed()) {
		}
	}

	public void sendRequest() {
		// Marks an account request as started, which makes CancelUser show the exit prompt instead
		// of the Facebook logout dialog.
		LoginStyle = USERCONNECTING;
		if (progressA != null && progressA.getVisibility() == View.INVISIBLE) {
			progressA.setVisibility(View.VISIBLE);
		}
		if (progressB != null && progressB.getVisibility() == View.INVISIBLE) {
			progressB.setVisibility(View.VISIBLE);
		}
		// The thread reads userName, password and chosetype when it runs, so callers must set all
		// three before calling sendRequest.
		new Thread() {
			public void run() {
				Message msg;
				// Both lengths must be 5 to 60 inclusive, checked name first. For example, "abcd"
				// (4 characters) gives code 12 without contacting UserService, and a 61-character
				// password with a valid name gives 13.
				if (userName.length() < 5 || userName.length() > 60) {
					msg = Message.obtain();
					msg.what = 12;
					msg.obj = "usernameerror";
					handler.sendMessage(msg);
				} else if (password.length() < 5 || password.length() > 60) {
					msg = Message.obtain();
					msg.what = 13;
					msg.obj = "userpassworderror";
					handler.sendMessage(msg);
				} else {
					// The returned code becomes msg.what and the token becomes msg.obj. A code
					// with no matching case in handler produces no toast but still unlocks the
					// controls.
					LoginResult result = UserService.check(userName, password, chosetype);
					if (result != null) {
						msg = Message.obtain();
						msg.what = result.getres();
						msg.obj = result.gettoken();
						handler.sendMessage(msg);
					} else {
						msg = Message.obtain();
						// A null result is reported as code 14, which handler shows as a timeout
						// toast.
						msg.what = 14;
						msg.obj = "timeout";
						handler.sendMessage(msg);
					}

				}
			}
		}.start();
	}

	public void CancelUser() {
		if (mCallback != null) {
			// Does nothing before show has set mCallback.
			switch (LoginStyle) {
			case USERCONNECT:
				// With no account request sent, this opens the Facebook user settings dialog. Once
				// the user logs out, the fetched user becomes null and the process exits.
				facebookLogoutDialog = new Dialog(m_Activity, R.style.Dialog_Fullscreen);
				facebookLogoutDialog.setContentView(R.layout.com_facebook_usersettingsfragment);
				facebookLogoutDialog.show();
				facebookbutton = (LoginButton) facebookLogoutDialog.findViewById(R.id.com_facebook_usersettingsfragment_login_button);
				facebookbutton.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {

					@Override
					public void onUserInfoFetched(GraphUser user) {
						if (user == null) {
							facebookLogoutDialog.dismiss();
							FACEBOOKSTATE = 2;
							if (mExitCallback != null) {
								mExitCallback.exitResponse();
							}
							DCAgent.onKillProcessOrExit(); // 当应用程序退出时通知DCAgent
							System.exit(0);
						}
					}
				});
				break;

			case USERCONNECTING:
				new AlertDialog.Builder(m_Activity).setTitle(R.string.ExitGame).setIcon(android.R.drawable.ic_dialog_info)
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								// Clearing "AISCKECK" before exiting means the next show call
								// opens the login dialog instead of logging in silently.
								sp.edit().putBoolean("AISCKECK", false).commit();
								if (mExitCallback != null) {
									mExitCallback.exitResponse();
								}
								DCAgent.onKillProcessOrExit(); // 当应用程序退出时通知DCAgent
								System.exit(0);

							}
						}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {

							}
						}).show();
				break;

			}
		}
	}

	// 生成随机用户名(x == 1)或密码(x == 2)
	public String RandomSet(int x) {
		SecureRandom random = new SecureRandom();
		// nextDouble() * 25 + 97 lies in [97, 122), and rounding yields 97 to 122, which cast to
		// char gives a lowercase ASCII letter 'a' to 'z'. For example, 0.5 gives 109.5, which
		// rounds to 110, 'n'.
		int letter1 = (int) Math.round(random.nextDouble() * 25 + 97);
		int letter2 = (int) Math.round(random.nextDouble() * 25 + 97);
		// Rounding nextDouble() * 9 gives 0 to 9, with 0 and 9 half as likely as the other digits.
		int digit1 = (int) Math.round(random.nextDouble() * 9);
		int digit2 = (int) Math.round(random.nextDouble() * 9);
		int digit3 = (int) Math.round(random.nextDouble() * 9);
		int digit4 = (int) Math.round(random.nextDouble() * 9);
		int digit5 = (int) Math.round(random.nextDouble() * 9);
		int digit6 = (int) Math.round(random.nextDouble() * 9);
		String str1 = null;
		String str2 = null;

		if (x == 1) {
			str1 = String.valueOf((char) letter1);
			str2 = String.valueOf((char) letter2);
		}
		if (x == 2) {
			str1 = String.valueOf(digit4);
			str2 = String.valueOf(digit5);
		}
		// x == 1 gives two letters then four digits, such as "nq3075". x == 2 puts digit4 and
		// digit5 in front instead, giving six digits, such as "413075".
		return str1 + str2 + digit1 + digit2 + digit3 + digit6;
	}

	public String getUserName() {
		// Holds the last name read from the preferences or typed into a dialog, and is null before
		// show or a button click sets it.
		return userName;
	}

	/**
	 * Called just before each System.exit in the back-key prompts and CancelUser, when set.
	 */
	private ExitCallback mExitCallback = null;

	public void setExitCallback(ExitCallback callback) {
		mExitCallback = callback;
	}
}
