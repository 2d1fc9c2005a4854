/*
 * Maps a file name's extension to an icon and to a MIME type for opening. Both paths go through
 * getFileType and lower-case the result, so letter case does not matter.
 */
package com.dordator.peacock.utility;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.Toast;

import com.dordator.peacock.R;

import java.io.File;
import java.util.Locale;

/**
 * 附件的类型、图标和打开方式
 */
public class FileUtil {
	public static final String TAG = "FileUtil";

	/**
	 * 文件名的扩展名(不含点), 没有扩展名时为""
	 * 如 "报告.DOCX" 得 "DOCX"
	 */
	public static String getFileType(String fileName) {
		if (fileName == null) {
			return "";
		}
		int dot = fileName.lastIndexOf('.');
		// A name with no dot, or one ending in a dot, yields ""; only the part after the last dot
		// counts, so "a.tar.gz" gives "gz".
		if (dot < 0 || dot == fileName.length() - 1) {
			return "";
		}
		return fileName.substring(dot + 1);
	}

	/**
	 * 按扩展名给附件设置图标; 不认识的类型不改动图标
	 */
	public static void setFileBackground(String fileName, ImageView iv) {
		// A null name gives "", which matches no branch, so the icon stays as it was.
		String type = getFileType(fileName).toLowerCase(Locale.US);
		if (type.equals("doc") || type.equals("docx")) {
			iv.setImageResource(R.drawable.rtx_file_doc);
		} else if (type.equals("xls") || type.equals("xlsx")) {
			iv.setImageResource(R.drawable.rtx_file_xlsx);
		} else if (type.equals("ppt") || type.equals("pptx")) {
			iv.setImageResource(R.drawable.rtx_file_ppt);
		} else if (type.equals("pdf")) {
			iv.setImageResource(R.drawable.rtx_file_pdf);
		} else if (type.equals("txt")) {
			iv.setImageResource(R.drawable.rtx_file_txt);
		} else if (type.equals("zip") || type.equals("rar") || type.equals("7z")) {
			iv.setImageResource(R.drawable.rtx_file_zip);
		}
	}

	/**
	 * 用系统中能打开该类型的应用打开文件; 没有这样的应用时提示
	 */
	public static void openFile(Context context, File file) {
		String type = getFileType(file.getName()).toLowerCase(Locale.US);
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(type);
		if (mime == null) {
			// An unknown extension falls back to a wildcard type, so any activity that handles
			// VIEW for the file may still match.
			mime = "*/*";
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets a non-Activity context, such as the application, start the viewer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), mime);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.log(TAG, "无法打开文件:" + file);
			Toast.makeText(context, "没有可以打开该文件的应用", Toast.LENGTH_SHORT).show();
		}
	}
}
