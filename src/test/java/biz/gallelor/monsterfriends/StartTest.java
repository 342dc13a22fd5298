package biz.gallelor.monsterfriends;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import biz.gallelor.game.ShadowNative;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: Main under Robolectric, with the test playing the GL thread's part. Run alone, it
 * prints what reached the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/** AppID, linkPID, a consumable and a non-consumable product, AdMob CPA and CPC, Tapjoy id and key. */
	public static final String CONFIG =
			"app-key\nlink\nbiz.gallelor.coins\n1\nbiz.gallelor.premium\n0\ncpa-unit\ncpc-unit\ntapjoy-id\ntapjoy-key";

	/** Starts Main on the engine's configuration, as Android does. */
	public static ActivityController<Main> launch() {
		ShadowNative.reset();
		// Must be set before setup, because launch reads the configuration through nativeID.
		ShadowNative.id = CONFIG;
		return Robolectric.buildActivity(Main.class).setup();
	}

	/** Creates the surface and renders a first frame, as the GL thread does. */
	public static void surface(Main main) {
		// Robolectric runs no GL thread, so the renderer is taken from GLSurfaceView's private
		// field and driven by hand.
		GLSurfaceView.Renderer render = ReflectionHelpers.getField(main.glView, "mRenderer");
		render.onSurfaceCreated(null, null);
		// This size must reach the engine as nativeResize(480, 800).
		render.onSurfaceChanged(null, 480, 800);
		render.onDrawFrame(null);
	}

	@Test
	public void startParsesConfigurationAndRenders() {
		Main main = launch().get();
		surface(main);
		for (String call : ShadowNative.calls)
			System.out.println(call);

		assertEquals("app-key", main.AppID);
		assertArrayEquals(new String[] {"biz.gallelor.coins", "biz.gallelor.premium"}, main.PID);
		assertArrayEquals(new boolean[] {true, false}, main.PID_CONSUME);
		assertEquals("cpc-unit", main.admobCPC);
		String apk = main.getApplicationInfo().sourceDir;
		String files = main.getFilesDir().getAbsolutePath();
		assertTrue(ShadowNative.calls.contains("nativeInit(" + apk + ", " + files + ")"));
		assertTrue(main.glView.touchReady);
		int init = ShadowNative.calls.indexOf("nativeInit(" + apk + ", " + files + ")");
		// The renderer's order must hold: init, then resize, then the first render.
		assertEquals("nativeResize(480, 800)", ShadowNative.calls.get(init + 1));
		assertEquals("nativeRender()", ShadowNative.calls.get(init + 2));

		ViewGroup layout = (ViewGroup) main.glView.getParent();
		AdView banner = (AdView) layout.getChildAt(1);
		// The banner uses the CPC unit, not the CPA one.
		assertEquals("cpc-unit", banner.getAdUnitId());
		assertTrue(banner.loaded);
		assertTrue(banner.isShown());
	}
}
