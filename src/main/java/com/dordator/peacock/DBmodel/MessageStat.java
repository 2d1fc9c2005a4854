/*
 * Maps a Message table row for ORMLite. Each row holds one message with its sender's name, title,
 * icon, department and gender, the partner and recipient IDs, a read flag and a loading flag. The
 * string constants repeat the column names for hand-built queries. size and Flag have no
 * annotation and live only on the object.
 */
package com.dordator.peacock.DBmodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "Message")
public class MessageStat implements Serializable {

	private static final long serialVersionUID = 8548299567648677142L;
	
	public static final String TITLE = "title";
	public static final String CONTENT = "content";
	public static final String SENDTIME = "sendTime";
	public static final String MESSAGEID = "messageID";
	public static final String MESSAGESOURCE = "messageSource";
	public static final String FROMUSERID = "fromUserID";
	public static final String FROMUSERNAME = "fromUserName";
	public static final String FROMUSERTITLE = "fromUserTitle";
	public static final String FROMUSERICON = "fromUserIcon";
	public static final String ISLOADING = "isloading";
	public static final String GENDER = "gender";
	public static final String TYPEID = "typeID";
	public static final String PARTNER = "partner";
	public static final String TOUSERID = "toUserID";
	public static final String ISREAD = "isRead";
	public static final String FROMUSERDEPTNAME = "fromUserDeptName";

	/**
	 * No persisted field sets a columnName, so each column takes the field's own name; the
	 * constants above therefore spell the same names, including lowercase isloading.
	 */
	@DatabaseField(generatedId = true)
	public int _id;
	@DatabaseField
	public String title;
	@DatabaseField
	public String content;
	@DatabaseField
	public String sendTime;
	@DatabaseField
	public int messageID;
	@DatabaseField
	public int messageSource;
	@DatabaseField
	public int fromUserID;
	@DatabaseField
	public String fromUserName;
	@DatabaseField
	public String fromUserTitle;
	@DatabaseField
	public String fromUserIcon;
	@DatabaseField
	public int isloading;
	@DatabaseField
	public int gender;
	@DatabaseField
	public int typeID;
	@DatabaseField
	public String partner;
	@DatabaseField
	public int toUserID;
	@DatabaseField
	public int isRead;
	@DatabaseField
	public String fromUserDeptName;
	public long size;
	/**
	 * Not stored, so it must be set again after each load from the database.
	 */
	public long Flag; // 1置顶 0不置顶
}
