/*
 * Stand-in for the Facebook SDK 3.x (a sign-in service that can't be had here): only the members
 * that FB.java calls. Its server is the signed-in user's properties and friends, set by the caller.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Request {
	/** The signed-in user's properties, as the server holds them. */
	public static Map<String, Object> me = new HashMap<String, Object>();
	/** The signed-in user's friends, each a map of properties. */
	public static List<Map<String, Object>> friends = new ArrayList<Map<String, Object>>();

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}

	private final Session session;
	private final GraphUserCallback userCallback;
	private final GraphUserListCallback listCallback;
	private Bundle parameters = new Bundle();

	private Request(Session session, GraphUserCallback userCallback, GraphUserListCallback listCallback) {
		this.session = session;
		this.userCallback = userCallback;
		this.listCallback = listCallback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback, null);
	}

	public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback) {
		return new Request(session, null, callback);
	}

	public Bundle getParameters() {
		return parameters;
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	/** Answers on the main looper; a session that is not open gets null. */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				boolean open = session != null && session.isOpened();
				if (userCallback != null) {
					// A session that is not open gives null with an empty Response here, where the
					// SDK's Response carries the error.
					userCallback.onCompleted(open ? user(me) : null, new Response());
				} else {
					List<GraphUser> users = null;
					if (open) {
						users = new ArrayList<GraphUser>();
						for (Map<String, Object> friend : friends)
							users.add(user(friend));
					}
					listCallback.onCompleted(users, new Response());
				}
			}
		});
	}

	/** The user with only the fields that the request named. */
	private GraphUser user(Map<String, Object> properties) {
		Map<String, Object> answer = new HashMap<String, Object>();
		String fields = parameters.getString("fields");
		if (fields != null) {
			for (String field : fields.split(",")) {
				field = field.trim();
				if (properties.containsKey(field))
					answer.put(field, properties.get(field));
			}
		}
		return new GraphUser(answer);
	}
}
