/*
 * Tests RTX chat between several users of the test server under Robolectric, where a second phone
 * is imitated by raw HTTP calls. A chat screen is built from the intent that the previous screen
 * started and kept in `chats`, so leaveChats can stop every chat's polling after each test. tap
 * finds and clicks views by their visible text, and lastRow builds the newest row from the list
 * adapter; tests then wait with waitFor until a poll or send has changed that row. call and token
 * talk to the server at the base URL in the system property oa.base, logging users in with the
 * shared password to get their tokens.
 */
package com.dordator.peacock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.dordator.peacock.DBmodel.RTXContent;
import com.dordator.peacock.activity.*;
import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.dbDao.ContactDao;
import com.dordator.peacock.utility.Constants;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.photoselector.ui.PhotoSelectorActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/** RTX chat between users of the replacement server (zhangsan 1001, lisi 1002, wangwu 1003). */
public class RtxTest extends AppTestBase {

	/**
	 * Filled by chat() in the order the chats open, so get(0) is the first one of a test.
	 */
	private final List<ActivityController<RTXMessageDetailActivity>> chats = new ArrayList<>();

	/** The chat's picking state, which a new process starts without. */
	/** A chat polls on a timer thread until its screen stops. */
	@After
	public void leaveChats() {
		// Stopping the screen is what ends a chat's polling timer; pause comes first to keep the
		// lifecycle order.
		for (ActivityController<RTXMessageDetailActivity> chat : chats) {
			chat.pause().stop();
		}
	}

	/** The chat that the given screen started. */
	private RTXMessageDetailActivity chat(Activity from) {
		// getNextStartedActivity takes the intent off the queue, so the same intent cannot be
		// followed twice.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(RTXMessageDetailActivity.class.getName(), next.getComponent().getClassName());
		// The controller is kept, not only the activity, so that tests can recreate a chat and
		// leaveChats can stop it.
		chats.add(Robolectric.buildActivity(RTXMessageDetailActivity.class, next).setup());
		return chats.get(chats.size() - 1).get();
	}

	/** From the contact card, as a user opens it. */
	private RTXMessageDetailActivity chatWith(int contactId) {
		// The card is given the Contact from the local database under the "asd" extra, so the
		// contact must have been synced already.
		Activity card = Robolectric.buildActivity(ContactsDetailsActivity.class, new Intent().putExtra("asd",
				new ContactDao(RuntimeEnvironment.getApplication()).queryUserIdData(contactId))).setup().get();
		card.findViewById(R.id.linkman_personal_send_message_button).performClick();
		return chat(card);
	}

	/** The first poll brings the history (and would take away a row sent before it came). */
	private RTXMessageDetailActivity chatWithLisi() throws Exception {
		RTXMessageDetailActivity chat = chatWith(1002);
		// Waiting for the last seeded reply means the history has arrived before the test sends
		// anything.
		waitFor(() -> texts(lastRow(chat)).contains("收到，谢谢。"));
		return chat;
	}

	private RTXMessageDetailActivity fromList(MainActivity main, String text) throws Exception {
		// The conversation list fills after a request, so the test waits for the text before
		// tapping it.
		waitFor(() -> texts(main).contains(text));
		tap(main.getWindow().getDecorView(), text);
		return chat(main);
	}

	private static void send(Activity chat, String text) {
		((EditText) chat.findViewById(R.id.rtx_detail_et_sendmessage)).setText(text);
		chat.findViewById(R.id.rtx_detail_btn_send).performClick();
	}

	/** The newest message as its row shows it. */
	private static View lastRow(Activity chat) {
		ListView list = ((PullToRefreshListView) chat.findViewById(R.id.rtx_detail_listView)).getRefreshableView();
		// getCount also counts header and footer views, so count minus footers minus one is the
		// last message: with 10 messages, 1 header and 1 footer, 12 - 1 - 1 = 10. A null
		// convertView builds a fresh row from current data, whether or not it is on screen.
		return list.getAdapter().getView(list.getCount() - list.getFooterViewsCount() - 1, null, list);
	}

	private static boolean shown(View row, int id) {
		return row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static boolean on(View toggle) {
		// A switch counts as on when its background was loaded from R.drawable.switch_on.
		return shadowOf(toggle.getBackground()).getCreatedFromResId() == R.drawable.switch_on;
	}

	/** Taps what shows the text: the row of a list, else a text; returns it. */
	private static View tap(View root, String text) {
		// Searches depth first. In a list, the first child showing the text is clicked, and if it
		// has no click listener the list gets an item click at the first visible position plus the
		// child's index. Elsewhere a TextView counts only if its whole text matches and it takes
		// the click. Returns null when nothing matched.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View child = ((ViewGroup) root).getChildAt(i);
			if (root instanceof AbsListView && texts(child).contains(text)) {
				if (!child.performClick()) {
					((AbsListView) root).performItemClick(child, ((AbsListView) root).getFirstVisiblePosition() + i, 0);
				}
				return child;
			}
			View hit = child instanceof TextView && text.equals(((TextView) child).getText().toString())
					&& child.performClick() ? child : tap(child, text);
			if (hit != null) {
				return hit;
			}
		}
		return null;
	}

	/** A call to the server as another phone makes it. */
	private static String call(String method, String path, String token, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("oa.base") + path).openConnection();
		c.setRequestMethod(method);
		// The token goes in the access_token header; logging in sends an empty one.
		c.setRequestProperty("access_token", token);
		if (body != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(body.getBytes("UTF-8"));
		}
		// The \A delimiter makes Scanner return the whole body as one token; a failing status
		// makes getInputStream throw, so a refused call fails the test.
		return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}

	private static String token(String user) throws Exception {
		// Every test user has the same password; the JSON is built by concatenation, so the user
		// name must not contain quotes.
		return JsonParser.parseString(call("POST", "1.0/user/login", "", "{\"username\":\"" + user + "\",\"password\":\"123456\"}"))
				.getAsJsonObject().get("access_token").getAsString();
	}

	/** lisi sends zhangsan a text file from his phone: upload, then the file message. */
	private static void lisiSendsAFile() throws Exception {
		String token = token("lisi");
		// The raw text is uploaded as the file body; the reply carries its url and size.
		JsonObject up = JsonParser.parseString(call("POST", "rtx2/uploadfiles?file=f.txt", token, "下午三点开会，地点三楼。"))
				.getAsJsonObject();
		// up.get gives JSON elements, so the url arrives already quoted and the size as a number.
		call("POST", "1.0/rtx2/sendfile", token, "{\"receiver\":\"1001\",\"content\":[{\"name\":\"会议纪要.txt\",\"url\":"
				+ up.get("url") + ",\"size\":" + up.get("size") + ",\"type\":3}]}");
	}

	private static String groupSeenByWangwu() throws Exception {
		// The key is the three-member conversation as wangwu's phone sees it, and the empty date
		// parameter is sent as it stands.
		return call("GET", "1.0/rtx2/detail?date=&key=1002;1003;1001", token("wangwu"), null);
	}

	@Test
	public void textSentByOneShowsInTheOthersListAndChatAfterPolling() throws Exception {
		loginAs("zhangsan");
		RTXMessageDetailActivity chat = chatWithLisi();
		send(chat, "下午三点开会");
		// The spinner hides once the send ends either way, so the failed mark is checked
		// separately.
		waitFor(() -> !shown(lastRow(chat), R.id.rtx_detail_iv_loading));
		assertTrue(texts(lastRow(chat)).contains("下午三点开会"));
		assertFalse(shown(lastRow(chat), R.id.rtx_detail_iv_failed));
		// Stopping zhangsan's chat ends its polling before the login switches to lisi.
		chats.get(0).pause().stop();

		loginAs("lisi");
		RTXMessageDetailActivity lisiChat = fromList(Robolectric.buildActivity(MainActivity.class).setup().get(), "张三");
		waitFor(() -> texts(lastRow(lisiChat)).containsAll(Arrays.asList("张三", "下午三点开会")));
	}

	@Test
	public void aMessageOfTwoTextPartsShowsEachPartOnce() throws Exception {
		// The same two-part body goes both ways, so the last two rows are both two-part messages,
		// one sent and one received.
		String parts = "\"content\":[{\"type\":1,\"text\":\"三楼\"},{\"type\":1,\"text\":\"会议室\"}]}";
		call("POST", "1.0/rtx2", token("zhangsan"), "{\"receiver\":\"1002\"," + parts); // from his other phone
		call("POST", "1.0/rtx2", token("lisi"), "{\"receiver\":\"1001\"," + parts);
		loginAs("zhangsan");
		RTXMessageDetailActivity chat = chatWith(1002);
		waitFor(() -> texts(lastRow(chat)).toString().contains("会议室"));
		ListView list = ((PullToRefreshListView) chat.findViewById(R.id.rtx_detail_listView)).getRefreshableView();
		// The row before the last is at index count - footers - 2.
		for (View row : new View[] { lastRow(chat), list.getAdapter().getView(list.getCount() - list.getFooterViewsCount() - 2, null, list) }) {
			assertTrue(texts(row).toString(), texts(row).containsAll(Arrays.asList("三楼", "会议室")));
		}
	}

	@Test
	public void aSendTheServerRefusesIsMarkedFailed() throws Exception {
		loginAs("zhangsan");
		// The server refuses a chat with oneself, so this send must end with the failed mark.
		RTXMessageDetailActivity chat = chatWith(1001); // one's own card: the server has no chat with oneself
		send(chat, "备忘");
		waitFor(() -> shown(lastRow(chat), R.id.rtx_detail_iv_failed));
		assertFalse(shown(lastRow(chat), R.id.rtx_detail_iv_loading));
	}

	@Test
	public void emoticonsInsertTheirCodesAndShowAsImages() throws Exception {
		loginAs("zhangsan");
		RTXMessageDetailActivity chat = chatWithLisi();
		EditText input = (EditText) chat.findViewById(R.id.rtx_detail_et_sendmessage);
		chat.findViewById(R.id.rtx_add_expression).performClick();
		idleFor(100);
		// The first page of the emoticon pager is a GridView whose items insert codes at the
		// cursor.
		GridView page = (GridView) ((ViewPager) chat.findViewById(R.id.vp_id)).getChildAt(0);
		input.setText("好");
		// Cursor after the first character, so codes are inserted after it.
		input.setSelection(1);
		page.performItemClick(null, 0, 0);
		page.performItemClick(null, 1, 0);
		assertEquals("好[惊讶][撇嘴]", input.getText().toString());
		// The last item of the page deletes one whole code, not its closing bracket only.
		page.performItemClick(null, page.getCount() - 1, 0); // backspace takes a whole code
		assertEquals("好[惊讶]", input.getText().toString());
		chat.findViewById(R.id.rtx_detail_btn_send).performClick();
		waitFor(() -> !shown(lastRow(chat), R.id.rtx_detail_iv_loading));
		ViewGroup content = (ViewGroup) lastRow(chat).findViewById(R.id.rtx_detail_ll_content);
		Spanned text = (Spanned) ((TextView) content.getChildAt(0)).getText();
		// The one code left is shown as exactly one ImageSpan.
		assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
	}

	@Test
	public void aPictureFromThePhotoPickerIsUploadedAndShown() throws Exception {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		picture.compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(new File(dir, "whiteboard.jpg")));
		loginAs("zhangsan");
		RTXMessageDetailActivity chat = chatWithLisi();
		chat.findViewById(R.id.rtx_add_img).performClick();
		((GridView) chat.findViewById(R.id.gv_sendimg)).performItemClick(null, 0, 0);
		// peek leaves the intent queued for follow, and it is kept as the request when the result
		// is delivered.
		Intent pick = shadowOf(chat).peekNextStartedActivity();
		PhotoSelectorActivity picker = follow(chat, PhotoSelectorActivity.class);
		((ListView) picker.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		picker.findViewById(android.R.id.button1).performClick();
		shadowOf(chat).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		waitFor(() -> !shown(lastRow(chat), R.id.rtx_detail_iv_loading));
		assertFalse(shown(lastRow(chat), R.id.rtx_detail_iv_failed));
		// the next poll brings it back from the server, with its address there
		waitFor(() -> lastRow(chat).findViewById(R.id.rtx_file_icon).getTag() != null);
		RTXContent sent = (RTXContent) lastRow(chat).findViewById(R.id.rtx_file_icon).getTag();
		assertEquals(40, BitmapFactory.decodeStream(new URL(sent.url).openStream()).getWidth());
	}

	@Test
	public void aPhotoFromTheCameraIsSentToAChatRecreatedMeanwhile() throws Exception {
		loginAs("zhangsan");
		RTXMessageDetailActivity chat = chatWithLisi();
		chat.findViewById(R.id.rtx_add_img).performClick();
		((GridView) chat.findViewById(R.id.gv_sendimg)).performItemClick(null, 1, 1);
		Intent shot = shadowOf(chat).getNextStartedActivity();
		File photo = new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// the system may recreate the chat while the camera is open
		RTXMessageDetailActivity again = chats.get(chats.size() - 1).recreate().get();
		waitFor(() -> texts(lastRow(again)).contains("收到，谢谢。"));
		// A camera given EXTRA_OUTPUT returns no data, hence the null intent.
		shadowOf(again).receiveResult(shot, Activity.RESULT_OK, null);
		waitFor(() -> !shown(lastRow(again), R.id.rtx_detail_iv_loading));
		assertFalse(shown(lastRow(again), R.id.rtx_detail_iv_failed));
		assertTrue(texts(lastRow(again)).contains(photo.getName()));
	}

	@Test
	public void aMessageIsCopiedAndPastedIntoTheInput() throws Exception {
		loginAs("zhangsan");
		RTXMessageDetailActivity chat = chatWithLisi();
		// Lets the rows be laid out before tap searches the window.
		idleFor(100);
		String message = "张总，下午会议的材料已经发您邮箱了。";
		tap(chat.getWindow().getDecorView(), message).findViewById(R.id.rtx_detail_ll_content).performLongClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.popup_copy_button).performClick();
		ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Activity.CLIPBOARD_SERVICE);
		assertEquals(message, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		EditText input = (EditText) chat.findViewById(R.id.rtx_detail_et_sendmessage);
		// A long click on the input shows the popup again; its popup_forward_button puts the
		// copied text into the input.
		input.performLongClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.popup_forward_button).performClick();
		assertEquals(message, input.getText().toString());
	}

	@Test
	public void aFileIsForwardedToAnotherConversation() throws Exception {
		lisiSendsAFile();
		loginAs("zhangsan");
		RTXMessageDetailActivity chat = fromList(Robolectric.buildActivity(MainActivity.class).setup().get(),
				"[文件]会议纪要.txt");
		waitFor(() -> texts(lastRow(chat)).contains("会议纪要.txt"));
		idleFor(100);
		tap(chat.getWindow().getDecorView(), "会议纪要.txt").findViewById(R.id.rtx_file_icon).performLongClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.popup_forward_button).performClick();
		TransmitActivity transmit = follow(chat, TransmitActivity.class);
		// The target is the three-member conversation; the dialog asks for confirmation before
		// sending.
		tap(transmit.getWindow().getDecorView(), "李四、王五...(3人)");
		tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"); // 是否发送给李四、王五...(3人)?
		waitFor(() -> "转发成功!".equals(ShadowToast.getTextOfLatestToast()));
		// The forward must reach the group, as wangwu's own request shows.
		assertTrue(groupSeenByWangwu().contains("会议纪要.txt"));
	}

	@Test
	public void anAttachmentIsDownloadedWithItsProgressAndOpened() throws Exception {
		lisiSendsAFile();
		loginAs("zhangsan");
		RTXMessageDetailActivity chat = chatWith(1002);
		waitFor(() -> texts(lastRow(chat)).contains("会议纪要.txt"));
		lastRow(chat).findViewById(R.id.rtx_file_icon).performClick();
		RTXFileDownloadActivity download = follow(chat, RTXFileDownloadActivity.class);
		// 36B is the UTF-8 size of the uploaded text: 12 characters of 3 bytes each.
		assertTrue(texts(download).containsAll(Arrays.asList("会议纪要.txt", "36B")));
		download.findViewById(R.id.rtx_filedownload_download).performClick();
		Intent[] open = new Intent[1];
		// Each pass takes one started intent off the queue until the one that views the file
		// appears.
		waitFor(() -> { // passes over the home page that the login opened
			open[0] = shadowOf(download).getNextStartedActivity();
			return open[0] != null && Intent.ACTION_VIEW.equals(open[0].getAction());
		});
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("\t已下载：100%"));
		assertEquals("text/plain", open[0].getType());
		assertEquals("下午三点开会，地点三楼。", new Scanner(new File(open[0].getData().getPath()), "UTF-8").nextLine());
	}

	@Test
	public void groupScreenShowsMembersPinsSwitchesDoNotDisturbOnTheServerAndOpensHelp() throws Exception {
		loginAs("zhangsan");
		// Kept for direct calls that read the shield list as zhangsan.
		String token = Constants.loginInfo.token;
		RTXMessageDetailActivity chat = fromList(Robolectric.buildActivity(MainActivity.class).setup().get(), "李四");
		waitFor(() -> texts(lastRow(chat)).contains("收到，谢谢。"));
		chat.findViewById(R.id.rtx_detail_bt_group).performClick();
		RTXGroupMemberActivity group = follow(chat, RTXGroupMemberActivity.class);
		assertEquals(Arrays.asList("聊天设置(2人)", "李四", "张三", "添加"), texts(group).subList(1, 5));
		group.findViewById(R.id.rtx_group_member_btn_disturb).performClick();
		// Do not disturb is saved on the server as a list holding the key of this conversation.
		waitFor(() -> call("GET", "1.0/rtx2/shield/list", token, null).equals("[\"1001;1002\"]"));
		group.findViewById(R.id.rtx_group_member_btn_top).performClick();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		List<String> list = texts(main);
		// The third text after the name in the list is the unpin label, which means the
		// conversation is pinned.
		assertEquals("取消置顶", list.get(list.indexOf("李四") + 3));

		// the next visit shows it on, and turns it off
		RTXMessageDetailActivity again = fromList(main, "李四");
		again.findViewById(R.id.rtx_detail_bt_group).performClick();
		group = follow(again, RTXGroupMemberActivity.class);
		View disturb = group.findViewById(R.id.rtx_group_member_btn_disturb);
		// The switch's state is loaded from the server after the screen opens, so the test waits
		// for it.
		waitFor(() -> on(disturb));
		disturb.performClick();
		waitFor(() -> !on(disturb));
		assertEquals("[]", call("GET", "1.0/rtx2/shield/list", token, null));

		group.findViewById(R.id.rtx_group_member_tv_help).performClick();
		Intent help = shadowOf(group).getNextStartedActivity();
		assertEquals(HtmlViewActivity.class.getName(), help.getComponent().getClassName());
		assertEquals(GlobalPamas.HELP_CHAT_URL, help.getStringExtra("gotoURL"));
		// The help address points at the server, which must answer with an HTML page.
		assertTrue(call("GET", "help/rtx", "", null).contains("<body>"));
		RTXHelpActivity page = Robolectric.buildActivity(RTXHelpActivity.class).setup().get();
		assertTrue(texts(page).contains(page.getString(R.string.rtx_help1)));
	}

	@Test
	public void addingAMemberMakesAGroupWhoseNextMessageGoesToTheGroup() throws Exception {
		loginAs("zhangsan");
		RTXMessageDetailActivity chat = chatWith(1002);
		chat.findViewById(R.id.rtx_detail_bt_group).performClick();
		// Start intents are peeked before follow, so they can serve as requests when the results
		// are handed back.
		Intent groupIntent = shadowOf(chat).peekNextStartedActivity();
		RTXGroupMemberActivity group = follow(chat, RTXGroupMemberActivity.class);
		tap(group.getWindow().getDecorView(), "添加");
		Intent bookIntent = shadowOf(group).peekNextStartedActivity();
		AddressBookActivity book = follow(group, AddressBookActivity.class);
		// The book opens in a department; going up one level and into another reaches wangwu.
		tap(book.getWindow().getDecorView(), "< 返回上级部门");
		idleFor(500);
		tap(book.getWindow().getDecorView(), "人力资源部");
		idleFor(500);
		tap(book.getWindow().getDecorView(), "王五");
		tap(book.getWindow().getDecorView(), "确定(1)");
		// The confirm button shows the count of selected people; only the result code of the book
		// is passed on.
		shadowOf(group).receiveResult(bookIntent, shadowOf(book).getResultCode(), null);
		idleFor(100);
		assertEquals(Arrays.asList("成员列表(3人)", "李四", "王五", "张三", "添加"), texts(group).subList(1, 6));
		group.findViewById(R.id.head_bt_back).performClick();
		shadowOf(chat).receiveResult(groupIntent, shadowOf(group).getResultCode(), null);
		// After the member is added the chat takes the group's title, and its next message goes to
		// the group.
		assertEquals("李四、王五...(3人)", ((TextView) chat.findViewById(R.id.rtx_detail_tv_title)).getText().toString());
		send(chat, "周五聚餐");
		waitFor(() -> !shown(lastRow(chat), R.id.rtx_detail_iv_loading));
		assertTrue(groupSeenByWangwu().contains("周五聚餐"));
	}
}
