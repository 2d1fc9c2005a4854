/*
 * Builds a JSON body from the username, the password and the device's OS release string, POSTs it
 * to /user/login on the shared queue, and hands the reply to the caller's listener.
 */
package com.dordator.peacock.request;

import android.os.Build;

import com.android.volley.Request;
import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.requestclient.NewcgListener;
import com.dordator.peacock.requestclient.NewcgStringRequest;
import com.google.gson.JsonObject;

/**
 * 
 * <p/>
 * 登陆请求提交类
 */
public class LoginRequest extends HuaxiaBaseRequest {

    private static final String TAG_REQUEST = "Login";

    public void login(String username, String pwd, NewcgListener listener){

        // Build.VERSION.RELEASE is the user-visible OS release string, sent in the body as
        // osversion.
        String osVersion = Build.VERSION.RELEASE;

        String loginUrl = GlobalPamas.BASE_URL + "/user/login";
        JsonObject loginInfo = new JsonObject();
        loginInfo.addProperty("username", username);
        loginInfo.addProperty("password", pwd);
        loginInfo.addProperty("osversion",osVersion);

        NewcgStringRequest request = new NewcgStringRequest(Request.Method.POST,
                loginUrl, loginInfo.toString(),
                listener.SuccessListener(), listener.ErrorListener());
        // The fixed tag "Login" lets cancelRequest drop a pending login.
        request.setTag(TAG_REQUEST);
        queue.add(request);
    }

}
