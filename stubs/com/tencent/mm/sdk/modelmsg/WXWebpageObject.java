// Stand-in for the Tencent WeChat open SDK class WXWebpageObject, which no registry serves.
// Written from the app's caller (HtmlViewActivity.sendWX): the page's webpageUrl.
package com.tencent.mm.sdk.modelmsg;

/** A web page to share. */
public class WXWebpageObject {
	public String webpageUrl;
}
