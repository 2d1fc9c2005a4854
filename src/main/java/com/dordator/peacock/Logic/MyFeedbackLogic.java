/*
 * Sends the user's feedback text through MyFeedbackRequest and calls the feed hook when the server
 * replies with msg "ok". Request failures go to feedError. Both hooks are empty here, for callers
 * to override.
 */
package com.dordator.peacock.Logic;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dordator.peacock.model.response.RequestBaseResult;
import com.dordator.peacock.request.MyFeedbackRequest;
import com.dordator.peacock.requestclient.NewcgListener;
import com.dordator.peacock.utility.Log;
import com.google.gson.Gson;

public class MyFeedbackLogic {
    private static final String TAG = "MyFeedbackLogic";
    private Context mContext;

    public MyFeedbackLogic(Context mContext){
        this.mContext = mContext;
    }
    /**
     * 用户反馈
     */
    @SuppressLint("NewApi")
    public void feedBack(String feed) {
        // Each call builds a new request from the Context given at construction.
        MyFeedbackRequest request = new MyFeedbackRequest(mContext);
        request.myFeedBack(feed, new NewcgListener() {
            public void handlerSuccess(String response) {
                super.handlerSuccess(response);
                // An empty body, unparseable JSON or a msg other than "ok" all end silently, so
                // neither hook is called in those cases.
                try {
                    if (!response.isEmpty()) {
                        Gson g = new Gson();
                        RequestBaseResult mEntity = g.fromJson(response, RequestBaseResult.class);
                        if (mEntity.msg.equals("ok")) {
                            Log.log(TAG, "意见反馈成功");
                            feed();
                        }
                    }
                } catch (Exception e) {
                }
            }
            public void handlerError(RequestBaseResult errorResult) {
            	feedError(errorResult);
            }
        });
    }

    public void feedError(RequestBaseResult errorResult) {

    }
    public void feed() {

    }
}
