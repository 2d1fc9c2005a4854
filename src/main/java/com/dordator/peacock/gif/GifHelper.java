package com.dordator.peacock.gif;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * GIF解码: read() 读入整个GIF, 把每一帧合成为完整大小的Bitmap, 并记下每帧的延时
 * getImage() 是第一帧, nextBitmap() 依次返回后面的帧(到最后一帧后回到第一帧)
 */
public class GifHelper {
	public static final int STATUS_OK = 0;
	/** 不是GIF或数据不完整 */
	public static final int STATUS_FORMAT_ERROR = 1;
	/** 读取失败 */
	public static final int STATUS_OPEN_ERROR = 2;

	private static final int MAX_CODES = 4096;

	private final List<Bitmap> frames = new ArrayList<Bitmap>();
	private final List<Integer> delays = new ArrayList<Integer>();
	private int frameIndex = 0;
	private int status = STATUS_OK;

	private byte[] data;
	private int pos;

	private int width;
	private int height;
	private int[] globalTable;
	private int bgIndex;
	// 当前帧的图形控制扩展
	private int delay;
	private int dispose;
	private boolean transparency;
	private int transIndex;

	/**
	 * 读入GIF, 不关闭输入流
	 *
	 * @return STATUS_OK, STATUS_FORMAT_ERROR 或 STATUS_OPEN_ERROR
	 */
	public int read(InputStream is) {
		frames.clear();
		delays.clear();
		frameIndex = 0;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			data = out.toByteArray();
		} catch (IOException e) {
			status = STATUS_OPEN_ERROR;
			return status;
		}
		pos = 0;
		status = STATUS_OK;
		try {
			readContents();
		} catch (ArrayIndexOutOfBoundsException e) {
			// 数据在中途结束: 保留已经解出的帧
			status = STATUS_FORMAT_ERROR;
		}
		data = null;
		return status;
	}

	public int getFrameCount() {
		return frames.size();
	}

	/** 第一帧, 没有帧时为null */
	public Bitmap getImage() {
		return frames.isEmpty() ? null : frames.get(0);
	}

	/**
	 * 第n帧(从0开始)的延时, 单位毫秒; n超出范围时为-1
	 */
	public int getDelay(int n) {
		if (n < 0 || n >= delays.size()) {
			return -1;
		}
		return delays.get(n);
	}

	/** 下一帧, 最后一帧之后又从第一帧开始; 没有帧时为null */
	public Bitmap nextBitmap() {
		if (frames.isEmpty()) {
			return null;
		}
		frameIndex = (frameIndex + 1) % frames.size();
		return frames.get(frameIndex);
	}

	private int readByte() {
		return data[pos++] & 0xff;
	}

	private int readShort() {
		int lo = readByte();
		return lo | (readByte() << 8);
	}

	private int[] readColorTable(int size) {
		int[] table = new int[256];
		for (int i = 0; i < size; i++) {
			int r = readByte();
			int g = readByte();
			int b = readByte();
			table[i] = 0xff000000 | (r << 16) | (g << 8) | b;
		}
		return table;
	}

	/** 跳过一串数据子块, 直到长度为0的结束块 */
	private void skipBlocks() {
		int size;
		while ((size = readByte()) > 0) {
			pos += size;
		}
	}

	private void readContents() {
		// 文件头 GIF87a / GIF89a
		if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
			status = STATUS_FORMAT_ERROR;
			return;
		}
		pos = 6;
		width = readShort();
		height = readShort();
		int packed = readByte();
		bgIndex = readByte();
		readByte(); // 像素宽高比
		if ((packed & 0x80) != 0) {
			globalTable = readColorTable(2 << (packed & 7));
		}
		if (width <= 0 || height <= 0) {
			status = STATUS_FORMAT_ERROR;
			return;
		}

		int[] canvas = new int[width * height];
		int[] saved = null;
		int lastDispose = 0;
		int lastX = 0, lastY = 0, lastW = 0, lastH = 0;

		while (true) {
			int code = readByte();
			if (code == 0x2C) { // 图像
				int ix = readShort();
				int iy = readShort();
				int iw = readShort();
				int ih = readShort();
				int ipacked = readByte();
				boolean interlace = (ipacked & 0x40) != 0;
				int[] table = globalTable;
				if ((ipacked & 0x80) != 0) {
					table = readColorTable(2 << (ipacked & 7));
				}
				if (table == null) {
					status = STATUS_FORMAT_ERROR;
					return;
				}
				byte[] pixels = decodePixels(iw * ih);

				// 上一帧的处置方式
				if (lastDispose == 2) {
					clearRect(canvas, lastX, lastY, lastW, lastH);
				} else if (lastDispose == 3 && saved != null) {
					System.arraycopy(saved, 0, canvas, 0, canvas.length);
				}
				if (dispose == 3) {
					saved = canvas.clone();
				}

				drawPixels(canvas, pixels, table, ix, iy, iw, ih, interlace);
				frames.add(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888));
				delays.add(delay);

				lastDispose = dispose;
				lastX = ix;
				lastY = iy;
				lastW = iw;
				lastH = ih;
				// 图形控制扩展只作用于紧随的一帧
				delay = 0;
				dispose = 0;
				transparency = false;
				transIndex = 0;
			} else if (code == 0x21) { // 扩展
				int label = readByte();
				if (label == 0xF9) { // 图形控制扩展
					readByte(); // 块长度 4
					int gpacked = readByte();
					dispose = (gpacked >> 2) & 7;
					transparency = (gpacked & 1) != 0;
					delay = readShort() * 10;
					transIndex = readByte();
					readByte(); // 结束块
				} else {
					skipBlocks();
				}
			} else if (code == 0x3B) { // 结束
				return;
			} else {
				status = STATUS_FORMAT_ERROR;
				return;
			}
		}
	}

	private void clearRect(int[] canvas, int x, int y, int w, int h) {
		for (int row = y; row < y + h && row < height; row++) {
			for (int col = x; col < x + w && col < width; col++) {
				canvas[row * width + col] = 0;
			}
		}
	}

	private void drawPixels(int[] canvas, byte[] pixels, int[] table, int ix, int iy, int iw, int ih,
			boolean interlace) {
		int pass = 0;
		int inc = 8;
		int line = 0;
		for (int i = 0; i < ih; i++) {
			int row = i;
			if (interlace) {
				// 隔行存储: 第0,8,16..行, 再第4,12..行, 再第2,6..行, 最后第1,3..行
				if (line >= ih) {
					pass++;
					switch (pass) {
					case 1:
						line = 4;
						break;
					case 2:
						line = 2;
						inc = 4;
						break;
					default:
						line = 1;
						inc = 2;
						break;
					}
				}
				row = line;
				line += inc;
			}
			int y = iy + row;
			if (y >= height) {
				continue;
			}
			for (int j = 0; j < iw; j++) {
				int x = ix + j;
				if (x >= width) {
					break;
				}
				int index = pixels[i * iw + j] & 0xff;
				if (transparency && index == transIndex) {
					continue;
				}
				canvas[y * width + x] = table[index];
			}
		}
	}

	/**
	 * LZW解码一帧的像素索引, 数据不足时其余像素为0
	 */
	private byte[] decodePixels(int npix) {
		byte[] pixels = new byte[npix];
		int minCodeSize = readByte();
		int clear = 1 << minCodeSize;
		int end = clear + 1;
		int available = clear + 2;
		int codeSize = minCodeSize + 1;
		int codeMask = (1 << codeSize) - 1;
		int old = -1;
		int first = 0;

		short[] prefix = new short[MAX_CODES];
		byte[] suffix = new byte[MAX_CODES];
		byte[] stack = new byte[MAX_CODES + 1];
		for (int code = 0; code < clear; code++) {
			suffix[code] = (byte) code;
		}

		int bits = 0;
		int datum = 0;
		int blockSize = 0;
		int p = 0;
		boolean done = false;

		while (!done) {
			// 取下一个子块
			if (blockSize == 0) {
				blockSize = readByte();
				if (blockSize == 0) {
					return pixels;
				}
			}
			datum |= readByte() << bits;
			bits += 8;
			blockSize--;

			while (bits >= codeSize) {
				int code = datum & codeMask;
				datum >>= codeSize;
				bits -= codeSize;

				if (code == clear) {
					codeSize = minCodeSize + 1;
					codeMask = (1 << codeSize) - 1;
					available = clear + 2;
					old = -1;
					continue;
				}
				if (code == end || code > available) {
					done = true;
					break;
				}
				if (old == -1) {
					if (p < npix) {
						pixels[p++] = suffix[code];
					}
					old = code;
					first = code;
					continue;
				}
				int in = code;
				int sp = 0;
				if (code == available) {
					stack[sp++] = (byte) first;
					code = old;
				}
				while (code > clear) {
					stack[sp++] = suffix[code];
					code = prefix[code];
				}
				first = suffix[code] & 0xff;
				stack[sp++] = (byte) first;
				while (sp > 0 && p < npix) {
					pixels[p++] = stack[--sp];
				}
				if (available < MAX_CODES) {
					prefix[available] = (short) old;
					suffix[available] = (byte) first;
					available++;
					if ((available & codeMask) == 0 && available < MAX_CODES) {
						codeSize++;
						codeMask += available;
					}
				}
				old = in;
			}
		}
		// 跳过本帧剩下的数据
		pos += blockSize;
		skipBlocks();
		return pixels;
	}
}
