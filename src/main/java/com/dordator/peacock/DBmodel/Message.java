/*
 * Maps a Notification row for ORMLite. Annotated fields are persisted, many under a different
 * column name that the constant beside each one repeats. The fields without an annotation, such as
 * read_time, push_time, is_delete, the _mdm IDs and the receiver's name, icon, full name and
 * department, exist only on the object and hold defaults (null or 0) when a row is loaded. The two
 * getters split the stored sendTime string into date and time parts through Utils.
 */
package com.dordator.peacock.DBmodel;

import com.dordator.peacock.utility.Utils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "Notification")
public class Message implements Serializable {
	private static final long serialVersionUID = 1658769054040730357L;

	/**
	 * Local generated key; the notification's own ID is kept separately in id.
	 */
	@DatabaseField(generatedId = true)
	public int _id;

	public static final String _ID = "_id";

	@DatabaseField(columnName = "notificationID")
	public int id;
	public static final String NOTIFICATIONID = "notificationID";

	public String biz_entity_id_mdm;

	@DatabaseField(index = true)
	public String title;
	public static final String TITLE = "title";

	@DatabaseField
	public String content;
	public static final String CONTENT = "content";

	@DatabaseField(columnName = "html")
	public String html_content;
	public static final String HTML = "html";

	@DatabaseField
	public int typeID;
	public static final String TYPEID = "typeID";

	@DatabaseField(columnName = "bizModuleID")
	public int biz_module_id;
	public static final String BIZMODULEID = "bizModuleID";

	@DatabaseField(columnName = "bizEntityID")
	public int biz_message_id;
	public static final String BIZENTITYID = "bizEntityID";

	@DatabaseField(columnName = "sendTime")
	public String update_time;
	public static final String SENDTIME = "sendTime";

	public String read_time;

	public String push_time;

	@DatabaseField(columnName = "gotoMode")
	public int goto_mode;
	public static final String GOTOMODE = "gotoMode";

	@DatabaseField(columnName = "toUserID")
	public int receiver_person_id;
	public static final String TOUSERID = "toUserID";

	public String receiver_person_id_mdm;

	/**
	 * Stored as text, while receiver_person_id is an int, so comparing sender and receiver needs a
	 * conversion.
	 */
	@DatabaseField(columnName = "fromUserID")
	public String sender_person_id;
	public static final String FROMUSERID = "fromUserID";

	public String sender_person_id_mdm;

	@DatabaseField(columnName = "isRead")
	public int is_read;
	public static final String ISREAD = "isRead";

	@DatabaseField(columnName = "urgentType")
	public int urgent_type;
	public static final String URGENTTYPE = "urgentType";

	public int is_push;

	@DatabaseField(columnName = "todoType")
	public int todo_type;
	public static final String TODOTYPE = "todoType";

	public String is_delete;

	public String moduleName; // 接收人名称

	public String moduleIcon; // 接收人头像

	public String msg_time;

	@DatabaseField(columnName = "gotoURL")
	public String goto_url;
	public static final String GOTOURL = "gotoURL";

	public String allName; // 接收人组织架构全名称

	public String deptName; // 接收人部门名称

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Both getters read update_time, the value held in the sendTime column, and pass it to Utils
	 * for formatting.
	 */
	public String getMsg_Date() {
		return Utils.getDateString(update_time);
	}

	public String getMsg_Time() {
		return Utils.getTimeString(update_time);
	}
}
