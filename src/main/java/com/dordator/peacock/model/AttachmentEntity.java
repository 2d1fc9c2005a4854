/*
 * Plain holder for one local image attachment; its three fields are set and read only through the
 * setters and getters, and nothing here ties the two paths to the name.
 */
package com.dordator.peacock.model;

/**
 * 本地图片附件: 文件名、原图路径和缩略图路径
 */
public class AttachmentEntity {
	/** 文件名, 如 1490000000000.jpg */
	private String name;
	/** 原图的完整路径 */
	private String url;
	/** 缩略图的完整路径 */
	private String urlPre;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrlPre() {
		return urlPre;
	}

	public void setUrlPre(String urlPre) {
		this.urlPre = urlPre;
	}
}
