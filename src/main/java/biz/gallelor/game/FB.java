/*
 * Connects native game code to the Facebook SDK's active session. The static fb* entry points pack
 * their arguments into a message and post it to FBHandler, so login, profile lookup, friend
 * listing, invites and feed posts run on the thread that built this object. Each outcome goes back
 * through the Native callbacks. Session state is shared through Session.getActiveSession, which
 * the constructor sets up, so the constructor must run before any entry point or lifecycle call.
 * The owning activity forwards onStart, onStop, onActivityResult and onSaveInstanceState so that
 * the status callback is attached and login results and saved state reach the session.
 */
package biz.gallelor.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;

import biz.gallelor.monsterfriends.Main;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FB {
	/**
	 * Message codes carried in Message.what and dispatched by handleMessage; each static fb*
	 * method posts one of them.
	 */
	private static final int		FB_LOGIN			= 0;
	private static final int		FB_FINDME			= 1;
	private static final int		FB_LOGOUT			= 2;
	private static final int		FB_FINDFRIENDS		= 3;
	private static final int		FB_INVITEFRIENDS	= 4;
	private static final int		FB_PUBLISH			= 5;
	
	/**
	 * Read permissions requested whenever a session is opened, both for a cached token in the
	 * constructor and in login.
	 */
	private static final String[]	LOGIN_PERMISSION_NEW   = {"public_profile", "email", "user_friends"};
	
	
	/**
	 * Tracks whether statusCallback is attached to the active session, so onStart and onStop add
	 * and remove it at most once each, and the constructor can mark it attached when it opens a
	 * loaded token.
	 */
	@SuppressWarnings("deprecation")
    boolean							bStatusCallback	= false;
	/**
	 * Handles every session state change. While publishObj is set, a token update posts the stored
	 * feed and any other state reports 0 to the publish callback, and then the pending publish is
	 * cleared. Otherwise an opened session reports login success, and a closed or failed one wipes
	 * its cached token.
	 */
	private Session.StatusCallback	statusCallback	= new Session.StatusCallback()
													{
														@Override
														public void call(Session session, SessionState state, Exception exception)
														{
															if ( publishObj != null )
															{
																if ( state == SessionState.OPENED_TOKEN_UPDATED )
																{
																	_publish(publishObj);
																} else
				                                                    Native.nativeFBPublishCB(0);
																publishObj = null;
															} else
															{
																// Only OPENED reports a login; OPENED_TOKEN_UPDATED
																// and other intermediate states send nothing here.
																if ( state == SessionState.OPENED )
				                                                    Native.nativeFBLoginCB(1);
																else if (state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED)
					                                                session.closeAndClearTokenInformation();
															}
														}
													};
	Activity						activity;
	/**
	 * When non-null, the next state change is treated as the outcome of a publish rather than a
	 * login.
	 */
	Object							publishObj		= null;
	/**
	 * Created in the constructor, so queued messages run on the Looper of the thread that
	 * constructs FB.
	 */
	FBHandler						fbHandler;
	
	public FB(Bundle savedInstanceState, Activity activity)
	{
		fbHandler = new FBHandler(this);
		
		this.activity = activity;
		
		// Prefers a session reopened from the SDK token cache; only when there is none does it
		// restore from the saved Bundle, or else create a fresh session, and make it active.
		Session session = Session.openActiveSessionFromCache(activity);
		if ( null == session )
		{
			if ( null != savedInstanceState )
			{
				session = Session.restoreSession(activity, null, statusCallback, savedInstanceState);
			}
			if ( null == session )
			{
				session = new Session(activity);
			}
			Session.setActiveSession(session);
			// A fresh session in CREATED_TOKEN_LOADED already holds a stored token, so it is
			// opened without user action using the same permissions; setting bStatusCallback here
			// keeps onStart from adding the callback a second time.
			if ( session.getState().equals(SessionState.CREATED_TOKEN_LOADED))
			{
				bStatusCallback = true;
				session.addCallback(statusCallback);
				session.openForRead(new Session.OpenRequest(activity).setPermissions(Arrays.asList(LOGIN_PERMISSION_NEW))
						.setCallback(statusCallback));
			}
		}
	}

	public void onStart()
	{
		// Pairs with onStop, so repeated start and stop cycles never stack duplicate callbacks on
		// the session.
		if ( !bStatusCallback )
		{
			bStatusCallback = true;
			Session.getActiveSession().addCallback(statusCallback);
		}
	}
	
	@SuppressWarnings("deprecation")
    public void onStop()
	{
		if ( bStatusCallback )
		{
			bStatusCallback = false;
			Session.getActiveSession().removeCallback(statusCallback);
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The activity must forward this so the SDK can finish a login started by openForRead or
		// openActiveSession.
		Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data);
	}
	
	public void onSaveInstanceState(Bundle outState)
	{
		Session session = Session.getActiveSession();
		// Lets the constructor's restoreSession branch rebuild the session after the activity is
		// recreated.
		Session.saveSession(session, outState);
	}
	
	void login()
	{
		Session session = Session.getActiveSession();
		// A session that was never opened or closed can be opened in place. A closed or already
		// open one goes through openActiveSession instead, which makes a new active session and
		// allows the login UI.
		if ( !session.isOpened() && !session.isClosed() )
		{
			session.openForRead(new Session.OpenRequest(activity).setPermissions(Arrays.asList(LOGIN_PERMISSION_NEW))
					.setCallback(statusCallback));
		} else
		{
			Session.openActiveSession(activity, true, statusCallback);
		}
	}
	
	void logout()
	{
		Session session = Session.getActiveSession();
		// Clearing the token as well means the next constructor finds nothing cached; the status
		// callback then sees CLOSED.
		if ( !session.isClosed() )
		{
			session.closeAndClearTokenInformation();
		}
	}
	
	// requires strings array {name, caption, description, link, picture}
	void publish(Object obj)
	{
		_publish(obj);
	}
	
	@SuppressWarnings("unchecked")
	void _publish(Object obj)
	{
		// A non-ArrayList obj throws ClassCastException, and fewer than five entries throw
		// IndexOutOfBoundsException; fbPublish always supplies five.
		ArrayList<String> arrParams = (ArrayList<String>) obj;
		String name = arrParams.get(0);
		String caption = arrParams.get(1);
		String description = arrParams.get(2);
		String link = arrParams.get(3);
		String picture = arrParams.get(4);
		
		Bundle params = new Bundle();
		params.putString("name", name);
		params.putString("caption", caption);
		params.putString("description", description);
		params.putString("link", link);
		params.putString("picture", picture);
		
		WebDialog.FeedDialogBuilder wf = new WebDialog.FeedDialogBuilder(activity, Session.getActiveSession(), params);
		wf.setOnCompleteListener(new WebDialog.OnCompleteListener()
		{
			@Override
			public void onComplete(Bundle values, FacebookException error)
			{
				// A post counts as published only when there is no error and a post_id comes back;
				// an error, a cancel or a missing id all report 0.
				if ( error == null )
				{
					final String postId = values.getString("post_id");
					if ( postId != null )
					{
                        Native.nativeFBPublishCB(1);
						return;
					}
				}
                Native.nativeFBPublishCB(0);
			}
		});
		// The dialog window exists only after build, so the fullscreen flag is set between build
		// and show.
		WebDialog feedDialog = wf.build();
		// hiding status bar on Feed Dialog
		feedDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		feedDialog.show();
	}
	
	/**
	 * Returns the property as bytes in the platform default charset. A missing first_name falls
	 * back to name, and a missing name falls back to first_name, with "none" when both are absent.
	 * A missing email also becomes "none", and any other missing key returns null. For example, a
	 * user with only name "Ann" asked for first_name yields the bytes of "Ann".
	 */
	byte[] getUserKeyValue(GraphUser user, String key)
	{
		byte[] bytesValue = null;
		
		// from api
		Object val = user.getProperty(key);
		if ( null != val )
			bytesValue = ((String) val).getBytes();
		if ( key.equalsIgnoreCase("first_name") && null == val )
		{
			val = user.getProperty("name");
			if ( null != val )
				bytesValue = ((String) val).getBytes();
			else
				bytesValue = "none".getBytes();
		} else if ( key.equalsIgnoreCase("name") && (null == val) )
		{
			val = user.getProperty("first_name");
			if ( null != val )
				bytesValue = ((String) val).getBytes();
			else
				bytesValue = "none".getBytes();
		} else if ( key.equalsIgnoreCase("email") && (null == val) )
		{
			bytesValue = "none".getBytes();
		}
		return bytesValue;
	}
	
	void findMe()
	{
		Session session = Session.getActiveSession();
		// Even without an open session native code gets a reply, three nulls.
		if ( !session.isOpened() )
		{
            Native.nativeFBFindMeCB(null, null, null);
			return;
		} else
		{
			Request request = Request.newMeRequest(session, new Request.GraphUserCallback()
			{
				@Override
				public void onCompleted(GraphUser user, Response response)
				{
					// A null user also reports three nulls; otherwise id, first name and email are
					// sent, using the fallbacks in getUserKeyValue.
					if ( null != user )
					{
                        byte[] id = getUserKeyValue(user, "id");
                        byte[] name = getUserKeyValue(user, "first_name");
                        byte[] email = getUserKeyValue(user, "email");
                        Native.nativeFBFindMeCB(id, name, email);
					} else
					{
                        Native.nativeFBFindMeCB(null, null, null);
					}
				}
			});
			Bundle parm = new Bundle();
			// name is requested alongside first_name so getUserKeyValue has something to fall back
			// on.
			parm.putString("fields", "id, name, email, first_name");
			request.setParameters(parm);
			request.executeAsync();
		}
	}
	
	boolean isDevice(int searchType, GraphUser user)
	{
		return true;
	}
	
	@Deprecated
	String[] getStringArray(String str, String delimiters)
	{
		String[] ret = null;
		if ( null == str || null == delimiters )
			return ret;
		
		final ArrayList<String> list = new ArrayList<String>();
		
		int num = list.size();
		ret = new String[num];
		for ( int i = 0; i < num; i++ )
			ret[i] = list.get(i);
		return ret;
	}
	
	@Deprecated
	void setRequestParameter(Request request, String key, String value)
	{
		setRequestParameter(request, key, getStringArray(value, ","));
	}
	
	/**
	 * Replaces key in the request's parameters with the values joined by commas. The HashSet drops
	 * duplicates but leaves the order unspecified, so {"id","name","id"} becomes two fields, for
	 * example "name,id".
	 */
	void setRequestParameter(Request request, String key, String[] value)
	{
		Bundle parm = request.getParameters();
		Set<String> fields = new HashSet<String>();
		fields.addAll(Arrays.asList(value));
		parm.putString(key, TextUtils.join(",", fields));
		request.setParameters(parm);
	}
	
	void findFriends(Object obj)
	{
		Session session = Session.getActiveSession();
		if ( !session.isOpened() )
		{
			// With no open session, nothing is reported back to native code.
			return;
		} else
		{
			Request request = Request.newMyFriendsRequest(session, new Request.GraphUserListCallback()
			{
				@Override
				public void onCompleted(List<GraphUser> users, Response response)
				{
					if ( null != users )
					{
						final int num = users.size();
						// A null or empty list ends here with no callback, so native code only
						// ever sees complete begin, entry and end sequences.
						if ( num < 1 )
							return;
						
                        // Streams a begin call carrying the count as decimal text, one call per
                        // friend with id and name bytes, then an end call; two friends give
                        // statuses 0 ("2"), 1, 1, 2.
                        Native.nativeFBFindFriendsCB(0, ("" + num).getBytes(), null);
						
						for ( int i = 0; i < num; i++ )
						{
							GraphUser user = users.get(i);
                            byte[] key = getUserKeyValue(user, "id");
                            byte[] val = getUserKeyValue(user, "name");
                            Native.nativeFBFindFriendsCB(1, key, val);
						}
						
                        Native.nativeFBFindFriendsCB(2, null, null);
					}
				}
			});
			setRequestParameter(request, "fields", new String[]
			{ "id", "name", "first_name" });
			request.executeAsync();
		}
	}
	
	// requires {"title", "message", "to-list"}
	@SuppressWarnings("unchecked")
	void inviteFriends(Object obj)
	{
		// Entries are read by index in the order fbInviteFriends adds them, which has already
		// turned nulls into empty strings.
		ArrayList<String> arrParams = (ArrayList<String>) obj;
		String title = arrParams.get(0);
		String message = arrParams.get(1);
		String friendsList = arrParams.get(2);
		
		Bundle params = new Bundle();
		params.putString("title", title);
		params.putString("message", message);
		// A non-empty to-list sends the invite to those recipients directly; an empty one has the
		// dialog offer only people who do not use the app.
		if ( friendsList.length() > 0 )
			params.putString("to", friendsList);
		else
			params.putString("filters", "app_non_users");
		params.putString("frictionless", "1");
		
		WebDialog.RequestsDialogBuilder wr = new WebDialog.RequestsDialogBuilder(activity, Session.getActiveSession(),
				params);
		wr.setOnCompleteListener(new WebDialog.OnCompleteListener()
		{
			@Override
			public void onComplete(Bundle values, FacebookException error)
			{
				if ( error == null )
				{
					// Only a completed request with a request id is reported; an error or cancel
					// sends no invite callback.
					final String requestId = values.getString("request");
					if ( requestId != null )
					{
						final Set<String> keys = values.keySet();
						final ArrayList<String> fids = new ArrayList<String>();
						for ( String key : keys )
						{
							// Recipients come back under keys such as to[0] and to[1]; Bundle key
							// order is unspecified, so the ids need not follow their index.
							if ( key.contains("to[") )
							{
								fids.add(values.getString(key));
							}
						}
						final int num = fids.size();
                        // Same begin, entry and end protocol as findFriends; zero recipients still
                        // send begin "0" followed by end.
                        Native.nativeFBInviteFriendsCB(0, ("" + num).getBytes());
						for ( int i = 0; i < num; i++ )
						{
                            byte[] fid = fids.get(i).getBytes();
                            Native.nativeFBInviteFriendsCB(1, fid);
						}
                        Native.nativeFBInviteFriendsCB(2, null);
						return;
					}
				}
			}
		});
		WebDialog requestsDialog = wr.build();
		// hiding status bar on Requests Dialog
		requestsDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestsDialog.show();
	}
	
	/**
	 * Can be called from any thread; the work runs on the handler's thread in posting order.
	 */
	public void sendMessage(int tag, Object obj)
	{
		Message msg = new Message();
		msg.what = tag;
		msg.obj = obj;
		fbHandler.sendMessage(msg);
	}
	
	public void handleMessage(Message msg)
	{
		// Unknown codes are ignored.
		switch ( msg.what )
		{
		case FB_LOGIN:
			login();
			break;
		case FB_LOGOUT:
			logout();
			break;
		case FB_FINDME:
			findMe();
			break;
		case FB_FINDFRIENDS:
			findFriends(msg.obj);
			break;
		case FB_INVITEFRIENDS:
			inviteFriends(msg.obj);
			break;
		case FB_PUBLISH:
			publish(msg.obj);
			break;
		}
	}

	static class FBHandler extends Handler
	{
		/**
		 * Holds FB weakly so queued messages do not keep it alive; messages that arrive after it
		 * has been collected are dropped.
		 */
		WeakReference<FB> handler;
		
		FBHandler(FB h)
		{
			handler = new WeakReference<FB>(h);
		}
        @Override
		public void handleMessage(Message msg)
		{
			FB fb = handler.get();
			if ( fb != null )
				fb.handleMessage(msg);
		}
	}
	
	/**
	 * These entry points dereference Main.fb, so it must already hold a constructed FB.
	 */
	public static void fbLogin()
	{
		Main.fb.sendMessage(FB_LOGIN, null);
	}
	
	public static void fbFindMe()
	{
		Main.fb.sendMessage(FB_FINDME, null);
	}
	
	public static void fbLogout()
	{
		Main.fb.sendMessage(FB_LOGOUT, null);
	}
	
	public static boolean fbIsLogin()
	{
		// Reads the session state directly on the calling thread instead of going through the
		// handler.
		return Session.getActiveSession().isOpened();
	}
	
	public static void fbFindFriends(int searchType)
	{
		// The search type travels as decimal text in msg.obj.
		String type = "" + searchType;
		Main.fb.sendMessage(FB_FINDFRIENDS, type);
	}
	
	public static void fbInviteFriends(String title, String message, String friendsList)
	{
		ArrayList<String> obj = new ArrayList<String>();
		// Nulls become empty strings, so inviteFriends never sees null and an empty list selects
		// the app_non_users filter.
		obj.add((null == title) ? "" : title);
		obj.add((null == message) ? "" : message);
		obj.add((null == friendsList) ? "" : friendsList);
		Main.fb.sendMessage(FB_INVITEFRIENDS, obj);
	}
	
	public static void fbPublish(String name, String caption, String description, String link, String picture)
	{
		ArrayList<String> obj = new ArrayList<String>();
		// Order matters: _publish reads these back by index, 0 through 4.
		obj.add((null == name) ? "" : name);
		obj.add((null == caption) ? "" : caption);
		obj.add((null == description) ? "" : description);
		obj.add((null == link) ? "" : link);
		obj.add((null == picture) ? "" : picture);
		Main.fb.sendMessage(FB_PUBLISH, obj);
	}
}
