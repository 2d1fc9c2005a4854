/*
 * Holds a timestamp string and an entry list, and does not extend the base response class.
 */
package com.dordator.peacock.model.response;

import com.dordator.peacock.model.RTXDetail;

import java.util.ArrayList;

/**
 * RTX聊天记录
 * 
 */
public class RTXDetailResult {

    public String                  timestamp;

    public ArrayList<RTXDetail> list;

}
