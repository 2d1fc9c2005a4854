/*
 * Maps one Dashboard table row for ORMLite and also extends RequestBaseResult, so one object type
 * serves both roles. Fields without a columnName are stored under their Java names. The others map
 * snake_case fields onto camelCase columns.
 */
package com.dordator.peacock.DBmodel;

import com.dordator.peacock.model.response.RequestBaseResult;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Dashboard")
public class Desktop extends RequestBaseResult {

	/**
	 * Local key that the database generates on insert; it is separate from module_id.
	 */
	@DatabaseField(generatedId = true)
	public int _id;
	@DatabaseField
	public int userID;
	@DatabaseField
	public String redid;
	@DatabaseField
	public String picurl;
	@DatabaseField
	public String group_name;
	@DatabaseField
	public String memo;
	@DatabaseField
	public String is_show_in_desktop;
	@DatabaseField
	public String is_show_setting;
	@DatabaseField
	public String parameter;
	/**
	 * From here on, several fields differ from their column names, so hand-written queries must
	 * use bizModuleID, typeID, gotoURL, moduleName and so on, not the field names.
	 */
	@DatabaseField(columnName = "bizModuleID")
	public int module_id;
	@DatabaseField
	public int group_module_id;
	@DatabaseField(columnName = "typeID")
	public int type;
	@DatabaseField(columnName = "gotoURL")
	public String biz_module_url;
	@DatabaseField(columnName = "notificationIcon")
	public String message_icon;
	@DatabaseField(columnName = "moduleName")
	public String name;
	@DatabaseField(columnName = "moduleDescription")
	public String description;
	@DatabaseField(columnName = "orderIndex")
	public int ordered;
	@DatabaseField(columnName = "dashboardIcon")
	public String desktop_icon;
	@DatabaseField
	public String data_interface_address;
	@DatabaseField
	public String num;
	@DatabaseField
	public String lowest_version;
	@DatabaseField
	public String list_icon;
	
	
}
