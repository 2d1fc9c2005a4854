/*
 * Serializable holder of department and contact lists from the database model; both fields start
 * as null.
 */
package com.dordator.peacock.model;

import com.dordator.peacock.DBmodel.Contact;
import com.dordator.peacock.DBmodel.Dept;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * <p/>
 * 联系人与部门关联 带有可更新所有联系人与部门
 * 
 */
public class UpdatedContactsDept implements Serializable {

    public List<Dept>    depts;

    public List<Contact> persons;

}
