/*
 * Serializable holder of an update time, a secret_key string and an int array module_list.
 */
package com.dordator.peacock.model;

import java.io.Serializable;

public class GestureLockEntity implements Serializable{

	public String update_time;

	public String secret_key;

	public int[] module_list;

}
