package com.dordator.peacock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordator.peacock.DBmodel.Message;
import com.dordator.peacock.Logic.MessagesLogic;
import com.dordator.peacock.activity.HtmlViewActivity;
import com.dordator.peacock.activity.LoginActivity;
import com.dordator.peacock.activity.OAorMailListActivity;
import com.dordator.peacock.activity.ToDoToReadActivity;
import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.dbDao.DesktopDao;
import com.dordator.peacock.dbDao.MessageOperateDao;
import com.dordator.peacock.dbDao.UnreadMessageOperateDao;
import com.dordator.peacock.model.response.MessagesResult;
import com.dordator.peacock.utility.Constants;
import com.dordator.peacock.utility.MessageUtil;
import com.dordator.peacock.utility.Utils;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import oaserver.OaServer;

/** The to-do, to-read and done tabs, and one module's messages, as the message list opens them. */
public class TodoListsTest extends AppTestBase {

	/**
	 * Set by loginAndSync and openLists; the helpers below read them, so those two must run first.
	 */
	private LoginActivity login;
	private ToDoToReadActivity lists;

	/** Logs zhangsan in and stores his messages as the app does before the message list opens these. */
	private void loginAndSync() throws Exception {
		login = loginAs("zhangsan");
		// The login stores the desktop rows in the background; the sync starts only once at least
		// one row is in the database.
		waitFor(() -> new DesktopDao(login).queryAll().size() > 0); // the login loads the desktop
		// A one-element array lets the handler lambda hand the time out of the callback. The
		// handler returns true only when the message carried a non-null time, and the wait below
		// ends on that same value.
		final String[] time = { null };
		new MessagesLogic() {
			@Override
			public void updateUIBySucess(MessagesResult r) {
				MessageUtil.saveMessage(login, r, new Handler(m -> (time[0] = (String) m.obj) != null), 1, 2);
			}
		}.byDate(GlobalPamas.MESSAGE_TIME);
		waitFor(() -> time[0] != null);
		// The reported time is saved under msg_push_time1001. Messages the server gets after this
		// point reach the lists only through a pull, which pullDownFetchesNewOnesAndPullUpPagesOn
		// relies on.
		login.saveData("msg_push_time1001", time[0]);
	}

	private ToDoToReadActivity openLists() {
		lists = Robolectric.buildActivity(ToDoToReadActivity.class).setup().get();
		// Half a second of idling lets the first tab's fragment build its list before any tab is
		// used.
		idleFor(500);
		return lists;
	}

	/** Tab i's list: pulls it (0 none, 1 down, 2 up) as a release of the finger does, and waits for the end. */
	private ExpandableListView tab(int i, int pull) throws Exception {
		// i indexes both the header ids and the fragment manager's list, so the fragments must be
		// in tab order: 0 to-do, 1 to-read, 2 done.
		lists.findViewById(new int[] { R.id.tv_tab_todo, R.id.tv_tab_toread, R.id.tv_tab_done }[i]).performClick();
		idleFor(500);
		@SuppressWarnings("unchecked")
		OnRefreshListener2<ExpandableListView> f = (OnRefreshListener2<ExpandableListView>) lists.getSupportFragmentManager()
				.getFragments().get(i);
		final PullToRefreshBase<ExpandableListView> ptr = (PullToRefreshBase<ExpandableListView>) ((android.support.v4.app.Fragment) f)
				.getView().findViewById(R.id.listView);
		if (pull > 0) {
			// The spinner is set to refreshing first so the wait below has an end to watch for;
			// the chosen pull is then delivered straight to the fragment's listener, as a released
			// finger would trigger it.
			ptr.setRefreshing(false);
			if (pull == 1) f.onPullDownToRefresh(ptr); else f.onPullUpToRefresh(ptr);
		}
		waitFor(() -> !ptr.isRefreshing());
		idleFor(100);
		return ptr.getRefreshableView();
	}

	private String badge(int id) {
		TextView v = (TextView) lists.findViewById(id);
		// A hidden badge reads as an empty string, so assertions tell no badge apart from a count.
		return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "";
	}

	private static Message server(int id) throws Exception {
		// Asks the server for all messages from the start of 2000 and returns the one with that
		// id, or null when the server has none.
		MessagesResult r = new Gson().fromJson(call("GET", "/message?date=20000101000000"), MessagesResult.class);
		for (Message m : r.message) if (m.id == id) return m;
		return null;
	}

	private static InputStreamReader call(String method, String path) throws Exception {
		// Goes straight to the test server with the logged-in token, bypassing the app's code.
		// getInputStream sends the request and throws on an error status; the returned reader is
		// left open.
		HttpURLConnection c = (HttpURLConnection) new URL(GlobalPamas.BASE_URL + path).openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("access_token", Constants.loginInfo.token);
		return new InputStreamReader(c.getInputStream(), "UTF-8");
	}

	@Test
	public void tabsShowTheServersMessagesByDateWithUnreadBadges() throws Exception {
		loginAndSync();
		openLists();
		List<String> todo = texts(tab(0, 0));
		assertTrue(todo.toString(), todo.contains("关于2024年度预算的审批") && todo.contains("李四的请假申请（3天）"));
		assertFalse(todo.contains("已撤回的报销审批"));
		// Two unread to-dos give the to-do badge 2 and one unread to-read gives the other badge 1;
		// the withdrawn item must not be listed at all.
		assertEquals("2", badge(R.id.tv_todo_badge));
		assertEquals("1", badge(R.id.tv_toread_badge));
		ExpandableListView toread = tab(1, 0);
		assertEquals(2, toread.getExpandableListAdapter().getGroupCount());
		// Group 0's title must be message 3's update date as Utils.getDateString formats it.
		assertEquals(Utils.getDateString(server(3).update_time), toread.getExpandableListAdapter().getGroup(0));
		assertTrue(texts(toread).contains("信息化建设方案（传阅）"));
		ExpandableListView doneList = tab(2, 0);
		List<String> done = texts(doneList);
		assertTrue(done.toString(), done.contains("办公设备采购合同审批") && done.contains("王五的请假申请（1天）"));
		// module 18's icon is not on the server: its row shows the placeholder
		final ImageView icon = (ImageView) ((View) doneList.findViewWithTag("差旅费报销").getParent().getParent())
				.findViewById(R.id.todoto_icon);
		// The icon is set in the background, so each check idles the main looper for 50 ms to let
		// the fallback drawable be applied.
		waitFor(() -> {
			idleFor(50);
			return icon.getBackground() != null && shadowOf(icon.getBackground()).getCreatedFromResId() == R.drawable.ssjg0;
		});
	}

	@Test
	public void pullDownFetchesNewOnesAndPullUpPagesOn() throws Exception {
		loginAndSync();
		// Eleven to-reads and one to-do are added after the sync, so only a pull can bring them
		// into the lists.
		for (int i = 0; i < 11; i++) OaServer.addMessage("zhangsan", 13, 2, "传阅" + i);
		int todo = OaServer.addMessage("zhangsan", 12, 1, "新的出差申请");
		openLists();
		final ExpandableListView todoList = tab(0, 1); // the tab's diff may end the pull's spinner first
		// The wait needs both the new row and the badge at 3, the two earlier unread to-dos plus
		// the new one.
		waitFor(() -> texts(todoList).contains("新的出差申请") && "3".equals(badge(R.id.tv_todo_badge)));
		ExpandableListView toread = tab(1, 1);
		waitFor(() -> "12".equals(badge(R.id.tv_toread_badge)));
		// After a pull down, group 0 holds 10 rows; the remaining rows arrive only with the pull
		// up that follows, giving 13 over three groups.
		assertEquals(10, toread.getExpandableListAdapter().getChildrenCount(0));
		toread = tab(1, 2);
		assertEquals(13, toread.getExpandableListAdapter().getChildrenCount(0)
				+ toread.getExpandableListAdapter().getChildrenCount(1) + toread.getExpandableListAdapter().getChildrenCount(2));
		// a to-do read elsewhere: reopening the lists asks the server about the stored to-dos (diff)
		call("PUT", "/message/read?id=" + todo).read();
		openLists();
		tab(0, 0);
		waitFor(() -> "2".equals(badge(R.id.tv_todo_badge)));
	}

	@Test
	public void rowOpensItsPageAndCountsAsRead() throws Exception {
		loginAndSync();
		openLists();
		// In an expandable list, flat position 0 is group 0's header, so position 1 is the first
		// to-do row, message 1.
		tab(0, 0).performItemClick(null, 1, 0);
		Intent page = shadowOf(lists).peekNextStartedActivity();
		assertEquals(server(1).goto_url, page.getStringExtra("gotoURL"));
		HtmlViewActivity html = follow(lists, HtmlViewActivity.class);
		// The local row is marked read at once, while the server update runs in the background and
		// is waited for.
		assertEquals(1, new MessageOperateDao(login).queryMessage(1).is_read);
		waitFor(() -> server(1).is_read == 1);
		html.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The page's result after the back key is handed to the lists by hand; the to-do badge
		// must then fall from 2 to 1.
		shadowOf(lists).receiveResult(page, shadowOf(html).getResultCode(), shadowOf(html).getResultIntent());
		tab(0, 0);
		waitFor(() -> "1".equals(badge(R.id.tv_todo_badge)));
	}

	@Test
	public void moduleListPullsNewOnesAndMarksAllReadOnTheServerAndInTheDatabase() throws Exception {
		loginAndSync();
		Intent intent = new Intent(login, OAorMailListActivity.class).putExtra("moduleName", "通知公告")
				.putExtra("typeID", 3).putExtra("bizModuleID", 13);
		final OAorMailListActivity list = Robolectric.buildActivity(OAorMailListActivity.class, intent).setup().get();
		List<String> shown = texts(list);
		assertTrue(shown.toString(), shown.contains("通知公告") && shown.contains("五一劳动节放假安排") && shown.contains("食堂菜单更新"));
		assertTrue(shown.contains(new MessageOperateDao(login).queryMessage(9).getMsg_Date()));
		OaServer.addMessage("zhangsan", 13, 0, "新的通知");
		list.onPullDownToRefresh((PullToRefreshBase<ListView>) list.findViewById(R.id.oa_mail_listView));
		waitFor(() -> texts(list).contains("新的通知"));
		// The right header button marks every message of the module read. After the toast, both
		// the server and the local tables must show them read, and the button is hidden.
		list.findViewById(R.id.head_tv_right).performClick();
		waitFor(() -> "操作完成".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server(7).is_read);
		assertEquals(1, server(3).is_read);
		assertEquals(1, new MessageOperateDao(login).queryMessage(7).is_read);
		assertEquals(0, new UnreadMessageOperateDao(login).queryUnreadMessage(13, 1001, 0).count);
		assertEquals(View.GONE, list.findViewById(R.id.head_tv_right).getVisibility());
	}

	@Test
	public void pullDownWithAnEndedSessionStopsAndLeadsToLogin() throws Exception {
		loginAndSync();
		openLists();
		// Resetting the server ends the session. The pull on the done tab then shows the
		// expired-login dialog, whose left button leads to LoginActivity.
		server.reset();
		tab(2, 1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("登录已失效，请重新登录"));
		dialog.findViewById(R.id.bt_left).performClick();
		follow(lists, LoginActivity.class);
	}
}
