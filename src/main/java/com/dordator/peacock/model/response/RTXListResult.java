/*
 * Holds a timestamp string and an entry list, outside the base response hierarchy.
 */
package com.dordator.peacock.model.response;

import com.dordator.peacock.model.RTXList;

import java.util.ArrayList;

/**
 * RTXList 返回对象
 * 
 */
public class RTXListResult {

    public String                timestamp;

    public ArrayList<RTXList> list;

}
