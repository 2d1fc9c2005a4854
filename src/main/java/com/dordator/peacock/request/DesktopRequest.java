/*
 * Queues a GET to the fixed /desktop address under a tag the caller gives.
 */
package com.dordator.peacock.request;

import com.android.volley.Request.Method;
import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.requestclient.NewcgListener;
import com.dordator.peacock.requestclient.NewcgStringRequest;

/**
 * 
 * <p/>
 * 桌面信息请求提交类
 */
public class DesktopRequest extends HuaxiaBaseRequest {

    /**
     * Built once when the class loads, so a later change to BASE_URL does not reach this address.
     */
    private static final String DESKTOP_URL = GlobalPamas.BASE_URL + "/desktop";

    public void get(String TAG_REQUEST , NewcgListener listener) {

        NewcgStringRequest request = new NewcgStringRequest(Method.GET,
                DESKTOP_URL, null, listener.SuccessListener(),
                listener.ErrorListener());
        request.setTag(TAG_REQUEST);

        queue.add(request);
    }
}
