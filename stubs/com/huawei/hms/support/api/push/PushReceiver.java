// Stand-in for the Huawei Mobile Services (HMS) PushReceiver base class, which no registry serves.
// Written from the app's subclass (service.PushReceiverExample): onToken, onEvent with Event,
// onPushMsg and onPushState, reached from onReceive for the broadcasts of the stand-in push service
// (HuaweiPush).
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Receives the push service's broadcasts and hands each to the matching callback. The intent's
 * extras are the callback's extras. A test may send these broadcasts itself (explicit intent to
 * the receiver) or call the callbacks directly.
 */
public class PushReceiver extends BroadcastReceiver {

	/** Token delivery: {@link #EXTRA_TOKEN} and "belongId" → onToken. */
	public static final String ACTION_TOKEN = "com.huawei.hms.stub.push.TOKEN";
	/** Push connection state: boolean {@link #EXTRA_PUSH_STATE} → onPushState. */
	public static final String ACTION_PUSH_STATE = "com.huawei.hms.stub.push.STATE";
	/** Pass-through message: byte[] {@link #EXTRA_MESSAGE} → onPushMsg. */
	public static final String ACTION_MESSAGE = "com.huawei.hms.stub.push.MESSAGE";
	/** Notification event: the {@link Event} name in {@link #EXTRA_EVENT} → onEvent. */
	public static final String ACTION_EVENT = "com.huawei.hms.stub.push.EVENT";

	public static final String EXTRA_TOKEN = "token";
	public static final String EXTRA_PUSH_STATE = "pushState";
	public static final String EXTRA_MESSAGE = "message";
	public static final String EXTRA_EVENT = "event";

	/** Events of a shown push notification. */
	public enum Event {
		NOTIFICATION_OPENED,
		NOTIFICATION_CLICK_BTN
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only this stub's own com.huawei.hms.stub.push actions are dispatched, whereas the real
		// receiver responds to the broadcasts the HMS push service sends.
		String action = intent.getAction();
		Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
		if (ACTION_TOKEN.equals(action)) {
			onToken(context, extras.getString(EXTRA_TOKEN), extras);
		} else if (ACTION_PUSH_STATE.equals(action)) {
			onPushState(context, extras.getBoolean(EXTRA_PUSH_STATE));
		} else if (ACTION_MESSAGE.equals(action)) {
			onPushMsg(context, extras.getByteArray(EXTRA_MESSAGE), extras);
		} else if (ACTION_EVENT.equals(action)) {
			onEvent(context, Event.valueOf(extras.getString(EXTRA_EVENT)), extras);
		}
	}

	public void onToken(Context context, String token, Bundle extras) {
	}

	public void onEvent(Context context, Event event, Bundle extras) {
	}

	/** @return true when the app handled the message itself, false to let a notification show */
	public boolean onPushMsg(Context context, byte[] msg, Bundle extras) {
		return false;
	}

	public void onPushState(Context context, boolean pushState) {
	}
}
