/*
 * Issues two scan-related requests through the inherited queue: a GET to the fixed
 * GlobalPamas.SCAN_SUCCESS URL, and a POST of a position to whatever URL the caller passes. Each
 * request uses its own constant tag. The Context passed to the constructor is not kept.
 */
package com.dordator.peacock.request;

import android.content.Context;

import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.requestclient.NewcgListener;
import com.dordator.peacock.requestclient.NewcgStringRequest;
import com.google.gson.Gson;

import java.io.Serializable;

public class ScanRequest extends HuaxiaBaseRequest {
    private static final String TAG_REQUEST_SIGN = "SCAN_SIGN_SUCCESS";
    private static final String TAG_REQUEST_GET = "SCAN SUCCESS";
    private static final String SCAN_SUCCESS = GlobalPamas.SCAN_SUCCESS;

    public ScanRequest(Context context) {

    }


    /**
     * 获取扫码结果
     * @param newcgStringRequestHandle
     */
    public void getScan(NewcgListener newcgStringRequestHandle) {
        NewcgStringRequest newcgStringRequest = new NewcgStringRequest(NewcgStringRequest.Method.GET,
                SCAN_SUCCESS, null,
                newcgStringRequestHandle.SuccessListener(),
                newcgStringRequestHandle.ErrorListener());
        newcgStringRequest.setTag(TAG_REQUEST_GET);
        queue.add(newcgStringRequest);
    }

    public void getSign(String signUrl, double x, double y, String path, NewcgListener newcgStringRequestHandle) {
        // x, y and path become xaxis, yaxis and position in the Gson body, e.g.
        // {"xaxis":1.5,"yaxis":2.0,"position":"P"}; a null path is left out of the JSON.
        SignBody signBody = new SignBody();
        signBody.xaxis = x;
        signBody.yaxis = y;
        signBody.position = path;
        String json=new Gson().toJson(signBody);
        NewcgStringRequest newcgStringRequest= new NewcgStringRequest(NewcgStringRequest.Method.POST,
                signUrl, json,
                newcgStringRequestHandle.SuccessListener(),
                newcgStringRequestHandle.ErrorListener());
        newcgStringRequest.setTag(TAG_REQUEST_SIGN);
        queue.add(newcgStringRequest);

    }

    /**
     * Gson reads these package-private fields by reflection, so their names are the JSON keys the
     * server sees.
     */
    class SignBody implements Serializable {
        double xaxis;
        double yaxis;
        String position;
    }
}
