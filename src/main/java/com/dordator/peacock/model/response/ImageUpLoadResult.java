package com.dordator.peacock.model.response;

import java.util.List;

/**
 * 图片上传回复类
 * 
 */
public class ImageUpLoadResult extends RequestBaseResult {

    /**
     * Fixed at 1 so the serialized form stays stable across edits.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 文件URL地址 是一个数据 (暂时)
     * <p>
     * 单个图片上传时是：url <br>
     * 多个图片上传时是：url1，url2 ... <br>
     */
    public List<String>       contents;

}
