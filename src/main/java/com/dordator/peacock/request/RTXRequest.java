/*
 * Builds RTX messaging requests: lists, details and user status are fetched with GET, while text,
 * image, file and no-disturb operations POST a JSON body that Gson makes from the small inner
 * holder classes. Each method first writes the shared static RTX_URL, taken from GlobalPamas or
 * built from BASE_URL, then reads it back into a NewcgStringRequest tagged with the caller's TAG
 * and added to the inherited queue. The holders' field names become the JSON keys, so renaming one
 * changes what the server receives.
 */
package com.dordator.peacock.request;

import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.requestclient.NewcgListener;
import com.dordator.peacock.requestclient.NewcgStringRequest;
import com.dordator.peacock.utility.Log;
import com.google.gson.Gson;

import java.util.ArrayList;

public class RTXRequest extends HuaxiaBaseRequest {
    /**
     * Static and overwritten by every method before its request is built, so it holds the URL of
     * the latest call across all instances.
     */
    private static String RTX_URL;//RTX提醒URL前缀

    public void sendNoDisturb(String TAG, String date, int flag, NewcgListener newcgListener) {
        RTX_URL = GlobalPamas.NODISTURB_URL;
        // The date argument is sent as shield_group and the flag as new_group, e.g.
        // {"shield_group":"X","new_group":1}.
        Nodistrub nodistrub = new Nodistrub();
        nodistrub.shield_group = date;
        nodistrub.new_group = flag;
        String jsonString = new Gson().toJson(nodistrub);
        NewcgStringRequest newcgStringRequest = new NewcgStringRequest(NewcgStringRequest.Method.POST,
                RTX_URL, jsonString, newcgListener.SuccessListener(), newcgListener.ErrorListener());
        newcgStringRequest.setTag(TAG);
        queue.add(newcgStringRequest);

    }

    public void getNoDisturbList(String TAG, NewcgListener newcgListener) {
        RTX_URL = GlobalPamas.NODISTURB_LIST_URL;
        NewcgStringRequest newcgStringRequest = new NewcgStringRequest(NewcgStringRequest.Method.GET,
                RTX_URL, null, newcgListener.SuccessListener(), newcgListener.ErrorListener());
        newcgStringRequest.setTag(TAG);
        queue.add(newcgStringRequest);
    }

    /**
     * 获取RTX列表
     */
    public void getRTXList(String TAG, String date, NewcgListener newcgListener) {

        // A non-null blank date keeps the key with no value (/rtx2/list?date); a null date reaches
        // the else branch and is sent as date=null.
        if (date != null && date.trim().equals("")) {
            RTX_URL = GlobalPamas.BASE_URL + "/rtx2/list?date";
        } else {
            RTX_URL = GlobalPamas.BASE_URL + "/rtx2/list?date=" + date;
        }
        Log.log("url", RTX_URL);

        NewcgStringRequest newcgStringRequest = new NewcgStringRequest(NewcgStringRequest.Method.GET,
                RTX_URL, null, newcgListener.SuccessListener(), newcgListener.ErrorListener());
        newcgStringRequest.setTag(TAG);
        queue.add(newcgStringRequest);
    }

    /**
     * 获取RTX详情
     */
    public void getRTXDetail(String TAG, String date, String key, NewcgListener newcgListener) {
        String date_params = "";
        String key_params = "";
        // Unlike the list call, null and blank dates are treated alike here; date is always the
        // first parameter, so key can always start with &: a blank date with key k gives
        // /rtx2/detail?date&key=k, and date X with no key gives /rtx2/detail?date=X.
        if (date == null || date.trim().equals("")) {
            date_params = "?date";
        } else {
            date_params = "?date" + "=" + date;
        }
        if (key == null || key.trim().equals("")) {
            key_params = "";
        } else {
            key_params = "&key=" + key;
        }
        RTX_URL = GlobalPamas.BASE_URL + "/rtx2/detail" + date_params + key_params;
        NewcgStringRequest newcgStringRequest = new NewcgStringRequest(NewcgStringRequest.Method.GET,
                RTX_URL, null, newcgListener.SuccessListener(), newcgListener.ErrorListener());
        newcgStringRequest.setTag(TAG);
        queue.add(newcgStringRequest);
    }

    /**
     * 获取RTX在线状态
     */
    public void getRTXStatus(String TAG, int userID, NewcgListener newcgListener) {
        // The int id is concatenated into the query, e.g. 12 gives /rtx2/userstatus?id=12.
        RTX_URL = GlobalPamas.BASE_URL + "/rtx2/userstatus?id=" + userID;
        NewcgStringRequest newcgStringRequest = new NewcgStringRequest(NewcgStringRequest.Method.GET,
                RTX_URL, null, newcgListener.SuccessListener(), newcgListener.ErrorListener());
        newcgStringRequest.setTag(TAG);
        queue.add(newcgStringRequest);
    }

    /**
     * 发送RTX信息(单人)
     */
    public void sendRTXSingle(String TAG, int receiver, String content, NewcgListener newcgListener) {
        RTX_URL = GlobalPamas.BASE_URL + "/rtx2/";
        // partner is left null and Gson omits null fields by default, so the body carries receiver
        // and a one-item content list such as {"receiver":5,"content":[{"text":"hi","type":1}]}.
        rtxDetail rtxSend = new rtxDetail();
        rtxSend.receiver = receiver;
        rtxSend.content = new ArrayList<>();
        rtxContent rtxContent = new rtxContent();
        rtxContent.text = content;
        rtxContent.type = 1;
        rtxSend.content.add(rtxContent);
        String jsonString = new Gson().toJson(rtxSend);
        NewcgStringRequest newcgStringRequest = new NewcgStringRequest(NewcgStringRequest.Method.POST,
                RTX_URL, jsonString, newcgListener.SuccessListener(), newcgListener.ErrorListener());
        newcgStringRequest.setTag(TAG);
        queue.add(newcgStringRequest);
    }

    /**
     * 发送RTX信息(群聊)
     */
    public void sendRTXGroup(String TAG, String partner, String content, NewcgListener newcgListener) {
        RTX_URL = GlobalPamas.BASE_URL + "/rtx2/";
        // receiver is an int that stays 0 here, so unlike partner in the single send it is still
        // written to the body, next to partner and the one-item content list.
        rtxDetail rtxSend = new rtxDetail();
        rtxSend.partner = partner;
        rtxSend.content = new ArrayList<>();
        rtxContent rtxContent = new rtxContent();
        rtxContent.text = content;
        rtxContent.type = 1;
        rtxSend.content.add(rtxContent);
        String jsonString = new Gson().toJson(rtxSend);
        NewcgStringRequest newcgStringRequest = new NewcgStringRequest(NewcgStringRequest.Method.POST,
                RTX_URL, jsonString, newcgListener.SuccessListener(), newcgListener.ErrorListener());
        newcgStringRequest.setTag(TAG);
        queue.add(newcgStringRequest);
    }

    /**
     * 发送RTX图片
     */
    public void getImageUrl(String TAG, String fileName, String content, NewcgListener newcgListener) {
        RTX_URL = GlobalPamas.GEIIMAGEURL;
        // Unlike the text sends, this posts to GlobalPamas.GEIIMAGEURL a flat object holding the
        // file name, the content string and a type fixed at 2.
        rtxImgInfo rtxImgInfo = new rtxImgInfo();
        rtxImgInfo.file = fileName;
        rtxImgInfo.type = 2;
        rtxImgInfo.content = content;
        String jsonString = new Gson().toJson(rtxImgInfo);
        NewcgStringRequest newcgStringRequest = new NewcgStringRequest(NewcgStringRequest.Method.POST,
                RTX_URL, jsonString, newcgListener.SuccessListener(), newcgListener.ErrorListener());
        newcgStringRequest.setTag(TAG);
        queue.add(newcgStringRequest);
    }


    /**
     * 发送RTX文件
     */
    public void addRtxForward(String TAG, String receiver, String partner,String name, int height,
                              int width, long size, String url, String small, int type, NewcgListener newcgListener) {
        RTX_URL = GlobalPamas.SEND_APPENDIX_URL;
        // receiver is a String here, unlike the int in rtxDetail, so a null receiver or partner is
        // omitted by Gson; all name, size and dimension values go into the single
        // rtxForwardContent in the content list.
        rtxForward rtxForward = new rtxForward();
        rtxForward.receiver = receiver;
        rtxForward.partner = partner;
        rtxForward.content = new ArrayList<>();
        rtxForwardContent rtxForwardContent = new rtxForwardContent();
        rtxForwardContent.name = name;
        rtxForwardContent.small = small;
        rtxForwardContent.height = height;
        rtxForwardContent.width = width;
        rtxForwardContent.size = size;
        rtxForwardContent.url = url;
        rtxForwardContent.type = type;
        rtxForward.content.add(rtxForwardContent);
        String jsonString = new Gson().toJson(rtxForward);
        NewcgStringRequest newcgStringRequest = new NewcgStringRequest(NewcgStringRequest.Method.POST,
                RTX_URL, jsonString, newcgListener.SuccessListener(), newcgListener.ErrorListener());
        newcgStringRequest.setTag(TAG);
        queue.add(newcgStringRequest);
    }

    /**
     * Holder for sendNoDisturb, which fills both fields from its date and flag arguments.
     */
    class Nodistrub {
        public String shield_group;
        public int new_group;
    }

    /**
     * Shared by both text sends: the single send fills receiver, the group send fills partner, and
     * each adds exactly one rtxContent.
     */
    class rtxDetail {
        public int receiver;
        public String partner;
        public ArrayList<rtxContent> content;
    }

    class rtxContent {
        public String text;
        public int type;
    }

    /**
     * Flat body for getImageUrl; it has no receiver or partner field.
     */
    class rtxImgInfo {
        public String file;
        public int type;
        public String content;

    }

    class rtxForward {
        public String receiver;
        public String partner;
        public ArrayList<rtxForwardContent> content;
    }

    /**
     * One file entry; its type comes straight from the caller, whereas the text sends fix their
     * type at 1.
     */
    class rtxForwardContent {
        public String name;
        public String small;
        public int height;
        public int width;
        public long size;
        public String url;
        public int type;
    }


}
