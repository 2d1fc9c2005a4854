/*
 * Serializable envelope pairing a time string with updates and deletes bundles.
 */
package com.dordator.peacock.model;

import java.io.Serializable;

public class NewUpdatedAll implements Serializable {

	public String time;
	public NewUpdatedContactsDept updates;
	public NewDeleteContactsDept deletes;
}
