/*
 * Adds a list of table URL entries to the base response fields; the list starts as null.
 */
package com.dordator.peacock.model.response;

import com.dordator.peacock.model.HrTableUrl;

import java.util.List;

/**
 * 获取firetable的响应类
 * 
 */
public class GetHrTableUrlResult extends RequestBaseResult {

    private static final long  serialVersionUID = 1L;

    public List<HrTableUrl> data;

}
