package com.velvelia.account;

public interface LoginCallback {
	// LoginStyle 0: an account login, token from the account server; 1: Facebook, token is the access token.
	void loginResponse(int LoginStyle, String token);
}
