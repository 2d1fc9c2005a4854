/*
 * Serializable saved item owned by person_id, with content text, two time strings and an int
 * is_delete.
 */
package com.dordator.peacock.model;

import java.io.Serializable;

public class MycollectPost implements Serializable {

	public int id;
	public int person_id;
	public String content;
	public String create_time;
	public int is_delete;
	public String update_time;
}
