/*
 * Serializable wrapper pairing an ecode string with a list of DeskMeetingEntity items.
 */
package com.dordator.peacock.model;

import java.io.Serializable;
import java.util.List;

public class DeskListMeetingEntity implements Serializable{
	
	public String ecode;
	public List<DeskMeetingEntity> data;

}
