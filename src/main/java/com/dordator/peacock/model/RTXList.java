/*
 * Record of name, partner, timestamp and content strings with int sender, messageSource and count.
 */
package com.dordator.peacock.model;

public class RTXList {
	
	public String name;
	public int messageSource;
	public String partner;
	public String timestamp;
	public String content;
	public int sender;
	public int count;

}
