// Stand-in for the Tencent WeChat open SDK class WXMediaMessage, which no registry serves.
// Written from the app's caller (HtmlViewActivity.sendWX): made from a web page, with title,
// description and thumbData.
package com.tencent.mm.sdk.modelmsg;

/** A shared message: the web page and how it is shown. */
public class WXMediaMessage {
	public WXWebpageObject mediaObject;
	public String title;
	public String description;
	/** Thumbnail picture bytes (PNG in the app). */
	public byte[] thumbData;

	/**
	 * Takes only a web page, unlike the real constructor.
	 */
	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
