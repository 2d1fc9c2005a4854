/*
 * Serializable pair of Dept and Contact lists with the same field names as
 * ContactsJsonParseEntity, minus its time field.
 */
package com.dordator.peacock.model;

import com.dordator.peacock.DBmodel.Contact;
import com.dordator.peacock.DBmodel.Dept;

import java.io.Serializable;
import java.util.List;

public class DeleteContactsDept implements Serializable{

	public List<Dept> depts;
	public List<Contact> persons;

}
