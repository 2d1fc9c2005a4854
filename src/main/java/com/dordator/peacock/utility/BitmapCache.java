/*
 * Shares one reference-counted LRU bitmap cache with Volley's ImageLoader. Each getInstance call
 * must be matched by a release call. When the count reaches zero, the entries are evicted and the
 * singleton is dropped, so the next getInstance builds a fresh cache.
 */
package com.dordator.peacock.utility;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.android.volley.toolbox.ImageLoader;

public class BitmapCache implements ImageLoader.ImageCache {
    private static final String TAG = "BitmapCache";

    private LruCache<String, Bitmap> cache;
    private static BitmapCache bitmapCache = null;

    private static int useCount = 0;


    public static BitmapCache getInstance() {
        if (bitmapCache == null) {
            bitmapCache = new BitmapCache();
        }
        useCount++;
        Log.log(TAG, "getInstance-" + useCount+"处正在使用！");
        return bitmapCache;
    }

    private BitmapCache() {
        // The limit is 10 MiB because sizeOf counts bytes. An 800x600 bitmap with 4-byte pixels
        // weighs 3200 * 600 = 1,920,000 bytes, so about five fit.
        int maxSize = 10 * 1024 * 1024;
        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    @Override
    public Bitmap getBitmap(String key) {
        return TextUtils.isEmpty(key) ? null : cache.get(key);
    }


    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        // An existing entry for the key is kept rather than replaced.
        if (null != cache && null == cache.get(key)) {
            cache.put(key, bitmap);
        }
    }

    public void release() {
        useCount--;
        if (useCount <= 0) {
            Log.log(TAG, "release-0处使用，开始释放资源！");
            if (null != cache) {
                if (cache.size() > 0) {
                    cache.evictAll();
                }
                cache = null;
            }
            bitmapCache = null;
        } else {
            Log.log(TAG, "release-" + useCount + "处还正在使用！");
        }
    }

}
