/*
 * Helpers for the in-app WebView pages. loadUrl copies the saved login cookies into CookieManager
 * and loads the page with the app headers, and getJSMethod and oaSubmitFailed pull values out of
 * the custom URLs the pages navigate to. isTypeTrue, dealFile and getFileType decide whether and
 * where an attachment is saved and how it is shown; the remaining methods build a favorite record
 * and mark a message read on the server, in the local table and in the unread counters.
 */
package com.dordator.peacock.utility;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.dordator.peacock.DBmodel.LoginInfo;
import com.dordator.peacock.DBmodel.Message;
import com.dordator.peacock.DBmodel.MyCollectEntity;
import com.dordator.peacock.DBmodel.UnreadMessage;
import com.dordator.peacock.Logic.MessagesLogic;
import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.dbDao.LoginDao;
import com.dordator.peacock.dbDao.MessageOperateDao;
import com.dordator.peacock.dbDao.UnreadMessageOperateDao;
import com.dordator.peacock.model.FileType;
import com.dordator.peacock.requestclient.ImageRequestWithAuth;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 网页相关的工具：带应用请求头和cookie加载网页、解析页面跳转协议、附件的存放与类型、收藏、消息已读
 */
public class HttpUtils {

	private static final String TAG = "HttpUtils";

	/** 可以下载打开的附件类型 */
	private static final String[] FILE_TYPES = { "doc", "docx", "pdf", "xls", "xlsx", "ppt", "pptx", "jpg", "jpeg",
			"png", "txt", "text", "rar", "bmp", "zip", "pic" };

	/**
	 * 同步cookie后带上应用的请求头加载网页；网页过大等异常时提示并关闭页面
	 */
	public static void loadUrl(Context context, String url, WebView webView) {
		try {
			// The cookies are written before loading, so the page's first request already carries
			// them.
			synCookies(context, url);
			webView.loadUrl(url, getHeaders(context));
		} catch (Exception e) {
			// Any exception ends here, not only an oversized page; a non-Activity context only
			// gets the toast.
			Log.e(TAG, "加载html异常" + e.toString());
			Toast.makeText(context, "界面过大，加载失败！", Toast.LENGTH_SHORT).show();
			if (context instanceof Activity) {
				((Activity) context).finish();
			}
		}
	}

	/**
	 * 应用的请求头，与ImageRequestWithAuth发送的相同
	 */
	public static Map<String, String> getHeaders(Context context) {
		// The token is read on each call and a new map is returned, so callers may change it
		// without affecting later calls.
		String token = LoginInfo.getCurrentUserToken(context);
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("client_id", Utils.getDevice());
		headers.put("device", ImageRequestWithAuth.DEVICE);
		headers.put("client_version", Utils.getVersionName());
		headers.put("Content-Type", "application/json");
		headers.put("access_token", token == null ? "" : token);
		headers.put("company", GlobalPamas.COMPANY);
		return headers;
	}

	/**
	 * 把登录时保存的cookie("key=value;key2=value2;")写入WebView的CookieManager
	 */
	@SuppressWarnings("deprecation")
	public static void synCookies(Context context, String url) {
		// When Constants.loginInfo is set, its cookie is used even if it is null; the database is
		// read only when no login is held in memory.
		String cookies = Constants.loginInfo != null ? Constants.loginInfo.cookie : new LoginDao(context).getCookie();
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		if (cookies != null) {
			// Each non-blank piece is trimmed and set separately, so "a=1; b=2;" gives "a=1" and
			// "b=2" for the url.
			for (String cookie : cookies.split(";")) {
				if (!cookie.trim().equals("")) {
					cookieManager.setCookie(url, cookie.trim());
				}
			}
		}
		// From Lollipop on, flush persists the cookies; older releases need CookieSyncManager to
		// be created and synced.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			cookieManager.flush();
		} else {
			CookieSyncManager.createInstance(context).sync();
		}
	}

	/**
	 * 网址中是否含有某个协议字段
	 */
	public static boolean isAgreement(String url, String agreement) {
		// A plain substring test, so the agreement may appear anywhere in the url.
		return url.contains(agreement);
	}

	/**
	 * 取网址中 key=value 的value，value到separator或结尾为止；没有该字段时为""
	 * 如 getJSMethod("a?hxnavbar=3&hxnavindex=1", "hxnavbar", "&") 为 "3"
	 */
	public static String getJSMethod(String url, String key, String separator) {
		int index = url.indexOf(key + "=");
		if (index < 0) {
			return "";
		}
		// Skipping the key plus the '=' gives the start of the value; the first occurrence of key=
		// wins, and a missing separator takes the rest of the url.
		int start = index + key.length() + 1;
		int end = url.indexOf(separator, start);
		String value = end < 0 ? url.substring(start) : url.substring(start, end);
		Log.log(TAG, key + "=" + value);
		return value;
	}

	/**
	 * 提交失败协议 oasubmitfailed://http/xxx 中重新加载的地址
	 */
	public static String oaSubmitFailed(String oUrl) {
		String url = oUrl.substring(oUrl.indexOf(Constants.AGREEMENT_FAILED) + Constants.AGREEMENT_FAILED.length());
		return url.replace("http/", "http://").replace("https/", "https://");
	}

	/**
	 * 网址最后一个"."之后的部分(到#为止)是否是可以下载打开的附件类型
	 */
	public static boolean isTypeTrue(String end) {
		String type = end.toLowerCase(Locale.ENGLISH);
		if (type.contains("#")) {
			// Cutting at '#' lets "PDF#page=2" match as "pdf"; the comparison is exact, so "docx2"
			// fails.
			type = type.substring(0, type.indexOf("#"));
		}
		for (String t : FILE_TYPES) {
			if (type.equals(t)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 附件在本地的存放路径 /sdcard/huaxiaOaCache/用户名/docment/文件名，并建好目录。
	 * 文件名为空时依次用新闻标题时间、下载地址的最后一段；文件名没有扩展名时补上end(#之前的部分)。
	 */
	public static String dealFile(String timeTitle, String url, String fileName, String end) {
		String name = fileName;
		if (name == null || name.trim().equals("")) {
			if (timeTitle != null && !timeTitle.trim().equals("")) {
				name = timeTitle.trim();
			} else {
				String u = url.contains("#") ? url.substring(0, url.lastIndexOf("#")) : url;
				name = u.substring(u.lastIndexOf("/") + 1);
			}
			// Dropping everything up to the last '/' or '\' keeps a derived name from adding
			// directories.
			name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		}
		// With end "pdf#1", the name "report" becomes "report.pdf"; a name that already has a dot
		// keeps its own extension.
		if (end != null && !name.contains(".")) {
			String ext = end.contains("#") ? end.substring(0, end.indexOf("#")) : end;
			if (!ext.equals("")) {
				name = name + "." + ext;
			}
		}
		// Without a login, the user segment of the path is empty.
		String userName = Constants.loginInfo != null ? Constants.loginInfo.userName : "";
		String dirPath = Constants.CACHE_STORE_PATH + userName + Constants.PATH_DOCUMENT_DIR;
		File dir = new File(dirPath);
		// A plain file sitting at the directory path is deleted so that mkdirs can create the
		// directory.
		if (!dir.exists() || !dir.isDirectory()) {
			dir.delete();
			dir.mkdirs();
		}
		String path = dirPath + name;
		Log.log(TAG, "附件路径:" + path);
		return path;
	}

	/**
	 * 按扩展名判断附件类型：1文本 2Word 3PDF 4Excel 5PPT 6图片 7不支持的格式 8文件不存在或为空
	 */
	public static FileType getFileType(String end, String path) {
		FileType fileType = new FileType();
		String type = end == null ? "" : end.toLowerCase(Locale.ENGLISH);
		File file = new File(path);
		// A missing or empty file is code 8 whatever its extension, because this is checked first.
		if (!file.exists() || file.length() == 0) {
			fileType.tCode = 8;
			fileType.tName = "文件";
		} else if (type.contains("txt") || type.contains("text")) {
			fileType.tCode = 1;
			fileType.tName = "文本文件";
		} else if (type.contains("doc")) {
			fileType.tCode = 2;
			fileType.tName = Constants.TYPE_DOC;
		} else if (type.contains("pdf")) {
			fileType.tCode = 3;
			fileType.tName = "PDF文件";
		} else if (type.contains("xls")) {
			fileType.tCode = 4;
			fileType.tName = "Excel文件";
		} else if (type.contains("ppt")) {
			fileType.tCode = 5;
			fileType.tName = "PPT文件";
		} else if (type.contains("jpg") || type.contains("jpeg") || type.contains("png") || type.contains("bmp")
				|| type.contains("pic")) {
			fileType.tCode = 6;
			fileType.tName = "图片";
		} else {
			fileType.tCode = 7;
			fileType.tName = type;
		}
		return fileType;
	}

	/**
	 * 生成当前用户对当前页面的收藏记录
	 *
	 * @param backUrl   收藏的页面地址
	 * @param titleName 页面解析出的标题，没有时用模块名称
	 * @param title     模块名称，作为来源
	 */
	public static MyCollectEntity addCollect(Context context, String backUrl, String titleName, String title) {
		MyCollectEntity entity = new MyCollectEntity();
		entity.toUserID = LoginInfo.getCurrentUserID(context) + "";
		entity.detailUrl = backUrl;
		// A blank parsed title falls back to the module name, which also fills source and type.
		entity.title = (titleName == null || titleName.trim().equals("")) ? title : titleName.trim();
		entity.source = title;
		entity.type = title;
		// The timestamp uses the local clock in the pattern yyyy-MM-dd HH:mm:ss.
		entity.collectionTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
		return entity;
	}

	/**
	 * 标题栏下拉选中后，把选中的内容交给页面的回调方法
	 */
	public static void loadClickItemJSData(String callBack, String clickData, WebView webView) {
		if (callBack == null || callBack.equals("")) {
			return;
		}
		// clickData is inserted between single quotes as the string argument to the named page
		// function.
		webView.loadUrl("javascript:" + callBack + "('" + clickData + "');");
	}

	/**
	 * 调用服务器的消息已读接口；msgID为-1表示不是从消息打开的页面
	 */
	public static void callReadInterface(int msgID) {
		if (msgID == -1) {
			return;
		}
		new MessagesLogic().read(msgID);
	}

	/**
	 * 本地消息标为已读
	 */
	public static void setMessageIsRead(Context context, int msgID) {
		if (msgID == -1) {
			return;
		}
		MessageOperateDao dao = new MessageOperateDao(context);
		Message msg = dao.queryMessage(msgID);
		// Only an unread message is written back, so reopening a read one costs no update.
		if (msg != null && msg.is_read == 0) {
			msg.is_read = 1;
			dao.update(msg);
		}
	}

	/**
	 * 打开的是未读消息时，该接收人该模块该待办类型的未读数减一
	 */
	public static void subUnreadCount(Context context, int isRead, int moduleID, int todoType, int toUserID,
			int typeID) {
		if (isRead != 0) {
			return;
		}
		try {
			UnreadMessageOperateDao dao = new UnreadMessageOperateDao(context);
			UnreadMessage unread = dao.queryUnreadMessage(moduleID, toUserID, todoType);
			// The count > 0 check keeps the counter from going below zero; typeID is used only in
			// the log line.
			if (unread != null && unread.count > 0) {
				unread.count = unread.count - 1;
				dao.updateUnreadMessage(unread);
				Log.log(TAG, "未读数减一 typeID=" + typeID + " moduleID=" + moduleID + " count=" + unread.count);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
