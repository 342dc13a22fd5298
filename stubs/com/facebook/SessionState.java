/*
 * Stand-in for the Facebook SDK 3.x (a sign-in service that can't be had here): only the members
 * that FB.java calls.
 */
package com.facebook;

public enum SessionState {
	CREATED, CREATED_TOKEN_LOADED, OPENED, OPENED_TOKEN_UPDATED, CLOSED_LOGIN_FAILED, CLOSED;

	/**
	 * Public in the SDK.
	 */
	boolean isOpened() {
		return this == OPENED || this == OPENED_TOKEN_UPDATED;
	}

	boolean isClosed() {
		return this == CLOSED || this == CLOSED_LOGIN_FAILED;
	}
}
