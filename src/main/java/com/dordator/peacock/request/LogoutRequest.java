/*
 * Queues a GET to /user/logout on the shared queue under a fixed tag.
 */
package com.dordator.peacock.request;

import android.content.Context;

import com.android.volley.Request.Method;
import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.requestclient.NewcgListener;
import com.dordator.peacock.requestclient.NewcgStringRequest;

/**
 * 
 * <p></p>
 * 注销请求
 */
public class LogoutRequest extends HuaxiaBaseRequest {

    private static final String TAG_REQUEST_GET = "Logout";

    /**
     * Despite its name, this field holds the logout address, fixed when the class loads.
     */
    private static final String MY_PROFILE_URL  = GlobalPamas.BASE_URL + "/user/logout";
    
    /**
     * The context argument is not stored, so userOut depends only on the shared queue.
     */
    public LogoutRequest(Context context){
    }
    
    public void userOut(NewcgListener listener) {      
        NewcgStringRequest request = new NewcgStringRequest(Method.GET,
                MY_PROFILE_URL, null, listener.SuccessListener(),
                listener.ErrorListener());
        request.setTag(TAG_REQUEST_GET);
        queue.add(request);
    }
}
