/*
 * Stand-in for libgame, the native engine and renderer, which is not part of this repo: a
 * Robolectric shadow of Native that skips the library load and records each native call.
 */
package biz.gallelor.game;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Native.class)
public class ShadowNative {
	/** The engine's configuration string that nativeID answers; its caller sets it. */
	public static String id;
	/** Each native call in order: its name and arguments, byte arrays as text. */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	/** Each object that reached the engine, in order (a purchase, or the search's purchases). */
	public static final List<Object> objects = Collections.synchronizedList(new ArrayList<Object>());

	/** Forgets the calls so far. */
	public static void reset() {
		calls.clear();
		objects.clear();
	}

	static void record(String name, Object... args) {
		StringBuilder sb = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++) {
			Object a = args[i];
			if (i > 0)
				sb.append(", ");
			if (a instanceof byte[])
				sb.append(new String((byte[]) a));
			else if (a instanceof int[])
				sb.append(Arrays.toString((int[]) a));
			else if (a instanceof float[])
				sb.append(Arrays.toString((float[]) a));
			else if (a instanceof Object[])
				sb.append(Arrays.toString((Object[]) a));
			else
				sb.append(a);
		}
		calls.add(sb.append(')').toString());
	}

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static void nativeInit(String apkFilePath, String ioPath) {
		record("nativeInit", apkFilePath, ioPath);
	}

	@Implementation
	protected static void nativeFree() {
		record("nativeFree");
	}

	@Implementation
	protected static void nativePause() {
		record("nativePause");
	}

	@Implementation
	protected static void nativeResume() {
		record("nativeResume");
	}

	@Implementation
	protected static void nativeBackKey() {
		record("nativeBackKey");
	}

	@Implementation
	protected static void nativeKey(int event, float x, float y) {
		record("nativeKey", event, x, y);
	}

	@Implementation
	protected static void nativeMultiKey(int action, int count, int[] arrId, float[] arrX, float[] arrY) {
		record("nativeMultiKey", action, count, Arrays.copyOf(arrId, count), Arrays.copyOf(arrX, count),
				Arrays.copyOf(arrY, count));
	}

	@Implementation
	protected static void nativeWindowFocusChanged(int hasFocus) {
		record("nativeWindowFocusChanged", hasFocus);
	}

	@Implementation
	protected static void nativeResize(int w, int h) {
		record("nativeResize", w, h);
	}

	@Implementation
	protected static void nativeRender() {
		record("nativeRender");
	}

	@Implementation
	protected static void nativeTextFieldCB(byte[] text) {
		record("nativeTextFieldCB", text);
	}

	@Implementation
	protected static void nativeNetCB(byte[] result) {
		record("nativeNetCB", result);
	}

	@Implementation
	protected static void nativeSearchCB(byte[] prices, Object[] purchases) {
		record("nativeSearchCB", prices, purchases);
		objects.add(purchases);
	}

	/** The developer payload for a purchase, made from its product id and receipt. */
	@Implementation
	protected static String nativePurchaseCheck(String id, String receipt) {
		record("nativePurchaseCheck", id, receipt);
		return id + ":" + receipt;
	}

	/** The engine takes (and so has consumed) a purchase only when it was paid: status 1. */
	@Implementation
	protected static boolean nativePurchaseCB(int token, String id, String name, Object purchase) {
		record("nativePurchaseCB", token, id, name, purchase);
		objects.add(purchase);
		return token == 1;
	}

	@Implementation
	protected static String nativeID() {
		record("nativeID");
		return id;
	}

	@Implementation
	protected static void nativeTapjoyEarned(int amount) {
		record("nativeTapjoyEarned", amount);
	}

	@Implementation
	protected static void nativeFBLoginCB(int status) {
		record("nativeFBLoginCB", status);
	}

	@Implementation
	protected static void nativeFBFindMeCB(byte[] id, byte[] name, byte[] email) {
		record("nativeFBFindMeCB", id, name, email);
	}

	@Implementation
	protected static void nativeFBFindFriendsCB(int loopStatus, byte[] key, byte[] val) {
		record("nativeFBFindFriendsCB", loopStatus, key, val);
	}

	@Implementation
	protected static void nativeFBInviteFriendsCB(int loopStatus, byte[] fid) {
		record("nativeFBInviteFriendsCB", loopStatus, fid);
	}

	@Implementation
	protected static void nativeFBPublishCB(int status) {
		record("nativeFBPublishCB", status);
	}

	@Implementation
	protected static void nativeXMLParserCB(int state, byte[] name, byte[] text) {
		record("nativeXMLParserCB", state, name, text);
	}
}
