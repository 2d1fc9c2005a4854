/*
 * Drives the splash's version check against versions set on the test server. startToVersionDialog
 * goes from welcome to splash and waits for a dialog carrying the given message. One test lets a
 * recommended update wait and reaches login. In the other the update is forced: it can only
 * download, starts an install intent for the saved package, and on the next start offers to
 * install the package already on disk.
 */
package com.dordator.peacock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.dordator.peacock.activity.LoginActivity;
import com.dordator.peacock.activity.SplashActivity;
import com.dordator.peacock.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The version check at the start: recommended, forced, the download and the install prompt. */
public class VersionTest extends AppTestBase {

	/**
	 * Passed as the third argument of setVersion in both tests.
	 */
	private static final String LATER = "29991231000000";

	private static SplashActivity startToVersionDialog(String message) throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		SplashActivity splash = follow(welcome, SplashActivity.class);
		idleFor(1100);
		// The dialog appears only after the splash's timed step and a round trip to the server, so
		// the test waits for one whose texts include the message.
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(message));
		return splash;
	}

	@Test
	public void recommendedUpdateCanWaitAndTheStartGoesOn() throws Exception {
		server.setVersion("1.0", "1.1", LATER);
		SplashActivity splash = startToVersionDialog("推荐您使用新版本，是否更新？");
		// The middle button lets a recommended update wait, and the start goes on to login.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_mid).performClick();
		follow(splash, LoginActivity.class);
	}

	@Test
	public void tooOldVersionOnlyDownloadsThenOffersTheCheckedApk() throws Exception {
		server.setVersion("1.1", "1.2", LATER);
		final SplashActivity splash = startToVersionDialog("当前版本已过期，请您安装新版本");
		Dialog forced = ShadowDialog.getLatestDialog();
		// A forced update hides that middle button, leaving the download as the only way on.
		assertEquals(View.GONE, forced.findViewById(R.id.bt_mid).getVisibility());
		forced.findViewById(R.id.bt_left).performClick();
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent install = shadowOf(splash).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent carries a file URI. The file must exist, and the last shown dialog
		// must have reached 100%.
		File apk = new File(install.getData().getPath());
		assertTrue(apk.exists());
		assertTrue(texts(ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 1)
				.getWindow().getDecorView()).toString().contains("100%"));
		assertTrue(splash.isFinishing());

		// A second start finds the downloaded package and asks to install it instead of
		// downloading again.
		startToVersionDialog("发现安装包，是否安装？");
	}
}
