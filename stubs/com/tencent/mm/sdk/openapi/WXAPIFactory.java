// Stand-in for the Tencent WeChat open SDK factory WXAPIFactory, which no registry serves.
// Written from the app's caller (HtmlViewActivity.regToWx): createWXAPI(context, appId, check).
// There is no WeChat here: it counts as not installed unless a test says otherwise.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * Makes the IWXAPI. Tests: {@link #setWXAppInstalled(boolean)} makes WeChat count as installed (and
 * supporting the API); then sendReq keeps the request, which {@link #getLastReq()} returns, and
 * answers true. Not installed, sendReq keeps nothing and answers false.
 */
public final class WXAPIFactory {

	private static volatile boolean wxAppInstalled = false;
	private static volatile SendMessageToWX.Req lastReq;

	private WXAPIFactory() {
	}

	/** For tests: whether WeChat counts as installed (default false). */
	public static void setWXAppInstalled(boolean installed) {
		wxAppInstalled = installed;
	}

	/** For tests: the last request WeChat took, or null. */
	public static SendMessageToWX.Req getLastReq() {
		return lastReq;
	}

	/** For tests: forgets the last request and makes WeChat not installed again. */
	public static void reset() {
		wxAppInstalled = false;
		lastReq = null;
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		// Context, appId and checkSignature are ignored, and every answer follows the static flag
		// instead of checking the device for WeChat as the real API does.
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return wxAppInstalled;
			}

			@Override
			public boolean isWXAppInstalled() {
				return wxAppInstalled;
			}

			@Override
			public boolean isWXAppSupportAPI() {
				return wxAppInstalled;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				if (!wxAppInstalled) {
					return false;
				}
				lastReq = req;
				return true;
			}
		};
	}
}
