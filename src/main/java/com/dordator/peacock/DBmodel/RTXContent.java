/*
 * Describes one piece of chat message content, with type choosing text, image or file, along with
 * its link, name, time, size and image dimensions. The fields carry @DatabaseField, but the class
 * has no @DatabaseTable. The string constants match the field names.
 */
package com.dordator.peacock.DBmodel;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class RTXContent implements Serializable {

	private static final long serialVersionUID = -3079901246308321448L;
	public static final int TYPE_TEXT = 1;
	public static final int TYPE_IMG = 2;
	public static final int TYPE_FILE = 3;

	public static final String TEXT = "text";
	public static final String SMALL = "small";
	public static final String TYPE = "type";
	public static final String URL = "url";
	public static final String NAME = "name";
	public static final String TIME = "time";
	public static final String USERID = "userID";
	public static final String PARTNER = "partner";
	public static final String MESSAGE_ID = "message_id";
	public static final String SIZE = "size";
	public static final String WIDTH = "width";
	public static final String HEIGHT = "height";

	/** 消息体类型 1：文字 2：图片 3：文件 */
	@DatabaseField
	public int type;
	/** 链接地址 */
	@DatabaseField
	public String url;
	/** 内容 */
	@DatabaseField
	public String text;
	@DatabaseField
	public String small;
	@DatabaseField
	public String name;
	@DatabaseField
	public String time;
	/** 自己userid */
	@DatabaseField
	public int userID;
	@DatabaseField
	public String partner;
	@DatabaseField
	public int message_id;
	/**
	 * An int, so sizes above 2,147,483,647 cannot be held.
	 */
	@DatabaseField
	public int size;
	/** 图片宽度 */
	@DatabaseField
	public int width;
	/** 图片高度 */
	@DatabaseField
	public int height;
}
