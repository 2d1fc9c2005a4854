/*
 * Reads and updates the user profile at /my/profile, a URL fixed once at class initialization. The
 * GET sends no body and uses the caller's string only as the request tag, while the PUT sends sign
 * and addr as one JSON object under a constant tag. Both requests go to the inherited queue with
 * the caller's listener callbacks.
 */
package com.dordator.peacock.request;

import android.content.Context;

import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.requestclient.NewcgListener;
import com.dordator.peacock.requestclient.NewcgStringRequest;
import com.google.gson.JsonObject;

public class MyProfileRequest extends HuaxiaBaseRequest {
    private static final String TAG_REQUEST_PUT = "MyProfileUpdate";
    private static final String MY_PROFILE_URL = GlobalPamas.BASE_URL + "/my/profile";


    public MyProfileRequest(Context context) {
    }

    /***
     * 获取个人信息
     * @param sign
     * @param newcgStringRequestHandle
     */
    public void myProfileGet(String sign, NewcgListener newcgStringRequestHandle) {
        NewcgStringRequest newcgStringRequest = new NewcgStringRequest(NewcgStringRequest.Method.GET,
                MY_PROFILE_URL, null,
                newcgStringRequestHandle.SuccessListener(),
                newcgStringRequestHandle.ErrorListener());
        // sign is not sent to the server here; it only labels the request through setTag.
        newcgStringRequest.setTag(sign);
        queue.add(newcgStringRequest);
    }

    /***
     * 更新个人信息
     * @param sign
     * @param addr
     * @param newcgStringRequestHandle
     */
    public void myProfilePut(String sign, String addr, NewcgListener newcgStringRequestHandle) {
        // Both values go in one JSON body under the keys sign and addr, e.g.
        // {"sign":"S","addr":"A"}, while the tag stays the constant.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("sign", sign);
        jsonObject.addProperty("addr", addr);
        NewcgStringRequest newcgStringRequest = new NewcgStringRequest(NewcgStringRequest.Method.PUT,
                MY_PROFILE_URL, jsonObject.toString(),
                newcgStringRequestHandle.SuccessListener(),
                newcgStringRequestHandle.ErrorListener());
        newcgStringRequest.setTag(TAG_REQUEST_PUT);
        queue.add(newcgStringRequest);
    }

}
