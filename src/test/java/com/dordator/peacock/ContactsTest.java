/*
 * Tests the contact card and the address book picker against the stub server, driving real screens
 * by their views. The helpers open the home page, hand links to its WebView, tap list rows as a
 * user would, press dialog buttons and pass a finished picker's result back to its caller. Server
 * state is checked directly through get, using the logged-in user's token. PhoneContacts stands in
 * for the phone's contacts provider, so the card's save action can be inspected.
 */
package com.dordator.peacock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordator.peacock.activity.AddressBookActivity;
import com.dordator.peacock.activity.ContactsDetailsActivity;
import com.dordator.peacock.activity.HtmlViewActivity;
import com.dordator.peacock.activity.IconBGActivity;
import com.dordator.peacock.activity.MainActivity;
import com.dordator.peacock.activity.RTXGroupMemberActivity;
import com.dordator.peacock.activity.RTXMessageDetailActivity;
import com.dordator.peacock.activity.TransmitActivity;
import com.dordator.peacock.DBmodel.RTXContent;
import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.utility.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/** The contact card and the address book picker, against the OA server. */
public class ContactsTest extends AppTestBase {

	/** The home page as LoginActivity opens it. */
	private static HtmlViewActivity home() {
		// The extras match the ones LoginActivity uses, so the page opens as the home page.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HtmlViewActivity.class)
				.putExtra("gotoURL", GlobalPamas.TODOTOREAD_URL).putExtra("moduleName", "待办待阅")
				.putExtra("typeID", 101).putExtra("pass_isHome", true);
		return Robolectric.buildActivity(HtmlViewActivity.class, intent).setup().get();
	}

	/** The page's WebView hands a link to the activity. */
	private static void link(HtmlViewActivity page, String url) {
		WebView wv = (WebView) page.findViewById(R.id.htmlview_wv_content);
		// Calls the page's WebViewClient directly, as a link tapped inside the page would.
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url);
	}

	/** The page's person link opens the card. */
	private static ContactsDetailsActivity card(HtmlViewActivity page, int id) {
		link(page, "hxoaperson://id/" + id + "/");
		return follow(page, ContactsDetailsActivity.class);
	}

	/** zhangsan follows a person link on the home page. */
	private static ContactsDetailsActivity card(int id) throws Exception {
		loginAs("zhangsan");
		return card(home(), id);
	}

	/** Clicks the button of the last dialog that shows the label. */
	private static void press(String label) {
		// Every touchable text that matches is clicked, not only the first one.
		for (View v : ShadowDialog.getLatestDialog().getWindow().getDecorView().getTouchables()) {
			if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
				v.performClick();
			}
		}
	}

	/** What the server answers the logged-in user, as the app asks it. */
	private static String get(String path) throws Exception {
		// Requires a login, since the token comes from Constants.loginInfo.
		HttpURLConnection c = (HttpURLConnection) new URL(GlobalPamas.BASE_URL + path).openConnection();
		c.setRequestProperty("access_token", Constants.loginInfo.token);
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			// The \A delimiter matches only at the start of input, so next returns the whole body
			// at once. An empty body throws.
			return in.useDelimiter("\\A").next();
		}
	}

	/** The finished picker's result reaches the activity that started it. */
	private static void returnTo(Activity caller, Activity picker) {
		// Passes back the picker's request, its result code and its result data.
		shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	@Test
	public void personLinkOpensCardWhoseCallSmsCopyAndSaveAct() throws Exception {
		// Registered under the contacts authority, so the app's writes to the phone's contacts
		// land in this provider's rows.
		PhoneContacts phone = Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		ContactsDetailsActivity card = card(1005);
		List<String> texts = texts(card);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("孙七", "招聘主管",
				"华夏控股>人力资源部>招聘组", "13800000005", "sunqi@example.com", "北京市朝阳区2号楼102")));

		card.findViewById(R.id.contact_call).performClick();
		// Calling first asks for confirmation, and this confirms it.
		press("确定");
		Intent call = shadowOf(card).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000005", call.getDataString());

		card.findViewById(R.id.contact_message).performClick();
		assertEquals("smsto:13800000005", shadowOf(card).getNextStartedActivity().getDataString());

		card.findViewById(R.id.linkman_personal_email).performLongClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.popup_copy_button).performClick();
		ClipboardManager clip = (ClipboardManager) card.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("sunqi@example.com", clip.getPrimaryClip().getItemAt(0).getText().toString());

		card.findViewById(R.id.linkman_personal_save_phone_button).performClick();
		assertTrue(dialogTexts().toString(), dialogTexts().toString().contains("新建联系人至手机"));
		// One insert per row, in this order, so indexes 1 to 3 below are the name, the mobile
		// number and the photo.
		waitFor(() -> phone.rows.size() == 4); // raw contact, name, mobile, then the downloaded avatar
		assertEquals("孙七", phone.rows.get(1).getAsString(StructuredName.GIVEN_NAME));
		assertEquals("13800000005", phone.rows.get(2).getAsString(Phone.NUMBER));
		assertEquals(Photo.CONTENT_ITEM_TYPE, phone.rows.get(3).getAsString(ContactsContract.Data.MIMETYPE));
	}

	/** Whether the server holds the person as the user's frequent contact (is_delete 0) or as removed (1). */
	private static boolean frequent(int person, int isDelete) throws Exception {
		// The date is far in the past so the whole list comes back. The pattern needs the id and
		// is_delete in the same JSON object (no closing brace between them), each followed by a
		// comma. For 1002 and 1 it matches "contact_person_id":1002,…,"is_delete":1,.
		return get("/frequentcontact/list?date=20000101000000")
				.matches(".*\"contact_person_id\":" + person + ",[^}]*\"is_delete\":" + isDelete + ",.*");
	}

	/** The phone's contacts: empty, keeps what the app writes. */
	public static class PhoneContacts extends ContentProvider {
		/**
		 * Every inserted row, in insertion order.
		 */
		final List<ContentValues> rows = new ArrayList<ContentValues>();

		@Override public boolean onCreate() { return true; }
		/**
		 * An empty cursor with the requested columns, so the app finds no existing contact.
		 */
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return new MatrixCursor(p); }
		/**
		 * Stores a copy of the values and returns an id equal to the new row count, starting at 1.
		 */
		@Override public Uri insert(Uri u, ContentValues v) { rows.add(new ContentValues(v)); return ContentUris.withAppendedId(u, rows.size()); }
		@Override public String getType(Uri u) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void cardOpensBigAvatarChatAndDepartmentInContactsTab() throws Exception {
		ContactsDetailsActivity card = card(1004);
		card.findViewById(R.id.contact_icon).performClick();
		final IconBGActivity big = follow(card, IconBGActivity.class);
		// The big avatar counts as shown once a downloaded bitmap has replaced the placeholder.
		waitFor(() -> ((ImageView) big.findViewById(R.id.icon_bg)).getDrawable() instanceof BitmapDrawable);
		assertTrue(texts(big).contains("赵六"));

		card.findViewById(R.id.linkman_personal_send_message_button).performClick();
		RTXMessageDetailActivity chat = follow(card, RTXMessageDetailActivity.class);
		// The chat opens with the card's person as fromUserID.
		assertEquals(1004, chat.getIntent().getIntExtra("fromUserID", 0));
		assertEquals(1001, chat.getIntent().getIntExtra("toUserID", 0));
		// a member's card from the chat's group screen: MainActivity finishes the chat, which clears
		// GlobalPamas.deptID
		chat.findViewById(R.id.rtx_detail_bt_group).performClick();
		RTXGroupMemberActivity group = follow(chat, RTXGroupMemberActivity.class);
		tapRow(group, "赵六");
		ContactsDetailsActivity member = follow(group, ContactsDetailsActivity.class);
		member.findViewById(R.id.contact_dept).performClick();
		// The department button closes the card and opens MainActivity on that department.
		assertTrue(member.isFinishing());
		MainActivity main = follow(member, MainActivity.class);
		assertTrue(chat.isFinishing());
		// 200 ms lets the tab switch and the list fill before reading texts.
		idleFor(200);
		assertTrue(texts(main).toString(), texts(main).containsAll(Arrays.asList("华夏控股>财务部", "赵六")));
	}

	/** Taps the list row that shows the text, as the user does. */
	private static void tapRow(Activity a, String text) {
		// frames drawn, so that a drawer slides open
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 10; i++) {
			idleFor(50);
			a.getWindow().getDecorView().draw(canvas);
		}
		for (View v : a.getWindow().getDecorView().getTouchables()) {
			// Walks up from each touchable view until its parent is a list, so row is the list's
			// direct child holding the view.
			for (View row = v; row.getParent() instanceof View; row = (View) row.getParent()) {
				if (row.getParent() instanceof AbsListView && texts(row).contains(text)) {
					AbsListView list = (AbsListView) row.getParent();
					// A row with its own click listener is clicked directly; any other row goes
					// through the list's item click, as a tap would.
					if (row.hasOnClickListeners()) {
						row.performClick();
					} else {
						int at = list.getPositionForView(row);
						list.performItemClick(row, at, list.getItemIdAtPosition(at));
					}
					return;
				}
			}
		}
		// The failure message shows every text on screen, so a missing row is easy to see.
		throw new AssertionError("no row " + text + " in " + texts(a));
	}

	/** Types a name into the picker's search box and runs the search. */
	private static void search(final AddressBookActivity picker, String name) throws Exception {
		EditText box = (EditText) picker.findViewById(R.id.linkman_history_track_record_auto);
		// The box receives a touch first, as a finger would give it, before the text is typed.
		box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		box.setText(name);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Waits until the static search result list exists and has at least one row.
		waitFor(() -> GlobalPamas.Lv_search != null && GlobalPamas.Lv_search.getChildCount() > 0);
	}

	@Test
	public void webPagePickerBrowsesSearchesAndReturnsLoginNames() throws Exception {
		loginAs("zhangsan");
		HtmlViewActivity home = home();
		// The link preselects lisi, which is why the confirm button reads 确定(1).
		link(home, "hxoacontact://loginname/lisi");
		AddressBookActivity picker = follow(home, AddressBookActivity.class);
		assertTrue(texts(picker).toString(), texts(picker).containsAll(Arrays.asList("华夏控股>信息技术部", "张三", "确定(1)")));

		// This goes up from the user's department to the list of departments.
		picker.findViewById(R.id.linkman_back).performClick();
		tapRow(picker, "人力资源部");
		assertTrue(texts(picker).contains("华夏控股>人力资源部"));
		tapRow(picker, "王五");
		search(picker, "孙");
		tapRow(picker, "孙七");
		// Three are chosen: lisi from the link, plus 王五 and 孙七.
		assertTrue(texts(picker).toString(), texts(picker).contains("确定(3)"));
		((ViewGroup) picker.findViewById(R.id.ab_ll_contact)).getChildAt(0).performClick(); // 李四 leaves the bar
		assertTrue(texts(picker).toString(), texts(picker).contains("确定(2)"));

		picker.findViewById(R.id.tv_contact_commit).performClick();
		returnTo(home, picker);
		WebView wv = (WebView) home.findViewById(R.id.htmlview_wv_content);
		// The page gets the chosen login names in the order they were picked, joined by a comma,
		// through a JavaScript call.
		assertEquals("javascript:contactDidSelected('wangwu,sunqi');", shadowOf(wv).getLastLoadedUrl());
	}

	@Test
	public void groupPickerAddsChosenPeopleButNotMembers() throws Exception {
		loginAs("zhangsan");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RTXGroupMemberActivity.class)
				.putExtra("partner", "1002;1001").putExtra("toUserID", 1001).putExtra("fromUserID", 1002);
		RTXGroupMemberActivity group = Robolectric.buildActivity(RTXGroupMemberActivity.class, intent).setup().get();
		GridView grid = (GridView) group.findViewById(R.id.rtx_group_grid);
		// The last grid cell opens the picker for adding people.
		grid.performItemClick(null, grid.getCount() - 1, 0);
		AddressBookActivity picker = follow(group, AddressBookActivity.class);

		tapRow(picker, "李四");
		// 李四 is already a member, so tapping him adds no one.
		assertTrue(texts(picker).contains("确定(0)"));
		picker.findViewById(R.id.rl_sliding).performClick();
		tapRow(picker, "财务部");
		tapRow(picker, "赵六");
		search(picker, "wangwu");
		tapRow(picker, "王五");
		picker.findViewById(R.id.tv_contact_commit).performClick();

		returnTo(group, picker);
		// The group now holds the two earlier members plus 赵六 and 王五.
		assertEquals("1002;1003;1001;1004", GlobalPamas.partner);
		assertTrue(texts(group).contains("成员列表(4人)"));
	}

	@Test
	public void forwardPickerRefusesSelfAndSendsToTheConfirmedPerson() throws Exception {
		loginAs("zhangsan");
		RTXContent file = new RTXContent();
		file.type = RTXContent.TYPE_FILE;
		file.name = "report.pdf";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransmitActivity.class).putExtra("RTXcontent", file);
		TransmitActivity transmit = Robolectric.buildActivity(TransmitActivity.class, intent).setup().get();
		transmit.findViewById(R.id.id_transmit_rl).performClick();
		AddressBookActivity picker = follow(transmit, AddressBookActivity.class);
		// The forward picker hides the bar of chosen people, since it sends to one person.
		assertEquals(View.GONE, picker.findViewById(R.id.ll_add_contact).getVisibility());

		tapRow(picker, "张三");
		assertTrue(dialogTexts().toString(), dialogTexts().toString().contains("请勿给自己发送消息!"));
		search(picker, "lisi");
		tapRow(picker, "李四");
		assertTrue(dialogTexts().toString(), dialogTexts().toString().contains("是否发送给:李四"));
		press("确定");
		assertTrue(picker.isFinishing());
		returnTo(transmit, picker);
		assertTrue(transmit.isFinishing());
		waitFor(() -> "转发成功!".equals(ShadowToast.getTextOfLatestToast()));
		// The forwarded file shows up in the server's chat detail.
		assertTrue(get("/rtx2/detail?date=20000101000000&key=").contains("report.pdf"));
	}

	@Test
	public void webPagePickerWithRangeRefusesHigherLevelsAndBackChoosesNoOne() throws Exception {
		loginAs("zhangsan");
		HtmlViewActivity home = home();
		// zhangsan has job level 5: range 1 keeps back level 6 and above, and himself
		link(home, "hxoacontact://range=1/");
		AddressBookActivity picker = follow(home, AddressBookActivity.class);
		tapRow(picker, "张三");
		tapRow(picker, "李四");
		picker.findViewById(R.id.rl_sliding).performClick();
		tapRow(picker, "财务部");
		tapRow(picker, "赵六");
		assertTrue(texts(picker).toString(), texts(picker).contains("确定(1)"));

		// Back ends the picker with the select-contact result code, which carries no one chosen.
		picker.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(HtmlViewActivity.INTENT_SELECTCONTACT_RESULTCODE, shadowOf(picker).getResultCode());
		returnTo(home, picker);
		// The caller's handling clears both the chosen ids and the range.
		assertTrue(GlobalPamas.ids.isEmpty() && "".equals(GlobalPamas.rangeFlag));
	}

	@Test
	public void frequentButtonRemovesAndAddsOnServerAndTheTabFollows() throws Exception {
		loginAs("zhangsan");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Opens the contacts tab; 100 ms lets it settle before choosing the frequent list.
		main.findViewById(R.id.ll_main_three).performClick();
		idleFor(100);
		main.findViewById(R.id.linkman_radiobuttton_common).performClick();
		tapRow(main, "李四"); // the frequent contact synced from the server
		ContactsDetailsActivity card = follow(main, ContactsDetailsActivity.class);
		card.findViewById(R.id.contact_collect).performClick();
		waitFor(() -> dialogTexts().toString().contains("移除常用联系人"));
		// On the server the contact is now marked removed.
		assertTrue(frequent(1002, 1));
		card.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		returnTo(main, card);
		idleFor(100);
		// After the card returns, the frequent tab no longer lists 李四.
		assertTrue(texts(main).toString(), !texts(main).contains("李四"));

		// The all-contacts tab still lists 李四, so he can be added back from there.
		main.findViewById(R.id.linkman_radiobtn_all).performClick();
		tapRow(main, "李四");
		follow(main, ContactsDetailsActivity.class).findViewById(R.id.contact_collect).performClick();
		waitFor(() -> dialogTexts().toString().contains("已添加到常用联系人"));
		assertTrue(frequent(1002, 0));
	}
}
