/*
 * Drives the login and gesture-lock screens end to end under Robolectric against the server
 * instance the base class holds, and checks both what the screens show and what the server stored.
 * Each test walks activities in the order a user would. Activity results are handed back by hand
 * with returnTo, because Robolectric does not deliver them. The looper clock is advanced with
 * idleFor and waitFor so that posted and delayed work runs. The static helpers draw touch
 * gestures, run the drawer's slide, click dialog buttons and repeated clicks, and read the
 * server's private data by reflection.
 */
package com.dordator.peacock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dordator.peacock.activity.GestureLockActivity;
import com.dordator.peacock.activity.HtmlViewActivity;
import com.dordator.peacock.activity.SafetySetActivity;
import com.dordator.peacock.activity.LoginActivity;
import com.dordator.peacock.activity.SplashActivity;
import com.dordator.peacock.activity.WelcomeActivity;
import com.dordator.peacock.dbDao.ContactDao;
import com.dordator.peacock.dbDao.DeptDao;
import com.dordator.peacock.dbDao.DesktopDao;
import com.dordator.peacock.dbDao.LoginDao;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.TreeSet;

import oaserver.OaServer;

/** Login from the app's start, the gesture lock at setup and at the next start, the safety settings. */
public class LoginTest extends AppTestBase {

	/**
	 * Walks one fresh start. The blank-field checks fire first, and a wrong password leaves no
	 * stored user. The right password stores the user and syncs contacts and departments. The
	 * gesture drawn at setup is then uploaded and asked for again on the next start.
	 */
	@Test
	public void loginRefusesBlanksAndWrongPasswordThenSetsGestureAndReachesHome() throws Exception {
		final SplashActivity splash = follow(Robolectric.buildActivity(WelcomeActivity.class).setup().get(),
				SplashActivity.class);
		// Runs 1100 ms of clock first; waitFor then keeps polling until the splash has queued its
		// next screen.
		idleFor(1100);
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		final LoginActivity login = follow(splash, LoginActivity.class);
		View button = login.findViewById(R.id.bt_login);
		button.performClick();
		assertTrue(dialogTexts().contains("请输入用户名"));
		((EditText) login.findViewById(R.id.et_username)).setText("zhangsan");
		// The same button was clicked moments before, so a plain performClick here would be
		// dropped.
		clickAgain(button);
		assertTrue(dialogTexts().contains("请输入密码"));
		((EditText) login.findViewById(R.id.et_password)).setText("654321");
		clickAgain(button);
		waitFor(() -> dialogTexts().contains("用户名或密码错误"));
		assertTrue(dialogTexts().contains("登录验证失败"));
		// A failed login must leave no current user in the local store.
		assertNull(new LoginDao(login).getCurrentUser());

		((EditText) login.findViewById(R.id.et_password)).setText("123456");
		clickAgain(button);
		waitFor(() -> dialogTexts().contains("请设置您的手势密码"));
		// The sync after login is asynchronous, so both the saved update time and department 31
		// must exist before the contact checks below can pass.
		waitFor(() -> login.getSP().contains("update_contact_time") && new DeptDao(login).getUserDept(31) != null);
		assertEquals("zhangsan", new LoginDao(login).getCurrentUser().userName);
		assertEquals("信息技术部", new ContactDao(login).queryUserIdData(1001).dept_name);
		assertEquals("13800000004", new ContactDao(login).queryUserIdData(1004).mobile);
		assertNull(new DeptDao(login).getUserDept(41)); // deleted on the server

		clickDialog("设置");
		GestureLockActivity lock = follow(login, GestureLockActivity.class);
		// A three-point draw is refused as too short. A five-point draw is then asked for again. A
		// differing repeat restarts the confirmation, and a matching repeat finishes the lock.
		draw(lock, "123");
		assertTrue(texts(lock).contains("最少连接4个点，请重新绘制"));
		draw(lock, "14789");
		assertTrue(texts(lock).contains("再次绘制解锁图案"));
		draw(lock, "1478");
		assertTrue(texts(lock).contains("与上一次绘制不一致，请重新绘制"));
		draw(lock, "14789");
		waitFor(lock::isFinishing);
		// The server keeps the ids in drawing order, so 14789 runs from the top-left point down
		// the left column and then along the bottom row.
		assertEquals("14789", gestureOnServer("zhangsan").get("secret_key").getAsString());
		// The lock was started for a result; delivering it lets the login go on to the home page
		// with the home flag set.
		Intent home = returnTo(login, lock);
		assertEquals(HtmlViewActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(home.getBooleanExtra("pass_isHome", false));

		// the next start asks for that gesture and goes home when it is drawn
		SplashActivity next = startAgain();
		lock = follow(next, GestureLockActivity.class);
		assertTrue(texts(lock).contains("请用手势密码解锁"));
		draw(lock, "14789");
		assertEquals(HtmlViewActivity.class.getName(), returnTo(next, lock).getComponent().getClassName());
	}

	/**
	 * Four wrong draws count the chances down as 4, 3, 2 and 1. The fifth ends the login, clears
	 * the stored user and leaves the miss counter at 5.
	 */
	@Test
	public void fiveWrongGesturesAtStartLogTheUserOut() throws Exception {
		loginAs("lisi");
		SplashActivity splash = startAgain();
		GestureLockActivity lock = follow(splash, GestureLockActivity.class);
		for (int i = 4; i > 0; i--) {
			draw(lock, "1235");
			assertTrue(texts(lock).contains("密码错误，还有" + i + "次机会"));
		}
		draw(lock, "1235");
		assertTrue(dialogTexts().contains("手势验证失败，登录失效"));
		clickDialog("重新登录");
		follow(lock, LoginActivity.class);
		assertNull(new LoginDao(lock).getCurrentUser());
		assertEquals(5, lock.getSP().getInt("gesturelock_unMatch", 0));
	}

	@Test
	public void safetySetTurnsLockOffAndBackOn() throws Exception {
		loginAs("lisi");
		// With a gesture set the option block shows; the switch asks for the current gesture
		// before turning the lock off.
		SafetySetActivity safety = Robolectric.buildActivity(SafetySetActivity.class).setup().get();
		View options = safety.findViewById(R.id.gesture_set);
		assertEquals(View.VISIBLE, options.getVisibility());
		safety.findViewById(R.id.is_lock).performClick();
		GestureLockActivity lock = follow(safety, GestureLockActivity.class);
		draw(lock, "14789");
		waitFor(lock::isFinishing);
		returnTo(safety, lock);
		assertEquals(View.GONE, options.getVisibility());
		// Turning the lock off uploads an empty secret key instead of removing the record.
		assertEquals("", gestureOnServer("lisi").get("secret_key").getAsString());
		// with the lock off the next start asks for a new gesture
		startAgain();
		assertTrue(dialogTexts().contains("请设置您的手势密码"));

		safety.findViewById(R.id.is_lock).performClick();
		lock = follow(safety, GestureLockActivity.class);
		// Turning the lock back on takes a new gesture drawn twice, with no check of the old one.
		draw(lock, "2589");
		draw(lock, "2589");
		waitFor(lock::isFinishing);
		returnTo(safety, lock);
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, options.getVisibility());
		assertEquals("2589", gestureOnServer("lisi").get("secret_key").getAsString());
	}

	@Test
	public void safetySetChangesGestureAndSavesLockedModules() throws Exception {
		final LoginActivity login = loginAs("lisi");
		waitFor(() -> !new DesktopDao(login).getListDesk().isEmpty()); // the login loads the desktop
		final SafetySetActivity safety = Robolectric.buildActivity(SafetySetActivity.class).setup().get();
		// The forgot option only shows an instruction dialog.
		safety.findViewById(R.id.gesture_forget).performClick();
		assertTrue(dialogTexts().contains("请在“我的>意见反馈”中，提交您重置手势密码的申请"));
		clickDialog("确定");

		safety.findViewById(R.id.gesture_update).performClick();
		GestureLockActivity lock = follow(safety, GestureLockActivity.class);
		assertTrue(texts(lock).contains("请用原手势密码解锁"));
		// Changing the gesture first unlocks with the old one, then takes the new one twice.
		draw(lock, "14789");
		assertTrue(texts(lock).contains("绘制解锁图案"));
		draw(lock, "7415");
		draw(lock, "7415");
		waitFor(lock::isFinishing);
		returnTo(safety, lock);
		assertEquals("7415", gestureOnServer("lisi").get("secret_key").getAsString());

		safety.findViewById(R.id.gesture_desktop).performClick();
		lock = follow(safety, GestureLockActivity.class);
		draw(lock, "7415");
		returnTo(safety, lock);
		// The drawer moves only through computeScroll, so slide runs once to open it and once
		// after the back button to close it; the toast and upload are awaited only after the
		// closing slide.
		slide(safety);
		ListView list = (ListView) safety.findViewById(R.id.sliding_desktop_listView);
		switchOf(list, "公文审批").performClick();
		switchOf(list, "通知公告").performClick();
		((View) list.getParent()).findViewById(R.id.head_bt_back).performClick(); // the drawer's own back
		slide(safety);
		waitFor(() -> "手势模块配置成功".equals(ShadowToast.getTextOfLatestToast()));
		// Switching on two modules gives ids 12 and 13; sorted makes the check independent of the
		// order the ids were uploaded in.
		assertEquals("[12,13]", sorted(gestureOnServer("lisi").get("module_list")));
	}

	/** Runs the drawer's slide, which each drawn frame steps on (Robolectric draws none). */
	static void slide(Activity activity) {
		// Twenty steps of 50 ms advance the clock 1000 ms in all, with computeScroll called after
		// each step.
		View drawer = activity.findViewById(R.id.dl_gesrure);
		for (int i = 0; i < 20; i++) {
			idleFor(50);
			drawer.computeScroll();
		}
	}

	/** The lock switch of the module row with the given name. */
	static View switchOf(ListView list, String module) {
		// Only rows laid out as children are searched, so a module outside the list's visible part
		// is reported missing.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (texts(row).contains(module)) {
				return row.findViewById(R.id.iv_gesture_desk_switch);
			}
		}
		throw new AssertionError(module + " not in " + texts(list));
	}

	/**
	 * Clicks a view clicked before: BaseActivity.isDoubleClick drops a click within 500 ms of the last one
	 * by System.currentTimeMillis(), which here is the wall clock, not the looper's.
	 */
	static void clickAgain(View view) throws Exception {
		// The wait is on real elapsed time, so waitFor keeps polling until more than 500 ms of
		// wall clock have passed.
		final long last = System.currentTimeMillis();
		waitFor(() -> System.currentTimeMillis() - last > 500);
		view.performClick();
	}

	/** A new start of the app with the saved login; returns the splash once it has started the next screen. */
	static SplashActivity startAgain() throws Exception {
		// Pops every queued start from the application-wide queue, so the checks below see only
		// screens this start opens.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// the screens started before belong to the last run
		}
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		idleFor(1100);
		// && binds tighter than ||: the wait ends when the splash has started a screen, or when a
		// showing dialog contains the set button.
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing() && dialogTexts().contains("设置"));
		return splash;
	}

	/** Hands the finished activity's result back to the one that started it; returns what that one starts then. */
	static Intent returnTo(Activity caller, Activity finished) {
		// getNextStartedActivityForResult pops the caller's pending request, so each request can
		// be answered only once; the finished activity's code and data pass back unchanged.
		shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent,
				shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		// Null when the caller starts nothing in response.
		return shadowOf(caller).getNextStartedActivity();
	}

	/** Draws a gesture through the point ids in order (1 to 9, row by row) with one touch. */
	static void draw(Activity activity, String ids) {
		View group = activity.findViewById(R.id.id_gestureLockViewGroup);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < ids.length(); i++) {
			// Point views are found by the digit used as an id: '7' minus '0' gives id 7.
			View p = group.findViewById(ids.charAt(i) - '0');
			float x = (p.getLeft() + p.getRight()) / 2f, y = (p.getTop() + p.getBottom()) / 2f;
			// Every event shares one down time and event time. The first point is the press and
			// each later one a move, so the whole gesture is one touch.
			group.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
			if (i == ids.length() - 1) {
				// The lift comes at the last point's centre; a one-digit string gives only a press
				// and a lift.
				group.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
		// Runs the clock 600 ms past the lift, before callers read the lock's texts.
		idleFor(600);
	}

	/**
	 * findViewsWithText matches any view whose text contains the name, ignoring case, so only a
	 * Button whose whole text equals it is clicked. A dialog must be showing, and a missing button
	 * fails the test with the dialog's texts.
	 */
	static void clickDialog(String name) {
		ArrayList<View> found = new ArrayList<View>();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (v instanceof Button && ((Button) v).getText().toString().equals(name)) {
				v.performClick();
				return;
			}
		}
		fail("no button " + name + " in " + dialogTexts());
	}

	static String sorted(JsonElement ids) {
		// A TreeSet sorts the ids and drops repeats: [13, 12] prints as "[12, 13]", and removing
		// the spaces gives "[12,13]".
		TreeSet<Integer> set = new TreeSet<Integer>();
		for (JsonElement id : ids.getAsJsonArray()) {
			set.add(id.getAsInt());
		}
		return set.toString().replace(" ", "");
	}

	/** The user's gesture record as the server keeps it. */
	static JsonObject gestureOnServer(String user) throws Exception {
		// The data field is private, so it is read by reflection from the server instance the
		// tests run against.
		Field data = OaServer.class.getDeclaredField("data");
		data.setAccessible(true);
		for (JsonElement u : ((JsonObject) data.get(server)).getAsJsonArray("users")) {
			if (u.getAsJsonObject().get("username").getAsString().equals(user)) {
				return u.getAsJsonObject().getAsJsonObject("gesture");
			}
		}
		// A user missing from the server's list fails with that user name as the message.
		throw new AssertionError(user);
	}
}
