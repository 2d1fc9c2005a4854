/*
 * Serializable push payload: message and sound strings plus a HashMap of String keys to boxed
 * Integer values, so a missing key yields null, not zero.
 */
package com.dordator.peacock.model;

import java.io.Serializable;
import java.util.HashMap;

public class MessagePush implements Serializable {

	/**
	 * 提示消息
	 */
	public String message;

	/**
	 * 未读代办条数（按模块分）
	 */
	public HashMap<String, Integer> data;

	/**
	 * 提示音
	 */
	public String sound;

}
