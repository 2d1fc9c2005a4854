/*
 * Maps a NotificationSearchHistory row: a keyword searched by a user, with a count and a time
 * string.
 */
package com.dordator.peacock.DBmodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "NotificationSearchHistory")
public class MessageSearchHistory {
	@DatabaseField(generatedId = true)
	public int _id;
	@DatabaseField
	public int userID;
	@DatabaseField
	public String keyword;
	@DatabaseField
	public String time;
	@DatabaseField
	public int count;

	/**
	 * Has no annotation, so it is never stored and starts at -1 on every object.
	 */
	public int id = -1;
}
