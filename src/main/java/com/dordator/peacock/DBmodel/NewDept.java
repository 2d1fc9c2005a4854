/*
 * Maps a NewDepartment row with the same fields and column layout as Dept, including the deptID
 * index. The two classes are separate, so a change to one does not carry over to the other.
 */
package com.dordator.peacock.DBmodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "NewDepartment")
public class NewDept implements Serializable {
	/**
	 * Database key; deptID below holds the department's own ID.
	 */
	@DatabaseField(columnName = "_id", generatedId = true)
	public int _id;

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
