/*
 * Stand-in for the Facebook SDK 3.x (a sign-in service that can't be had here): only the members
 * that FB.java calls.
 */
package com.facebook.model;

import java.util.Map;

/** A user as the Graph API answers it: the fields that the request asked for. */
public class GraphUser {
	private final Map<String, Object> properties;

	/**
	 * The SDK has no such constructor; GraphUser is an interface there.
	 */
	public GraphUser(Map<String, Object> properties) {
		this.properties = properties;
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}
}
