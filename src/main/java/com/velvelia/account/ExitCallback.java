/*
 * Declares one no-argument callback, exitResponse, for a listener to implement.
 */
package com.velvelia.account;

public interface ExitCallback {
	void exitResponse();
}
