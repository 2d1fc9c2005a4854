/*
 * Serializable title and URL pair; the fixed serialVersionUID keeps serialized forms compatible
 * across recompiles.
 */
package com.dordator.peacock.model;

import java.io.Serializable;

public class HrTableUrl  implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 页面标题
	 */
	public String title;

	/**
	 * 跳转路径
	 */
	public String url;
}
