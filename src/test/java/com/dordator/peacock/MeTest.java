/*
 * Drives the "me" screens under Robolectric against the test server held by the base class, after
 * logging in through the base class's loginAs. Each test clicks through the screens and picks up
 * the activity each click starts with follow. Results that Robolectric does not pass back by
 * itself are handed over with receiveResult, and waitFor lets background requests finish. Server
 * state is read by reflection on its private fields while holding the server's monitor, so a test
 * never reads while the server thread is writing. Local results are checked through the app's DAOs
 * and DatabaseHelper.
 */
package com.dordator.peacock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dordator.peacock.DBmodel.Contact;
import com.dordator.peacock.DBmodel.Message;
import com.dordator.peacock.DBmodel.MessageStat;
import com.dordator.peacock.activity.HtmlViewActivity;
import com.dordator.peacock.activity.LoginActivity;
import com.dordator.peacock.activity.MainActivity;
import com.dordator.peacock.activity.MeActivity;
import com.dordator.peacock.activity.MyAboutActivity;
import com.dordator.peacock.activity.MyCollectActivity;
import com.dordator.peacock.activity.MyFeedbackActivity;
import com.dordator.peacock.activity.MyMessageActivity;
import com.dordator.peacock.activity.MyPublishActivity;
import com.dordator.peacock.activity.MySetActivity;
import com.dordator.peacock.activity.SelectPhotoDialog;
import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.db.DatabaseHelper;
import com.dordator.peacock.dbDao.ContactDao;
import com.dordator.peacock.dbDao.DesktopDao;
import com.dordator.peacock.dbDao.LoginDao;
import com.dordator.peacock.dbDao.MyCollectDao;
import com.dordator.peacock.dbDao.SettingDao;
import com.dordator.peacock.utility.Constants;
import com.dordator.peacock.utility.UpdateContactDeptThread;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.j256.ormlite.dao.Dao;
import com.photoselector.ui.PhotoSelectorActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

/** The "me" screens, against the replacement OA server after login as zhangsan (id 1001). */
public class MeTest extends AppTestBase {

	/** A field of the server's state (data, sessions); read it inside synchronized (server). */
	private static Object serverField(String name) throws Exception {
		// getDeclaredField looks only at the server's own class, not its superclasses, so a field
		// it inherits throws NoSuchFieldException and fails the test; setAccessible is needed to
		// read a private field.
		Field f = server.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(server);
	}

	/** The entry of the server's data array, or of a user's array, whose key has the value. */
	private static JsonObject entry(JsonObject in, String array, String key, String value) throws Exception {
		// A null `in` searches the server's top-level data, otherwise the given object, such as a
		// user entry. Values are compared as strings, so a numeric id 601 matches "601". Gives the
		// first match or null, and the caller must hold the server lock.
		for (JsonElement e : (in == null ? (JsonObject) serverField("data") : in).getAsJsonArray(array)) {
			if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/**
	 * Per-user arrays (favorites, feedback, settings) hang off this entry, so it is passed as `in`
	 * to entry.
	 */
	private static JsonObject zhangsan() throws Exception {
		return entry(null, "users", "username", "zhangsan");
	}

	/**
	 * Opens the profile from the bt_my button of MeActivity, not from the main tab.
	 */
	private static MyMessageActivity openProfile() throws Exception {
		loginAs("zhangsan");
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		me.findViewById(R.id.bt_my).performClick();
		return follow(me, MyMessageActivity.class);
	}

	/** FragmentFourth in MainActivity, the "me" tab, once the login has loaded the desktop's modules. */
	private static MainActivity meTab() throws Exception {
		final LoginActivity login = loginAs("zhangsan");
		// A non-empty queryIsShowInSetting is taken as the sign that the login's module load has
		// been stored locally; MainActivity is built only after that.
		waitFor(() -> !new DesktopDao(login).queryIsShowInSetting().isEmpty());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ll_main_four).performClick();
		// Gives the fragment switch started by the tab click time to run before callers look for
		// its buttons.
		idleFor(100);
		return main;
	}

	/** Opens the editor from a profile row, types the text, saves and hands the result back. */
	private static void edit(MyMessageActivity profile, int row, String text) throws Exception {
		profile.findViewById(row).performClick();
		final MyPublishActivity publish = follow(profile, MyPublishActivity.class);
		((EditText) publish.findViewById(R.id.et_publish)).setText(text);
		publish.findViewById(R.id.head_tv_right).performClick();
		// Saving is a server request, and the editor finishes only when it returns, so isFinishing
		// marks the end of the save.
		waitFor(publish::isFinishing);
		// Robolectric does not deliver results on its own; passing the editor's start intent as
		// the request lets the shadow match it to the request code the profile used.
		shadowOf(profile).receiveResult(publish.getIntent(), shadowOf(publish).getResultCode(),
				shadowOf(publish).getResultIntent());
	}

	@Test
	public void profileShowsTheServersDataAndEditsSaveStatusAndAddress() throws Exception {
		MyMessageActivity profile = openProfile();
		// These are the seeded server fields of user 1001: name, username, title, department path,
		// signature, address, mobile and e-mail.
		assertTrue(texts(profile).containsAll(Arrays.asList("张三", "zhangsan", "部门经理", "华夏控股>信息技术部",
				"今日事今日毕", "北京市朝阳区1号楼301", "13800000001", "zhangsan@example.com")));

		edit(profile, R.id.ll_status, "出差中");
		edit(profile, R.id.ll_site, "上海市浦东新区5号楼");
		assertTrue(texts(profile).containsAll(Arrays.asList("出差中", "上海市浦东新区5号楼")));
		// Status is stored in the person's "sign" field and the site in "addr".
		synchronized (server) {
			JsonObject person = entry(null, "persons", "id", "1001");
			assertEquals("出差中", person.get("sign").getAsString());
			assertEquals("上海市浦东新区5号楼", person.get("addr").getAsString());
		}
		Contact row = new ContactDao(profile).queryUserIdData(1001);
		// Joining both fields into one string makes a failure show the local sign and address
		// together.
		assertEquals("出差中 上海市浦东新区5号楼", row.sign + " " + row.addr);
	}

	/** The server's end of the token is not asserted: the logout request reads the token only when Volley sends it. */
	@Test
	public void logoutClearsTheLoginAndReturnsToTheLoginScreen() throws Exception {
		MyMessageActivity profile = openProfile();
		// Read before the click, because logout empties Constants.loginInfo.token.
		final String token = Constants.loginInfo.token;
		profile.findViewById(R.id.quit).performClick();
		assertTrue(profile.isFinishing());
		assertEquals("", Constants.loginInfo.token);
		assertEquals(null, new LoginDao(profile).getCurrentUser());
		follow(profile, LoginActivity.class);
		// Ending the session is asynchronous, so the test polls until the old token is gone from
		// the server's session map.
		waitFor(() -> {
			synchronized (server) {
				return !((Map<?, ?>) serverField("sessions")).containsKey(token);
			}
		});
	}

	@Test
	public void favouritesAreListedOpenTheirPageAndDeleteOnTheServer() throws Exception {
		synchronized (server) {
			// deepCopy keeps favourite 601 unchanged while the copy becomes 602 with a later date,
			// another news link and another title.
			JsonObject second = entry(zhangsan(), "favorites", "id", "601").deepCopy();
			second.addProperty("id", 602);
			second.addProperty("content", second.get("content").getAsString().replace("2024-05-06", "2024-05-07")
					.replace("news/1", "news/2").replace("集团2024年工作会议召开", "第二条收藏"));
			// The copy is added to the live server data, so the app's next fetch returns two
			// favourites.
			zhangsan().getAsJsonArray("favorites").add(second);
		}
		MainActivity main = meTab();
		main.findViewById(R.id.bt_collect).performClick();
		MyCollectActivity collect = follow(main, MyCollectActivity.class);
		final ListView list = (ListView) collect.findViewById(R.id.lv_collect);
		// The adapter is set only once the fetch returns.
		waitFor(() -> list.getAdapter() != null);
		assertTrue(texts(collect).containsAll(Arrays.asList("第二条收藏", "集团2024年工作会议召开", "2024-05-06 10:20")));

		// Row 1 opens news/1, the page of 601, so the list shows 602 (the later date) at position
		// 0 and 601 at position 1.
		shadowOf(list).performItemClick(1);
		Intent page = shadowOf(collect).getNextStartedActivity();
		assertEquals(HtmlViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(GlobalPamas.BASE_URL_MY + "news/1", page.getStringExtra("gotoURL"));

		// The right header button switches to selecting; tapping row 0 selects 602 and del_collect
		// deletes it.
		collect.findViewById(R.id.head_tv_right).performClick();
		shadowOf(list).performItemClick(0);
		collect.findViewById(R.id.del_collect).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		synchronized (server) {
			// Deletion on the server sets is_delete to 1 on the entry instead of removing it, and
			// leaves 601 at 0.
			assertEquals(1, entry(zhangsan(), "favorites", "id", "602").get("is_delete").getAsInt());
			assertEquals(0, entry(zhangsan(), "favorites", "id", "601").get("is_delete").getAsInt());
		}
		// The local cache keeps only the favourite that was not deleted.
		assertEquals(1, new MyCollectDao(collect).getMyCollect("1001").size());
		assertFalse(texts(collect).contains("第二条收藏"));
	}

	@Test
	public void feedbackWithTextAndAPhotoReachesTheServerAndBlankTextIsRefused() throws Exception {
		loginAs("zhangsan");
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		me.findViewById(R.id.bt_feedback).performClick();
		MyFeedbackActivity feedback = follow(me, MyFeedbackActivity.class);
		EditText text = (EditText) feedback.findViewById(R.id.fb_et);
		// Text made only of spaces is refused with a prompt dialog, before any request.
		text.setText("   ");
		feedback.findViewById(R.id.send).performClick();
		assertTrue(dialogTexts().contains("请输入你的建议"));

		// Writes one 40x30 JPEG into the public pictures folder, so the picker lists exactly one
		// photo.
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		pictures.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(pictures, "a.jpg"))) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		feedback.findViewById(R.id.add_icon).performClick();
		SelectPhotoDialog select = follow(feedback, SelectPhotoDialog.class);
		// The feedback screen passes 5 to the dialog as the number of photos that may be picked.
		assertEquals(5, select.getIntent().getIntExtra("photoNum", 0));
		select.findViewById(R.id.pickPhoto).performClick();
		PhotoSelectorActivity picker = follow(select, PhotoSelectorActivity.class);
		shadowOf((ListView) picker.findViewById(android.R.id.list)).performItemClick(0);
		picker.findViewById(android.R.id.button1).performClick();
		// the system may recreate the dialog while the picker is open
		Bundle saved = new Bundle();
		// Saving the dialog's state and building a new one from that bundle checks that the pick
		// survives the dialog being recreated before the picker's result comes back.
		InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(select, saved);
		select = Robolectric.buildActivity(SelectPhotoDialog.class, select.getIntent()).setup(saved).get();
		// Results travel back in two hops: picker to the rebuilt dialog, then dialog to the
		// feedback screen, which adds one thumbnail to fb_icon.
		shadowOf(select).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		shadowOf(feedback).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals(1, ((ViewGroup) feedback.findViewById(R.id.fb_icon)).getChildCount());

		text.setText("希望增加夜间模式");
		feedback.findViewById(R.id.send).performClick();
		waitFor(() -> dialogTexts().contains("发送成功"));
		synchronized (server) {
			// The server keeps the sent feedback under the user, with the uploaded photo listed in
			// "icon".
			JsonArray sent = zhangsan().getAsJsonArray("feedback");
			assertEquals(1, sent.size());
			JsonObject one = sent.get(0).getAsJsonObject();
			assertEquals("希望增加夜间模式", one.get("content").getAsString());
			assertEquals(1, one.getAsJsonArray("icon").size());
		}
	}

	@Test
	public void aboutShowsTheVersionAndChecksForAnUpdate() throws Exception {
		MainActivity main = meTab();
		main.findViewById(R.id.bt_about).performClick();
		MyAboutActivity about = follow(main, MyAboutActivity.class);
		assertTrue(texts(about).contains("版本号1.0"));
		// Makes the server report a newer version than the installed 1.0, so the check offers an
		// update.
		server.setVersion("1.0", "1.1", "29991231000000");
		about.findViewById(R.id.check_Version).performClick();
		waitFor(() -> dialogTexts().contains("推荐您使用新版本，是否更新？"));
	}

	private static MySetActivity openSettings(MainActivity main) {
		main.findViewById(R.id.bt_set).performClick();
		return follow(main, MySetActivity.class);
	}

	/** Clicks a row of the settings, says yes and waits for the clearing to end. */
	private static void clear(MySetActivity set, int row) throws Exception {
		set.findViewById(row).performClick();
		// The confirmation is the latest dialog just after the click; bt_mid is the button that
		// confirms it.
		final Dialog ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.bt_mid).performClick();
		// Requiring a dialog other than the confirmation keeps a leftover success dialog from
		// ending the wait early.
		waitFor(() -> ShadowDialog.getLatestDialog() != ask && dialogTexts().contains("清除成功"));
	}

	@Test
	public void settingsClearMessagesChatsAndAttachments() throws Exception {
		MySetActivity set = openSettings(meTab());
		Dao<Message, Integer> messages = DatabaseHelper.getInstance(set).findDao(Message.class);
		Dao<MessageStat, Integer> chats = DatabaseHelper.getInstance(set).findDao(MessageStat.class);
		Message todo = new Message();
		todo.todo_type = 1;
		messages.create(todo);
		Message notice = new Message();
		messages.create(notice);
		chats.create(new MessageStat());
		// A file in the cache directory must be removed by clearAll.
		File cached = new File(set.getCacheDir(), "page.html");
		assertTrue(cached.createNewFile());

		clear(set, R.id.clearAll);
		assertFalse(cached.exists());
		assertNotNull(messages.queryForSameId(todo)); // to-dos stay
		assertNull(messages.queryForSameId(notice));
		assertEquals(0, chats.countOf());

		chats.create(new MessageStat());
		clear(set, R.id.clearRtx);
		assertEquals(0, chats.countOf());

		// A file in the user's attachment folder on external storage, which clearFile must delete.
		File attachment = new File("/sdcard/huaxiaOaCache/zhangsan/report.doc");
		attachment.getParentFile().mkdirs();
		assertTrue(attachment.createNewFile());
		clear(set, R.id.clearFile);
		assertFalse(attachment.exists());
	}

	@Test
	public void updatingTheAddressBookShowsItsProgressThenTheResultOrTheSyncsError() throws Exception {
		final MySetActivity set = openSettings(meTab());
		// Waits until updateAddressInt is 0 before clicking.
		waitFor(() -> GlobalPamas.updateAddressInt == 0);
		synchronized (server) {
			JsonObject lisi = entry(null, "persons", "id", "1002");
			// Lisi's mobile changes on the server together with a new update_time; after the sync
			// the local contact must carry the new number.
			lisi.addProperty("mobile", "13900000002");
			lisi.addProperty("update_time", "29990101000000");
		}
		set.findViewById(R.id.updateAddress).performClick();
		assertTrue(dialogTexts().contains("正在更新..."));
		waitFor(() -> dialogTexts().contains("更新通讯录成功"));
		assertEquals("13900000002", new ContactDao(set).queryUserIdData(1002).mobile);

		// a sync started in the background (as after login) is running when the row is clicked
		UpdateContactDeptThread background = new UpdateContactDeptThread(set.getApplicationContext());
		set.findViewById(R.id.updateAddress).performClick();
		assertTrue(dialogTexts().contains("正在更新..."));
		synchronized (server) {
			((Map<?, ?>) serverField("sessions")).clear();
		}
		background.start();
		background.join();
		waitFor(() -> dialogTexts().contains("更新通讯录失败"));
	}

	/** DrawerLayout slides as it is drawn: draws frame by frame until the slide has ended. */
	private static void settle(MySetActivity set) {
		// A drawn frame advances the drawer's slide; 60 frames 17 ms apart cover about 1020 ms.
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 60; i++) {
			idleFor(17);
			set.getWindow().getDecorView().draw(canvas);
		}
	}

	@Test
	public void reminderSwitchesSaveTheDisabledModulesOnTheServer() throws Exception {
		MySetActivity set = openSettings(meTab());
		// messageBtn opens the right drawer, which lists the reminder switches per module.
		set.findViewById(R.id.messageBtn).performClick();
		settle(set);
		View drawer = set.findViewById(R.id.ll_work_right);
		assertTrue(texts(drawer).containsAll(Arrays.asList("设置消息提醒", "公文审批", "通知公告", "费用报销")));
		ListView modules = (ListView) drawer.findViewById(R.id.sliding_right_listView);
		modules.getChildAt(1 + 3).findViewById(R.id.msg_setting_switch).performClick(); // 通知公告, module 13
		// Closing the drawer is what saves the switches, locally and on the server.
		drawer.findViewById(R.id.head_bt_back).performClick();
		settle(set);
		final SettingDao local = new SettingDao(set);
		// Only module 13 was switched, so 11 stays on and the server's disabled list is exactly
		// [13].
		waitFor(() -> !local.getIsOpen(13));
		assertTrue(local.getIsOpen(11));
		synchronized (server) {
			assertEquals("[13]", zhangsan().getAsJsonObject("settings").get("disabled_modules").toString());
		}
	}
}
