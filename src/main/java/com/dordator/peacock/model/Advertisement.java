/*
 * Serializable data holder with an int id and seven public String fields, so instances can go
 * through Java serialization.
 */
package com.dordator.peacock.model;

import java.io.Serializable;

public class Advertisement implements Serializable{

	public int id;
	public String picture;
	public String jump_url;
	public String ordered;
	public String is_delete;
	public String status;
	public String memo;
	public String create_time;

}
