/*
 * Loads, decodes, downsamples, Base64-encodes and caches images for the app's views. Network loads
 * go either through one lazily built Volley ImageLoader or through ImageDownloadLogic subclasses
 * whose callbacks update an ImageView. The avatar and attachment helpers first look for a file
 * under a fixed sdcard cache directory; on a miss they download the image, save it there with
 * copyImage(Bitmap, String) and then show it. The decoding helpers share a two-pass BitmapFactory
 * pattern: read only the bounds, derive inSampleSize from the requested size, then decode in
 * RGB_565. When stream decoding returns null, they retry on a fully buffered byte array.
 */
package com.dordator.peacock.utility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.dordator.peacock.Logic.ImageDownloadLogic;
import com.dordator.peacock.R;
import com.dordator.peacock.request.HuaxiaBaseRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 图片处理工具类
 */
public class ImageUtils {
	
	/**
	 * Shared by getImageLoader and both loadImage overloads; whichever of them runs first builds
	 * it on HuaxiaBaseRequest.queue and the BitmapCache singleton, and every later call reuses
	 * that instance.
	 */
	private static ImageLoader imageLoader;
	
	/**
	 * Lets other classes reach the same loader and its bitmap cache, so requests made there share
	 * the cache with loadImage.
	 */
	public static ImageLoader getImageLoader(){
		if(imageLoader==null){
			imageLoader = new ImageLoader(HuaxiaBaseRequest.queue, BitmapCache.getInstance());
		}
		return imageLoader;
	}
	public static void loadImage(String url, ImageView iv ) {
		if(imageLoader==null){
			imageLoader = new ImageLoader(HuaxiaBaseRequest.queue, BitmapCache.getInstance());
		}
		
		try {
			// The view shows egt while the request is pending and egs if it fails; an exception
			// thrown while starting the request is only logged.
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(
					iv, R.drawable.egt, R.drawable.egs); 
			imageLoader.get(url, listener);
		} catch (Exception e) {
			Log.log("ImageUtils-loadImage", e.getLocalizedMessage());
		}

	}
	
	public static void loadImage(String url, ImageView iv, int maxWidth, int maxHeight ) {
		if(imageLoader==null){
			imageLoader = new ImageLoader(HuaxiaBaseRequest.queue, BitmapCache.getInstance());
		}
		
		try {
			// Volley scales the result down to fit within maxWidth by maxHeight, and head_default
			// serves as both the placeholder and the error image.
			imageLoader.get(
					url,
					ImageLoader.getImageListener(iv, R.drawable.head_default, R.drawable.head_default),maxWidth,maxHeight);
		} catch (Exception e) {
			Log.log("ImageUtils-loadImage", e);
		}
	}

	public static String getImagePath(Activity act, Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		// managedQuery ties the cursor's lifecycle to the activity, which is why the cursor is not
		// closed here.
		Cursor actualimagecursor = act.managedQuery(uri, proj, null, null, null);
		int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		actualimagecursor.moveToFirst();
		String img_path = actualimagecursor.getString(actual_image_column_index);

		// A leading /mnt is cut off, so /mnt/sdcard/a.jpg becomes /sdcard/a.jpg; any other path is
		// returned as stored in the DATA column.
		if (img_path.startsWith("/mnt")) {
			img_path = img_path.substring(4);
		}
		return img_path;
	}

	public static void copyImage(Context context, Uri uri, String path) throws Exception {
		ContentResolver cr = context.getContentResolver();
		InputStream is = cr.openInputStream(uri);
		FileOutputStream fos = new FileOutputStream(path);

		byte[] buf = new byte[1024];
		int len;
		// Copies in 1 KB chunks until read reports no more bytes; FileOutputStream creates the
		// destination file or truncates an existing one.
		while ((len = is.read(buf)) > 0) {
			fos.write(buf, 0, len);
		}

		fos.flush();
		fos.close();
		is.close();
	}

	
	public static void copyImage(Bitmap bitmap, String path) throws Exception {
		File file=new File(path);
		// Parent directories are created first so that createNewFile and FileOutputStream can open
		// the file.
		if(!file.getParentFile().exists()){
			file.getParentFile().mkdirs();
		}
		if(!file.exists()){
			file.createNewFile();
		}
		// A .nomedia file in the target folder keeps the media scanner from listing cached images
		// in galleries; it is skipped when the parent path string ends with the cache root written
		// with a trailing slash.
		File nomedia=new File(file.getParentFile(),".nomedia");
		if(!nomedia.exists()&&!file.getParentFile().getPath().endsWith("/sdcard/huaxiaOaCache/")){
			nomedia.createNewFile();
		}
		FileOutputStream fos = new FileOutputStream(path);
		// PNG is lossless, so the quality value 100 has no effect, and the file holds PNG data
		// whatever extension path carries.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		fos.flush();
		fos.close();
	}
	
	public static ArrayList<Bitmap> batchGenerateBitmap(Context context, ArrayList<Uri> list)
			throws Exception {

		ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
		ContentResolver cr = context.getContentResolver();
		Bitmap bitmap = null;
		for (Uri uri : list) {
			// The URI is opened a second time for the fallback because the first stream has
			// already been consumed. URIs that still decode to null are dropped, so the result can
			// be shorter than list and its positions stop matching.
			bitmap = BitmapFactory.decodeStream(cr.openInputStream(uri));
			if (bitmap == null) {
				byte[] bytes = getBytes(cr.openInputStream(uri));
				bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
			if (bitmap != null) {
				bitmaps.add(bitmap);
			}
		}
		return bitmaps;
	}

	@SuppressLint("NewApi")
	public static String compressImage2Base64(Context context, Uri uri, int width)
			throws Exception {
		String base64Data = null;
		ContentResolver cr = context.getContentResolver();
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// First pass: with inJustDecodeBounds set, decodeStream only fills outWidth and outHeight
		// and allocates no pixels.
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(cr.openInputStream(uri), null,
				newOpts);
		// compress
		int w = newOpts.outWidth;
		// Integer division. A 3000 px wide image with width 800 gives 3, which the decoder rounds
		// down to the power of two 2, producing a 1500 px wide bitmap. A result of 0 or 1 decodes
		// at full size, and a width of 0 throws ArithmeticException.
		newOpts.inSampleSize = w / width;
		Log.log("ImageUtils","inSampleSize-宽比-"+w / width);
		Log.log("ImageUtils","outMimeType-"+newOpts.outMimeType);
		newOpts.inJustDecodeBounds = false;

		// RGB_565 takes 2 bytes per pixel instead of 4 and drops alpha, which the JPEG output
		// cannot hold anyway.
		newOpts.inPreferredConfig = Bitmap.Config.RGB_565;// BitmapFactory.Options类用于构建Bitmap，其inPreferredConfig变量用于改变Bitmap.Config

		// The second pass reopens the URI because the bounds pass consumed the first stream.
		Bitmap bitmap1 = BitmapFactory.decodeStream(cr.openInputStream(uri), null,
				newOpts);
		if (bitmap1 == null) {
			byte[] bytes = getBytes(cr.openInputStream(uri));
			bitmap1 = BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
					newOpts);
		}

		if (bitmap1 != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			// Flag 0 is Base64.DEFAULT, which breaks the output into lines; when decoding fails,
			// base64Data stays null and null is returned.
			base64Data = android.util.Base64.encodeToString(baos.toByteArray(), 0);
			Log.log("ImageUtils","图片宽度--"+bitmap1.getWidth());
			Log.log("ImageUtils","图片高度--"+bitmap1.getHeight());
			try {
				Log.log("ImageUtils","图片大小--"+bitmap1.getByteCount()+"B");
			} catch (Exception e) {
				Log.log("ImageUtils",e);
			}
			// The bitmap is recycled once it is encoded, since only the string leaves this method.
			bitmap1.recycle();
			baos.close();
			Log.log("ImageUtils","batchCompressImage2Base64-图片转换完成-uri:" + uri.toString());
		}else{
			Log.log("ImageUtils","batchCompressImage2Base64-图片转换失败-uri:" + uri.toString());
			
		}
		return base64Data;
	}

	@SuppressLint("NewApi")
	public static String compressImage2Base64(Context context, Uri uri, int width, int height)
			throws Exception {
		String base64Data = null;
		ContentResolver cr = context.getContentResolver();
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(cr.openInputStream(uri), null,
				newOpts);
		// compress
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		// Averages the width and height ratios. Fitting 4000x3000 to 800x600 gives (5+5)/2 = 5,
		// which the decoder lowers to 4, producing 1000x750. The log line below shows only the
		// width ratio.
		newOpts.inSampleSize = (w / width + h / height) / 2;
		Log.log("ImageUtils","inSampleSize-宽比-"+w / width);
		newOpts.inJustDecodeBounds = false;

		newOpts.inPreferredConfig = Bitmap.Config.RGB_565;// BitmapFactory.Options类用于构建Bitmap，其inPreferredConfig变量用于改变Bitmap.Config

		Bitmap bitmap1 = BitmapFactory.decodeStream(cr.openInputStream(uri), null,
				newOpts);
		if (bitmap1 == null) {
			byte[] bytes = getBytes(cr.openInputStream(uri));
			bitmap1 = BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
					newOpts);
		}

		if (bitmap1 != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			base64Data = android.util.Base64.encodeToString(baos.toByteArray(), 0);
			Log.log("ImageUtils","图片宽度--"+bitmap1.getWidth());
			Log.log("ImageUtils","图片高度--"+bitmap1.getHeight());
			try {
				Log.log("ImageUtils","图片大小--"+bitmap1.getByteCount()+"B");
			} catch (Exception e) {
				Log.log("ImageUtils",e);
			}
			bitmap1.recycle();
			baos.close();
			Log.log("ImageUtils","batchCompressImage2Base64-图片转换完成-uri:" + uri.toString());
		}else{
			Log.log("ImageUtils","batchCompressImage2Base64-图片转换失败-uri:" + uri.toString());
			
		}
		return base64Data;
	}
	@SuppressLint("NewApi")
	public static ArrayList<String> batchCompressImage2Base64(Context context, ArrayList<Uri> list,
			int width, int height) throws Exception {

		ArrayList<String> base64List = new ArrayList<String>();
		ContentResolver cr = context.getContentResolver();
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		for (Uri uri : list) {
			// One Options object is reused for every URI, so each iteration resets
			// inJustDecodeBounds to true here; the previous iteration left it false.
			newOpts.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(cr.openInputStream(uri),
					null, newOpts);
			// compress
			int w = newOpts.outWidth;
			int h = newOpts.outHeight;
			newOpts.inSampleSize = (w / width + h / height) / 2;
			newOpts.inJustDecodeBounds = false;

			newOpts.inPreferredConfig = Bitmap.Config.RGB_565;// BitmapFactory.Options类用于构建Bitmap，其inPreferredConfig变量用于改变Bitmap.Config

			Bitmap bitmap1 = BitmapFactory.decodeStream(cr.openInputStream(uri),
					null, newOpts);
			if (bitmap1 == null) {
				byte[] bytes = getBytes(cr.openInputStream(uri));
				bitmap1 = BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
						newOpts);
			}

			// A URI that fails to decode is logged and skipped, so base64List can hold fewer
			// entries than list, and its indexes then no longer match.
			if (bitmap1 != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				base64List.add(android.util.Base64.encodeToString(baos.toByteArray(), 0));
				Log.log("ImageUtils","图片宽度--"+bitmap1.getWidth());
				Log.log("ImageUtils","图片高度--"+bitmap1.getHeight());
				try {
					Log.log("ImageUtils","图片大小--"+bitmap1.getByteCount()+"B");
				} catch (Exception e) {
					Log.log("ImageUtils",e);
				}

				bitmap1.recycle();
				baos.close();
				Log.log("ImageUtils","batchCompressImage2Base64-图片转换完成-uri:" + uri.toString());
			}else{
				Log.log("ImageUtils","batchCompressImage2Base64-图片转换失败-uri:" + uri.toString());
				
			}

		}
		return base64List;
	}

	/**
	 * 由Bitmap对象转为base64的String
	 * 
	 * @param bitmap
	 * @return
	 */
	public static String bitmapToBase64(Bitmap bitmap) {

		String result = null;
		ByteArrayOutputStream baos = null;
		try {
			// A null bitmap yields null. Closing a ByteArrayOutputStream leaves its buffer intact,
			// so toByteArray still works after close, and the repeated flush and close in finally
			// change nothing.
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

				baos.flush();
				baos.close();

				result = android.util.Base64.encodeToString(baos.toByteArray(), 0);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (baos != null) {
					baos.flush();
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static ArrayList<Bitmap> batchCompressImage(Context context, ArrayList<Uri> list,
			int width, int height) throws Exception {

		ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
		ContentResolver cr = context.getContentResolver();
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		for (Uri uri : list) {
			newOpts.inJustDecodeBounds = true;
			Bitmap bitmap1 = BitmapFactory.decodeStream(cr.openInputStream(uri),
					null, newOpts);
			// compress
			int w = newOpts.outWidth;
			int h = newOpts.outHeight;
			// Same averaged sample as the Base64 variants: a 1600x1200 photo fitted to 400x300
			// gives (4+4)/2 = 4 and decodes to 400x300. Bitmaps that fail to decode are left out
			// of the list.
			int sx = (w / width + h / height) / 2;
			newOpts.inSampleSize = sx;
			newOpts.inJustDecodeBounds = false;

			newOpts.inPreferredConfig = Bitmap.Config.RGB_565;

			bitmap1 = BitmapFactory.decodeStream(cr.openInputStream(uri),
					null, newOpts);
			if (bitmap1 == null) {
				byte[] bytes = getBytes(cr.openInputStream(uri));
				bitmap1 = BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
						newOpts);
			}

			if (bitmap1 != null) {
				bitmaps.add(bitmap1);
			}

		}
		return bitmaps;
	}

	public static Bitmap compressImage(Context context, Uri uri, int width, int height)
			throws Exception {
		ContentResolver cr = context.getContentResolver();
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set this call returns null; it exists only to fill outWidth and
		// outHeight. The method returns null when neither the stream nor the buffered bytes
		// decode.
		Bitmap bitmap1 = BitmapFactory.decodeStream(cr.openInputStream(uri),
				null, newOpts);
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		int sx = (w / width + h / height) / 2;
		newOpts.inSampleSize = sx;
		newOpts.inJustDecodeBounds = false;
		newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
		bitmap1 = BitmapFactory.decodeStream(cr.openInputStream(uri),
				null, newOpts);
		if (bitmap1 == null) {
			byte[] bytes = getBytes(cr.openInputStream(uri));
			bitmap1 = BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
					newOpts);
		}
		return bitmap1;
	}
	public static Bitmap compressImage(InputStream is,  int width, int height)
			throws Exception {
		
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		// The whole stream is buffered first because it can be read only once, while the two
		// passes need it twice; getBytes also closes is.
		byte[] data = getBytes(is);
		Bitmap bitmap1 = BitmapFactory.decodeStream(new ByteArrayInputStream(data),
				null, newOpts);
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		int sx = (w / width + h / height) / 2;
		newOpts.inSampleSize = sx;
		newOpts.inJustDecodeBounds = false;
		newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
		bitmap1 = BitmapFactory.decodeStream(new ByteArrayInputStream(data),
				null, newOpts);
		if (bitmap1 == null) {
			bitmap1 = BitmapFactory.decodeByteArray(data, 0, data.length,
					newOpts);
		}
		return bitmap1;
	}
	public static Bitmap compressImage(Bitmap bitmap, int width, int height)
			throws Exception {
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The bitmap is round-tripped through a JPEG at quality 100 so that BitmapFactory can
		// subsample it. Its size is known from the bitmap itself, so no bounds pass is needed, and
		// there is no byte-array fallback.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		ByteArrayInputStream isBm = new ByteArrayInputStream(
				baos.toByteArray());

		Bitmap bitmap1 = null;
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// For example, 1200x900 fitted to 300x300 gives (4+3)/2 = 3; the decoder uses 2 and
		// returns 600x450.
		int sx = (w / width + h / height) / 2;
		newOpts.inSampleSize = sx;
		newOpts.inJustDecodeBounds = false;
		newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
		bitmap1 = BitmapFactory.decodeStream(isBm, null, newOpts);
		return bitmap1;
	}

	/**
	 * 压缩Bitmap
	 * 
	 * @param image
	 * @param percent
	 * @return
	 * @throws IOException
	 */
	public static Bitmap compressImage(Bitmap image, int percent)
			throws IOException {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// percent is the JPEG quality from 0 to 100. The returned bitmap keeps the original
		// dimensions but carries the compression loss.
		image.compress(Bitmap.CompressFormat.JPEG, percent, baos);// JPEG
		ByteArrayInputStream isBm = new ByteArrayInputStream(
				baos.toByteArray());

		Bitmap bitmap = BitmapFactory.decodeStream(isBm);
		if (bitmap == null) {
			byte[] bytes = getBytes(isBm);
			bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		}
		return bitmap;
	}

	/**
	 * InputStream 转为byte[]
	 * 
	 * @param is
	 * @return
	 * @throws IOException
	 */
	public static byte[] getBytes(InputStream is) throws IOException {

		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		// Reads until end of stream and then closes is, so a caller that needs the source again
		// must reopen it.
		while ((len = is.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		is.close();
		return outStream.toByteArray();

	}

	/** 处理切图圆角 **/
	public static Bitmap toRoundCorner(Context content, Bitmap bitmap, float pixels) {
		System.out.println("图片是否变成圆角模式了+++++++++++++");
		Bitmap bit = null;
		if (bitmap != null) {
			// ARGB_8888 is used so that the cut-off corners can be transparent.
			bit = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bit);

			final int color = 0xff424242;
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, bitmap.getWidth(),
					bitmap.getHeight());
			final RectF rectF = new RectF(rect);

			final float roundPx = pixels;

			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);

			// The rounded rectangle acts as a mask: with SRC_IN the bitmap is drawn only where the
			// mask has alpha, so only the mask's opaque alpha matters, not its grey colour.
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paint);

			System.out.println("pixels+++++++" + pixels);
		} else {
			// A null bitmap falls back to the head_default resource, which is returned without
			// rounding; this is the only use of the context.
			bit = BitmapFactory.decodeResource(content.getResources(),
					R.drawable.head_default);
		}
		return bit;
	}

	public static void loadPathIcon(final Context context, final String avatar,
			final ImageView mImageView,final int gender) {
		Log.log("消息图片",""+avatar);
		// A blank or null avatar leaves the view unchanged. context is not used by this method.
		if (avatar == null || avatar.trim().equals("")) {

		} else {
			String path = "/sdcard/huaxiaOaCache/" + avatar;
			// The avatar name is appended to the cache root and the call returns if the result
			// resolves outside it, as ../x.png would.
			if (!isInCacheDir(path)) {
				return;
			}
			File file = new File(path);
			if (!file.exists()) {
				File dirFile = new File("/sdcard/huaxiaOaCache/");
				if (!dirFile.exists() || !dirFile.isDirectory()) {
					// mkdir creates only this last directory level, so /sdcard must already exist.
					dirFile.mkdir(); //创建目录
				}
				// On a miss, loadIcon downloads the image, saves it and then sets the view; on a
				// hit, the view loads the file through its URI.
				loadIcon(path,avatar,mImageView,gender);
			} else {
				if (mImageView != null)
					mImageView.setImageURI(Uri.fromFile(file));
			}
		}

	}
	 /**
     * @Title: loadPathADIcon
     * @Description: 本地缓存中没有该图片时下载并缓存
     * @param context
     * @param avatar
     * @return void
     */
    public static void loadPathADIcon(final Context context, final String avatar) {
		Log.log("消息图片",""+avatar);
		if (avatar == null || avatar.trim().equals("")) {

		} else {
			String path = "/sdcard/huaxiaOaCache/" + avatar;
			if (!isInCacheDir(path)) {
				return;
			}
			File file = new File(path);
			if (!file.exists()) {
				File dirFile = new File("/sdcard/huaxiaOaCache/");
				if (!dirFile.exists() || !dirFile.isDirectory()) {
					dirFile.mkdir(); //创建目录
				}
				// Prefetch only: the image is downloaded and written to the cache, and nothing is
				// displayed.
				loadUrlADIcon(path,avatar);
			}
		}
    }
	
	
	public static void contactloadPathIcon(final Context context, final String avatar,
			final ImageView mImageView,final int gender) {
		Log.log("消息图片","" + avatar);
		if (avatar == null || avatar.trim().equals("")) {

		} else {
			String path = "/sdcard/huaxiaOaCache/" + avatar;
			if (!isInCacheDir(path)) {
				return;
			}
			File file = new File(path);
			if (!file.exists()) {
				File dirFile = new File("/sdcard/huaxiaOaCache/");
				if (!dirFile.exists() || !dirFile.isDirectory()) {
					dirFile.mkdir(); //创建目录
				}
				loadUrlIconRoundness(context,path,avatar,mImageView,gender);
			} else {
				if (mImageView != null){
					// Cached avatars are decoded and given a corner radius of 100 px. A file that
					// fails to decode gives null, which toRoundCorner replaces with head_default.
					Bitmap bitmap = BitmapFactory.decodeFile("/sdcard/huaxiaOaCache/" + avatar);
					Bitmap output = ImageUtils.toRoundCorner(context, bitmap, 100); //处理圆角头像
		        	mImageView.setImageBitmap(output);
				}
			}
		}

	}
	
	/**
     * @Title: contactloadPathIconForRTXMember
     * @Description: 加载头像，优先使用本地缓存
     * @param context
     * @param avatar
     * @param mImageView
     * @param gender
     * @return void
     */
    public static void contactloadPathIconForRTXMember(final Context context, final String avatar,
            final ImageView mImageView,final int gender) {
        Log.log("消息图片",""+avatar);
        if (avatar == null || avatar.trim().equals("")) {

        } else {
            String path = "/sdcard/huaxiaOaCache/" + avatar;
            if (!isInCacheDir(path)) {
                return;
            }
            File file = new File(path);
            if (!file.exists()) {
                File dirFile = new File("/sdcard/huaxiaOaCache/");
                if (!dirFile.exists() || !dirFile.isDirectory()) {
                    dirFile.mkdir(); //创建目录
                }
                // Unlike contactloadPathIcon, both the download path and the cache path show the
                // image without rounding.
                loadIcon(path,avatar,mImageView,gender);
            } else {
                if (mImageView != null){
                    Bitmap bitmap = BitmapFactory.decodeFile("/sdcard/huaxiaOaCache/" + avatar);
                    mImageView.setImageBitmap(bitmap);
                }
            }
        }

    }
	
	public static void loadPathNewsIcon(final Context context, final String avatar, final ImageView mImageView) {
		// A blank avatar sets ssjg0 as the background, not the image, so an image set earlier is
		// drawn on top of it.
		if (avatar == null || avatar.trim().equals(""))
			mImageView.setBackgroundResource(R.drawable.ssjg0);
		else {
			BitmapCache cache = BitmapCache.getInstance();

			ImageDownloadLogic idLogic = new ImageDownloadLogic(cache) {
				@Override
				public void UpdateUIBySucess(Bitmap bitmap) {
					Log.log("Bitmap",""+bitmap);
					if (bitmap != null) {
						mImageView.setImageBitmap(bitmap);
					} else {
						mImageView.setBackgroundResource(R.drawable.ssjg0);
					}
				}

				@Override
				public void UpdateUIByError(VolleyError error) {
					Log.log("Bitmap",""+error);
					mImageView.setBackgroundResource(R.drawable.ssjg0);
				}
			};

			// Nothing is written to the sdcard cache here; only the BitmapCache handed to
			// ImageDownloadLogic is involved.
			idLogic.downloadImage(avatar);
		}
	}

	
	/**
	 * 加载服务器上的图片文件流，
	 * 
	 * */
	private static void  loadIcon(final String path,final String avatar,final ImageView mImageView,final int gender){
		BitmapCache cache = BitmapCache.getInstance();
		ImageDownloadLogic idLogic = new ImageDownloadLogic(cache) {
			@Override
			public void UpdateUIBySucess(Bitmap bitmap) {
				Log.log("加载图片返回","成功"+bitmap);
				if (bitmap != null) {
					// A view tagged with a different avatar has been assigned another image since
					// this request started, so the bitmap is neither saved nor shown. An untagged
					// view skips this check.
					if (mImageView != null) { //如果图片的缓存标记值
						if(mImageView.getTag() == null) { //为空的话，不需要校验
							
						} else {
							String tagUrl = mImageView.getTag().toString();
							if(!avatar.equals(tagUrl)) { //如果均不为空，但是两者不相等，直接返回，不做图片赋值
								return;
							}
						}
					}
					try{
						// The file is saved before display so that later calls find it through
						// file.exists(); a failed write is only printed, and the bitmap is still
						// shown.
						ImageUtils.copyImage(bitmap, path);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (mImageView != null)
						mImageView.setImageBitmap(bitmap);
				} else {
					if (mImageView != null)
						mImageView.setImageResource(R.drawable.moren);
				}
			}

			@Override
			public void UpdateUIByError(VolleyError error) {
				if (mImageView != null) {
					// The placeholder follows gender: 0 shows default_boy, 1 shows default_girl,
					// and any other value shows default_no_sex.
					if(gender == 0){
						mImageView.setImageResource(R.drawable.default_boy);
					} else if(gender == 1){
						mImageView.setImageResource(R.drawable.default_girl);
					} else {
						mImageView.setImageResource(R.drawable.default_no_sex);
					}
					
				}
			}
		
		};
		idLogic.downloadImage(avatar);
	}
	
	/**
     * @Title: loadUrlADIcon
     * @Description: 加载网络图片 不去本地图片库取图片
     * @param path
     * @param avatar
     * @return void
     */
    private static void  loadUrlADIcon(final String path,final String avatar){
        BitmapCache cache = BitmapCache.getInstance();
        ImageDownloadLogic idLogic = new ImageDownloadLogic(cache) {
            @Override
            public void UpdateUIBySucess(Bitmap bitmap) {
            	Log.log("加载图片返回","成功"+bitmap);
                if (bitmap != null) {
                    try{
                    	ImageUtils.copyImage(bitmap, path);
                    } catch (Exception e) {
                    	e.printStackTrace();
                    }
                }
            }

            // Download errors are ignored, so the file stays missing and the next call tries
            // again.
            @Override
            public void UpdateUIByError(VolleyError error) {
                
            }
        
        };
        idLogic.downloadImage(avatar);
    
	}


	/**
	 * 加载组织机构成员信息的圆角头像
	 * 
	 * */
	private static void  loadUrlIconRoundness(final Context context, final String path,final String avatar,final ImageView mImageView,final int gender){
		BitmapCache cache = BitmapCache.getInstance();
		ImageDownloadLogic idLogic = new ImageDownloadLogic(cache) {
			@Override
			public void UpdateUIBySucess(Bitmap bitmap) {
				Log.log("加载图片返回","成功"+bitmap);
				if (bitmap != null) {
					if (mImageView != null) { //如果图片的缓存标记值
						if(mImageView.getTag() == null) { //为空的话，不需要校验
							
						} else {
							String tagUrl = mImageView.getTag().toString();
							if(!avatar.equals(tagUrl)) { //如果均不为空，但是两者不相等，直接返回，不做图片赋值
								return;
							}
						}
					}
					
					
					try{
						// The unrounded original is stored; rounding is applied every time the
						// image is shown, as contactloadPathIcon also does for cache hits.
						ImageUtils.copyImage(bitmap, path);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (mImageView != null) {
						Bitmap output = ImageUtils.toRoundCorner(context, bitmap, 100); //处理圆角头像
			        	mImageView.setImageBitmap(output);
					}
				} else {
					if (mImageView != null)
						mImageView.setImageResource(R.drawable.moren);
				}
			}

			@Override
			public void UpdateUIByError(VolleyError error) {
				if (mImageView != null) {
					if(gender == 0){
						mImageView.setImageResource(R.drawable.default_boy);
					} else if(gender == 1){
						mImageView.setImageResource(R.drawable.default_girl);
					} else {
						mImageView.setImageResource(R.drawable.default_no_sex);
					}
					
				}
			}
		
		};
		idLogic.downloadImage(avatar);
	}
	
	
	
	private static boolean isInCacheDir(String path) {
		try {
			// getCanonicalPath resolves .. and symbolic links. The trailing separator stops a
			// sibling directory whose name merely starts with the cache root from matching.
			// /sdcard/huaxiaOaCache/../a.png resolves outside and returns false, as does any
			// IOException.
			String base = new File("/sdcard/huaxiaOaCache/").getCanonicalPath() + File.separator;
			return new File(path).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	//===========================================================================================下载RTX图片=========================================================
	/***
	 * 下载RTX图片，已缓存时直接读取本地文件。
	 * @param url
	 * @param mImageView
	 */
	public static void loadRTXImge(String url, final ImageView  mImageView) {
		BitmapCache cache = BitmapCache.getInstance();
		// The file name is the URL's last segment, including its leading slash. A URL with no
		// slash makes lastIndexOf return -1, and substring then throws.
		final String path =  "/sdcard/huaxiaOaCache/" + File.separator + "rtx_recv" + File.separator + url.substring(url.lastIndexOf("/"));
		File file=new File(path);
		if(!file.exists()){
			File dirFile = new File("/sdcard/huaxiaOaCache/" + File.separator+ "rtx_recv" + File.separator);
			if (!dirFile.exists()||!dirFile.isDirectory()){
				dirFile.mkdir(); //创建目录
			}
			// The .nomedia file keeps received images out of the media library.
			File nomedia=new File(dirFile,".nomedia");
			if(!nomedia.exists()){
				try {
					nomedia.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				} //去媒体库
			}
			ImageDownloadLogic idLogic = new ImageDownloadLogic(cache) {
				@Override
				public void UpdateUIBySucess(Bitmap bitmap) {
					// A null bitmap leaves the view unchanged; a valid one is shown first and then
					// saved to path for later calls.
					if (bitmap != null) {
						mImageView.setImageBitmap(bitmap);
						try {
							ImageUtils.copyImage(bitmap, path);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void UpdateUIByError(VolleyError error) {
					mImageView.setImageResource(R.drawable.egs);
				}
			};
			idLogic.downloadRTXImage(url);
		}else{
			if (mImageView != null) {
				try {
					Bitmap bitmap = BitmapFactory.decodeFile(path);
					
					mImageView.setImageBitmap(bitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/***
	 * 加载图片。
	 * @param context
	 * @param name
	 * @param url
	 * @param mImageView
	 */
	public static void loadRTXFile(final Context context, String name,final String url,final ImageView  mImageView) {
		// name is used only in this log line.
		Log.log("图片", "图片名：" + name +";图片URL" + url);
		final String path =  "/sdcard/huaxiaOaCache/" + File.separator + "rtx_recv" + File.separator + url.substring(url.lastIndexOf("/"));
		File file=new File(path);
		if(!file.exists()){
			File dirFile = new File("/sdcard/huaxiaOaCache/" + File.separator+ "rtx_recv" + File.separator);
			if (!dirFile.exists()||!dirFile.isDirectory()){
				dirFile.mkdir(); //创建目录
			}
			File nomedia=new File(dirFile,".nomedia");
			if(!nomedia.exists()){
				try {
					nomedia.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				} //去媒体库
			}
			
			// Downloader.download2 receives the 90x90 size, the target path, the URL and the view
			// on a new background thread, and this method does not wait for it.
			new Thread(){
				@Override
				public void run(){
						Downloader downloader = new Downloader();
						downloader.download2(context, 90, 90, path, url, mImageView);
					}
				}.start();

		}else{
			if (mImageView != null) {  
			 try {
				// Cached files are decoded through compressImage via a file URI. A 900x900 file
				// gives (10+10)/2 = 10, which the decoder rounds down to 8, giving about 112x112.
				// On an exception the stack trace is printed and the view keeps its current image.
				mImageView.setImageBitmap(compressImage(context, Uri.fromFile(file), 90, 90));
			} catch (Exception e) {
				e.printStackTrace();
			}
				
			}
		}
	}
	
}
