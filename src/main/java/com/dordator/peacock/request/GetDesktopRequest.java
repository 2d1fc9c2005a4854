/*
 * Queues two kinds of GET on the shared queue, one to the badge address and one to the meeting
 * address, each under the caller's tag.
 */
package com.dordator.peacock.request;

import com.android.volley.Request.Method;
import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.requestclient.NewcgListener;
import com.dordator.peacock.requestclient.NewcgStringRequest;

/**
 * 
 * <p/>
 * 获取角标信息类请求提交类
 */
public class GetDesktopRequest extends HuaxiaBaseRequest {

    /**
     * Copied from GlobalPamas once, when the class loads.
     */
    private static final String DESKTOPBADGE_URL = GlobalPamas.GETDESKTOPBADGE;

    public void getBadge(String TAG_REQUEST, NewcgListener listener) {

        NewcgStringRequest request = new NewcgStringRequest(Method.GET,
                DESKTOPBADGE_URL, null, listener.SuccessListener(),
                listener.ErrorListener());
        request.setTag(TAG_REQUEST);
        queue.add(request);
    }

    /**
     * No cached field is used here; the address is whatever GETDESKTOPMEETINF holds at call time.
     */
    public void getMeeting(String TAG_REQUEST, NewcgListener listener) {
        NewcgStringRequest request = new NewcgStringRequest(Method.GET,
                GlobalPamas.GETDESKTOPMEETINF, null, listener.SuccessListener(),
                listener.ErrorListener());
        request.setTag(TAG_REQUEST);
        queue.add(request);
    }
}
