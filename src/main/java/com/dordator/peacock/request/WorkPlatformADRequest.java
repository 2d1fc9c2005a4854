/*
 * Fetches the home banner list with a bodiless GET to /user/ad, a URL fixed at class
 * initialization, and queues it under the caller's tag.
 */
package com.dordator.peacock.request;

import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.requestclient.NewcgListener;
import com.dordator.peacock.requestclient.NewcgStringRequest;

public class WorkPlatformADRequest extends HuaxiaBaseRequest {
    private static final String DESKTOP_URL = GlobalPamas.BASE_URL + "/user/ad";//首页轮播图

    public void workPlatform(String sign, NewcgListener newcgStringRequestHandle) {

        NewcgStringRequest newcgStringRequest = new NewcgStringRequest(
                NewcgStringRequest.Method.GET, DESKTOP_URL, null, newcgStringRequestHandle.SuccessListener(), newcgStringRequestHandle.ErrorListener());

        // The sign argument serves only as the request tag and is not sent.
        newcgStringRequest.setTag(sign);
        queue.add(newcgStringRequest);
    }


}
