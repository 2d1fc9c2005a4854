/*
 * Checks MainActivity's four tabs: messages, desktop, contacts and me. Each test logs in, opens
 * the user's own contact card and taps its department line to reach the main screen. Tab switches
 * wait out the activity's 400 ms guard, and row lookups only see rows laid out as children, under
 * a tall screen qualifier. Screens started for a result get their result back through
 * receiveResult. Animations that advance only as frames come are driven in two ways: by pausing
 * the choreographer while the clock runs, or by drawing the window onto a bitmap.
 */
package com.dordator.peacock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dordator.peacock.DBmodel.Contact;
import com.dordator.peacock.DBmodel.Message;
import com.dordator.peacock.activity.AdvertisementActivity;
import com.dordator.peacock.activity.CaptureActivity;
import com.dordator.peacock.activity.ContactsDetailsActivity;
import com.dordator.peacock.activity.GestureLockActivity;
import com.dordator.peacock.activity.HtmlViewActivity;
import com.dordator.peacock.activity.MainActivity;
import com.dordator.peacock.activity.MyAboutActivity;
import com.dordator.peacock.activity.MyCollectActivity;
import com.dordator.peacock.activity.MyFeedbackActivity;
import com.dordator.peacock.activity.MyMessageActivity;
import com.dordator.peacock.activity.MySetActivity;
import com.dordator.peacock.activity.OAorMailListActivity;
import com.dordator.peacock.activity.ToDoToReadActivity;
import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.dbDao.ContactDao;
import com.dordator.peacock.dbDao.MessageOperateDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** MainActivity's four tabs, reached as the user reaches them: the department line of one's own card. */
@Config(qualifiers = "w400dp-h1200dp")
public class MainTabsTest extends AppTestBase {

	/**
	 * Contact 1001 is read from the local store after login and passed under the extra key asd;
	 * its department line is the path into MainActivity.
	 */
	private static MainActivity openMain() throws Exception {
		loginAs("zhangsan");
		Contact me = new ContactDao(RuntimeEnvironment.getApplication()).queryUserIdData(1001);
		ContactsDetailsActivity card = Robolectric.buildActivity(ContactsDetailsActivity.class,
				new Intent().putExtra("asd", me)).setup().get();
		card.findViewById(R.id.contact_dept).performClick();
		return follow(card, MainActivity.class);
	}

	/** A tab switch within 400 ms of the last one is dropped, so each waits. */
	private static void tab(MainActivity main, int id) {
		// 500 ms before the click clears the 400 ms window after the previous switch; 100 ms after
		// it lets the new tab lay out.
		idleFor(500);
		main.findViewById(id).performClick();
		idleFor(100);
	}

	private static ListView messageRows(MainActivity main) {
		// The rows live in the built-in list inside the sliding list view, not in the sliding view
		// itself.
		return (ListView) main.findViewById(R.id.msgrm_SlidingListView).findViewById(android.R.id.list);
	}

	/** The index of the list's child row that shows the text. */
	private static int rowOf(ListView list, String text) {
		// Only laid-out children count, so a row off screen gives -1.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	private static View row(MainActivity main, String text) {
		// A missing text gives index -1, and getChildAt(-1) returns null, so the caller fails on
		// its first use of the row.
		return messageRows(main).getChildAt(rowOf(messageRows(main), text));
	}

	private static String started(Activity from) {
		// Pops the next started intent, so a later call sees the one after it; with none queued
		// this throws.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	private static MainActivity openMessages() throws Exception {
		final MainActivity main = openMain();
		// The message tab fills asynchronously, so the wait is for the notice row.
		tab(main, R.id.ll_main_one);
		waitFor(() -> texts(main).contains("通知公告"));
		return main;
	}

	@Test
	public void messageTabListsUnreadCountsAndDeletesAndPins() throws Exception {
		// an unread to-read of lisi, kept from her use of this phone, counts for her only
		Message hers = new Message();
		// Stored before the main screen opens, for receiver 1002, while the card opened is 1001's.
		hers.id = 90;
		hers.receiver_person_id = 1002;
		hers.todo_type = 2;
		new MessageOperateDao(RuntimeEnvironment.getApplication()).createOrupdate(hers);
		final MainActivity main = openMessages();
		// 3 unread to-dos, 2 conversations, 2 mails (the mailbox's count, the mail module's message among
		// them, in one row, read after the messages), 1 notice (its newest message shown)
		waitFor(() -> texts(main).contains("消息(8)"));
		assertTrue(texts(main).containsAll(Arrays.asList("待办待阅", "五一劳动节放假安排")));
		// The mailbox and the mail module's message share one row, so the word appears once.
		assertEquals(1, Collections.frequency(texts(main), "邮件"));
		row(main, "通知公告").findViewById(R.id.top_holder).performClick();
		// pinned rows come first, after the to-do row, also when the list is read again
		tab(main, R.id.ll_main_four);
		tab(main, R.id.ll_main_one);
		waitFor(() -> texts(main).contains("通知公告"));
		ListView rows = messageRows(main);
		assertEquals(rowOf(rows, "待办待阅") + 1, rowOf(rows, "通知公告"));
		assertTrue(texts(row(main, "通知公告")).contains("取消置顶"));
		// Opening the notice row starts the module list for module 13.
		rows.performItemClick(row(main, "通知公告"), rowOf(rows, "通知公告"), 0);
		Intent module = shadowOf(main).getNextStartedActivity();
		assertEquals(OAorMailListActivity.class.getName(), module.getComponent().getClassName());
		assertEquals(13, module.getIntExtra("bizModuleID", 0));
		rows.performItemClick(row(main, "待办待阅"), rowOf(rows, "待办待阅"), 0);
		assertEquals(ToDoToReadActivity.class.getName(), started(main));
		rows.performItemClick(row(main, "邮件"), rowOf(rows, "邮件"), 0);
		OAorMailListActivity mails = follow(main, OAorMailListActivity.class);
		assertTrue(texts(mails).contains("项目周报（第18周）"));
		// deleting the notices leaves the module's to-do (message 3) counted
		row(main, "通知公告").findViewById(R.id.delete_holder).performClick();
		idleFor(100);
		assertFalse(texts(main).contains("通知公告"));
		// The unread count drops from 8 to 7: the single notice goes and message 3 stays.
		assertTrue(texts(main).contains("消息(7)"));
	}

	@Test
	public void lockedModuleOpensAfterGestureUnlock() throws Exception {
		final MainActivity main = openMain();
		// Sets a gesture and lists module 13 as locked directly in preferences; commit writes them
		// before the tap below.
		main.getSP().edit().putString("gesturelock", "14789").putString("module_list_lock", "{\"module_list\":[13]}")
				.commit();
		tab(main, R.id.ll_main_one);
		waitFor(() -> texts(main).contains("通知公告"));
		ListView rows = messageRows(main);
		rows.performItemClick(row(main, "通知公告"), rowOf(rows, "通知公告"), 0);
		Intent lock = shadowOf(main).getNextStartedActivity();
		assertEquals(GestureLockActivity.class.getName(), lock.getComponent().getClassName());
		assertEquals(104, lock.getIntExtra("gesturelock_sort", 0));
		// RESULT_OK with no data stands for a correct draw, after which the main screen opens the
		// module it held back.
		shadowOf(main).receiveResult(lock, Activity.RESULT_OK, null);
		assertEquals(OAorMailListActivity.class.getName(), started(main));
	}

	@Test
	public void messageSearchFindsTitlesAndKeepsHistory() throws Exception {
		final MainActivity main = openMessages();
		main.findViewById(R.id.fl_edit_search).performClick();
		idleFor(100);
		EditText input = (EditText) main.findViewById(R.id.search_et_input);
		input.setText("预算");
		// Runs the action listener as the keyboard's search key would.
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> texts(main).contains("公文审批"));
		assertTrue(texts(main).contains("关于2024年度预算的审批"));
		main.findViewById(R.id.search_cancel).performClick();
		idleFor(100);
		assertTrue(texts(main).contains("通知公告"));
		// the keyword is kept: the search lists it again, and a tap searches it
		main.findViewById(R.id.fl_edit_search).performClick();
		idleFor(100);
		assertTrue(texts(main).contains("预算"));
		ListView history = (ListView) main.findViewById(R.id.msg_search_history_listView);
		// The history's first row is the keyword just used; clicking it runs that search again.
		history.performItemClick(history.getChildAt(0), 0, 0);
		waitFor(() -> texts(main).contains("关于2024年度预算的审批"));
	}

	/**
	 * Runs the clock on until a text shows. The schedule row is an endless animation, so the
	 * desktop test lets frames come only as the clock runs (else idle() would never end).
	 */
	private static void waitShown(final MainActivity main, final String text) throws Exception {
		waitFor(() -> {
			idleFor(50);
			return texts(main).toString().contains(text);
		});
	}

	@Test
	public void desktopTabShowsGroupedModulesBadgesAndSchedule() throws Exception {
		final MainActivity main = openMain();
		// With the choreographer paused, frames come only as the clock is advanced, so the endless
		// schedule animation cannot keep the looper busy.
		ShadowChoreographer.setPaused(true);
		tab(main, R.id.ll_main_two);
		waitShown(main, "09:30-10:30  3号会议室  部门周例会");
		List<String> shown = texts(main);
		// Expects group titles, a module and its badge 3 to show, and one module to be absent.
		assertTrue(shown.containsAll(Arrays.asList("日常办公", "公文审批", "3", "信息中心", "人力服务")));
		assertFalse(shown.contains("费用报销"));
		ListView groups = (ListView) main.findViewById(R.id.desk_lv_module);
		GridView office = (GridView) groups.getChildAt(0).findViewById(R.id.desk_gv_module);
		// The first module of the first group opens a web page for module 11.
		office.performItemClick(office.getChildAt(0), 0, 0);
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(HtmlViewActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("gotoURL").endsWith("/1.0/todo/list?module=11"));
		// the badge is read on the server too: the desktop read again from it has none
		tab(main, R.id.ll_main_four);
		tab(main, R.id.ll_main_two);
		waitShown(main, "部门周例会");
		assertTrue(texts(main).contains("公文审批"));
		// No text equals 3 any more, so the badge is gone from the desktop read again.
		assertFalse(texts(main).contains("3"));
	}

	@Test
	public void desktopAdvertOpensItsPage() throws Exception {
		final MainActivity main = openMain();
		ShadowChoreographer.setPaused(true);
		tab(main, R.id.ll_main_two);
		final ImageView ad = (ImageView) main.findViewById(R.id.desk_ad);
		// the first advert's picture, fetched into the app's cache
		waitFor(() -> {
			idleFor(50);
			return ad.isShown() && new File("/sdcard/huaxiaOaCache/ad/1.png").exists();
		});
		ad.performClick();
		AdvertisementActivity page = follow(main, AdvertisementActivity.class);
		assertEquals(GlobalPamas.BASE_URL_MY + "news/1",
				shadowOf((WebView) page.findViewById(R.id.webView_ad)).getLastLoadedUrl());
		page.findViewById(R.id.ll_work_back_ad).performClick();
		// Back finishes the advert page.
		assertTrue(page.isFinishing());
	}

	/** Draws the window frame by frame as the clock runs: the drawer slides only as it is drawn. */
	private static void frames(MainActivity main, int millis) {
		View root = main.getWindow().getDecorView();
		// The bitmap takes the decor view's size, so the window must already be laid out with a
		// non-zero size.
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		// One draw per 16 ms of clock: 500 ms gives 32 draws, at t = 0, 16 and so on up to 496.
		for (int t = 0; t < millis; t += 16) {
			root.draw(canvas);
			idleFor(16);
		}
	}

	@Test
	public void contactsTabDrawerCommonSearchAndShake() throws Exception {
		final MainActivity main = openMain();
		idleFor(100);
		// Without any tab click, arrival from the card shows the own department's path and people.
		assertTrue(texts(main).containsAll(Arrays.asList("华夏控股>信息技术部", "张三", "李四")));
		main.findViewById(R.id.rl_sliding).performClick();
		// The right drawer needs drawn frames to finish sliding open.
		frames(main, 500);
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.dl_work);
		assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
		ListView depts = (ListView) main.findViewById(R.id.linkman_slding_listview);
		int hr = rowOf(depts, "人力资源部");
		// Picking a department closes the drawer and shows that department's path, members and
		// subgroup.
		depts.performItemClick(depts.getChildAt(hr), hr, 0);
		frames(main, 500);
		assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));
		assertTrue(texts(main).containsAll(Arrays.asList("华夏控股>人力资源部", "王五", "招聘组")));
		// a shake goes back to one's own department
		SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
		// One accelerometer reading of 20 on the x axis goes to the listeners and must count as a
		// shake.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 20, 0, 0 }).build());
		idleFor(100);
		assertTrue(texts(main).contains("华夏控股>信息技术部"));
		main.findViewById(R.id.linkman_radiobuttton_common).performClick();
		idleFor(100);
		assertTrue(texts(main).contains("信息技术部--高级工程师"));
		main.findViewById(R.id.linkman_radiobtn_all).performClick();
		idleFor(100);
		// search: the result replaces the history, back cancels it, the keyword is kept
		EditText input = (EditText) main.findViewById(R.id.linkman_history_track_record_auto);
		// A press on the input shows the search history before any typing.
		input.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		idleFor(100);
		input.setText("wangwu");
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> texts(main).contains("人力资源部--人事专员"));
		assertFalse(texts(main).contains("搜索历史"));
		// onKeyDown is called directly with a null event, so the back handling must not read the
		// event.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		idleFor(100);
		assertFalse(texts(main).contains("人力资源部--人事专员"));
		assertTrue(texts(main).contains("张三"));
		input.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		idleFor(100);
		assertTrue(texts(main).containsAll(Arrays.asList("搜索历史", "wangwu")));
	}

	@Test
	public void meTabRowsOpenTheirScreens() throws Exception {
		final MainActivity main = openMain();
		tab(main, R.id.ll_main_four);
		assertTrue(texts(main).containsAll(Arrays.asList("张三", "zhangsan")));
		// rows and screens are parallel arrays: the row at index i must open the screen at index
		// i, so both keep the same order and length.
		int[] rows = { R.id.bt_my, R.id.bt_collect, R.id.bt_scan, R.id.bt_set, R.id.bt_feedback, R.id.bt_help,
				R.id.bt_about };
		Class<?>[] screens = { MyMessageActivity.class, MyCollectActivity.class, CaptureActivity.class,
				MySetActivity.class, MyFeedbackActivity.class, HtmlViewActivity.class, MyAboutActivity.class };
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			// Each click's started intent is popped, so the next check sees only the next row's
			// screen.
			assertEquals(screens[i].getName(), started(main));
		}
	}
}
