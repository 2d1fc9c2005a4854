/*
 * Fetches bitmaps by URL, checking a shared BitmapCache first and falling back to a tagged network
 * request, then reports the outcome through overridable hooks. The single-argument downloads pass
 * the bitmap to UpdateUIBySucess. The four-argument variant instead sizes an ImageView to the
 * bitmap's aspect ratio and sets the image itself. Every request goes out under one tag, so
 * cancelRequest drops all pending downloads started here. Network successes are cached under their
 * URL, so a repeat call for the same URL is answered synchronously from memory.
 */
package com.dordator.peacock.Logic;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dordator.peacock.model.response.RequestBaseResult;
import com.dordator.peacock.request.HuaxiaBaseRequest;
import com.dordator.peacock.request.ImageDownoadRequest;
import com.dordator.peacock.utility.BitmapCache;
import com.dordator.peacock.utility.ImageUtils;
import com.dordator.peacock.utility.Log;
import com.google.gson.Gson;

public class ImageDownloadLogic {
	/**
	 * Shared cache keyed by URL; it is read before every network call and written on each
	 * successful response.
	 */
	private BitmapCache	cache;
	/**
	 * Tag attached to every outgoing request; cancelRequest relies on it to cancel them as a
	 * group.
	 */
	private final String	TAG_REQUEST	= "ImageDownload";

	/**
	 * @param cache
	 *          图片缓存
	 */
	public ImageDownloadLogic(BitmapCache cache) {
		this.cache = cache;
	}

	/**
	 * 下载图片
	 * 
	 * @param url
	 *          图片地址
	 */
	public void downloadImage(final String url) {
		Log.log(TAG_REQUEST, "执行下载图片" + url);
		// An empty or null URL is reported as a success with a null bitmap rather than as an
		// error, so the hook must accept null.
		if (TextUtils.isEmpty(url)) {
			UpdateUIBySucess(null);
		} else {
			Response.Listener<Bitmap> mpBitmapListener = new Response.Listener<Bitmap>() {
				@Override
				public void onResponse(Bitmap bitmap) {
					Log.log(TAG_REQUEST, "新闻图片。。。。。。。" + bitmap);
					if (cache != null) {
						cache.putBitmap(url, bitmap);
					}
					UpdateUIBySucess(bitmap);
				}
			};
			Response.ErrorListener mpErrorListener = new Response.ErrorListener() {
				public void onErrorResponse(VolleyError volleyError) {
					// Only errors that carry a response body reach the parse step; failures
					// without a networkResponse, such as timeouts, go straight to the hook.
					if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
						String errorStr = new String(volleyError.networkResponse.data);
						try {
							RequestBaseResult baseResult = new Gson().fromJson(errorStr,
									RequestBaseResult.class);
						} catch (Exception e) {
						}
					}
					UpdateUIByError(volleyError);
					Log.log(TAG_REQUEST, volleyError);
				};
			};
			// A cache hit calls the success listener on the calling thread, so the hook runs
			// before downloadImage returns; a miss defers it to the request's callback.
			Bitmap bitmap = cache.getBitmap(url);
			if (bitmap == null) {
				ImageDownoadRequest.downLoadImage(TAG_REQUEST, url, mpBitmapListener, mpErrorListener);
			} else {
				mpBitmapListener.onResponse(bitmap);
			}
		}
	}

	/**
	 * 下载图片
	 * 
	 * @param url
	 *          图片地址
	 */
	public void downloadRTXImage(final String url) {
		// Same flow as downloadImage(String), but the request goes through downLoadImage2 and the
		// URL is not logged.
		if (TextUtils.isEmpty(url)) {
			UpdateUIBySucess(null);
		} else {
			Response.Listener<Bitmap> mpBitmapListener = new Response.Listener<Bitmap>() {
				@Override
				public void onResponse(Bitmap bitmap) {
					if (cache != null) {
						cache.putBitmap(url, bitmap);
					}
					UpdateUIBySucess(bitmap);
				}
			};
			Response.ErrorListener mpErrorListener = new Response.ErrorListener() {
				public void onErrorResponse(VolleyError volleyError) {
					if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
						String errorStr = new String(volleyError.networkResponse.data);
						try {
							RequestBaseResult baseResult = new Gson().fromJson(errorStr,
									RequestBaseResult.class);
						} catch (Exception e) {
						}
					}
					UpdateUIByError(volleyError);
					Log.log(TAG_REQUEST, volleyError);
				};
			};
			Bitmap bitmap = cache.getBitmap(url);
			if (bitmap == null) {
				ImageDownoadRequest.downLoadImage2(TAG_REQUEST, url, mpBitmapListener, mpErrorListener);
			} else {
				mpBitmapListener.onResponse(bitmap);
			}
		}
	}

	/**
	 * 图片下载成功回调
	 * 
	 * @param bitmap
	 *          下载成功后bitmap
	 */
	public void UpdateUIBySucess(Bitmap bitmap) {

	}

	/**
	 * 图片下载失败回调
	 * 
	 * @param volleyError
	 *          失败异常
	 */
	public void UpdateUIByError(VolleyError volleyError) {

	}

	/**
	 * 下载图片
	 * 
	 * @param url
	 *          图片地址
	 */
	public void downloadImage(final String url, final int ivWidth, final int ivHeight, final ImageView iv) {
		// Fits the view to the bitmap before display, caches the original, and shows a scaled-down
		// copy when the target is smaller.
		Response.Listener<Bitmap> mpBitmapListener = new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				try {
					int width = 0;
					int height = 0;
					int bitmapWidth = bitmap.getWidth();
					int bitmapHeight = bitmap.getHeight();
					// ivWidth takes precedence: when it is positive, the height follows from the
					// bitmap's aspect ratio and is written into the layout params. Example:
					// ivWidth 300 with a 600x400 bitmap gives 300*400/600 = 200.
					if (ivWidth > 0) {
						// Integer arithmetic multiplies before dividing, so the result truncates;
						// for example 100*333/1000 = 33.
						int ivHeight_new = (int) (ivWidth * bitmapHeight / bitmapWidth);
						width = ivWidth;
						height = ivHeight_new;
						ViewGroup.LayoutParams lp = iv.getLayoutParams();
						lp.width = ivWidth;
						lp.height = ivHeight_new;
						iv.setLayoutParams(lp);
					} else if (ivHeight > 0) {
						// Example: ivHeight 200 with a 600x400 bitmap gives 200*600/400 = 300.
						int ivWidth_new = (int) (ivHeight * bitmapWidth / bitmapHeight);
						width = ivWidth_new;
						height = ivHeight;
						ViewGroup.LayoutParams lp = iv.getLayoutParams();
						lp.width = ivWidth_new;
						lp.height = ivHeight;
						iv.setLayoutParams(lp);
					} else {
						// With no requested size, the view's current size is used, and a missing
						// side is filled in from the other by aspect ratio; if both are zero they
						// stay zero and no compression happens.
						width = iv.getWidth();
						height = iv.getHeight();
						if (width <= 0) {
							width = height * bitmapWidth / bitmapHeight;
						}
						if (height <= 0) {
							height = width * bitmapHeight / bitmapWidth;
						}
					}
					// The uncompressed original is cached, so later cache hits rescale it for
					// their own target size.
					cache.putBitmap(url, bitmap);
					Bitmap cbitmap = bitmap;
					// Compression applies only when the target is strictly smaller on both sides;
					// a 300x200 target for a 600x400 bitmap is compressed, a 600x200 target is
					// not.
					if (width > 0 && height > 0 && width < bitmapWidth && height < bitmapHeight) {
						cbitmap = ImageUtils.compressImage(bitmap, width, height);
					}
					iv.setImageBitmap(cbitmap);
				} catch (Exception e) {
					UpdateUIByError(new VolleyError());
					Log.log(TAG_REQUEST, e);
				}
			}
		};
		Response.ErrorListener mpErrorListener = new Response.ErrorListener() {
			public void onErrorResponse(VolleyError volleyError) {
				if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
					String errorStr = new String(volleyError.networkResponse.data);
					try {
						RequestBaseResult baseResult = new Gson().fromJson(errorStr,
								RequestBaseResult.class);
					} catch (Exception e) {
					}
				}
				UpdateUIByError(volleyError);
				Log.log(TAG_REQUEST, volleyError);
			};
		};
		Bitmap bitmap = cache.getBitmap(url);
		if (bitmap == null) {
			ImageDownoadRequest.downLoadImage(TAG_REQUEST, url, mpBitmapListener, mpErrorListener);
		} else {
			mpBitmapListener.onResponse(bitmap);
		}
	}

	/**
	 * 取消网络请求
	 */
	public void cancelRequest() {
		// Cancels every pending request made under TAG_REQUEST, whichever download method started
		// it.
		HuaxiaBaseRequest.cancelRequest(TAG_REQUEST);
	}
}
