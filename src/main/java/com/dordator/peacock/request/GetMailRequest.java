/*
 * Queues a GET to the fixed /mailinfo address under the caller's tag.
 */
package com.dordator.peacock.request;

import com.android.volley.Request.Method;
import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.requestclient.NewcgListener;
import com.dordator.peacock.requestclient.NewcgStringRequest;

/**
 * 
 * <p/>
 * 获取邮件信息类
 * 
 */
public class GetMailRequest extends HuaxiaBaseRequest {

    /**
     * Fixed when the class loads, so a later change to BASE_URL does not reach this address.
     */
    private static final String MAILREQUEST_URL = GlobalPamas.BASE_URL + "/mailinfo";

    public void get(String TAG_REQUEST , NewcgListener listener) {

        NewcgStringRequest request = new NewcgStringRequest(Method.GET,
                MAILREQUEST_URL, null, listener.SuccessListener(),
                listener.ErrorListener());
        // Passing the same tag to cancelRequest drops this request while it is still pending.
        request.setTag(TAG_REQUEST);
        queue.add(request);
    }


}
