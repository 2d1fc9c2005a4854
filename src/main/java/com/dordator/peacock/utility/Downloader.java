/*
 * Streams a URL into a file on the calling thread and reports progress through an optional
 * Handler. setHandler should run before download so that the messages carry the chosen what
 * values; without it, no messages are sent. download reports failure by message, while download2
 * decodes the saved file and shows it in an ImageView.
 */
package com.dordator.peacock.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.dordator.peacock.app.HuaXiaHoldingApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 文件下载：在调用者的线程里把url下载到本地路径，进度通过Handler通知。
 * 消息依次为：文件总大小(obj为Long，未知时为-1)、每次写入的字节数(arg1)、
 * 下载完成(obj为本地路径，取消后也发送)、下载失败(网络出错或服务器返回非2xx)。
 */
public class Downloader {

	private static final String TAG = "Downloader";
	private static final int BUFFER_SIZE = 8 * 1024;

	private Handler handler;
	private int whatFileLength;
	private int whatUpdateProgress;
	private int whatComplete;
	private int whatFail;

	/** 取消标记，cancel()可从其他线程调用 */
	private volatile boolean isCancel = false;

	/**
	 * 设置接收进度的Handler和各消息的what值
	 */
	public void setHandler(Handler handler, int whatFileLength, int whatUpdateProgress, int whatComplete,
			int whatFail) {
		this.handler = handler;
		this.whatFileLength = whatFileLength;
		this.whatUpdateProgress = whatUpdateProgress;
		this.whatComplete = whatComplete;
		this.whatFail = whatFail;
	}

	/**
	 * 取消下载，当前这一块写完后停止，并照常发送完成消息
	 */
	public void cancel() {
		isCancel = true;
	}

	/**
	 * 下载url到path，阻塞直到完成、取消或出错；出错时发送失败消息
	 *
	 * @param path 本地文件路径
	 * @param url  下载地址
	 */
	public void download(String path, String url) {
		try {
			doDownload(path, url);
		} catch (IOException e) {
			// Only IOException is caught here; other runtime exceptions reach the caller, and no
			// fail message is sent.
			Log.log(TAG, "下载失败:" + e);
			sendMessage(whatFail, 0, null);
		}
	}

	private void doDownload(String path, String url) throws IOException {
		Log.log(TAG, "下载:" + url + " -> " + path);
		HttpURLConnection conn = openConnection(url);
		InputStream in = null;
		OutputStream out = null;
		try {
			int code = conn.getResponseCode();
			// The status is checked before anything is written, so a non-2xx reply creates no file
			// and ends as a fail message.
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code);
			}
			long fileLength = getContentLength(conn);
			sendMessage(whatFileLength, 0, Long.valueOf(fileLength));

			File file = new File(path);
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[BUFFER_SIZE];
			int len;
			// isCancel is tested before each read, so a cancel stops at the next chunk boundary
			// and leaves the bytes written so far in the file.
			while (!isCancel && (len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				// arg1 is the size of this chunk only; a receiver sums the values and can compare
				// the sum with the length message unless that length was -1.
				sendMessage(whatUpdateProgress, len, null);
			}
			out.flush();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (out != null) {
				// An IOException from closing the output propagates and turns the download into a
				// failure, while one from closing the input is ignored.
				out.close();
			}
			conn.disconnect();
		}
		// Reached only when no exception escaped, after the streams are closed and the connection
		// is dropped.
		sendMessage(whatComplete, 0, path);
	}

	/**
	 * 下载图片到path后按宽高压缩显示到ImageView上，不通过Handler；失败时删除残留文件
	 */
	public void download2(Context context, int width, int height, String path, String url, final ImageView imageView) {
		try {
			doDownload(path, url);
			File file = new File(path);
			final Bitmap bitmap = ImageUtils.compressImage(context, Uri.fromFile(file), width, height);
			if (imageView != null && bitmap != null) {
				// Posting hands setImageBitmap to the view's UI thread, because this method runs
				// on the caller's thread.
				imageView.post(new Runnable() {
					@Override
					public void run() {
						imageView.setImageBitmap(bitmap);
					}
				});
			}
		} catch (Exception e) {
			Log.log(TAG, "download2 " + e);
			// Any failure, including a decode error after a complete download, deletes the file so
			// that no broken image is left behind.
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * GET请求，带上应用的请求头
	 */
	private HttpURLConnection openConnection(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(Constants.CON_TIME_OUT);
		conn.setReadTimeout(Constants.READ_TIME_OUT);
		Context context = HuaXiaHoldingApplication.getAppContext();
		// The headers are added only when the application context is available; otherwise the GET
		// goes out without them.
		if (context != null) {
			for (Map.Entry<String, String> header : HttpUtils.getHeaders(context).entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
		}
		return conn;
	}

	/**
	 * Content-Length，没有时为-1
	 */
	private long getContentLength(HttpURLConnection conn) {
		String length = conn.getHeaderField("Content-Length");
		if (length == null) {
			return -1;
		}
		try {
			// Trimming allows padded values: " 1024 " gives 1024, while a non-number gives -1.
			return Long.parseLong(length.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private void sendMessage(int what, int arg1, Object obj) {
		if (handler == null) {
			return;
		}
		Message msg = handler.obtainMessage(what);
		msg.arg1 = arg1;
		msg.obj = obj;
		handler.sendMessage(msg);
	}
}
