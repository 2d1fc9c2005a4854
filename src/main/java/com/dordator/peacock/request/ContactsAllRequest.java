/*
 * Queues a GET for contacts updated since a given time on the shared queue, always under the fixed
 * tag "contact_update".
 */
package com.dordator.peacock.request;

import com.android.volley.Request.Method;
import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.requestclient.NewcgListener;
import com.dordator.peacock.requestclient.NewcgStringRequest;

/**
 * 
 * <p/>
 * 所有联系人并更新接口
 */
public class ContactsAllRequest extends HuaxiaBaseRequest {
    private static String UPDATE_CONTACT_URL;
    private static final String TAG_REQUEST = "contact_update";
   
    
    public void updateContacts(String time ,NewcgListener listener) {
        // This static field is rebuilt on every call and shared by all instances; time is appended
        // as given, so "123" gives BASE_URL + "/contact/updated?date=123".
        UPDATE_CONTACT_URL = GlobalPamas.BASE_URL+
                "/contact/updated?date="+time;

        NewcgStringRequest request = new NewcgStringRequest(Method.GET,
                UPDATE_CONTACT_URL, null, listener.SuccessListener(),
                listener.ErrorListener());
        request.setTag(TAG_REQUEST);
        queue.add(request);
    }

}
