package com.dordator.peacock.model;

import java.util.ArrayList;

/**
 * 为全日志服务的显示model
 */

public class Search4ShowInfo {

    /** 此次查询的类型名 **/
    public String                     typeName;

    /** 此次查询的具体结果 **/
    public ArrayList<MessageReminder> searchResult;
}
