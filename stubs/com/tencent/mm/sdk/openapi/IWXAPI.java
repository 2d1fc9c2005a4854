// Stand-in for the Tencent WeChat open SDK interface IWXAPI, which no registry serves.
// Written from the app's caller (HtmlViewActivity): registerApp, isWXAppInstalled,
// isWXAppSupportAPI, sendReq.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/** The app's handle on WeChat; made by {@link WXAPIFactory#createWXAPI}. */
public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	/** Hands the request to WeChat; false when WeChat is not installed. */
	boolean sendReq(SendMessageToWX.Req req);
}
