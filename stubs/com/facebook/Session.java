/*
 * Stand-in for the Facebook SDK 3.x (a sign-in service that can't be had here): only the members
 * that FB.java calls. Opening a session signs in at once, with no login UI.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Keeps one static active session and tells each registered callback of every state change; unlike
 * the SDK, it never opens from a token cache and never handles an activity result.
 */
public class Session {
	private static final String TOKEN_KEY = "com.facebook.Session.token";
	private static Session activeSession;

	private SessionState state = SessionState.CREATED;
	private String token;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static final class OpenRequest {
		StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setPermissions(List<String> permissions) {
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public Session(Context context) {
	}

	/** There is no token cache: nothing opens from it. */
	public static Session openActiveSessionFromCache(Context context) {
		return null;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity);
		setActiveSession(session);
		session.openForRead(new OpenRequest(activity).setCallback(callback));
		return session;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public static void saveSession(Session session, Bundle bundle) {
		if (session != null && session.isOpened())
			bundle.putString(TOKEN_KEY, session.token);
	}

	/** A saved token comes back as a session with its token loaded; with none, null. */
	public static Session restoreSession(Context context, Object cachingStrategy, StatusCallback callback,
			Bundle bundle) {
		String token = bundle.getString(TOKEN_KEY);
		if (token == null)
			return null;
		Session session = new Session(context);
		session.token = token;
		session.state = SessionState.CREATED_TOKEN_LOADED;
		session.addCallback(callback);
		return session;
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

	public void addCallback(StatusCallback callback) {
		if (callback != null && !callbacks.contains(callback))
			callbacks.add(callback);
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	public void openForRead(OpenRequest request) {
		addCallback(request.callback);
		if (token == null)
			token = UUID.randomUUID().toString();
		setState(SessionState.OPENED);
	}

	/** Closing a closed session changes nothing. */
	public void closeAndClearTokenInformation() {
		if (isClosed())
			return;
		token = null;
		setState(SessionState.CLOSED);
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	private void setState(SessionState newState) {
		state = newState;
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks))
			callback.call(this, newState, null);
	}
}
