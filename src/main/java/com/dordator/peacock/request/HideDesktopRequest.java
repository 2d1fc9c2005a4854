/*
 * Queues a GET to the hide-badge address with the given id in the query string, under the caller's
 * tag.
 */
package com.dordator.peacock.request;

import com.android.volley.Request.Method;
import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.requestclient.NewcgListener;
import com.dordator.peacock.requestclient.NewcgStringRequest;

/**
 * 
 * <p/>
 * 删除角标信息
 * 
 */
public class HideDesktopRequest extends HuaxiaBaseRequest {
    private static final String DESKTOPBADGE_URL = GlobalPamas.HIDEDESKTOPBADGE;

    public void get(String TAG_REQUEST, String id, NewcgListener listener) {
        
        // The id is appended as given, so "7" gives HIDEDESKTOPBADGE + "?id=7".
        NewcgStringRequest request = new NewcgStringRequest(Method.GET,
                DESKTOPBADGE_URL + "?id=" + id, null, listener.SuccessListener(),
                listener.ErrorListener());
        request.setTag(TAG_REQUEST);
        queue.add(request);
    }

    class HideDesktop {
        String id;

    }
}
