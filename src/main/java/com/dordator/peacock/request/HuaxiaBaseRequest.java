/*
 * Gives every request subclass one static queue, taken from the app's Volley holder when the class
 * loads, and a static helper that cancels requests by tag.
 */
package com.dordator.peacock.request;

import com.android.volley.RequestQueue;
import com.dordator.peacock.app.HuaXiaHoldingVolley;
import com.dordator.peacock.utility.Log;

/**
 * 
 * 基础网络请求类 所有的网络请求类集成该类
 * 
 */
public class HuaxiaBaseRequest {

    public static final RequestQueue queue = HuaXiaHoldingVolley
            .getRequestQueue();

    /**
     * 根据网络请求TAG标识取消请求
     * 
     * @param tag
     */
    public static void cancelRequest(final String tag) {
        // Any exception thrown by cancelAll is logged under the tag itself and swallowed, so
        // callers never see it.
        try {
            queue.cancelAll(tag);
        } catch (Exception e) {
            Log.log(tag, e);
        }
    }
}
