/*
 * Drives Main as Android and the engine do: touches on the GL view, key presses, lifecycle steps
 * and the text field opened by a message. Each test launches Main through StartTest.launch and
 * compares what ShadowNative recorded reaching the engine. Touch reaches the engine only after
 * StartTest.surface has run the renderer. The banner and text field are found by their position
 * among the children of the GL view's parent layout.
 */
package biz.gallelor.monsterfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import biz.gallelor.game.ShadowNative;

import com.google.android.gms.ads.AdView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Touch, keys, the lifecycle and text input, as Android and the engine drive Main. */
@RunWith(RobolectricTestRunner.class)
public class ScreenTest {
	/**
	 * Pairs the coordinates into pointers with ids from 0 up. Example: touch(ACTION_MOVE, 11, 21,
	 * 30, 40) gives pointer 0 at (11, 21) and pointer 1 at (30, 40). Times, meta and button state,
	 * device, edge flags, source and flags are 0, and precision is 1.
	 */
	static MotionEvent touch(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void touchReachesEngineAfterInitWithoutLiftedPointer() {
		Main main = StartTest.launch().get();
		// Before the surface exists, the touch is still consumed but sends nothing: only the
		// launch calls are recorded.
		assertTrue(main.glView.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20)));
		assertEquals(Arrays.asList("nativeID()", "nativeResume()"), ShadowNative.calls);

		StartTest.surface(main);
		ShadowNative.reset();
		main.glView.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
		main.glView.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 11, 21, 30, 40));
		// Puts pointer index 1 into the action's index bits, so pointer 1 is the one lifting.
		int pointerUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		main.glView.onTouchEvent(touch(pointerUp, 11, 21, 30, 40));
		main.glView.onTouchEvent(touch(MotionEvent.ACTION_UP, 11, 21));
		// Each event sends the raw action with the first pointer, then every pointer still down.
		// The lifted pointer is left out, so the pointer-up sends count 1 and the final up sends
		// count 0 with empty arrays.
		assertEquals(Arrays.asList(
				"nativeKey(0, 10.0, 20.0)", "nativeMultiKey(0, 1, [0], [10.0], [20.0])",
				"nativeKey(1, 11.0, 21.0)", "nativeMultiKey(1, 2, [0, 1], [11.0, 30.0], [21.0, 40.0])",
				"nativeKey(" + pointerUp + ", 11.0, 21.0)", "nativeMultiKey(" + pointerUp + ", 1, [0], [11.0], [21.0])",
				"nativeKey(2, 11.0, 21.0)", "nativeMultiKey(2, 0, [], [], [])"), ShadowNative.calls);
	}

	@Test
	public void keysGoToEngineOrMusicVolumeAndAreConsumed() {
		Main main = StartTest.launch().get();
		AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
		// Starts music volume at 5 so one step up gives 6 and two steps down give 4.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		ShadowNative.reset();

		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(Arrays.asList("nativeBackKey()"), ShadowNative.calls);
		main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		main.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		main.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// An unhandled key is still consumed, but the record keeps only the earlier back key.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertEquals(Arrays.asList("nativeBackKey()"), ShadowNative.calls);
	}

	@Test
	public void lifecyclePausesResumesAndFrees() {
		ActivityController<Main> controller = StartTest.launch();
		Main main = controller.get();
		ViewGroup layout = (ViewGroup) main.glView.getParent();
		// Child 0 is the GL view and child 1 the banner, added by App's constructor.
		AdView banner = (AdView) layout.getChildAt(1);
		main.storeSearch(null);
		// Clears what launch and the store search recorded, so only lifecycle calls are compared.
		ShadowNative.reset();

		controller.pause();
		assertTrue(banner.paused);
		controller.resume();
		assertFalse(banner.paused);
		// Focus changes reach the engine as 0 for lost and 1 for gained.
		controller.windowFocusChanged(false);
		controller.windowFocusChanged(true);
		assertEquals(Arrays.asList("nativePause()", "nativeResume()", "nativeWindowFocusChanged(0)",
				"nativeWindowFocusChanged(1)"), ShadowNative.calls);

		// Destroying must clear mHelper, destroy the banner and remove every view from the layout.
		controller.pause().stop().destroy();
		assertEquals(null, main.mHelper);
		assertTrue(banner.destroyed);
		assertEquals(0, layout.getChildCount());
	}

	@Test
	public void textFieldSendsTypedTextWhenDone() {
		ActivityController<Main> controller = StartTest.launch();
		Main main = controller.get();
		InputMethodManager input = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Tag 3 is App's text-field message. It goes through App's handler, so the looper must
		// idle before the field exists, as child 2 after the banner.
		main.app.sendMessage(3, "Ann");
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup layout = (ViewGroup) main.glView.getParent();
		EditText field = (EditText) layout.getChildAt(2);
		assertEquals("Ann", field.getText().toString());
		assertTrue(field.isShown());
		assertTrue(main.app.keyboard);
		assertTrue(shadowOf(input).isSoftInputVisible());

		// Leaving hides the keyboard; coming back opens it again on the text typed so far.
		field.setText("Monster");
		controller.pause();
		// Hides the keyboard while paused. On resume the keyboard must show again, because
		// keyboard is still true, and the typed text is kept.
		input.hideSoftInputFromWindow(field.getWindowToken(), 0);
		controller.resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(input).isSoftInputVisible());
		assertEquals("Monster", field.getText().toString());

		ShadowNative.reset();
		// Done sends the field's text to the engine, clears keyboard, hides the soft input and
		// sets the field to GONE.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(Arrays.asList("nativeTextFieldCB(Monster)"), ShadowNative.calls);
		assertFalse(main.app.keyboard);
		assertFalse(shadowOf(input).isSoftInputVisible());
		assertEquals(View.GONE, field.getVisibility());
	}
}
