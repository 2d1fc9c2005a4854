/*
 * Adds settings to the base response fields: an id, an rn string, update time, an array of
 * disabled module numbers, a config string and a person id.
 */
package com.dordator.peacock.model.response;

/**
 * 设置信息返回类
 * 
 */
public class SettingsResult extends RequestBaseResult {

    public int      id;

    public String   rn;
    /**
     * 更新时间
     */
    public String   update_time;
    /**
     * 禁用模块
     */
    public int[] disabled_modules;
    /**
     * 配置信息
     */
    public String   config;

    /**
     * 个人Id
     */
    public int person_id;
}
