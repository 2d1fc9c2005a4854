/*
 * Serializable record of three strings; num is stored as a String, so arithmetic needs parsing
 * first.
 */
package com.dordator.peacock.model;

import java.io.Serializable;

public class DesktopBadge implements Serializable{

	public String id;
	public String biz_module_id;
	public String num;

}
