/*
 * Maps a Department table row for ORMLite and is Serializable, so one object can be passed whole;
 * each row holds a department ID, name, parent ID, sort value and delete flag.
 */
package com.dordator.peacock.DBmodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "Department")
public class Dept implements Serializable {
	@DatabaseField(columnName = "_id", generatedId = true)
	public int _id;

	/**
	 * The department's own ID is kept apart from the local _id key and is indexed under the name
	 * deptID.
	 */
	@DatabaseField(columnName = "deptID",index = true,indexName = "deptID")
	public int id;

	@DatabaseField(columnName = "deptName")
	public String descript;
	@DatabaseField(columnName = "parentID")
	public int parent_id;

	@DatabaseField(columnName = "orderly")
	public long orderly;

	@DatabaseField(columnName = "isDelete")
	public int is_delete;
	
}
