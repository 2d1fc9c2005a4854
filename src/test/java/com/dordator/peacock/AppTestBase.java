/*
 * The base class for app tests running under Robolectric against the stub OA server. The static
 * block starts the server only when no oa.base property is given, publishes its address, and then
 * takes a snapshot of the app's mutable static settings. Before each test, newProcess puts back
 * that snapshot and clears the cache folder, the pending Volley requests and the database
 * singletons, so every test starts as a fresh process would. The static helpers log in through the
 * real screen, drive the main looper until a condition holds, follow started activities, and read
 * back the texts on screen.
 */
package com.dordator.peacock;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.ExecutorDelivery;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.dordator.peacock.activity.LoginActivity;
import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.db.DatabaseHelper;
import com.dordator.peacock.request.HuaxiaBaseRequest;
import com.dordator.peacock.utility.AssetsDatabaseManager;
import com.dordator.peacock.utility.Constants;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Callable;

import oaserver.OaServer;

/**
 * Runs the app in Robolectric against the replacement OA server from stubs/, started once per JVM
 * before GlobalPamas reads the "oa.base" property.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {

	/**
	 * Set only when this class started the server itself.
	 */
	protected static OaServer server;

	/** The app-wide settings as a new process starts with them. */
	private static final Map<Field, Object> FIRST = new HashMap<Field, Object>();

	static {
		// The property must be set before the snapshot below: reading a field initialises its
		// class, and GlobalPamas reads oa.base at that moment.
		if (System.getProperty("oa.base") == null) {
			server = OaServer.start(0);
			System.setProperty("oa.base", server.base());
		}
		try {
			for (Class<?> c : new Class<?>[] { GlobalPamas.class, Constants.class }) {
				for (Field f : c.getDeclaredFields()) {
					// Final fields are skipped, since they cannot change between tests.
					if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
						f.setAccessible(true);
						// The snapshot stores a copy, so later changes to a live list or map do
						// not change it.
						FIRST.put(f, copy(f.get(null)));
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object copy(Object value) {
		if (value instanceof List) {
			return new ArrayList((List) value);
		}
		return value instanceof Map ? new HashMap((Map) value) : value;
	}

	/**
	 * Robolectric runs every test in one process, so the statics that a new app process would start
	 * without survive from the test before: reset the ones that hold the last test's app.
	 */
	@Before
	public void newProcess() throws Exception {
		// The server drops what the previous test left, which includes its sessions.
		server.reset();
		delete(new File("/sdcard/huaxiaOaCache"));
		for (Map.Entry<Field, Object> first : FIRST.entrySet()) {
			// Each restore copies the snapshot again, so this test's changes cannot reach the next
			// test's start.
			first.getKey().set(null, copy(first.getValue()));
		}
		// the last test's requests, whose answers went with its looper, would hold back equal ones
		RequestQueue queue = HuaxiaBaseRequest.queue;
		// A filter that always returns true cancels every request still queued.
		queue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				return true;
			}
		});
		set(queue, "mDelivery", new ExecutorDelivery(new Handler(Looper.getMainLooper())));
		set(queue, "mCurrentRequests", new HashSet<Request<?>>());
		set(queue, "mWaitingRequests", new HashMap<String, Queue<Request<?>>>());
		// Any static field whose type is its own class, such as a singleton, is cleared so that it
		// is built again on this test's files.
		for (Class<?> c : new Class<?>[] { DatabaseHelper.class, AssetsDatabaseManager.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	/** The app keeps its files under the fixed path /sdcard/huaxiaOaCache, which is a host folder here. */
	private static void delete(File file) {
		// listFiles returns null for a plain file or a missing path. Children are deleted first
		// because a directory can only be removed once it is empty.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	private static void set(Object target, String name, Object value) throws Exception {
		// Looks only at fields declared on the object's own class, not on its superclasses.
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(target, value);
	}

	/**
	 * Logs in through the login screen as a user does (password 123456) and waits until the profile
	 * is read and the directory synced: the screen then asks for a gesture, or has gone on to home.
	 */
	protected static LoginActivity loginAs(final String user) throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText(user);
		((EditText) login.findViewById(R.id.et_password)).setText("123456");
		login.findViewById(R.id.bt_login).performClick();
		// The condition requires a login info for this user and a saved update_contact_time, which
		// together mark the end of the login work.
		waitFor(() -> Constants.loginInfo != null && user.equals(Constants.loginInfo.userName)
				&& login.getSP().contains("update_contact_time"));
		return login;
	}

	/** Runs the main looper until the condition holds (Volley answers on it), or fails after 15 s. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The 15 s limit is wall-clock time, not the looper's clock.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting; last dialog " + dialogTexts() + ", last toast " + ShadowToast.getTextOfLatestToast());
			}
			// Running the tasks already posted to the main looper delivers Volley's answers. The
			// short sleep gives its network threads time to finish.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Lets the main looper's clock run on, for animations and delayed messages. */
	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Starts the activity that the given one started last, as Android would. */
	protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started by " + from.getClass().getSimpleName(), next);
		// The target activity is compared by full class name, so a different screen fails with
		// both names shown.
		if (!expected.getName().equals(next.getComponent().getClassName())) {
			fail("expected " + expected.getSimpleName() + " but got " + next.getComponent().getClassName());
		}
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** The texts of the dialog shown last (none before any). */
	protected static List<String> dialogTexts() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The latest dialog is used even after it has been dismissed.
		return dialog == null ? new ArrayList<String>() : texts(dialog.getWindow().getDecorView());
	}

	/** Every text the activity's window shows. */
	protected static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	protected static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A view that is not visible is skipped together with all its children. Empty texts are
		// left out.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Draws the activity's window into a PNG file. */
	protected static File screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Bitmap sizes must be at least 1, so a window that has not been laid out still gives a
		// 1×1 image.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so a target folder must exist there.
		File file = new File("target/" + name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
