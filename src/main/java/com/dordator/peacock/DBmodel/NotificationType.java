/*
 * Maps a NotificationType row that pairs a numeric typeID with a display name.
 */
package com.dordator.peacock.DBmodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "NotificationType")
public class NotificationType {

	/**
	 * A plain string column, not marked as id or generatedId, so ORMLite gives this table no key
	 * of its own.
	 */
	@DatabaseField
	public String _id;
	@DatabaseField
	public int typeID;
	@DatabaseField
	public String typeName;
}
