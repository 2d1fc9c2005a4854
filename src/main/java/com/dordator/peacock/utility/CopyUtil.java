/*
 * Static clipboard helpers built on the system ClipboardManager; setClipBoard replaces the primary
 * clip with a plain-text one and shows a toast.
 */
package com.dordator.peacock.utility;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

/**
 * 剪贴板工具：复制文本、读取剪贴板文本
 */
public class CopyUtil {

	/**
	 * 把文本放到剪贴板并提示复制成功
	 */
	public static void setClipBoard(Context context, String text) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("simple text", text));
		Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 剪贴板中的文本，没有文本时返回""
	 */
	public static String paste(Context context) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		if (!clipboard.hasPrimaryClip() || clipboard.getPrimaryClip().getItemCount() == 0) {
			return "";
		}
		// Only the first item is read; coerceToText turns non-text items such as URIs into text,
		// and a null result still becomes "".
		CharSequence text = clipboard.getPrimaryClip().getItemAt(0).coerceToText(context);
		return text == null ? "" : text.toString();
	}
}
