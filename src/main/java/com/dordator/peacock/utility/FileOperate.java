/*
 * Copies one file byte for byte, checking the source and the overwrite flag before it creates any
 * directory or opens any stream.
 */
package com.dordator.peacock.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件复制
 */
public class FileOperate {
	public static final String TAG = "FileOperate";

	/**
	 * 把文件from复制到to, 需要时建立to所在的目录
	 * 源文件不存在或不可读时不复制; to已存在时只有rewrite为true才覆盖
	 *
	 * @param from    源文件路径
	 * @param to      目标文件路径
	 * @param rewrite 目标已存在时是否覆盖
	 */
	public static void copyfile(String from, String to, boolean rewrite) {
		File fromFile = new File(from);
		File toFile = new File(to);
		if (!fromFile.isFile() || !fromFile.canRead()) {
			Log.log(TAG, "源文件不可读:" + from);
			return;
		}
		if (toFile.exists() && !rewrite) {
			return;
		}
		File dir = toFile.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(fromFile);
			// FileOutputStream truncates an existing target, which is why the rewrite check has to
			// come first.
			out = new FileOutputStream(toFile);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			// Errors are only logged and the method returns normally, so callers cannot tell a
			// failed copy from a good one.
			Log.log(TAG, "复制失败:" + e);
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
