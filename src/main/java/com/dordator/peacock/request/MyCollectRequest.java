/*
 * Adds, lists and deletes favorites on the /favorite endpoint, each method building one
 * NewcgStringRequest, tagging it with its own constant and adding it to the inherited queue. The
 * base URL is computed once when the class is initialized, and the list and delete paths extend
 * it. The Context passed to the constructor is not kept.
 */
package com.dordator.peacock.request;

import android.content.Context;

import com.dordator.peacock.DBmodel.MyCollectEntity;
import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.requestclient.NewcgListener;
import com.dordator.peacock.requestclient.NewcgStringRequest;
import com.dordator.peacock.utility.Log;
import com.google.gson.JsonObject;

public class MyCollectRequest extends HuaxiaBaseRequest {
    private static final String TAG_REQUEST_POST = "MyCollectPOST";
    /**
     * Static final, so BASE_URL is read only once, at class initialization, rather than on each
     * call.
     */
    private static final String MY_PROFILE_URL = GlobalPamas.BASE_URL + "/favorite";
    private static final String TAG_REQUEST_GET = "MyCollectGET";
    private static final String TAG_REQUEST_DELETE = "MyCollectDELETE";

    public MyCollectRequest(Context context) {
    }


    /***
     * 添加收藏
     * @param contributeOnCrowdEntity
     * @param newcgStringRequestHandle
     */
    public void postCollect(MyCollectEntity contributeOnCrowdEntity, NewcgListener newcgStringRequestHandle) {
        // The entity's four fields are first serialized into an inner JSON string, which is then
        // stored as the string value of content, so the body looks like
        // {"content":"{\"collectionTime\":...,\"title\":...}"} rather than a nested object.
        JsonObject content = new JsonObject();
        JsonObject contentObj = new JsonObject();
        contentObj.addProperty("collectionTime", contributeOnCrowdEntity.collectionTime);
        contentObj.addProperty("detailUrl", contributeOnCrowdEntity.detailUrl);
        contentObj.addProperty("source", contributeOnCrowdEntity.source);
        contentObj.addProperty("title", contributeOnCrowdEntity.title);
        content.addProperty("content", contentObj.toString());
        Log.log(TAG_REQUEST_POST, content.toString());
        NewcgStringRequest newcgStringRequest = new NewcgStringRequest(NewcgStringRequest.Method.POST,
                MY_PROFILE_URL, content.toString(),
                newcgStringRequestHandle.SuccessListener(),
                newcgStringRequestHandle.ErrorListener());
        newcgStringRequest.setTag(TAG_REQUEST_POST);
        queue.add(newcgStringRequest);
    }


    /***
     * 获取收藏列表
     * @param newcgStringRequestHandle
     */
    public void getCollect(String time, NewcgListener newcgStringRequestHandle) {
        Log.log(TAG_REQUEST_GET, "上次更新收藏时间：" + time);
        // The time is appended as given after date=, so a null time is sent as the text null.
        String MY_PROFILE_URL_GET = MY_PROFILE_URL + "/list?date=" + time;
        NewcgStringRequest newcgStringRequest = new NewcgStringRequest(NewcgStringRequest.Method.GET,
                MY_PROFILE_URL_GET, null,
                newcgStringRequestHandle.SuccessListener(),
                newcgStringRequestHandle.ErrorListener());
        newcgStringRequest.setTag(TAG_REQUEST_GET);
        queue.add(newcgStringRequest);
    }

    /***
     * 删除收藏
     * @param id
     * @param newcgStringRequestHandle
     */
    public void deleteCollect(String id, NewcgListener newcgStringRequestHandle) {
        // The id rides in the query string, giving /favorite?id=<id>, and the DELETE carries no
        // body.
        String MY_PROFILE_URL_DELETE = MY_PROFILE_URL + "?id=" + id;
        NewcgStringRequest newcgStringRequest = new NewcgStringRequest(NewcgStringRequest.Method.DELETE,
                MY_PROFILE_URL_DELETE, null,
                newcgStringRequestHandle.SuccessListener(),
                newcgStringRequestHandle.ErrorListener());
        newcgStringRequest.setTag(TAG_REQUEST_DELETE);
        queue.add(newcgStringRequest);
    }
}
