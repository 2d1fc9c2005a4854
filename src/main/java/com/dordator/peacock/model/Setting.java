/*
 * Serializable row for one module's reminder switch; the fixed serialVersionUID keeps stored or
 * passed instances readable while the fields stay unchanged.
 */
package com.dordator.peacock.model;

import java.io.Serializable;

/**
 * 消息提醒设置: 一行对应一个模块的开关
 */
public class Setting implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 标题 */
	public String title;
	/** 是否打开提醒, 1打开 0关闭 */
	public int isOpen;
	/** 模块ID */
	public int orderIndex;

	public Setting() {
	}

	public Setting(String title, int isOpen, int orderIndex) {
		this.title = title;
		this.isOpen = isOpen;
		this.orderIndex = orderIndex;
	}
}
