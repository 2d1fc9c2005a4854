/*
 * Holds two static helpers that queue ImageRequestWithAuth bitmap requests decoded as RGB_565. The
 * first puts the download base URL in front of a relative path; the second takes a full URL as
 * given.
 */
package com.dordator.peacock.request;

import android.graphics.Bitmap;

import com.android.volley.Response;
import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.requestclient.ImageRequestWithAuth;

/**
 * 获取图片请求类
 */
public class ImageDownoadRequest extends HuaxiaBaseRequest {

    private static final String TAG_REQUEST = "ImageDownoadRequest";

    public static void downLoadImage(String key, String url, Response.Listener<Bitmap> listener,
            Response.ErrorListener errorListener) {
        // Both size limits are 0; RGB_565 stores 2 bytes per pixel and has no alpha, half the
        // memory of ARGB_8888.
        ImageRequestWithAuth requset = new ImageRequestWithAuth(
                GlobalPamas.BASE_DOWNLOAD_URL + url, listener, 0, 0,
                Bitmap.Config.RGB_565, errorListener);
        // Tagged with the caller's key rather than a class constant, so cancelRequest(key) drops
        // this download.
        requset.setTag(key);
        queue.add(requset);
    }

    public static void downLoadImage2(String key, String url, Response.Listener<Bitmap> listener,
                                     Response.ErrorListener errorListener) {
        ImageRequestWithAuth requset = new ImageRequestWithAuth(
                url, listener, 0, 0,
                Bitmap.Config.RGB_565, errorListener);
        requset.setTag(key);
        queue.add(requset);
    }

}
