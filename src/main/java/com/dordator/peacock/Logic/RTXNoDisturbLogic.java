/*
 * Turns do-not-disturb on or off for a conversation and fetches the list of conversations it
 * covers, reporting through two empty hooks. sendNoDisturb parses the reply and calls the success
 * hook only after checking msg. getNoDisturbList hands on the raw body with no parsing or check,
 * so reading the list is left to the override. Each request tag doubles as the log tag for its
 * call's lines.
 */
package com.dordator.peacock.Logic;

import com.dordator.peacock.model.response.RequestBaseResult;
import com.dordator.peacock.request.RTXRequest;
import com.dordator.peacock.requestclient.NewcgListener;
import com.dordator.peacock.utility.Log;
import com.google.gson.Gson;

public class RTXNoDisturbLogic {

    /**
     * The two tags differ, so the two calls are labelled apart in requests and logs. No cancel
     * method in this class uses them.
     */
    private static final String GET_SENDNODISTRUB_REQUEST_TAG = "RTXNoDisturbLogic_sendNoDistrub";//指定会话免打扰
    private static final String GET_SENDNODISTRUB_LIST_REQUEST_TAG = "RTXNoDisturbListLogic_sendNoDistrub";//获取免打扰列表

    public void sendNoDisturb(final String data, final int flag) {
        RTXRequest request = new RTXRequest();
        request.sendNoDisturb(GET_SENDNODISTRUB_REQUEST_TAG, data, flag, new NewcgListener() {
            @Override
            public void handlerSuccess(String result) {
                Log.log(GET_SENDNODISTRUB_REQUEST_TAG, result);
                // Success needs a reply whose msg is "ok"; the raw body is handed on for its "add"
                // or "del". data and flag are passed to the request unchanged.
                RequestBaseResult mEntity = null;
                try {
                    mEntity = new Gson().fromJson(result, RequestBaseResult.class);
                } catch (Exception e) {
                    Log.log(GET_SENDNODISTRUB_REQUEST_TAG, e);
                }
                // Putting the literal first means a reply with no msg, or a body Gson could not
                // parse, goes to the error branch instead of throwing.
                if (mEntity != null && "ok".equals(mEntity.msg)) {
                    updateUIBySucess(result);
                } else {
                    updateUIByError(getBaseErrorResult("服务器返回数据异常"));
                }
            }

            @Override
            public void handlerError(RequestBaseResult result) {
                updateUIByError(result);
            }
        });
    }

    public void getNoDisturbList() {
        RTXRequest request = new RTXRequest();
        request.getNoDisturbList(GET_SENDNODISTRUB_LIST_REQUEST_TAG, new NewcgListener() {
            @Override
            public void handlerSuccess(String result) {
                // The body is logged and passed on as is. Whether the list is valid is decided by
                // the override of updateUIBySucess.
                Log.log(GET_SENDNODISTRUB_LIST_REQUEST_TAG, result);
                updateUIBySucess(result);
            }

            @Override
            public void handlerError(RequestBaseResult result) {
                Log.log(GET_SENDNODISTRUB_LIST_REQUEST_TAG, result.msg);
                updateUIByError(result);
            }
        });
    }

    /**
     * Empty hook shared by both calls, so an override cannot tell from the argument which call
     * succeeded.
     */
    public void updateUIBySucess(String result) {
    }

    public void updateUIByError(RequestBaseResult result) {
    }
}
