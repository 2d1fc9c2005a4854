/*
 * Mutable pair of an int code tCode and a String name tName.
 */
package com.dordator.peacock.model;

public class FileType {
	
	public int tCode;
	public String tName;

}
