/*
 * Serializable page of MycollectPost items alongside a date string.
 */
package com.dordator.peacock.model;

import java.io.Serializable;
import java.util.List;

public class MycollectGet implements Serializable{

	public String date;
	public List<MycollectPost> list;

}
