/*
 * Drives the app's in-app web screens end to end under Robolectric, against the live test server
 * at BASE: a user logs in, a module page is built, and the tests then feed it URLs, page HTML or
 * activity results. The helpers share one pattern. go() hands a URL to the page's WebViewClient.
 * bridge() calls the JavaScript interface. next() and receiveResult play the part of the screens
 * the page starts. loaded() reads back what the page did, because both page loads and javascript:
 * callbacks pass through the WebView's last loaded URL.
 */
package com.dordator.peacock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordator.peacock.DBmodel.Contact;
import com.dordator.peacock.DBmodel.MyCollectEntity;
import com.dordator.peacock.activity.*;
import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.dbDao.MyCollectDao;
import com.dordator.peacock.utility.Constants;
import com.dordator.peacock.utility.IntentUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Home and module pages (HtmlViewActivity): schemes, page-content bridge, buttons; HR tabs, signature. */
public class WebTest extends AppTestBase {

	static final String BASE = GlobalPamas.BASE_URL_MY, HOST = BASE.substring(7, BASE.length() - 1);
	/**
	 * The part after '#' gives the name the attachment is saved under; the tests expect that file
	 * in DOCS.
	 */
	static final String RULES = "/attach/leave-rules.txt#%E8%AF%B7%E5%81%87%E5%88%B6%E5%BA%A6.txt";
	static final String DOCS = "/sdcard/huaxiaOaCache/zhangsan/docment/";

	/**
	 * The share test makes WeChat look installed and records a request; resetting after each test
	 * keeps that state out of later tests.
	 */
	@After
	public void noWeChat() {
		WXAPIFactory.reset();
	}

	/** A module page as the to-do list opens one (typeID 101). */
	static HtmlViewActivity page(String url) {
		// Empties Robolectric's queue of started activities so that next() on the new page only
		// sees screens the page itself starts.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// drop the screens login opened
		}
		// setup() runs the activity through create, start and resume, so the WebView already has
		// its clients and first URL when this returns.
		return Robolectric.buildActivity(HtmlViewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				HtmlViewActivity.class).putExtra("gotoURL", url).putExtra("moduleName", "公文").putExtra("typeID", 101))
				.setup().get();
	}

	static WebView web(Activity a) {
		return (WebView) a.findViewById(R.id.htmlview_wv_content);
	}

	/** The page navigates to url: WebView asks the client first. */
	static void go(WebView wv, String url) {
		// A true result means the app handled the URL itself instead of letting WebView load it.
		// Every scheme test depends on that, and the short idle lets posted work finish before the
		// caller asserts.
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url));
		idleFor(10);
	}

	/**
	 * Also reads JavaScript callbacks such as "javascript:save();", since the page runs them
	 * through loadUrl as well.
	 */
	static String loaded(Activity a) {
		return shadowOf(web(a)).getLastLoadedUrl();
	}

	/**
	 * Takes the started intent off the queue, so repeated calls see successive screens. If nothing
	 * was started, i is null and the test fails with an exception.
	 */
	static Intent next(Activity a, Class<?> expected) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * Returns null for a hidden view, so assertions can tell a hidden button from one with empty
	 * text.
	 */
	static String text(Activity a, int id) {
		TextView v = (TextView) a.findViewById(id);
		return v.getVisibility() == View.VISIBLE ? v.getText().toString() : null;
	}

	/**
	 * Clicks a button in the most recent dialog. In these tests bt_mid confirms and bt_left
	 * dismisses after success.
	 */
	static void press(int button) {
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		idleFor(10);
	}

	static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Copies until read returns -1, then closes the stream, so callers get the whole body.
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	static byte[] fetch(String url) throws Exception {
		return read(new URL(url).openStream());
	}

	/** With a viewer installed, the link downloads the server's file to path and opens it. */
	static void opens(Activity a, Runnable link, String path) throws Exception {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "viewer";
		info.activityInfo.name = "viewer.View";
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(new IntentUtil().getTextFileIntent(path), info);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		link.run();
		// The download runs in the background, so this polls until the viewer intent appears.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Uri.fromFile(new File(path)), view.getData());
		assertEquals("text/plain", view.getType());
		// Compares against the server's leave-rules file, so every caller of opens() must point at
		// that same file.
		assertTrue(Arrays.equals(fetch(BASE + "attach/leave-rules.txt"), read(new FileInputStream(path))));
	}

	/** The page hands its HTML to the bridge, which WebView calls on a thread of its own. */
	static void bridge(Activity a, final String html) throws Exception {
		// The object the page registered under the name "handleHtml"; its getHtmlContent receives
		// the page HTML.
		final Object handler = shadowOf(web(a)).getJavascriptInterface("handleHtml");
		// setAccessible lets the call go through even if the interface's class is not public.
		final Method m = handler.getClass().getMethod("getHtmlContent", String.class);
		m.setAccessible(true);
		final Throwable[] error = new Throwable[1];
		// Calls the interface on a separate thread, joined before going on, so the app's code must
		// post its UI changes back to the main thread. The cause of an invocation failure is kept
		// and asserted null, which makes it fail the test.
		Thread t = new Thread(() -> {
			try {
				m.invoke(handler, html);
			} catch (Throwable e) {
				error[0] = e.getCause();
			}
		});
		t.start();
		t.join();
		assertNull(error[0]);
		// Lets the UI updates posted by the bridge run before the caller reads the views.
		idleFor(10);
	}

	/**
	 * The first page after login must send the session token both as a header and as an OASESSION
	 * cookie. The back arrow opens the user's own screen, while the hardware back key asks before
	 * leaving; bt_mid confirms.
	 */
	@Test
	public void homeLoadsToDoListWithAppHeadersAndBackOpensMeOrAsksBeforeLeaving() throws Exception {
		HtmlViewActivity home = follow(loginAs("lisi"), HtmlViewActivity.class);
		assertEquals(GlobalPamas.TODOTOREAD_URL, loaded(home));
		String token = Constants.loginInfo.token;
		assertEquals(token, shadowOf(web(home)).getLastAdditionalHttpHeaders().get("access_token"));
		assertTrue(CookieManager.getInstance().getCookie(GlobalPamas.TODOTOREAD_URL).contains("OASESSION=" + token));

		home.findViewById(R.id.htmlview_ll_back).performClick();
		assertTrue(texts(follow(home, MeActivity.class)).containsAll(Arrays.asList("李四", "lisi")));
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(dialogTexts().contains("是否确定退出<" + home.getString(R.string.app_name) + ">？"));
		press(R.id.bt_mid);
		assertTrue(home.isFinishing());
	}

	@Test
	public void bridgeSetsTitleTimeCloseAndRightButtonsAndFavouriteIsSavedOnServer() throws Exception {
		loginAs("zhangsan");
		String url = BASE + "oa/detail?id=1";
		HtmlViewActivity a = page(url);
		bridge(a, "<title>预算审批</title><div id=\"dateString\">2024-05-01 10:30</div><a id=\"rightmark\" name=\""
				+ BASE + "news/1\">意见</a>");
		assertEquals("预算审批", text(a, R.id.htmlview_tv_title));
		assertEquals("2024-05-01", text(a, R.id.htmlview_tv_time));
		assertEquals("意见", text(a, R.id.htmlview_tv_collect));
		a.findViewById(R.id.htmlview_tv_collect).performClick();
		HtmlViewActivity opened = Robolectric.buildActivity(HtmlViewActivity.class, next(a, HtmlViewActivity.class))
				.setup().get();
		assertEquals(BASE + "news/1", loaded(opened));
		bridge(opened, "<div id=\"hxoaclose\">关闭</div>");
		opened.findViewById(R.id.htmlview_tv_close).performClick();
		assertTrue(opened.isFinishing());
		assertFalse(a.isFinishing()); // only pages above home and the module's first one close

		// the next page in the same view has a favourite button instead
		bridge(a, "<div id=\"collect\"></div><p class=\"article\">关于2024年度预算的审批</p>");
		a.findViewById(R.id.htmlview_tv_collect).performClick();
		waitFor(() -> dialogTexts().contains("收藏成功"));
		// read back from the server's list, with the server's id, beside the one saved before
		List<MyCollectEntity> saved = new MyCollectDao(a).getMyCollect("1001");
		assertEquals(2, saved.size());
		assertEquals("关于2024年度预算的审批", saved.get(0).title);
		assertEquals(url, saved.get(0).detailUrl);
		assertTrue(saved.get(0).id >= 5000);
	}

	@Test
	public void schemesOpenScreensAndHandTheirResultsToThePage() throws Exception {
		loginAs("zhangsan");
		HtmlViewActivity a = page(BASE + "oa/detail?id=1");
		go(web(a), "hxoagesture://?success_fun=unlocked&error_fun=cancelled&fun_data=%E5%90%8C%E6%84%8F");
		Intent gesture = next(a, GestureLockActivity.class);
		assertFalse(gesture.getBooleanExtra("gesturelock_isquit", true));
		shadowOf(a).receiveResult(gesture, Activity.RESULT_OK, null);
		assertEquals("javascript:unlocked('同意');", loaded(a));
		shadowOf(a).receiveResult(gesture, Activity.RESULT_FIRST_USER, null);
		assertEquals("javascript:cancelled('');", loaded(a));

		// The id in the path (1002) is resolved to the contact whose person_id_mdm is lisi.
		go(web(a), "hxoaperson://id/1002/");
		assertEquals("lisi", ((Contact) next(a, ContactsDetailsActivity.class).getSerializableExtra("asd")).person_id_mdm);
		go(web(a), "hxoasweep://sweep/");
		shadowOf(a).receiveResult(next(a, CaptureActivity.class), Activity.RESULT_OK, null);
		assertEquals(BASE + "oa/detail?id=1", loaded(a));

		// A range= path sets GlobalPamas.range and turns the user names into display names in
		// GlobalPamas.names. Result code 555 from the address book then hands the names to
		// contactDidSelected.
		go(web(a), "hxoacontact://range=2/lisi,wangwu");
		Intent book = next(a, AddressBookActivity.class);
		assertEquals(1001, book.getIntExtra("pass_addressbook", 0));
		assertEquals("2", GlobalPamas.range);
		assertEquals(Arrays.asList("李四", "王五"), GlobalPamas.names);
		shadowOf(a).receiveResult(book, 555, null);
		assertEquals("javascript:contactDidSelected('lisi,wangwu');", loaded(a));
		// A usernames path replaces the earlier name list rather than adding to it.
		go(web(a), "hxoacontact://usernames/zhaoliu");
		next(a, AddressBookActivity.class);
		assertEquals(Arrays.asList("赵六"), GlobalPamas.names);

		// The user id from the path is passed on, along with that user's name and the current
		// user's login name.
		go(web(a), "hxoagotortx://rtx/1003");
		Intent rtx = next(a, RTXMessageDetailActivity.class);
		assertEquals(1003, rtx.getIntExtra("fromUserID", 0));
		assertEquals("王五", rtx.getStringExtra("fromUserName"));
		assertEquals("zhangsan", rtx.getStringExtra("toPinYin"));
	}

	@Test
	public void pageSchemesActOnThePage() throws Exception {
		loginAs("zhangsan");
		HtmlViewActivity a = page(BASE + "oa/detail?id=1");
		String addPage = BASE + "oa/detail?id=2&hxoaadd=true&hxinterface=cp/task/add";
		go(web(a), addPage);
		assertEquals(addPage, loaded(a));
		shadowOf(web(a)).getWebChromeClient().onProgressChanged(web(a), 100);
		idleFor(1100);
		assertEquals("添加", text(a, R.id.htmlview_tv_collect));
		a.findViewById(R.id.htmlview_tv_collect).performClick();
		Intent add = next(a, HtmlViewActivity.class);
		assertEquals(BASE + "/cp/task/add", add.getStringExtra("gotoURL"));
		// hxoaback in the page opened reloads the page given here
		HtmlViewActivity child = Robolectric.buildActivity(HtmlViewActivity.class, add).setup().get();
		// hxoaback finishes the child, and its result makes the parent load the URL from the path.
		go(web(child), "hxoaback://http/" + HOST + "/oa/detail?id=3");
		assertTrue(child.isFinishing());
		shadowOf(a).receiveResult(add, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		assertEquals(BASE + "oa/detail?id=3", loaded(a));

		// hxoagofunc puts a button labelled with name on the page header, and a click runs
		// function.
		go(web(a), "hxoagofunc://?name=%E4%BF%9D%E5%AD%98&function=save()");
		assertEquals("保存", text(a, R.id.htmlview_tv_collect));
		a.findViewById(R.id.htmlview_tv_collect).performClick();
		assertEquals("javascript:save();", loaded(a));

		go(web(a), "hxoacopy://copy/%E7%8E%8B%E4%BA%94%2013800000003");
		ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("王五 13800000003", clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

		// The dial dialog and the ACTION_CALL intent keep only the digits: "010-12345678" becomes
		// "01012345678".
		go(web(a), "tel://010-12345678");
		assertTrue(dialogTexts().contains("拨打:01012345678"));
		press(R.id.bt_mid);
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:01012345678", call.getAction() + " " + call.getDataString());

		// hxoatab loads the URL and also records it in GlobalPamas.oa_url. oasubmitfailed shows an
		// error dialog and still loads its URL.
		go(web(a), "hxoatab://http/" + HOST + "/oa/detail?id=4");
		assertEquals(BASE + "oa/detail?id=4", loaded(a));
		assertEquals(BASE + "oa/detail?id=4", GlobalPamas.oa_url);
		go(web(a), "oasubmitfailed://http/" + HOST + "/oa/detail?id=5");
		assertTrue(dialogTexts().containsAll(Arrays.asList("提交失败", "系统繁忙，请重试")));
		assertEquals(BASE + "oa/detail?id=5", loaded(a));

		// hxapptransfer opens the name parameter with ACTION_VIEW. oasubmitsuccess later finishes
		// the page with result code 2 once bt_left is pressed.
		go(web(a), "hxapptransfer://open?name=weixin%3A%2F%2F&url=http%3A%2F%2Fweixin.qq.com");
		Intent app = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " weixin://", app.getAction() + " " + app.getDataString());

		go(web(a), "oasubmitsuccess://");
		assertTrue(dialogTexts().contains("已成功提交到系统"));
		press(R.id.bt_left);
		assertTrue(a.isFinishing());
		assertEquals(2, shadowOf(a).getResultCode());
	}

	@Test
	public void navbarSetsButtonsAndItsDropdownAnswersThePage() throws Exception {
		loginAs("zhangsan");
		HtmlViewActivity a = page(BASE + "oa/detail?id=1");
		go(web(a), "setnavbar://ct=back&cb=goBack/ct=lb&p=m&s=14,ffffff&d=%E5%85%AC%E6%96%87"
				+ "/ct=btn&p=r&s=14,ffffff&d=%E6%96%B0%E5%BB%BA&cb=onNew"
				+ "/ct=ls&p=l&s=16,ffffff&d=%E5%85%A8%E9%83%A8,%E5%BE%85%E5%8A%9E,%E5%B7%B2%E5%8A%9E&cb=onFilter&si=1");
		assertEquals("公文", text(a, R.id.htmlhead_tv_middle));
		assertEquals("待办", text(a, R.id.htmlhead_sp_left));
		a.findViewById(R.id.htmlhead_btn_right).performClick();
		assertEquals("javascript:onNew();", loaded(a));

		a.findViewById(R.id.htmlhead_sp_left).performClick();
		Intent pick = next(a, HtmlTopDialog.class);
		HtmlTopDialog top = Robolectric.buildActivity(HtmlTopDialog.class, pick).setup().get();
		ListView list = (ListView) top.findViewById(R.id.htmltop_dialog_listview);
		assertEquals(3, list.getCount());
		// Position 2 is the third item. Its text comes back through the dialog's result and is
		// passed to onFilter.
		list.performItemClick(null, 2, 2);
		shadowOf(a).receiveResult(pick, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
		assertEquals("已办", text(a, R.id.htmlhead_sp_left));
		assertEquals("javascript:onFilter('已办');", loaded(a));

		// The back control finishes the page and returns its cb value as back_callback for the
		// screen below.
		a.findViewById(R.id.htmlhead_btn_back).performClick();
		assertTrue(a.isFinishing());
		assertEquals("goBack", shadowOf(a).getResultIntent().getStringExtra("back_callback"));
	}

	@Test
	public void photoSchemeUploadsPickedPhotosAndHandsTheirUrlsToThePage() throws Exception {
		loginAs("zhangsan");
		HtmlViewActivity a = page(BASE + "oa/detail?id=1");
		go(web(a), "hxoaphoto://feedback/?count=3");
		Intent pick = next(a, SelectPhotoDialog.class);
		assertEquals(3, pick.getIntExtra("photoNum", 0));
		// the photo dialog hands back names of copies in the picture folder
		byte[] photo = fetch(BASE + "avatar/1002.png");
		// A server image stands in for a picked photo, so after the upload it can be compared byte
		// for byte.
		new File("/sdcard/huaxiaOaCache/picture/").mkdirs();
		FileOutputStream out = new FileOutputStream("/sdcard/huaxiaOaCache/picture/1.jpg");
		out.write(photo);
		out.close();
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("photo_path", new ArrayList<String>(Arrays.asList("1.jpg"))));
		waitFor(() -> loaded(a).startsWith("javascript:hxPhotoPath('"));
		String uploaded = loaded(a).replace("javascript:hxPhotoPath('", "").replace("');", "");
		assertTrue(uploaded, uploaded.startsWith(BASE + "files/feedback/"));
		assertTrue(Arrays.equals(photo, fetch(uploaded)));
	}

	@Test
	public void shareSchemeSendsThePageToWeChatOrAsksToInstallIt() throws Exception {
		loginAs("zhangsan");
		HtmlViewActivity a = page(BASE + "oa/detail?id=1");
		String share = "hxoashare://share/" + URLEncoder.encode("{\"url\":\"" + BASE + "news/1\",\"title\":\"工作会议\","
				+ "\"desc\":\"总结工作\",\"imgurl\":\"" + BASE + "ad/1.png\"}", "UTF-8");
		go(web(a), share);
		assertTrue(dialogTexts().contains("请安装微信APP后使用分享功能"));
		WXAPIFactory.setWXAppInstalled(true);
		go(web(a), share);
		assertTrue(dialogTexts().contains("是否分享至微信好友"));
		press(R.id.bt_mid);
		waitFor(() -> WXAPIFactory.getLastReq() != null);
		SendMessageToWX.Req req = WXAPIFactory.getLastReq();
		assertEquals(BASE + "news/1", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals("工作会议 总结工作", req.message.title + " " + req.message.description);
		assertTrue(BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length) != null);
	}

	@Test
	public void gotoOpensPagesAndDownloadsAndOpensAttachments() throws Exception {
		loginAs("zhangsan");
		HtmlViewActivity a = page(BASE + "oa/detail?id=1");
		// a link that WebView itself downloads
		opens(a, () -> shadowOf(web(a)).getDownloadListener().onDownloadStart(BASE + "attach/leave-rules.txt",
				"WebView", "attachment; filename=\"rules.txt\"", "text/plain", 84), DOCS + "rules.txt");

		go(web(a), "hxoagoto://http/" + HOST + "/news/2");
		assertEquals(BASE + "news/2", next(a, HtmlViewActivity.class).getStringExtra("gotoURL"));
		// the page's links are taken one at a time: the next once the device token is sent
		Field isok = HtmlViewActivity.class.getDeclaredField("isok");
		isok.setAccessible(true);
		waitFor(() -> isok.getBoolean(a));
		opens(a, () -> go(web(a), "hxoagoto://http/" + HOST + RULES), DOCS + "请假制度.txt");
	}

	@Test
	public void hrPageOpensTabsFromServerAndDownloadsAttachments() throws Exception {
		loginAs("zhangsan");
		HtmlViewActivity page = page(BASE + "hr/index");
		go(web(page), "hxoagoto://hxnavbar=3&hxinterface=hr/none");
		waitFor(() -> dialogTexts().contains("接口不存在：GET /hr/none"));
		go(web(page), "hxoagoto://hxnavbar=3&hxinterface=hr/navbar&hxnavindex=1");
		waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
		HrActivity hr = follow(page, HrActivity.class);
		assertEquals("考勤", text(hr, R.id.hr_head_tv_middleleft));
		assertEquals("薪资", text(hr, R.id.hr_head_tv_middlecenter));
		assertEquals("请假", text(hr, R.id.hr_head_tv_middleright));
		assertEquals(BASE + "hr/salary", shadowOf(tab(hr)).getLastLoadedUrl());
		assertEquals(Constants.loginInfo.token, shadowOf(tab(hr)).getLastAdditionalHttpHeaders().get("access_token"));
		hr.findViewById(R.id.hr_head_tv_middleright).performClick();
		idleFor(10);
		assertEquals(BASE + "hr/leave", shadowOf(tab(hr)).getLastLoadedUrl());
		// the attachment link of the leave page
		opens(hr, () -> go(tab(hr), "hxoagoto://http/" + HOST + RULES), DOCS + "请假制度.txt");
		// A failed download shows a dialog and leaves no partial file behind.
		go(tab(hr), "hxoagoto://http/" + HOST + "/attach/none.txt#none.txt");
		waitFor(() -> dialogTexts().contains("下载失败,网络异常或附件不存在！"));
		assertFalse(new File(DOCS + "none.txt").exists());
		// turning the phone brings back each tab made so far, once, and shows the first one's page
		ActivityController<HrActivity> turned = Robolectric.buildActivity(HrActivity.class, hr.getIntent()).setup();
		turned.get().findViewById(R.id.hr_head_tv_middleright).performClick();
		HrActivity again = turned.recreate().get();
		assertEquals(2, again.getSupportFragmentManager().getFragments().size());
		assertEquals(BASE + "hr/salary", shadowOf(tab(again)).getLastLoadedUrl());
		// an attachment that arrives after the screen has closed is only kept
		new File(DOCS + "请假制度.txt").delete();
		Context app = again.getApplicationContext();
		app.getSharedPreferences("huaxiaSP", Context.MODE_PRIVATE).edit().remove("请假制度.txt").commit();
		assertTrue(shadowOf(tab(again)).getWebViewClient().shouldOverrideUrlLoading(tab(again), "hxoagoto://http/" + HOST + RULES));
		turned.pause().stop().destroy();
		waitFor(() -> app.getSharedPreferences("huaxiaSP", Context.MODE_PRIVATE).contains("请假制度.txt"));
	}

	/**
	 * Returns the WebView of the first fragment that is not hidden, or null if all are hidden. A
	 * fragment without a view throws here.
	 */
	static WebView tab(HrActivity hr) {
		for (Fragment f : hr.getSupportFragmentManager().getFragments()) {
			if (!f.isHidden()) {
				return (WebView) f.getView().findViewById(R.id.hr_wv_content);
			}
		}
		return null;
	}

	@Test
	public void signatureIsPostedAndItsPathHandedToThePage() throws Exception {
		loginAs("zhangsan");
		HtmlViewActivity page = page(BASE + "cp/meeting/detail?id=1");
		go(web(page), "hxsign://sign?url=" + URLEncoder.encode(GlobalPamas.SIGN_URL, "UTF-8"));
		Intent start = next(page, SignBoardActivity.class);
		SignBoardActivity sign = Robolectric.buildActivity(SignBoardActivity.class, start).setup().get();
		idleFor(300);
		View board = sign.findViewById(R.id.signboard_signView);
		board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
		board.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 120, 90, 0));
		sign.findViewById(R.id.signboard_btn_save).performClick();
		assertTrue(dialogTexts().contains("确定要提交签名吗？"));
		press(R.id.bt_mid);
		waitFor(() -> dialogTexts().contains("发送成功"));
		press(R.id.bt_left);
		assertTrue(sign.isFinishing());

		shadowOf(page).receiveResult(start, shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
		String js = loaded(page);
		assertTrue(js, js.startsWith("javascript:hxSignPath('" + BASE + "files/sign/"));
		// Cutting the prefix and the trailing three characters "');" leaves the image URL. Its
		// width and height must equal the board's size.
		byte[] posted = fetch(js.substring("javascript:hxSignPath('".length(), js.length() - 3));
		Bitmap image = BitmapFactory.decodeByteArray(posted, 0, posted.length);
		assertEquals(board.getWidth() + "x" + board.getHeight(), image.getWidth() + "x" + image.getHeight());
	}
}
