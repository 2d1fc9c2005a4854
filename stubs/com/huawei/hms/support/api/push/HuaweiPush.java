// Stand-in for Huawei Mobile Services (HMS) push, HuaweiPush, which no registry serves.
// Written from the app's callers (BaseActivity): PUSH_API for HuaweiApiClient.Builder.addApi, and
// HuaweiPushApi.getToken / getPushState. Like the real service it answers through the app's
// PushReceiver subclass declared in the manifest (here .service.PushReceiverExample).
package com.huawei.hms.support.api.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

import java.util.UUID;

/**
 * The push API. The stand-in service keeps one token per app install: a random UUID stored in the
 * app's SharedPreferences file {@link #PREFS} under {@link #KEY_TOKEN}. Asking for the token sends
 * an explicit broadcast to every receiver of the app that extends {@link PushReceiver}, which then
 * calls its onToken(context, token, extras); extras carry the token under
 * {@link PushReceiver#EXTRA_TOKEN} and "belongId".
 */
public final class HuaweiPush {

	/** The API to add to HuaweiApiClient.Builder. */
	public static final Object PUSH_API = "HuaweiPush.API";

	/** SharedPreferences file of the stand-in push service. */
	public static final String PREFS = "hms_push_stub";
	/** Key of the stored token in {@link #PREFS}. */
	public static final String KEY_TOKEN = "token";
	/** belongId handed with the token: the stand-in serves one region. */
	public static final String BELONG_ID = "1";

	private HuaweiPush() {
	}

	public static final class HuaweiPushApi {

		private HuaweiPushApi() {
		}

		/**
		 * Asks for the device token. When awaited on a connected client the token is delivered to the
		 * app's PushReceiver (onToken); an unconnected client gets nothing.
		 */
		public static PendingResult<TokenResult> getToken(final HuaweiApiClient client) {
			return new PendingResult<TokenResult>() {
				@Override
				public TokenResult await() {
					if (client.isConnected()) {
						Context context = client.getContext();
						Bundle extras = new Bundle();
						extras.putString(PushReceiver.EXTRA_TOKEN, tokenOf(context));
						extras.putString("belongId", BELONG_ID);
						sendToReceivers(context, PushReceiver.ACTION_TOKEN, extras);
					}
					return new TokenResult();
				}
			};
		}

		/** Tells the app's PushReceiver (onPushState) whether the client is connected. */
		public static void getPushState(HuaweiApiClient client) {
			Bundle extras = new Bundle();
			// The state sent is just this client's connection flag, not a push state reported by
			// the HMS push service as with the real API.
			extras.putBoolean(PushReceiver.EXTRA_PUSH_STATE, client.isConnected());
			sendToReceivers(client.getContext(), PushReceiver.ACTION_PUSH_STATE, extras);
		}
	}

	/** The app's token, made once and then kept. */
	static String tokenOf(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String token = sp.getString(KEY_TOKEN, null);
		if (token == null) {
			// The token is made on the device as a random UUID without dashes, while the real
			// token is issued by the HMS push service.
			token = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(KEY_TOKEN, token).commit();
		}
		return token;
	}

	/** Sends the action to each receiver of the app's manifest that extends PushReceiver. */
	static void sendToReceivers(Context context, String action, Bundle extras) {
		String packageName = context.getPackageName();
		PackageInfo info;
		try {
			info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_RECEIVERS);
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}
		if (info.receivers == null) {
			return;
		}
		for (ActivityInfo receiver : info.receivers) {
			Class<?> cls;
			try {
				cls = Class.forName(receiver.name, false, context.getClassLoader());
			} catch (ClassNotFoundException e) {
				continue;
			}
			if (PushReceiver.class.isAssignableFrom(cls)) {
				Intent intent = new Intent(action);
				intent.setClassName(packageName, receiver.name);
				intent.putExtras(extras);
				context.sendBroadcast(intent);
			}
		}
	}
}
