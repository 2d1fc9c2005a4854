/*
 * Runs the app from its launcher entry. WelcomeActivity leads to SplashActivity, which after a
 * timed step checks the version and then opens LoginActivity. A second test makes the welcome
 * pager show by storing the flag as false, and clicks through its last page. Timing is driven by
 * idleFor and waitFor rather than by real sleeps.
 */
package com.dordator.peacock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.dordator.peacock.activity.LoginActivity;
import com.dordator.peacock.activity.SplashActivity;
import com.dordator.peacock.activity.WelcomeActivity;
import com.dordator.peacock.view.JazzyViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/** The launcher start: welcome, splash with the version check, then the login screen. */
public class StartTest extends AppTestBase {

	/** Also the README's start command: it leaves target/start.png and prints the texts shown. */
	@Test
	public void launcherReachesLoginThroughSplashAndVersionCheck() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		final SplashActivity splash = follow(welcome, SplashActivity.class);
		// Idling 1100 ms moves past the splash's timed step; the next screen starts only after the
		// version check answers, hence the wait that follows.
		idleFor(1100);
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		// The app's database file must exist by the time the splash hands over to login.
		assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("HuaXiaMobileOA.db").exists());
		LoginActivity login = follow(splash, LoginActivity.class);
		File png = screenshot(login, "start");
		List<String> texts = texts(login);
		System.out.println("Screen " + login.getClass().getSimpleName() + " (" + png + "): " + texts);
		assertTrue(png.length() > 0);
	}

	@Test
	public void welcomePagesShowWhenFlagIsFalseAndLastPageLeadsToSplash() throws Exception {
		// commit, not apply, writes the flag before WelcomeActivity reads it during setup.
		RuntimeEnvironment.getApplication().getSharedPreferences("huaxiaSP", Context.MODE_PRIVATE).edit()
				.putBoolean("wel", false).commit();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		JazzyViewPager pager = (JazzyViewPager) welcome.findViewById(R.id.vp_wel);
		assertEquals(5, pager.getAdapter().getCount());
		// Jumps to the fifth and last page without animation. The pager keeps neighbouring pages
		// attached as children, so every attached child is clicked to reach whichever one carries
		// the last page's handler.
		pager.setCurrentItem(4, false);
		idleFor(100);
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).performClick();
		}
		follow(welcome, SplashActivity.class);
	}
}
