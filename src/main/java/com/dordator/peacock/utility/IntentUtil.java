/*
 * Builds ACTION_VIEW intents that hand a local file path to another app, with a fixed MIME type
 * per document kind, all through getFileIntent. isIntentAvailable checks that some activity can
 * take such an intent, so a caller can test before starting it.
 */
package com.dordator.peacock.utility;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

/**
 * 打开本地文件的Intent，按文件类型设置MIME类型
 */
public class IntentUtil {

	/**
	 * 用ACTION_VIEW打开path处的文件
	 */
	private Intent getFileIntent(String path, String mimeType) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// NEW_TASK lets the intent be started from a Context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(path));
		intent.setDataAndType(uri, mimeType);
		return intent;
	}

	public Intent getTextFileIntent(String path) {
		return getFileIntent(path, "text/plain");
	}

	public Intent getWordFileIntent(String path) {
		return getFileIntent(path, "application/msword");
	}

	public Intent getPdfFileIntent(String path) {
		return getFileIntent(path, "application/pdf");
	}

	public Intent getExcelFileIntent(String path) {
		return getFileIntent(path, "application/vnd.ms-excel");
	}

	public Intent getPptFileIntent(String path) {
		return getFileIntent(path, "application/vnd.ms-powerpoint");
	}

	public Intent getImageFileIntent(String path) {
		return getFileIntent(path, "image/*");
	}

	/**
	 * 手机上是否有能处理该Intent的应用
	 */
	public boolean isIntentAvailable(Context context, Intent intent) {
		// MATCH_DEFAULT_ONLY limits the query to activities that declare CATEGORY_DEFAULT, the
		// same ones startActivity considers, which fits the category added in getFileIntent.
		return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
	}
}
