/*
 * Covers the background work of NoticeService: it polls for messages on an alarm, posts
 * notifications whose tap opens the to-do page, keeps polling after boot on the stored session,
 * and stops after logout or when the server refuses the session. Each step starts the service
 * Android-style with runStartedService, then fires the next scheduled alarm with fireAlarm to
 * trigger the following run. The last test checks that the stored push token reaches the server.
 */
package com.dordator.peacock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.dordator.peacock.activity.HtmlViewActivity;
import com.dordator.peacock.activity.MainActivity;
import com.dordator.peacock.activity.MeActivity;
import com.dordator.peacock.activity.MyMessageActivity;
import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.dbDao.DesktopDao;
import com.dordator.peacock.service.NoticeService;
import com.dordator.peacock.utility.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import oaserver.OaServer;

/** Message polling and its notifications, boot, the push token and the desktop refresh. */
public class BackgroundTest extends AppTestBase {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Reads back the alarms the app schedules through the real AlarmManager.
	 */
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

	/** Runs the service that was started last, as Android would, until it stops itself. */
	private NoticeService runStartedService() throws Exception {
		Intent intent = shadowOf(app).getNextStartedService();
		assertNotNull("no service started", intent);
		assertEquals(NoticeService.class.getName(), intent.getComponent().getClassName());
		// Starts the service with flags 0 and startId 1, as the system would after startService.
		final ServiceController<NoticeService> c = Robolectric.buildService(NoticeService.class, intent).create()
				.startCommand(0, 1);
		// The service counts as finished only once it calls stopSelf. A run that never stops fails
		// the test after the waitFor timeout.
		waitFor(() -> shadowOf(c.get()).isStoppedBySelf());
		c.destroy();
		return c.get();
	}

	/** Lets the service's alarm go off; false when none is set. */
	private boolean fireAlarm() {
		// Fires the earliest alarm that is still scheduled.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		if (alarm == null) {
			return false;
		}
		alarms.fireAlarm(alarm);
		return true;
	}

	private Notification notificationFor(String text) {
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			// String.valueOf turns a missing text into "null", so a notification without text is
			// skipped rather than failing.
			if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
				return n;
			}
		}
		return null;
	}

	@Test
	public void newMessageIsPolledOnTheAlarmNotifiedAndRefreshesTheList() throws Exception {
		// a day after the login: the daily check refreshes the desktop, whose modules the message list needs
		loginAs("zhangsan").saveData("updateContactTime", "20150101000000");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> !new DesktopDao(app).queryAll().isEmpty());
		runStartedService();
		// The next poll is due in 2 minutes, allowing 1 s for the time the test itself takes.
		assertEquals(2 * 60 * 1000, alarms.peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis(), 1000);

		OaServer.addMessage("zhangsan", 13, 0, "赵六的出差申请");
		assertTrue(fireAlarm());
		runStartedService();
		final Notification n = notificationFor("赵六的出差申请");
		// Android 8 drops a notification without a channel; Android 12 refuses a PendingIntent without mutability
		assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(n.getChannelId()));
		assertTrue(shadowOf(n.contentIntent).isImmutable());
		// the broadcast rebuilt the message tab, which shows the new message
		waitFor(() -> texts(main).toString().contains("赵六的出差申请"));

		// Sending the PendingIntent stands in for the user's tap. The activity it started is then
		// built by hand.
		n.contentIntent.send();
		Intent tap = shadowOf(app).getNextStartedActivity();
		HtmlViewActivity todo = Robolectric.buildActivity(HtmlViewActivity.class, tap).setup().get();
		assertTrue(texts(todo).contains("待办待阅"));
		WebView web = todo.findViewById(R.id.htmlview_wv_content);
		assertEquals(GlobalPamas.TODOTOREAD_URL, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void logoutStopsThePolling() throws Exception {
		loginAs("zhangsan");
		Robolectric.buildActivity(MainActivity.class).setup();
		runStartedService();
		MyMessageActivity profile = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
		// Logging out from the profile screen.
		profile.findViewById(R.id.quit).performClick();
		OaServer.addMessage("zhangsan", 12, 1, "赵六的出差申请");
		assertTrue(fireAlarm());
		runStartedService();
		// The run after logout left no new alarm, so polling has stopped.
		assertFalse(fireAlarm());
		assertNull(notificationFor("赵六的出差申请"));
	}

	@Test
	public void afterBootThePollingRunsOnTheStoredSessionUntilTheServerRefusesIt() throws Exception {
		loginAs("zhangsan");
		Constants.loginInfo = null; // a new process after the boot
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// 10 ms of looper time lets the boot receiver run and start the service.
		idleFor(10);
		OaServer.addMessage("zhangsan", 12, 1, "赵六的出差申请");
		runStartedService();
		assertNotNull(notificationFor("赵六的出差申请"));

		server.reset(); // the session is gone: error 100001
		assertTrue(fireAlarm());
		runStartedService();
		assertTrue(fireAlarm()); // armed before the poll, it starts the service once more
		runStartedService();
		// After the refused session, no further alarm is set.
		assertFalse(fireAlarm());
	}

	@Test
	public void pushTokenIsStoredAndSentOnceLoggedIn() throws Exception {
		loginAs("zhangsan");
		final MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		waitFor(() -> {
			String token = me.getSaveStringData("hw_decicetken", "");
			// The server keeps the token in JSON form, so it is compared with quotes added around
			// it.
			return !token.isEmpty() && ("\"" + token + "\"").equals(OaServer.userData("zhangsan", "device_token"));
		});
	}
}
