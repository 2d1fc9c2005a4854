/*
 * Posts feedback to /message/feedback through the inherited queue under a fixed tag. The sign
 * argument is sent unchanged as the whole request body, so the caller decides its format. The
 * Context passed to the constructor is not kept.
 */
package com.dordator.peacock.request;

import android.content.Context;

import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.requestclient.NewcgListener;
import com.dordator.peacock.requestclient.NewcgStringRequest;

public class MyFeedbackRequest extends HuaxiaBaseRequest {
    private static final String TAG_REQUEST_POST = "MyFeedback";
    private static final String MY_PROFILE_URL = GlobalPamas.BASE_URL + "/message/feedback";


    public MyFeedbackRequest(Context context) {
    }

    /***
     * 提交意见反馈
     * @param sign
     * @param newcgStringRequestHandle
     */
    public void myFeedBack(String sign, NewcgListener newcgStringRequestHandle) {
        NewcgStringRequest newcgStringRequest = new NewcgStringRequest(NewcgStringRequest.Method.POST, MY_PROFILE_URL, sign, newcgStringRequestHandle.SuccessListener(), newcgStringRequestHandle.ErrorListener());
        newcgStringRequest.setTag(TAG_REQUEST_POST);
        queue.add(newcgStringRequest);
    }
}
