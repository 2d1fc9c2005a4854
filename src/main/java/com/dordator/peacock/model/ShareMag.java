/*
 * Serializable holder of a title, description, image URL and target URL.
 */
package com.dordator.peacock.model;

import java.io.Serializable;

/**
 * 分享图片
 */
public class ShareMag implements Serializable {

    public String title;

    public String desc;

    public String imgurl;

    public String url;
}
