/*
 * Registers a device token with the server and reports the parsed reply through updateUIBySucess,
 * or updateUIByError on failure. cancelRequest drops a pending send by the same public tag.
 */
package com.dordator.peacock.Logic;

import android.annotation.SuppressLint;

import com.dordator.peacock.model.response.RequestBaseResult;
import com.dordator.peacock.request.HuaxiaBaseRequest;
import com.dordator.peacock.request.SendDeviceTokenRequest;
import com.dordator.peacock.requestclient.NewcgListener;
import com.google.gson.Gson;

public class SendDeviceTokenLogic {
    /**
     * Public, so other code can use the same tag that send() and cancelRequest() use.
     */
    public static final String SENDTOKEN_RESULT_TAG = "SendDeviceTokenLogic";

    @SuppressLint("NewApi")
    public void send(String token) {
        SendDeviceTokenRequest requst = new SendDeviceTokenRequest();
        requst.send(SENDTOKEN_RESULT_TAG, token, new NewcgListener() {
            @Override
            public void handlerSuccess(String result) {
                RequestBaseResult baseResult = null;
                Gson gson = new Gson();
                // Any parsed reply goes to the success hook without looking at msg. If Gson
                // throws, baseResult is still null, so the error hook receives null. If an
                // override of updateUIBySucess throws, the catch also runs, and the error hook
                // then gets the already parsed result.
                try {
                    baseResult = gson.fromJson(result, RequestBaseResult.class);
                    updateUIBySucess(baseResult);
                } catch (Exception e) {
                    updateUIByError(baseResult);
                }
            }

            @Override
            public void handlerError(RequestBaseResult result) {
                updateUIByError(result);
            }
        });
    }

    public void updateUIByError(RequestBaseResult result) {
    }

    public void updateUIBySucess(RequestBaseResult result) {
    }


    public void cancelRequest() {
        HuaxiaBaseRequest.cancelRequest(SENDTOKEN_RESULT_TAG);
    }
}
