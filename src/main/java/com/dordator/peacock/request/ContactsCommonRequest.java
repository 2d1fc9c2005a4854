/*
 * Makes three calls on the frequent-contact endpoint: a GET lists entries by date, a POST with a
 * JSON body adds one by id, and a DELETE removes one by id. Each call writes its address into a
 * static field shared by all instances, then queues the request on the shared queue. The list call
 * takes its tag from the caller, while add and delete share one fixed tag, so cancelling that tag
 * drops both.
 */
package com.dordator.peacock.request;

import com.android.volley.Request.Method;
import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.requestclient.NewcgListener;
import com.dordator.peacock.requestclient.NewcgStringRequest;
import com.google.gson.JsonObject;

/**
 * <p/>
 * 常用联系人
 * 
 */
public class ContactsCommonRequest extends HuaxiaBaseRequest {
    private static String CONTACT_COMMON_URL;
    private static String CONTACT_COMMON_URL_POST_ADD;
    private static String CONTACT_COMMON_URL_DELETE;
    private static final String TAG_REQUEST_PUT = "ContactsCommonLogic";  

    /**
     * The caller picks the tag, so the caller decides which pending list calls cancelRequest will
     * drop.
     */
    public void commonGet(String TAG_REQUEST, String date, NewcgListener listener) {
        CONTACT_COMMON_URL = GlobalPamas.BASE_URL + "/frequentcontact/list?date="+date;

        NewcgStringRequest request = new NewcgStringRequest(Method.GET,
                CONTACT_COMMON_URL, null, listener.SuccessListener(),
                listener.ErrorListener());
        request.setTag(TAG_REQUEST);
        queue.add(request);
    }
    
    public void commonPost(String  userID, NewcgListener listener) {
        CONTACT_COMMON_URL_POST_ADD = GlobalPamas.BASE_URL + "/frequentcontact";
        // The body is {"id": userID} with the id sent as a JSON string, so "42" becomes
        // {"id":"42"}.
        JsonObject deptJSON = new JsonObject();
        deptJSON.addProperty("id", userID);
        
        NewcgStringRequest request = new NewcgStringRequest(Method.POST,
                CONTACT_COMMON_URL_POST_ADD, deptJSON.toString(), listener.SuccessListener(),
                listener.ErrorListener());
        request.setTag(TAG_REQUEST_PUT);
        queue.add(request);
    }
    
    /**
     * Unlike the add call, the id here is an int placed in the query string, so 42 gives BASE_URL
     * + "/frequentcontact?id=42".
     */
    public void commonDelete(int  userID, NewcgListener listener) {
        CONTACT_COMMON_URL_DELETE = GlobalPamas.BASE_URL + "/frequentcontact?id="+userID;

        NewcgStringRequest request = new NewcgStringRequest(Method.DELETE,
                CONTACT_COMMON_URL_DELETE, null, listener.SuccessListener(),
                listener.ErrorListener());
        request.setTag(TAG_REQUEST_PUT);
        queue.add(request); 
    } 
}
