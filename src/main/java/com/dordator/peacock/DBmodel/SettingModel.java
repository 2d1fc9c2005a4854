/*
 * Maps a NotificationSetting row for ORMLite: a titled switch with an on/off flag stored as an int
 * and a sort position in orderIndex.
 */
package com.dordator.peacock.DBmodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "NotificationSetting")
public class SettingModel implements Serializable {

	private static final long serialVersionUID = -1404356407465299180L;

	@DatabaseField(generatedId= true)
	public int _id;
	@DatabaseField
	public String title;
	@DatabaseField
	public int isOpen;
	@DatabaseField
	public int orderIndex;
}
