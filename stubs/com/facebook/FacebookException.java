/*
 * Stand-in for the Facebook SDK 3.x (a sign-in service that can't be had here): only the members
 * that FB.java calls.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
