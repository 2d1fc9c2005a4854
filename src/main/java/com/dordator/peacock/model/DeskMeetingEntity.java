/*
 * Serializable record of nine String fields; start and end times and is_allday are all kept as raw
 * strings, with no parsing or validation here.
 */
package com.dordator.peacock.model;

import java.io.Serializable;

public class DeskMeetingEntity implements Serializable{

	public String id;
	public String schedule_name;
	public String schedule_start_time;
	public String meeting_id;
	public String schedule_place;
	public String schedule_end_time;
	public String type;
	public String is_allday;
	public String url;

	
}
