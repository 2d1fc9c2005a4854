/*
 * Adds to the base response fields a status code, a version string, a download URL, two time
 * strings and a checksum.
 */
package com.dordator.peacock.model.response;

/**
 * 是否更新类
 * 
 */
public class CheckVersionResult extends RequestBaseResult {

    public int    status;

    public String version;

    public String download_url;

    /**
     * 发布时间
     */
    public String recommend_time;

    /**
     * 弃用时间
     */

    public String disable_time;

    /**
     * MD5验证
     */
    public String md5;

}
