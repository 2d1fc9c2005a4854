/*
 * Maps one address-book contact to a row of the Contact table through ORMLite. Each annotated
 * field is read and written under the column named in its annotation, so SQL must use those column
 * names rather than the Java names. A row has two identities: the generated _id, which is local to
 * this database, and the server id in the userID column.
 */
package com.dordator.peacock.DBmodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 通讯录联系人表。字段名与服务器返回的JSON一致(Gson直接解析)，列名与ContactDao中的SQL及Constants一致。
 * person_id_mdm 存在 fullPinYinName 列中，all_name 由姓+名拼出存在 fullName 列中。
 */
@DatabaseTable(tableName = "Contact")
public class Contact implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * ORMLite assigns this on insert, so objects built from server data hold 0 here until they are
	 * stored.
	 */
	@DatabaseField(columnName = "_id", generatedId = true)
	public int _id;

	/** 服务器上的联系人id */
	@DatabaseField(columnName = "userID", index = true)
	public int id;

	@DatabaseField(columnName = "updateTime")
	public String update_time;
	@DatabaseField(columnName = "address")
	public String addr;
	/** 姓+名 */
	@DatabaseField(columnName = "fullName")
	public String all_name;
	@DatabaseField(columnName = "userIcon")
	public String avatar;
	@DatabaseField(columnName = "userIconBig")
	public String avatar_big;
	@DatabaseField(columnName = "birthday")
	public String birthday;
	@DatabaseField(columnName = "deleteTime")
	public String delete_time;
	@DatabaseField(columnName = "deptName")
	public String dept_name;
	@DatabaseField(columnName = "email")
	public String email;
	@DatabaseField(columnName = "firstName")
	public String first_name;
	@DatabaseField(columnName = "title")
	public String title;
	/** 办公电话 */
	@DatabaseField(columnName = "workPhone")
	public String tel;
	@DatabaseField(columnName = "sign")
	public String sign;
	/** 姓名全拼 */
	@DatabaseField(columnName = "fullPinYinName")
	public String person_id_mdm;
	@DatabaseField(columnName = "lastName")
	public String last_name;
	/** 手机 */
	@DatabaseField(columnName = "phone")
	public String mobile;
	@DatabaseField(columnName = "person_code_mdm")
	public String person_code_mdm;
	/**
	 * jobLevel, isDelete, status, deptID and unavailable are plain ints, so a value missing from
	 * the source data is stored as 0.
	 */
	@DatabaseField(columnName = "jobLevel")
	public int job_level;
	@DatabaseField(columnName = "isDelete")
	public int is_delete;
	@DatabaseField(columnName = "status")
	public int status;
	/** 0男 1女 */
	@DatabaseField(columnName = "gender")
	public int gender;
	@DatabaseField(columnName = "deptID")
	public int dept_id;
	@DatabaseField(columnName = "unavailable")
	public int unavailable;

	/** 只随服务器数据传递，不存库 */
	public String dept_id_mdm;
	public String title_id;
	public String additional_01;
	public String additional_02;
	public String additional_03;
}
