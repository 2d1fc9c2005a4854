/*
 * Serializable pair of NewDept and NewContact lists; NewUpdatedAll carries one as its deletes
 * field.
 */
package com.dordator.peacock.model;

import com.dordator.peacock.DBmodel.NewContact;
import com.dordator.peacock.DBmodel.NewDept;

import java.io.Serializable;
import java.util.List;

public class NewDeleteContactsDept implements Serializable {

	public List<NewDept> depts;
	public List<NewContact> persons;

}
