/*
 * Sends the same GET to the contacts-updated address as the all-contacts request, but takes the
 * tag from the caller and logs the full address before queueing.
 */
package com.dordator.peacock.request;

import com.android.volley.Request.Method;
import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.requestclient.NewcgListener;
import com.dordator.peacock.requestclient.NewcgStringRequest;
import com.dordator.peacock.utility.Log;

/**
 * <p/>
 * 更新联系人接口
 * 
 */
public class ContactsUpdateRequest extends HuaxiaBaseRequest {
    private static final String TAG = "ContactsUpdateRequest";
    private static String UPDATE_CONTACT_URL; 

    public void updateContacts(String TAG_REQUEST ,String time, NewcgListener listener) {
        // The static field is overwritten on every call, so it holds only the most recently built
        // address.
        UPDATE_CONTACT_URL = GlobalPamas.BASE_URL
                + "/contact/updated?date=" + time;
        // Logs the complete address, date value included, under this class's tag.
        Log.log(TAG, "下载联系人网址："+ UPDATE_CONTACT_URL);

        NewcgStringRequest request = new NewcgStringRequest(Method.GET,
                UPDATE_CONTACT_URL, null, listener.SuccessListener(),
                listener.ErrorListener());
        request.setTag(TAG_REQUEST);
        queue.add(request);
    }

}
