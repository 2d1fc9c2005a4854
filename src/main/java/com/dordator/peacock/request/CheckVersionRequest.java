/*
 * Queues one GET to the version-check address on the shared request queue and hands the caller's
 * listener callbacks to that request.
 */
package com.dordator.peacock.request;

import com.android.volley.Request.Method;
import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.requestclient.NewcgListener;
import com.dordator.peacock.requestclient.NewcgStringRequest;

public class CheckVersionRequest extends HuaxiaBaseRequest {

    private static final String TAG_REQUEST = "CheckVersionRequest";

    /**
     * 获取是否更新
     * 
     * @param listener
     */
    public void checkVersion(NewcgListener listener) {

        // The body is null because a GET sends no payload; the success and error listeners are
        // taken from the caller's NewcgListener at call time.
        NewcgStringRequest request = new NewcgStringRequest(Method.GET,
                GlobalPamas.CHECKVERSION_URL, null, listener.SuccessListener(),
                listener.ErrorListener());
        // The fixed tag lets HuaxiaBaseRequest.cancelRequest("CheckVersionRequest") drop a pending
        // check.
        request.setTag(TAG_REQUEST);

        queue.add(request);
    }

}
