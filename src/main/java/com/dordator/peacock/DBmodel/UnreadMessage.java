/*
 * Maps an UnreadNotificationStat row for ORMLite. It links a count to a user (toUserID), a to-do
 * type, a notification type and a business module. It also carries a title, content, send and
 * update time strings, a goto mode and URL, and a module name and icon. Field names equal column
 * names, so the constants can be used directly in queries.
 */
package com.dordator.peacock.DBmodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "UnreadNotificationStat")
public class UnreadMessage implements Serializable {
	private static final long serialVersionUID = 3537245304172040216L;
	public static final String _ID = "_id";

	public static final String TODOTYPE = "todoType";
	public static final String TYPEID = "typeID";
	public static final String BIZMODULEID = "bizModuleID";
	public static final String ORDERINTOP = "orderInTop";
	public static final String COUNT = "count";
	public static final String TOUSERID = "toUserID";
	public static final String GOTOMODE = "gotoMode";
	public static final String GOTOURL = "gotoURL";
	public static final String TITLE = "title";
	public static final String UPDATETIME = "updateTime";
	public static final String CONTENT = "content";
	public static final String SENDTIME = "sendTime";
	public static final String MODULENAME = "moduleName";
	public static final String MODULEICON = "moduleIcon";

	@DatabaseField(generatedId = true)
	public int _id;

	@DatabaseField
	public int todoType;
	@DatabaseField
	public int typeID;
	@DatabaseField
	public int bizModuleID;
	/**
	 * Ordering value kept as an int; nothing here sorts by it, so rows come back in query order
	 * unless a query orders by orderInTop.
	 */
	@DatabaseField
	public int orderInTop;
	@DatabaseField
	public int count;
	@DatabaseField
	public int toUserID;
	@DatabaseField
	public int gotoMode;
	@DatabaseField
	public String gotoURL;
	@DatabaseField
	public String title;
	/**
	 * updateTime and sendTime are separate string columns, so one can change without the other.
	 */
	@DatabaseField
	public String updateTime;
	@DatabaseField
	public String content;
	@DatabaseField
	public String sendTime;
	@DatabaseField
	public String moduleName;
	@DatabaseField
	public String moduleIcon;
}
