/*
 * Sends the device token to /my/device_token as a PUT whose JSON body is {"device_token": token},
 * tagged with the caller's string and added to the inherited queue. The URL is computed once, when
 * the class is initialized.
 */
package com.dordator.peacock.request;

import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.requestclient.NewcgListener;
import com.dordator.peacock.requestclient.NewcgStringRequest;
import com.google.gson.JsonObject;

public class SendDeviceTokenRequest extends HuaxiaBaseRequest {
    /**
     * Static but not final; nothing in this class reassigns it.
     */
    private static String SDT_URL = GlobalPamas.BASE_URL + "/my/device_token";

    public void send(String TAG_REQUEST, String deviceToken, NewcgListener newcgStringRequestHandle) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("device_token", deviceToken);
        NewcgStringRequest newcgStringRequest = new NewcgStringRequest(NewcgStringRequest.Method.PUT,
                SDT_URL, jsonObject.toString(), newcgStringRequestHandle.SuccessListener(), newcgStringRequestHandle.ErrorListener());
        newcgStringRequest.setTag(TAG_REQUEST);
        queue.add(newcgStringRequest);
    }
}
