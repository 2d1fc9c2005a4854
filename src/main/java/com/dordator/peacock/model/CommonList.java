/*
 * Plain row type held in CollectCommon.list: int ids, an int is_delete and two time strings.
 */
package com.dordator.peacock.model;

public class CommonList {
	public int id;

	public int contact_person_id;

	public int person_id;

	public String create_time;

	public int is_delete;

	public String update_time;
}
