/*
 * Stand-in for the Facebook SDK 3.x (a sign-in service that can't be had here): only the members
 * that FB.java calls. show() completes the dialog as the web dialog does when the player sends it.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;

/**
 * Builders fix the action as feed or apprequests, and show() answers at once without loading any
 * web page.
 */
public class WebDialog extends Dialog {
	private static int lastId;

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private final String action;
	private final Session session;
	private final Bundle params;
	private final OnCompleteListener listener;

	WebDialog(Context context, String action, Session session, Bundle params, OnCompleteListener listener) {
		super(context);
		this.action = action;
		this.session = session;
		this.params = params;
		this.listener = listener;
	}

	@Override
	public void show() {
		super.show();
		dismiss();
		if (session == null || !session.isOpened()) {
			listener.onComplete(null, new FacebookException("Attempted to use a session that was not open."));
			return;
		}
		Bundle values = new Bundle();
		// Ids come from a process-wide counter starting at 1, not from a server, and the only
		// parameter read is "to".
		String id = String.valueOf(++lastId);
		if (action.equals("feed")) {
			values.putString("post_id", id);
		} else {
			values.putString("request", id);
			String to = params.getString("to");
			if (to != null) {
				String[] ids = to.split(",");
				for (int i = 0; i < ids.length; i++)
					values.putString("to[" + i + "]", ids[i].trim());
			}
		}
		listener.onComplete(values, null);
	}

	static class Builder {
		private final Context context;
		private final String action;
		private final Session session;
		private final Bundle params;
		private OnCompleteListener listener;

		Builder(Context context, String action, Session session, Bundle params) {
			this.context = context;
			this.action = action;
			this.session = session;
			this.params = params;
		}

		public void setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
		}

		public WebDialog build() {
			return new WebDialog(context, action, session, params, listener);
		}
	}

	public static class FeedDialogBuilder extends Builder {
		public FeedDialogBuilder(Context context, Session session, Bundle params) {
			super(context, "feed", session, params);
		}
	}

	public static class RequestsDialogBuilder extends Builder {
		public RequestsDialogBuilder(Context context, Session session, Bundle params) {
			super(context, "apprequests", session, params);
		}
	}
}
