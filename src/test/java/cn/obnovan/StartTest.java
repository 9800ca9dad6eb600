/*
 * Checks three start-up behaviours under Robolectric. First, the launcher screen shows its image,
 * fills the two recommendation lists on MApplication, hands off to MainActivity and finishes.
 * Second, each bottom tab lights its own icon and text, returns the others to normal and shows its
 * own fragment. Third, push is running before any screen opens, and MainActivity sets tags, a
 * notification builder and, once someone is signed in, an alias. Screens are opened and tapped
 * through helpers inherited from AppTestBase, and VipTest reuses drawableOf.
 */
package cn.obnovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.obnovan.app.MApplication;
import cn.obnovan.view.enter.MainActivity;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J1 start, J2 tabs, J25 push. */
public class StartTest extends AppTestBase {

	@Test
	public void launcherShowsSplashLoadsHomeListsAndOpensMain() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof MApplication);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher is looked up from the manifest rather than named, so the test follows
		// whatever the manifest declares.
		Activity splash = open(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);

		// Assumes the splash set a single ImageView as its content, read as the first child of the
		// content frame.
		ImageView image = (ImageView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(R.drawable.splash, shadowOf(image.getDrawable()).getCreatedFromResId());
		// These are static fields, so their sizes show what was loaded into them while the splash
		// was opened.
		assertEquals(2, MApplication.recommendColletion.size());
		assertEquals(2, MApplication.recommendArticle.size());
		assertEquals(MainActivity.class.getName(), started(splash).getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void tabsShowTheirFragmentAndLightOnlyTheirIcon() {
		MainActivity main = open(MainActivity.class);
		// Both the tapped tab and the first-page tab are checked: one pressed, the other back to
		// its plain icon and white text.
		tap(main, R.id.select_layout);

		assertEquals(R.drawable.tab_1_pressed, drawableOf(main, R.id.select_image));
		assertEquals(R.drawable.tab_0, drawableOf(main, R.id.firstpage_image));
		int pressed = main.getResources().getColor(R.color.tab_pressed);
		assertEquals(pressed, ((TextView) main.findViewById(R.id.select_text)).getCurrentTextColor());
		assertEquals(main.getResources().getColor(R.color.white),
				((TextView) main.findViewById(R.id.firstpage_text)).getCurrentTextColor());
		// isShown needs the view and every ancestor to be visible, so this tells which fragment is
		// on screen, not merely inflated.
		assertTrue(main.findViewById(R.id.select_detail).isShown());
		assertFalse(main.findViewById(R.id.kinds_0).isShown());

		tap(main, R.id.me_layout);
		assertEquals(R.drawable.tab_3_pressed, drawableOf(main, R.id.me_image));
		assertEquals(R.drawable.tab_1, drawableOf(main, R.id.select_image));
		assertFalse(main.findViewById(R.id.select_detail).isShown());

		// A recreated screen takes back its restored tabs instead of adding them again.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		tap(controller.get(), R.id.select_layout);
		// recreate() destroys and rebuilds the activity, restoring its fragments from saved state.
		controller.recreate();
		idle();
		// Two children are expected; a screen that added its tabs again on top of the restored
		// ones would have more.
		assertEquals(2, ((ViewGroup) controller.get().findViewById(R.id.id_content)).getChildCount());
	}

	@Test
	public void pushStartsWithTheAppAndMainSetsAliasTagAndBuilder() {
		// Checked before any screen opens, so push must be started by the application itself.
		assertFalse(JPushInterface.isPushStopped(RuntimeEnvironment.getApplication()));
		open(MainActivity.class);
		// With nobody signed in the alias stays null, while the tag set is already applied.
		assertNull(JPushInterface.getAlias());
		assertEquals(Collections.singleton("obnovan"), JPushInterface.getTags());
		assertEquals(R.drawable.ic_launcher, JPushInterface.getPushNotificationBuilder(2).statusBarDrawable);

		signIn(PLAIN_PHONE);
		open(MainActivity.class);
		// Reopening MainActivity after sign-in sets the alias to the signed-in phone number.
		assertEquals(PLAIN_PHONE, JPushInterface.getAlias());
	}

	/**
	 * Gives the resource id that Robolectric's shadow recorded when the drawable was created.
	 */
	static int drawableOf(Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
