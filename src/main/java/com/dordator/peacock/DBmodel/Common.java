/*
 * Describes one row of the FrequentContact table for ORMLite: a frequent contact saved under a
 * given login. Each annotated field maps to the column named in its annotation, and field names
 * often differ from column names; for example, addr is stored in address and person_id_mdm in
 * fullPinYinName. The unannotated fields at the end are not columns, so they exist only in memory
 * or through Java serialization.
 */
package com.dordator.peacock.DBmodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 常用联系人表。联系人字段与Contact相同，另有所属登录者login_id和服务器上常用联系人记录的id(detail_common_id)。
 */
@DatabaseTable(tableName = "FrequentContact")
public class Common implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * _id is the local auto-increment key that ORMLite fills in on insert. It is unrelated to the
	 * contact's own id and to detail_common_id.
	 */
	@DatabaseField(columnName = "_id", generatedId = true)
	public int _id;

	/** 联系人id */
	@DatabaseField(columnName = "userID")
	public int id;
	/** 当前登录者的userID */
	@DatabaseField(columnName = "login_id")
	public int login_id;
	/** 服务器上常用联系人记录的id，删除时使用 */
	@DatabaseField(columnName = "detail_common_id")
	public int detail_common_id;

	@DatabaseField(columnName = "updateTime")
	public String update_time;
	@DatabaseField(columnName = "address")
	public String addr;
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
	@DatabaseField(columnName = "workPhone")
	public String tel;
	@DatabaseField(columnName = "sign")
	public String sign;
	@DatabaseField(columnName = "fullPinYinName")
	public String person_id_mdm;
	@DatabaseField(columnName = "lastName")
	public String last_name;
	@DatabaseField(columnName = "phone")
	public String mobile;
	@DatabaseField(columnName = "person_code_mdm")
	public String person_code_mdm;
	@DatabaseField(columnName = "jobLevel")
	public int job_level;
	@DatabaseField(columnName = "isDelete")
	public int is_delete;
	@DatabaseField(columnName = "status")
	public int status;
	@DatabaseField(columnName = "gender")
	public int gender;
	@DatabaseField(columnName = "deptID")
	public int dept_id;
	@DatabaseField(columnName = "unavailable")
	public int unavailable;

	/**
	 * These five fields have no DatabaseField annotation, so ORMLite creates no columns for them
	 * and leaves them unset when it reads rows.
	 */
	public String dept_id_mdm;
	public String title_id;
	public String additional_01;
	public String additional_02;
	public String additional_03;
}
