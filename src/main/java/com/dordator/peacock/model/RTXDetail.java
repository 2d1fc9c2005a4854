/*
 * Record with a name, int sender and messageSource, a timestamp string and an ArrayList of
 * RTXContent entries.
 */
package com.dordator.peacock.model;

import com.dordator.peacock.DBmodel.RTXContent;

import java.util.ArrayList;

public class RTXDetail {

	public String name;
	public int sender;
	public String timestamp;
	public ArrayList<RTXContent> content;
	public int messageSource;

}
