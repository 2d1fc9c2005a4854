/*
 * Decodes a GIF stream with BitmapFactory, which yields only its first frame, and wraps that one
 * bitmap in a frame-style interface. Call read first; a failed decode leaves the image null, so
 * the helper reports zero frames, and getDelay returns the fixed constant for any n.
 */
package com.dordator.peacock.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * GIF表情的图片: 用系统的BitmapFactory解出GIF的第一帧, 表情只显示这一帧
 */
public class GifHelper {
	/** 每帧的显示时间(毫秒) */
	private static final int DELAY = 100;

	private Bitmap image;

	/** 读入GIF, 不关闭输入流; 解不出时没有帧 */
	public void read(InputStream is) {
		image = BitmapFactory.decodeStream(is);
	}

	public int getFrameCount() {
		return image == null ? 0 : 1;
	}

	/** 第一帧, 没有帧时为null */
	public Bitmap getImage() {
		return image;
	}

	public int getDelay(int n) {
		return DELAY;
	}

	/** 下一帧: 只有一帧, 总是它 */
	public Bitmap nextBitmap() {
		return image;
	}
}
