/*
 * Serializable wrapper that pairs a time string with an update set and a delete set.
 */
package com.dordator.peacock.model;

import java.io.Serializable;

/**
 * 
 * <p/>
 * 联系更新类 <br>
 * 可更新可删除联系
 * 
 */
public class UpdatedAll implements Serializable {

    public String                time;

    public UpdatedContactsDept   updates;

    public DeleteContactsDept deletes;

}
