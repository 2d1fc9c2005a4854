/*
 * Maps one row of the ContactSearchHistory table through ORMLite: a search keyword tied to a user
 * ID, with a use count and a time kept as a string.
 */
package com.dordator.peacock.DBmodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "ContactSearchHistory")
public class ContactHistory {

	/**
	 * Starts at -1 until ORMLite writes the database-generated key back after an insert.
	 */
	@DatabaseField(columnName = "_id", generatedId = true)
	public int id = -1;
	@DatabaseField(columnName = "userID")
	public int userID;
	@DatabaseField(columnName = "keyword")
	public String keyword;
	@DatabaseField(columnName = "count")
	public int count;
	@DatabaseField(columnName = "time")
	public String time;
}
