/*
 * Plain holder of one mail's subject and a data string.
 */
package com.dordator.peacock.model;

/**
 * 接收邮箱信息类
 * 
 */
public class UnreadMailInfo {

    public String subject;

    public String data;
}
