/*
 * Static helpers for photo bitmaps: scaling with an optional turn, reading the turn recorded in a
 * JPEG's EXIF orientation tag, turning alone, and writing a bitmap out as a JPEG file.
 * readPictureDegree returns the angle in the same clockwise degrees that zoomBitmap and
 * rotaingImageView take, and none of the methods keep state.
 */
package com.dordator.peacock.utility;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片缩放、旋转和保存
 */
public class ImageTools {
	public static final String TAG = "ImageTools";

	/**
	 * 把图片缩放到width x height, 再顺时针旋转degree度
	 * 大小不变且不旋转时返回原图
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, float width, float height, int degree) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// Scale factors are target over source size, e.g. 200x100 to 100x100 gives 0.5 and 1.0.
		// The turn is applied after scaling, and createBitmap sizes the result to the transformed
		// bounds, so a 90 degree turn swaps the output's width and height.
		matrix.postScale(width / w, height / h);
		if (degree != 0) {
			matrix.postRotate(degree);
		}
		return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
	}

	/**
	 * 照片EXIF中记录的旋转角度: 0, 90, 180 或 270; 读不到时为0
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			// A missing tag falls back to ORIENTATION_NORMAL; flipped or transposed orientations
			// reach the default branch and stay 0.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			default:
				break;
			}
		} catch (IOException e) {
			// A file that can't be read leaves degree at 0, so callers can't tell an unreadable
			// file from an upright one.
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 把图片顺时针旋转angle度
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 把图片以JPEG保存为path目录下的photoName, 需要时建立目录
	 *
	 * @param quality JPEG质量 0-100
	 */
	public static void savePhotoToSDCard(Bitmap photoBitmap, String path, String photoName, int quality) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File photoFile = new File(path, photoName);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(photoFile);
			// The JPEG is written straight into the target file; on an IOException the partly
			// written file is deleted, so no truncated photo is left under photoName.
			photoBitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
		} catch (IOException e) {
			Log.log(TAG, "保存图片失败:" + e);
			photoFile.delete();
		} finally {
			try {
				// Closed in finally so the file handle is released on both paths; out is still
				// null when the FileOutputStream constructor itself failed.
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
