/*
 * Checks the login, profile, friends, invite and publish calls as the engine makes them, by
 * comparing what ShadowNative recorded reaching the engine. Before each test, Request's static
 * fields hold a fixed profile and two friends, then Main starts and the record is cleared. Results
 * are read only after idle, because the callbacks are queued on the main looper. Tests that need a
 * session call login first, and it clears the record so that only later callbacks are compared.
 */
package biz.gallelor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import biz.gallelor.monsterfriends.Main;
import biz.gallelor.monsterfriends.StartTest;

import com.facebook.Request;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** FB's entry points as the engine calls them, against the SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FBTest {
	ActivityController<Main> controller;

	/**
	 * Pairs alternating arguments as key then value, so callers must pass an even count or
	 * keyValues[i + 1] runs past the end.
	 */
	static Map<String, Object> user(String... keyValues) {
		Map<String, Object> user = new HashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2)
			user.put(keyValues[i], keyValues[i + 1]);
		return user;
	}

	/**
	 * Runs every task queued on the main looper, so callbacks posted there have reached
	 * ShadowNative before a test reads calls.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void login() {
		FB.fbLogin();
		idle();
		// Clears the login callback so tests compare only the calls that follow.
		ShadowNative.reset();
	}

	@Before
	public void start() {
		Request.me = user("id", "42", "name", "Ann Lee", "first_name", "Ann", "email", "ann@example.com");
		// The second friend has first_name but no name, and findFriendsStreamsCountFriendsAndEnd
		// expects Cy for it.
		Request.friends = Arrays.asList(user("id", "7", "name", "Bo"), user("id", "8", "first_name", "Cy"));
		controller = StartTest.launch();
		ShadowNative.reset();
	}

	@Test
	public void loginLogoutAndIsLogin() {
		assertFalse(FB.fbIsLogin());
		FB.fbLogin();
		idle();
		assertTrue(FB.fbIsLogin());
		// Logging out sends no callback: the expected list holds only the two login callbacks,
		// each with status 1.
		FB.fbLogout();
		idle();
		assertFalse(FB.fbIsLogin());
		FB.fbLogin();
		idle();
		assertTrue(FB.fbIsLogin());
		assertEquals(Arrays.asList("nativeFBLoginCB(1)", "nativeFBLoginCB(1)"), ShadowNative.calls);
	}

	@Test
	public void savedStateComesBackLoggedIn() {
		login();
		Bundle state = new Bundle();
		// Saves the logged-in state and builds a fresh Main from it, which must report the session
		// and send status 1 again.
		controller.saveInstanceState(state);
		Robolectric.buildActivity(Main.class).setup(state);
		assertTrue(FB.fbIsLogin());
		assertTrue(ShadowNative.calls.contains("nativeFBLoginCB(1)"));
	}

	@Test
	public void findMeSendsIdFirstNameAndEmail() {
		login();
		FB.fbFindMe();
		idle();
		assertEquals(Arrays.asList("nativeFBFindMeCB(42, Ann, ann@example.com)"), ShadowNative.calls);
	}

	@Test
	public void findMeFallsBackToNameAndNone() {
		// Without first_name or email, the name is sent instead and email becomes none; after
		// logout all three arguments are null.
		Request.me = user("id", "42", "name", "Ann Lee");
		login();
		FB.fbFindMe();
		idle();
		FB.fbLogout();
		FB.fbFindMe();
		idle();
		assertEquals(Arrays.asList("nativeFBFindMeCB(42, Ann Lee, none)", "nativeFBFindMeCB(null, null, null)"),
				ShadowNative.calls);
	}

	@Test
	public void findFriendsStreamsCountFriendsAndEnd() {
		login();
		// The expected stream is status 0 with the friend count (2), then status 1 with id and
		// name for each friend, then status 2 with nulls.
		FB.fbFindFriends(0);
		idle();
		assertEquals(Arrays.asList("nativeFBFindFriendsCB(0, 2, null)", "nativeFBFindFriendsCB(1, 7, Bo)",
				"nativeFBFindFriendsCB(1, 8, Cy)", "nativeFBFindFriendsCB(2, null, null)"), ShadowNative.calls);
	}

	@Test
	public void inviteStreamsRecipients() {
		login();
		FB.fbInviteFriends("Play", "Come and play", "7,8");
		// Null recipients give a count of 0 followed straight away by the end, status 2.
		FB.fbInviteFriends("Play", "Come and play", null);
		idle();
		assertEquals(Arrays.asList("nativeFBInviteFriendsCB(0, 2)", "nativeFBInviteFriendsCB(1, 7)",
				"nativeFBInviteFriendsCB(1, 8)", "nativeFBInviteFriendsCB(2, null)",
				"nativeFBInviteFriendsCB(0, 0)", "nativeFBInviteFriendsCB(2, null)"), ShadowNative.calls);
	}

	@Test
	public void publishReportsPostOnlyWithOpenSession() {
		// Without a session the publish reports 0; after login the same call reports 1.
		FB.fbPublish("Monster", null, "A friend", "http://127.0.0.1/", null);
		idle();
		assertEquals(Arrays.asList("nativeFBPublishCB(0)"), ShadowNative.calls);
		login();
		FB.fbPublish("Monster", null, "A friend", "http://127.0.0.1/", null);
		idle();
		assertEquals(Arrays.asList("nativeFBPublishCB(1)"), ShadowNative.calls);
	}
}
