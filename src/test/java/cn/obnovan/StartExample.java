/*
 * Drives the app's start on the host. launch() loads the activity class an intent names, runs it
 * through Robolectric's full lifecycle and drains the main looper. start() keeps launching
 * whatever the current activity started, until an activity starts nothing. That last screen is
 * then drawn to a bitmap, with real pixels because of native graphics mode, at the window size set
 * by the qualifiers.
 */
package cn.obnovan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part of the start (the README's start command; not part of the test run): creates
 * the application, opens the manifest's launcher, follows it to the home tab and writes that
 * screen to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartExample {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Activity activity = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		Intent next;
		// Only the final activity, which starts nothing, is captured.
		while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
			activity = launch(next);
		}
		View screen = activity.getWindow().getDecorView();
		// setup() has laid out the decor view, so its size follows the w360dp-h640dp qualifier; a
		// zero width or height would make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// FileOutputStream does not create the target folder, so it must already exist.
		try (OutputStream out = new FileOutputStream("target/home.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + activity.getClass().getName() + "; its screen is in target/home.png");
	}

	@SuppressWarnings("unchecked")
	private static Activity launch(Intent intent) throws ClassNotFoundException {
		// The intent must name an explicit component, because its class is loaded by name and cast
		// unchecked.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		// Runs the main-looper tasks already queued, so any start they make is recorded before the
		// caller looks for it.
		ShadowLooper.idleMainLooper();
		return activity;
	}
}
