/*
 * Integer states of a to-do item, from empty to already handled.
 */
package com.dordator.peacock.utility;

public class todoType {
    public static final int None = 0;// 定义待办数据是空的
    public static final int ToDO = 1;// 定义待办数据中需要完成的
    public static final int ToRead = 2;// 定义待办数据中需要查看的
    public static final int Done = 3;// 定义待办数据中已处理过的数据
}
