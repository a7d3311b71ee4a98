/*
 * Holds a result code and a token; UserService.check builds one from the code and token fields of
 * the server's JSON reply.
 */
package com.velvelia.account;

public class LoginResult {
	private int res;
	private String token;

	public LoginResult(int res, String token) {
		this.res = res;
		this.token = token;
	}

	// One of AccountDialog's ACCOUNT_* codes.
	public int getres() {
		return res;
	}

	public String gettoken() {
		return token;
	}
}
