package com.dordator.peacock.model.response;

import com.dordator.peacock.model.UnreadMailInfo;

/**
 * 邮件消息返回Json
 * 
 */
public class MailInfoResult extends RequestBaseResult {

    /**
     * 邮箱地址
     */
    public String        url;

    /**
     * 新邮件个数
     */
    public int           unreadMailCount;

    /**
     * 最近一封新邮件信息
     */
    public UnreadMailInfo lastUnreadMailInfo;

}
