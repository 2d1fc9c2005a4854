/*
 * Serializable bundle of Dept and Contact lists plus a time string; both lists stay null until
 * something assigns them.
 */
package com.dordator.peacock.model;

import com.dordator.peacock.DBmodel.Contact;
import com.dordator.peacock.DBmodel.Dept;

import java.io.Serializable;
import java.util.List;

public class ContactsJsonParseEntity implements Serializable {

	public List<Dept> depts;
	public List<Contact> persons;
	public String time;

}
