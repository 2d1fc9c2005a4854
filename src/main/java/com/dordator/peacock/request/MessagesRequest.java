/*
 * Builds message-related HTTP requests against GlobalPamas.BASE_URL and hands each one to the
 * inherited queue, with the caller's NewcgListener supplying both the success and the error
 * callback. Every method first writes the shared static MESSAGE_URL and then reads it back to
 * build its NewcgStringRequest, so the field holds the URL of the most recent call from any
 * instance. GET calls carry their parameters in the query string, while POST and PUT calls send a
 * Gson JsonObject turned into a string body. Tags come either from the caller or from the two
 * constants, and two methods set no tag at all.
 */
package com.dordator.peacock.request;

import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.requestclient.NewcgListener;
import com.dordator.peacock.requestclient.NewcgStringRequest;
import com.dordator.peacock.utility.Log;
import com.google.gson.JsonObject;

public class MessagesRequest extends HuaxiaBaseRequest {
    /**
     * Static and rewritten by each method just before use, so it is shared by all instances and
     * holds the last full URL built rather than a fixed prefix.
     */
    private static String MESSAGE_URL;//消息URL前缀
    /**
     * Tag for the paged list, and also reused by the read-marking call and both send overloads.
     */
    private static final String BY_PAGE_TAG_REQUEST = "GetMessages_ByPage";//消息
    /**
     * Used only by getMessageByPush.
     */
    private static final String PUSH_TAG_REQUEST = "GetMessages_push";//消息

    /**
     * 获取所有的消息列表
     */
    public void getMessageByDate(String TAG, String date, NewcgListener newcgListener) {

        // Only a non-null blank date selects the bare URL; a null date falls to the else branch
        // and is concatenated as the text null, and any other value is appended as given, e.g. X
        // gives /message?date=X.
        if (date != null && date.trim().equals("")) {
            MESSAGE_URL = GlobalPamas.BASE_URL + "/message";
        } else {
            MESSAGE_URL = GlobalPamas.BASE_URL + "/message?date=" + date;
        }
        Log.log("url", MESSAGE_URL);

        NewcgStringRequest newcgStringRequest = new NewcgStringRequest(NewcgStringRequest.Method.GET,
                MESSAGE_URL, null, newcgListener.SuccessListener(), newcgListener.ErrorListener());
        newcgStringRequest.setTag(TAG);
        queue.add(newcgStringRequest);
    }

    /**
     * 获取差异数据
     *
     * @param newcgListener
     */
    public void postMessageDiffDate(String todoIds, NewcgListener newcgListener) {
        MESSAGE_URL = GlobalPamas.BASE_URL + "/message/diff";
        Log.log("url", MESSAGE_URL);
        JsonObject object = new JsonObject();
        object.addProperty("data", todoIds);
        NewcgStringRequest newcgStringRequest = new NewcgStringRequest(NewcgStringRequest.Method.POST,
                MESSAGE_URL, object.toString(), newcgListener.SuccessListener(), newcgListener.ErrorListener());
        queue.add(newcgStringRequest);
    }

    /**
     * 获取所有的消息列表(含分页数)
     */
    public void getMessageByPage(String date, String page, NewcgListener newcgListener) {
        String date_params = "";
        String page_params = "";
        // Blank or null values drop their parameter entirely, and the page parameter starts with ?
        // or & depending on whether a date was added: date X with page 3 gives
        // /message/paged?date=X&page=3, a blank date with page 3 gives /message/paged?page=3, and
        // both blank give /message/paged.
        if (date != null && !date.trim().equals("")) {
            date_params = "?date=" + date;
        }
        if (page != null && !page.trim().equals("")) {
            page_params = (date_params.equals("") ? "?page=" : "&page=") + page;//第N页
        }
        MESSAGE_URL = GlobalPamas.BASE_URL + "/message/paged" + date_params + page_params;
        NewcgStringRequest newcgStringRequest = new NewcgStringRequest(NewcgStringRequest.Method.GET,
                MESSAGE_URL, null, newcgListener.SuccessListener(), newcgListener.ErrorListener());
        newcgStringRequest.setTag(BY_PAGE_TAG_REQUEST);
        queue.add(newcgStringRequest);
    }

    /**
     * 单条消息标记为已读
     */
    public void putReadMessages(int msgID, NewcgListener newcgListener) {
        // The id goes in the query string and the PUT carries no body.
        MESSAGE_URL = GlobalPamas.BASE_URL + "/message/read?id=" + msgID;
        NewcgStringRequest newcgStringRequest = new NewcgStringRequest(NewcgStringRequest.Method.PUT,
                MESSAGE_URL, null, newcgListener.SuccessListener(), newcgListener.ErrorListener());
        newcgStringRequest.setTag(BY_PAGE_TAG_REQUEST);
        queue.add(newcgStringRequest);
    }


    /***
     * 发送消息文本
     * @param sendid
     * @param reciveid
     * @param content
     * @param newcgListener
     */
    public void sendMessage(int sendid, int reciveid, String content, NewcgListener newcgListener) {
        // Differs from the group overload below only in sending reciveid where that one sends
        // partner; both post to the same path.
        MESSAGE_URL = GlobalPamas.BASE_URL + "/message/slmobile";
        JsonObject object = new JsonObject();
        object.addProperty("sendid", sendid);
        object.addProperty("reciveid", reciveid);
        object.addProperty("content", content);
        NewcgStringRequest newcgStringRequest = new NewcgStringRequest(NewcgStringRequest.Method.POST,
                MESSAGE_URL, object.toString(), newcgListener.SuccessListener(), newcgListener.ErrorListener());
        newcgStringRequest.setTag(BY_PAGE_TAG_REQUEST);
        queue.add(newcgStringRequest);
    }

    /***
     * 发送消息文本(群发)
     * @param sendid
     * @param partner
     * @param content
     * @param newcgListener
     */
    public void sendMessage(int sendid, String partner, String content, NewcgListener newcgListener) {
        MESSAGE_URL = GlobalPamas.BASE_URL + "/message/slmobile";
        JsonObject object = new JsonObject();
        object.addProperty("sendid", sendid);
        object.addProperty("content", content);
        object.addProperty("partner", partner);
        NewcgStringRequest newcgStringRequest = new NewcgStringRequest(NewcgStringRequest.Method.POST,
                MESSAGE_URL, object.toString(), newcgListener.SuccessListener(), newcgListener.ErrorListener());
        newcgStringRequest.setTag(BY_PAGE_TAG_REQUEST);
        queue.add(newcgStringRequest);
    }

    /**
     * 获取推送消息
     */
    public void getMessageByPush(String lastTime, NewcgListener newcgListener) {

        // A non-null blank lastTime polls /rollpollingmessage with no parameter; anything else,
        // null included, is appended after ?lasttime=.
        MESSAGE_URL = GlobalPamas.BASE_URL + "/rollpollingmessage" + ((lastTime != null && lastTime.trim().equals("")) ? "" : "?lasttime=" + lastTime);
        Log.log("url", MESSAGE_URL);

        NewcgStringRequest newcgStringRequest = new NewcgStringRequest(NewcgStringRequest.Method.GET,
                MESSAGE_URL, null, newcgListener.SuccessListener(), newcgListener.ErrorListener());
        newcgStringRequest.setTag(PUSH_TAG_REQUEST);
        queue.add(newcgStringRequest);
    }

    /**
     * 获取自我的消息列表
     */
    public void getMessagesBySelf(String TAG, int person, int sendperson, NewcgListener newcgListener) {
        // The ints become text through String.valueOf, so person 7 and sendperson 9 give
        // /messagebysl?person=7&sendperson=9.
        MESSAGE_URL = GlobalPamas.BASE_URL + "/messagebysl?person=" + String.valueOf(person) + "&sendperson=" + String.valueOf(sendperson);
        NewcgStringRequest newcgStringRequest = new NewcgStringRequest(NewcgStringRequest.Method.GET,
                MESSAGE_URL, null, newcgListener.SuccessListener(), newcgListener.ErrorListener());
        newcgStringRequest.setTag(TAG);
        queue.add(newcgStringRequest);
    }

    /**
     * 获取自我的消息列表(群聊)
     */
    public void getMessagesBySelf(String TAG, int person, String partner, NewcgListener newcgListener) {
        // Same path as the overload above, with the partner string in place of sendperson and
        // appended as given.
        MESSAGE_URL = GlobalPamas.BASE_URL + "/messagebysl?person=" + String.valueOf(person) + "&partner=" + partner;
        NewcgStringRequest newcgStringRequest = new NewcgStringRequest(NewcgStringRequest.Method.GET,
                MESSAGE_URL, null, newcgListener.SuccessListener(), newcgListener.ErrorListener());
        newcgStringRequest.setTag(TAG);
        queue.add(newcgStringRequest);
    }


    /**
     * 将同一模块的消息置为已读
     *
     * @param newcgListener
     */
    public void putMessageAllRead(String module_id, NewcgListener newcgListener) {
        // The module id goes in a JSON body rather than the query string, and, like the diff call,
        // this request is queued without a tag.
        MESSAGE_URL = GlobalPamas.BASE_URL + "/message/allread";
        Log.log("url", MESSAGE_URL);
        JsonObject object = new JsonObject();
        object.addProperty("module_id", module_id);
        NewcgStringRequest newcgStringRequest = new NewcgStringRequest(NewcgStringRequest.Method.PUT,
                MESSAGE_URL, object.toString(), newcgListener.SuccessListener(), newcgListener.ErrorListener());
        queue.add(newcgStringRequest);
    }


}
