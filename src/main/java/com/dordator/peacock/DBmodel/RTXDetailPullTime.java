/*
 * Stores one lastTime string for each user and key as a row of RTXDetailPullTime. The constants
 * name the key, userID and lastTime columns for hand-written queries.
 */
package com.dordator.peacock.DBmodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "RTXDetailPullTime")
public class RTXDetailPullTime implements Serializable {

	private static final long serialVersionUID = -7644005228826405343L;
	public static final String _ID = "_id";

	public static final String PULLTIME_KEY = "key";
	public static final String PULLTIME_USERID = "userID";
	public static final String PULLTIME_LASTTIME = "lastTime";

	@DatabaseField(generatedId = true)
	public int _id;
	@DatabaseField
	public int userID;
	@DatabaseField
	public String key;
	/**
	 * Kept as a string, so ordering or comparing these times is done on the text unless it is
	 * parsed first.
	 */
	@DatabaseField
	public String lastTime;

}
