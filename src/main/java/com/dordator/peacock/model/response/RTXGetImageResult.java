/*
 * Serializable image response that stands outside the base response class; it holds height, width,
 * file name, a long size, a url, a small string, and msg and content fields.
 */
package com.dordator.peacock.model.response;

import java.io.Serializable;

/**
 * RTX GetImage 返回对象
 */
public class RTXGetImageResult implements Serializable {

    private static final long serialVersionUID = 1L;

    public int                height;

    public int                width;

    public String             filename;

    public long               size;

    public String             url;

    public String             small;

    public String             msg;

    public String             content;

}
