/*
 * Wraps the RTX message requests: loading the list, loading one conversation's detail, sending to
 * a single receiver or a group, reading status, getting an image URL and forwarding. Each method
 * builds a new RTXRequest under a constant tag and parses the JSON reply with Gson. It then ends
 * in one of the empty updateUIBySucess or updateUIByError overloads that a subclass overrides.
 * List and detail replies are saved through MessageUtil before the success hook runs. Send and
 * image calls carry the caller's time value to every hook they reach, so the caller can match each
 * reply to the message it belongs to.
 */
package com.dordator.peacock.Logic;

import android.content.Context;
import android.text.TextUtils;

import com.dordator.peacock.model.RTXStatus;
import com.dordator.peacock.model.response.RTXDetailResult;
import com.dordator.peacock.model.response.RTXGetImageResult;
import com.dordator.peacock.model.response.RTXListResult;
import com.dordator.peacock.model.response.RequestBaseResult;
import com.dordator.peacock.request.HuaxiaBaseRequest;
import com.dordator.peacock.request.RTXRequest;
import com.dordator.peacock.requestclient.NewcgListener;
import com.dordator.peacock.utility.Log;
import com.dordator.peacock.utility.MessageUtil;
import com.google.gson.Gson;

public class RTXLogic {
    /**
     * One tag per kind of call, each passed to its request. The cancel methods at the bottom pass
     * the same constants to HuaxiaBaseRequest.cancelRequest to target requests made under them.
     */
    private static final String GET_RTXLIST_REQUEST_TAG = "RTXLogic_getlist";
    private static final String GET_RTXDETAIL_REQUEST_TAG = "RTXLogic_getdetail";
    private static final String GET_SENDRTX_REQUEST_TAG = "RTXLogic_sendRTX";
    private static final String GET_RTXSTATUS_REQUEST_TAG = "RTXLogic_getStatus";

    private static final String GET_RTX_IMAGEURL_TAG = "RTXLogic_getIamgeUrl";

    private static final String GET_RTX_FORWARD_TAG = "RTXLogic_addFORWARD";

    private static final String TAG = "RTXLogic";

    /**
     * On a parsed reply, the list is saved for userID through MessageUtil before updateUIBySucess.
     * A screen that reads stored messages inside the hook therefore sees the new batch. lastCursor
     * goes to the request unchanged.
     */
    public void getlist(final Context mContext, final int userID, String lastCursor) {
        RTXRequest request = new RTXRequest();
        request.getRTXList(GET_RTXLIST_REQUEST_TAG, lastCursor, new NewcgListener() {
            @Override
            public void handlerSuccess(String result) {
                Log.log(TAG, "Logic==RTX==List==" + result);
                RTXListResult mEntity = null;
                // TextUtils.isEmpty treats both null and "" as empty, so neither reaches Gson.
                if (!TextUtils.isEmpty(result)) {
                    Gson g = new Gson();
                    try {
                        mEntity = g.fromJson(result, RTXListResult.class);
                    } catch (Exception e) {
                        Log.log(TAG, e);
                    }
                }
                if (mEntity != null) {
                    MessageUtil.saveRTXListMessage(mContext, userID, mEntity);
                    updateUIBySucess(mEntity);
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

    //发送单聊消息
    public void sendSingle(int reciver, final String content, final long time) {
        RTXRequest request = new RTXRequest();
        request.sendRTXSingle(GET_SENDRTX_REQUEST_TAG, reciver, content, new NewcgListener() {
            @Override
            public void handlerSuccess(String result) {
                RequestBaseResult mEntity = null;
                if (!TextUtils.isEmpty(result)) {
                    Gson g = new Gson();
                    try {
                        mEntity = g.fromJson(result, RequestBaseResult.class);
                    } catch (Exception e) {
                        Log.log(TAG, e);
                    }
                }
                // mEntity.msg is read without a null check, so a parsed reply must carry msg to
                // reach any hook.
                if (mEntity != null && mEntity.msg.equals("ok")) {
                    updateUIBySucess(result, content, time);
                } else if (mEntity != null && mEntity.msg.equals("error")) {
                    updateUIByError(getBaseErrorResult(mEntity.content), time);
                } else {

                    updateUIByError(getBaseErrorResult("服务器返回数据异常"), time);
                }
            }

            @Override
            public void handlerError(RequestBaseResult result) {
                updateUIByError(result, time);
            }
        });
    }

    //发送多聊消息
    public void sendGroup(String partner, final String content, final long time) {
        RTXRequest request = new RTXRequest();
        request.sendRTXGroup(GET_SENDRTX_REQUEST_TAG, partner, content, new NewcgListener() {
            @Override
            public void handlerSuccess(String result) {
                RequestBaseResult mEntity = null;
                if (!TextUtils.isEmpty(result)) {
                    Gson g = new Gson();
                    try {
                        mEntity = g.fromJson(result, RequestBaseResult.class);
                    } catch (Exception e) {
                        Log.log(TAG, e);
                    }
                }
                if (mEntity != null && mEntity.msg.equals("ok")) {
                    updateUIBySucess(result, content, time);
                } else if (mEntity != null && mEntity.msg.equals("error")) {
                    updateUIByError(getBaseErrorResult(mEntity.content), time);
                } else {

                    updateUIByError(getBaseErrorResult("服务器返回数据异常"), time);
                }
            }

            @Override
            public void handlerError(RequestBaseResult result) {
                updateUIByError(result, time);
            }
        });
    }

    /**
     * partner and peerId both go into the request. The parsed detail is then saved with peerId and
     * userID through MessageUtil before updateUIBySucess is called.
     */
    public void getDetail(final Context context, String partner, final String peerId, final int userID) {
        RTXRequest request = new RTXRequest();
        request.getRTXDetail(GET_RTXDETAIL_REQUEST_TAG, partner, peerId, new NewcgListener() {
            @Override
            public void handlerSuccess(String result) {
                RTXDetailResult mEntity = null;
                if (!TextUtils.isEmpty(result)) {
                    Gson g = new Gson();
                    try {
                        Log.log(TAG, "返回值===" + result);
                        mEntity = g.fromJson(result, RTXDetailResult.class);
                    } catch (Exception e) {
                        Log.log(TAG, e);
                    }
                }
                if (mEntity != null) {
                    MessageUtil.saveRTXDetail(context, mEntity, peerId, userID);
                    updateUIBySucess(mEntity);
                } else {
                    updateUIByError(getBaseErrorResult("服务器返回数据异常"));
                }
            }

            @Override
            public void handlerError(RequestBaseResult result) {
                Log.log(TAG, "调取自己发送过得消息" + result);
                updateUIByError(result);
            }
        });
    }

    //获取IM状态
    public void getRTXStatus(int userID) {
        RTXRequest request = new RTXRequest();
        request.getRTXStatus(GET_RTXSTATUS_REQUEST_TAG, userID, new NewcgListener() {
            @Override
            public void handlerSuccess(String result) {
                Log.log(TAG, result);
                Gson gson = new Gson();
                RTXStatus rtxStatus = null;
                try {
                    rtxStatus = gson.fromJson(result, RTXStatus.class);
                } catch (Exception e) {
                    Log.log(TAG, e);
                }
                if (rtxStatus != null) {
                    updateUIBySucess(rtxStatus);
                }
            }

            @Override
            public void handlerError(RequestBaseResult result) {

            }
        });
    }

    /**
     * mEntity starts as an empty RTXGetImageResult rather than null. The outcomes differ by path.
     * An empty body calls no hook. msg "ok" goes to updateImageUrlSuccess. Any other msg, or an
     * exception during parsing or the msg check, goes to updateUIByError(time). A transport error
     * goes to updateImageUrlError. fileName and content go to the request unchanged.
     */
    public void getImageUrl(final String fileName, String content, final long time) {
        RTXRequest request = new RTXRequest();
        request.getImageUrl(GET_RTX_IMAGEURL_TAG, fileName, content, new NewcgListener() {
            @Override
            public void handlerSuccess(String result) {
                RTXGetImageResult mEntity = new RTXGetImageResult();
                if (!TextUtils.isEmpty(result)) {
                    Gson g = new Gson();
                    try {
                        mEntity = g.fromJson(result, RTXGetImageResult.class);
                        Log.log(TAG, "response--------------->" + result);
                        // A reply without msg makes equals throw a NullPointerException, which the
                        // catch below turns into the same updateUIByError(time) call as a non-"ok"
                        // msg.
                        if (mEntity.msg.equals("ok")) {
                            updateImageUrlSuccess(mEntity, time);
                        } else {
                            updateUIByError(time);
                        }
                    } catch (Exception e) {
                        Log.log(TAG, "Exception------------->" + e);
                        updateUIByError(time);
                    }

                }
                // Logged on every success callback, including an empty body that called no hook.
                Log.log(TAG, "----------------------->ok");
            }

            @Override
            public void handlerError(RequestBaseResult result) {
                Log.log(TAG, "图片发送失败" + result);
                updateImageUrlError(result, time);
            }
        });
    }

    //转发
    public void sendRtxForward(String receiver, String partner, String name,
                               int height, int width, long size, String url, String small, int type) {
        RTXRequest request = new RTXRequest();
        request.addRtxForward(GET_RTX_FORWARD_TAG, receiver, partner, name, height, width, size, url, small, type, new NewcgListener() {
            @Override
            public void handlerSuccess(String result) {
                updateUIBySucess(result);
            }

            @Override
            public void handlerError(RequestBaseResult result) {
                updateUIByError(result);
            }
        });
    }


    /**
     * Covers both sendSingle and sendGroup, since they use the same tag.
     */
    public void cancelRequestSend() {
        HuaxiaBaseRequest.cancelRequest(GET_SENDRTX_REQUEST_TAG);
    }

    public void cancelRequestRTXDetail() {
        HuaxiaBaseRequest.cancelRequest(GET_RTXDETAIL_REQUEST_TAG);
    }

    public void cancelRequestRTXList() {
        Log.log(TAG, "取消请求新消息");
        HuaxiaBaseRequest.cancelRequest(GET_RTXLIST_REQUEST_TAG);
    }

    /**
     * Success hook for sendSingle and sendGroup. It gets the raw body, plus the content and time
     * the caller passed in.
     */
    public void updateUIBySucess(String result, String content, long time) {
    }

    public void updateUIBySucess(String result) {
    }

    public void updateUIBySucess(RTXStatus result) {
    }

    public void updateUIBySucess(RTXListResult result) {
    }

    public void updateUIBySucess(RTXDetailResult result) {
    }

    public void updateUIByError(RequestBaseResult result) {
    }

    /**
     * Error hook for the send calls, keyed by the caller's time.
     */
    public void updateUIByError(RequestBaseResult result, long time) {
    }

    /**
     * Called only from getImageUrl when the reply's msg is "ok".
     */
    public void updateImageUrlSuccess(RTXGetImageResult result, long time) {
    }

    public void updateImageUrlError(RequestBaseResult result, long time) {
    }

    /**
     * Carries only time. It is reached from getImageUrl when msg is not "ok" or parsing throws.
     */
    public void updateUIByError(long time) {
    }
}
