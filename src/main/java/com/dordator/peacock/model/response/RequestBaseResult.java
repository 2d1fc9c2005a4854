/*
 * Serializable base for response models, with shared error, code, message and content fields.
 */
package com.dordator.peacock.model.response;

import java.io.Serializable;

/**
 * 公共数据处理类
 */
public class RequestBaseResult implements Serializable {

    /*
     * 没有错误code
     */
    public int    error;

    /**
     * Starts at 200, so a code that nothing sets reads as HTTP success.
     */
    public int    httpCode = 200;
    /**
     * 提醒信息，可展示
     */
    public String msg;

    /**
     * 错误状态码，不可直接展示给用户
     */
    public int    ecode;

    /**
     * 错误信息，不可展示给用户查看
     */
    public String emsg;

    /**
     * 自动处理类的返回
     * 
     */
    public String content;

    private static final long serialVersionUID = 1L;
}
