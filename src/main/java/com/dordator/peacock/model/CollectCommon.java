/*
 * Gson target in CommonJsonUtils: a date string and a list of CommonList rows.
 */
package com.dordator.peacock.model;

import com.dordator.peacock.model.response.RequestBaseResult;

import java.util.List;

public class CollectCommon extends RequestBaseResult {

	public String date;
	public List<CommonList> list;

	
}
