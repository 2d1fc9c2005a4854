/*
 * Turns the two address-book update broadcasts into empty messages on the handler passed in, so
 * the result is handled on that handler's thread; any other action is ignored.
 */
package com.dordator.peacock.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * 通讯录更新结果的广播接收: "updataAddress"(成功)交给handler的9, "updataAddressError"(失败)交给65
 */
public class UpdataBroadcastReceiver extends BroadcastReceiver {
	public static final String ACTION_UPDATA_ADDRESS = "updataAddress";
	public static final String ACTION_UPDATA_ADDRESS_ERROR = "updataAddressError";
	public static final int WHAT_UPDATA_OK = 9;
	public static final int WHAT_UPDATA_ERROR = 65;

	private Handler handler;

	/**
	 * The handler must be non-null, since onReceive calls it without a check.
	 */
	public UpdataBroadcastReceiver(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_UPDATA_ADDRESS.equals(intent.getAction())) {
			handler.sendEmptyMessage(WHAT_UPDATA_OK);
		} else if (ACTION_UPDATA_ADDRESS_ERROR.equals(intent.getAction())) {
			handler.sendEmptyMessage(WHAT_UPDATA_ERROR);
		}
	}
}
