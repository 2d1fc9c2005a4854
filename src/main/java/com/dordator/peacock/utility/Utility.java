/*
 * Formats a byte count as a short human-readable size.
 */
package com.dordator.peacock.utility;

import java.util.Locale;

/**
 * 通用小工具
 */
public class Utility {

	/**
	 * 文件大小的显示文字, 如 512B, 1.50KB, 2.25MB, 1.00GB
	 *
	 * @param size 字节数
	 */
	public static String getFileSize(long size) {
		// Any size under 1024, negatives included, is printed as whole bytes.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024L * 1024) {
			// Locale.US keeps the decimal point a dot whatever the device locale, e.g. 1536 gives
			// 1536/1024.0 = 1.5, shown as 1.50KB.
			return String.format(Locale.US, "%.2fKB", size / 1024.0);
		} else if (size < 1024L * 1024 * 1024) {
			return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
		}
		return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
	}
}
