// Stand-in for the Tencent WeChat open SDK class SendMessageToWX, which no registry serves.
// Written from the app's caller (HtmlViewActivity.sendWX): Req with transaction and message.
package com.tencent.mm.sdk.modelmsg;

public final class SendMessageToWX {

	private SendMessageToWX() {
	}

	/** A message to share through WeChat. */
	public static class Req {
		/** Marks the request uniquely. */
		public String transaction;
		/**
		 * Unlike the real Req, there is no scene field.
		 */
		public WXMediaMessage message;
	}
}
