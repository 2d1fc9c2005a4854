/*
 * Queues a GET to the download base URL plus a slash and the caller's path, under a fixed tag.
 */
package com.dordator.peacock.request;

import com.android.volley.Request;
import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.requestclient.NewcgListener;
import com.dordator.peacock.requestclient.NewcgStringRequest;

/**
 * 获取firetable的网页地址
 * 
 */
public class GetHrTableUrlRequest extends HuaxiaBaseRequest {

    private static final String TAG_REQUEST = "GetHrTableUrlRequest";

    public void getHrTableUrlRequest(String method, NewcgListener newcgListener) {
        // Here method is a path segment, not an HTTP verb: "list" gives BASE_DOWNLOAD_URL +
        // "/list", and the verb is always GET.
        NewcgStringRequest requset = new NewcgStringRequest(Request.Method.GET,
                GlobalPamas.BASE_DOWNLOAD_URL + "/" + method, null,
                newcgListener.SuccessListener(),
                newcgListener.ErrorListener());

        requset.setTag(TAG_REQUEST);

        queue.add(requset);
    }

}
