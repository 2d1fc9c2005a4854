/*
 * Serializable pair of NewDept and NewContact lists, same shape as NewDeleteContactsDept;
 * NewUpdatedAll holds it as updates.
 */
package com.dordator.peacock.model;

import com.dordator.peacock.DBmodel.NewContact;
import com.dordator.peacock.DBmodel.NewDept;

import java.io.Serializable;
import java.util.List;

public class NewUpdatedContactsDept implements Serializable{
	
	public List<NewDept> depts;
	public List<NewContact> persons;

}
