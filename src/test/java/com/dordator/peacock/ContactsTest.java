package com.dordator.peacock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordator.peacock.activity.ContactsDetailsActivity;
import com.dordator.peacock.activity.HtmlViewActivity;
import com.dordator.peacock.activity.IconBGActivity;
import com.dordator.peacock.activity.MainActivity;
import com.dordator.peacock.activity.RTXMessageDetailActivity;
import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.utility.Constants;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** Jobs 11 and 12: the contact card and the address book picker, against the OA server. */
public class ContactsTest extends AppTestBase {

	/** The home page as LoginActivity opens it. */
	private static HtmlViewActivity home() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HtmlViewActivity.class)
				.putExtra("gotoURL", GlobalPamas.TODOTOREAD_URL).putExtra("moduleName", "待办待阅")
				.putExtra("typeID", 101).putExtra("pass_isHome", true);
		return Robolectric.buildActivity(HtmlViewActivity.class, intent).setup().get();
	}

	/** The page follows a link, as its WebView hands it to the activity. */
	private static void link(HtmlViewActivity page, String url) {
		WebView wv = (WebView) page.findViewById(R.id.htmlview_wv_content);
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url);
	}

	/** The page's person link hxoaperson://id/ID/ opens the card. */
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
		Dialog dialog = ShadowDialog.getLatestDialog();
		for (View v : dialog.getWindow().getDecorView().getTouchables()) {
			if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no " + label + " in " + texts(dialog.getWindow().getDecorView()));
	}

	/** What the server answers the logged-in user, as the app asks it. */
	private static String get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(GlobalPamas.BASE_URL + path).openConnection();
		c.setRequestProperty("access_token", Constants.loginInfo.token);
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			return in.useDelimiter("\\A").next();
		}
	}

	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void personLinkOpensCardWhoseCallSmsAndCopyAct() throws Exception {
		ContactsDetailsActivity card = card(1005);
		List<String> texts = texts(card);
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("孙七", "招聘主管",
				"华夏控股>人力资源部>招聘组", "13800000005", "sunqi@example.com", "北京市朝阳区2号楼102")));

		card.findViewById(R.id.contact_call).performClick();
		press("确定");
		Intent call = next(card);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000005", call.getDataString());

		card.findViewById(R.id.contact_message).performClick();
		assertEquals("smsto:13800000005", next(card).getDataString());

		card.findViewById(R.id.linkman_personal_email).performLongClick();
		// the popup's copy button
		View copy = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.popup_copy_button);
		copy.performClick();
		ClipboardManager clip = (ClipboardManager) card.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("sunqi@example.com", clip.getPrimaryClip().getItemAt(0).getText().toString());
	}

	/** The user's frequent-contact record of a person on the server, deleted ones too. */
	private static JsonObject frequent(int person) throws Exception {
		JsonObject found = null;
		for (JsonElement e : JsonParser.parseString(get("/frequentcontact/list?date=20000101000000"))
				.getAsJsonObject().getAsJsonArray("list")) {
			if (e.getAsJsonObject().get("contact_person_id").getAsInt() == person) {
				found = e.getAsJsonObject();
			}
		}
		return found;
	}

	private static String dialogTexts() {
		return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
	}

	@Test
	public void frequentButtonAddsAndRemovesOnServer() throws Exception {
		loginAs("zhangsan");
		HtmlViewActivity home = home();
		card(home, 1004).findViewById(R.id.contact_collect).performClick();
		waitFor(() -> dialogTexts().contains("已添加到常用联系人"));
		assertEquals(0, frequent(1004).get("is_delete").getAsInt());

		// opened again, the card knows the person is a frequent contact
		card(home, 1004).findViewById(R.id.contact_collect).performClick();
		waitFor(() -> dialogTexts().contains("移除常用联系人"));
		assertEquals(1, frequent(1004).get("is_delete").getAsInt());
	}

	/** The phone's contacts: no one yet; keeps what the app writes. */
	public static class PhoneContacts extends ContentProvider {
		final List<ContentValues> rows = new ArrayList<ContentValues>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID });
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(new ContentValues(values));
			return ContentUris.withAppendedId(uri, rows.size());
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void saveToPhoneContactsWritesNameMobileAndAvatar() throws Exception {
		final PhoneContacts phone = Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		ContactsDetailsActivity card = card(1004);
		card.findViewById(R.id.linkman_personal_save_phone_button).performClick();
		assertTrue(dialogTexts(), dialogTexts().contains("新建联系人至手机"));
		waitFor(() -> phone.rows.size() == 4);
		assertEquals("赵六", phone.rows.get(1).getAsString(StructuredName.GIVEN_NAME));
		assertEquals("13800000004", phone.rows.get(2).getAsString(Phone.NUMBER));
		assertEquals(Photo.CONTENT_ITEM_TYPE, phone.rows.get(3).getAsString(ContactsContract.Data.MIMETYPE));
	}

	@Test
	public void cardOpensBigAvatarChatAndDepartmentInContactsTab() throws Exception {
		ContactsDetailsActivity card = card(1004);
		card.findViewById(R.id.contact_icon).performClick();
		final IconBGActivity big = follow(card, IconBGActivity.class);
		waitFor(() -> ((ImageView) big.findViewById(R.id.icon_bg)).getDrawable() instanceof BitmapDrawable);
		assertTrue(texts(big).contains("赵六"));

		card.findViewById(R.id.linkman_personal_send_message_button).performClick();
		RTXMessageDetailActivity chat = follow(card, RTXMessageDetailActivity.class);
		assertEquals(1004, chat.getIntent().getIntExtra("fromUserID", 0));
		assertEquals(1001, chat.getIntent().getIntExtra("toUserID", 0));
		chat.finish();

		card.findViewById(R.id.contact_dept).performClick();
		assertTrue(card.isFinishing());
		MainActivity main = follow(card, MainActivity.class);
		idleFor(200);
		List<String> texts = texts(main);
		assertTrue(texts.toString(), texts.contains("华夏控股>财务部") && texts.contains("赵六"));
	}
}
