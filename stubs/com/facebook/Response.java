/*
 * Stand-in for the Facebook SDK 3.x (a sign-in service that can't be had here): only the members
 * that FB.java calls.
 */
package com.facebook;

/** A Graph API response; FB.java reads the users that come with it, not the response. */
public class Response {
}
