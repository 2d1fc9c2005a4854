/*
 * POSTs a body the caller builds, either to the fixed upload address under the download base URL
 * or to an address the caller passes. Both calls share one tag, so a single cancel drops either.
 */
package com.dordator.peacock.request;

import com.android.volley.Request.Method;
import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.requestclient.NewcgListener;
import com.dordator.peacock.requestclient.NewcgStringRequest;

/**
 * 
 * <p/>
 * 图片上传请求提交类
 */
public class ImageUpLoadRequest extends HuaxiaBaseRequest {

    private static final String TAG_REQUEST_POST = "ImageUpLoad";

    private static final String IMAGE_UPLOAD_URL = GlobalPamas.BASE_DOWNLOAD_URL +  "/hxmobile/uploadfile";

    /**
     * The body string is sent exactly as passed; this class builds no part of it.
     */
    public void imageUpLoad(String body, NewcgListener listener) {

        NewcgStringRequest request = new NewcgStringRequest(Method.POST,
                IMAGE_UPLOAD_URL, body, listener.SuccessListener(),
                listener.ErrorListener());
        request.setTag(TAG_REQUEST_POST);
        queue.add(request);
    }

    /**
     * Works like imageUpLoad, except that the caller supplies the full target address.
     */
    public void imageUpLoadUrl(String body, String url, NewcgListener listener) {

        NewcgStringRequest request = new NewcgStringRequest(Method.POST,
                url, body, listener.SuccessListener(),
                listener.ErrorListener());
        request.setTag(TAG_REQUEST_POST);
        queue.add(request);
    }
   
}
