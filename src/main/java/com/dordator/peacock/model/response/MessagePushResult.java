package com.dordator.peacock.model.response;

import com.dordator.peacock.model.MessagePush;

import java.util.ArrayList;

/**
 * 解析去服务器Push的结果
 */
public class MessagePushResult extends RequestBaseResult {

    /**
     * 下次Push的最后一次时间
     */
    public String                      LastTime;

    /**
     * 消息体
     */
    public ArrayList<MessagePush> Messages;

}
