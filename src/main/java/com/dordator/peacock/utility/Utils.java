/*
 * Static helpers used across the app: time strings in the server's yyyyMMddHHmmss form and their
 * display forms, app version and device id, screen size and dp conversion, storage and network
 * state, file MD5, URL encoding, and starting or scheduling NoticeService. Every method that reads
 * a server time goes through parse, which yields null on bad input, and the display methods turn
 * that null into an empty string. Methods that take no Context depend on
 * HuaXiaHoldingApplication.getAppContext returning a usable context.
 */
package com.dordator.peacock.utility;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.dordator.peacock.app.HuaXiaHoldingApplication;
import com.dordator.peacock.service.NoticeService;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 通用工具：时间、版本、设备、网络、服务
 */
public class Utils {

	/**
	 * 服务器时间格式，如20170317113528
	 */
	private static final String TIME_FORMAT = "yyyyMMddHHmmss";

	private static String format(String pattern, Date date) {
		// A new SimpleDateFormat is made on every call, so no formatter instance is shared between
		// threads; Locale.CHINA fixes the locale used for formatting.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	private static Date parse(String time) {
		try {
			// Callers test time for null first; a string that can't be parsed yields null.
			return new SimpleDateFormat(TIME_FORMAT, Locale.CHINA).parse(time);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 当前时间，yyyyMMddHHmmss
	 */
	public static String getCurrentTime() {
		return format(TIME_FORMAT, new Date());
	}

	/**
	 * 当前时间到毫秒，yyyyMMddHHmmssSSS
	 */
	public static String getCurrentTime2() {
		return format(TIME_FORMAT + "SSS", new Date());
	}

	public static Long getTimeLong() {
		return System.currentTimeMillis();
	}

	/**
	 * 默认的消息查询时间：三十天前
	 */
	public static String getMessageTime() {
		// 30L forces long arithmetic: 30*24*60*60*1000 = 2,592,000,000, which would overflow int.
		return format(TIME_FORMAT, new Date(System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000));
	}

	/**
	 * 两个时间中较晚的一个
	 */
	public static String compareDate(String time1, String time2) {
		// Plain string comparison works because the fixed-width yyyyMMddHHmmss form sorts the same
		// as time, e.g. "20170317113528" > "20170316235959". A null time2 returns time1, which may
		// also be null, and a null time1 returns time2.
		if (time2 == null || (time1 != null && time1.compareTo(time2) > 0)) {
			return time1;
		}
		return time2;
	}

	/**
	 * yyyyMMddHHmmss转yyyy-MM-dd
	 */
	public static String getDateString(String time) {
		Date date = time == null ? null : parse(time);
		return date == null ? "" : format("yyyy-MM-dd", date);
	}

	/**
	 * yyyyMMddHHmmss转HH:mm
	 */
	public static String getTimeString(String time) {
		Date date = time == null ? null : parse(time);
		return date == null ? "" : format("HH:mm", date);
	}

	/**
	 * 列表时间：今天显示HH:mm，否则MM-dd
	 */
	public static String formatDateTime2(String time) {
		Date date = time == null ? null : parse(time);
		if (date == null) {
			return "";
		}
		// Compares calendar days, not a 24-hour window: a message from 23:59 yesterday shows as
		// MM-dd at 00:01 today.
		if (format("yyyyMMdd", date).equals(format("yyyyMMdd", new Date()))) {
			return format("HH:mm", date);
		}
		return format("MM-dd", date);
	}

	/**
	 * 一天之内的消息为新消息
	 */
	public static boolean isNew(String time) {
		Date date = time == null ? null : parse(time);
		// A time later than now gives a negative difference, which also counts as new.
		return date != null && System.currentTimeMillis() - date.getTime() < 24L * 60 * 60 * 1000;
	}

	/**
	 * 解锁时间time之后的minutes分钟内仍在有效期
	 */
	public static boolean isWithinMinutes(long time, int minutes) {
		// time <= 0 means no unlock was recorded, so the result is false; minutes * 60L keeps the
		// product long, e.g. 5 minutes is 300000 ms.
		return time > 0 && System.currentTimeMillis() - time < minutes * 60L * 1000;
	}

	public static String getSignDate() {
		return format("yyyy-MM-dd HH:mm", new Date());
	}

	public static String getVersionName() {
		Context context = HuaXiaHoldingApplication.getAppContext();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 设备标识
	 */
	public static String getDevice() {
		String id = Settings.Secure.getString(HuaXiaHoldingApplication.getAppContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// A null ANDROID_ID becomes an empty string, so callers always get a string back.
		return id == null ? "" : id;
	}

	public static int getAndroidSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static int getScreenWidthPX(Activity activity) {
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		return metric.widthPixels;
	}

	public static int getScreenWidthDip(Activity activity) {
		// Pixels divided by density, truncated: 1080 px at density 3.0 gives 360.
		return (int) (getScreenWidthPX(activity) / activity.getResources().getDisplayMetrics().density);
	}

	public static int dip2px(Context context, float dip) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 10 dip at density 2.75 is
		// 27.5, plus 0.5 gives 28.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static boolean isSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isNetworkConnected() {
		NetworkInfo info = getNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isMobileConnected() {
		NetworkInfo info = getNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	private static NetworkInfo getNetworkInfo() {
		ConnectivityManager manager = (ConnectivityManager) HuaXiaHoldingApplication.getAppContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, hence the null checks in
		// both callers.
		return manager.getActiveNetworkInfo();
	}

	/**
	 * 文件的MD5，小写十六进制；读不到时为空串
	 */
	public static String encryptByMD5String(File file) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			// Reads in 8 KB chunks, so large files are hashed without being loaded whole.
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest()) {
				// %02x keeps leading zeros, so the 16-byte digest always gives 32 characters.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			// Any failure, such as a missing file or a read error, yields an empty string rather
			// than an exception.
			return "";
		}
	}

	/**
	 * 只编码地址中的中文等非ASCII字符
	 */
	public static String encodeChineseUrl(String url) {
		StringBuilder sb = new StringBuilder();
		for (char c : url.toCharArray()) {
			// Each char above 127 is encoded on its own as UTF-8 percent escapes, e.g. "é" becomes
			// "%C3%A9"; ASCII, including spaces and reserved characters, is copied unchanged.
			if (c > 127) {
				try {
					sb.append(URLEncoder.encode(String.valueOf(c), "utf-8"));
				} catch (UnsupportedEncodingException e) {
					sb.append(c);
				}
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public static void startNoticeService(Context context) {
		// startService on a service that is already running delivers another start command rather
		// than creating a second instance.
		context.startService(new Intent(context, NoticeService.class));
	}

	/**
	 * timeInMillis之后由闹钟再次启动NoticeService
	 */
	public static void startAlarm4Service(Context context, long timeInMillis, int requestCode) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = PendingIntent.getService(context, requestCode, new Intent(context, NoticeService.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// timeInMillis is a delay added to now, and RTC_WAKEUP fires even when the device is
		// asleep. Scheduling again with the same requestCode matches the same PendingIntent, so
		// the earlier alarm is replaced rather than a second one being added.
		manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeInMillis, pi);
	}
}
