// Stand-in for the Huawei Mobile Services (HMS) client HuaweiApiClient, which no registry serves.
// Written from the app's callers (BaseActivity): Builder with addApi / addConnectionCallbacks /
// addOnConnectionFailedListener / build, connect, isConnected, getAppID and the two callback interfaces.
package com.huawei.hms.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Connection to the (stand-in) HMS push service. {@link #connect()} is asynchronous as in the real
 * client: the result is posted to the main looper and then reaches the registered callbacks.
 * <p>
 * Tests: by default every connect succeeds. {@link #setConnectErrorCode(int)} with a non-zero code
 * makes later connects fail with that code (onConnectionFailed); 0 restores success.
 */
public class HuaweiApiClient {

	/** Manifest meta-data that holds the app's HMS app id. */
	private static final String META_APP_ID = "com.huawei.hms.client.appid";

	private static volatile int connectErrorCode = ConnectionResult.SUCCESS;

	/** For tests: the error code that later connects end with; 0 (SUCCESS) means they connect. */
	public static void setConnectErrorCode(int errorCode) {
		connectErrorCode = errorCode;
	}

	public interface ConnectionCallbacks {
		void onConnected();

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final Context context;
	private final List<ConnectionCallbacks> connectionCallbacks;
	private final List<OnConnectionFailedListener> failedListeners;
	private volatile boolean connected;

	private HuaweiApiClient(Builder builder) {
		this.context = builder.context;
		this.connectionCallbacks = new ArrayList<>(builder.connectionCallbacks);
		this.failedListeners = new ArrayList<>(builder.failedListeners);
	}

	public Context getContext() {
		return context;
	}

	/** Starts connecting; the outcome arrives later on the main thread. */
	public void connect() {
		// The outcome here comes only from the static code set by setConnectErrorCode, never from
		// the HMS Core service that the real client connects to, and each call posts one more
		// round of callbacks.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				int code = connectErrorCode;
				if (code == ConnectionResult.SUCCESS) {
					connected = true;
					for (ConnectionCallbacks callbacks : connectionCallbacks) {
						callbacks.onConnected();
					}
				} else {
					connected = false;
					ConnectionResult result = new ConnectionResult(code);
					for (OnConnectionFailedListener listener : failedListeners) {
						listener.onConnectionFailed(result);
					}
				}
			}
		});
	}

	public boolean isConnected() {
		return connected;
	}

	/** The app id from the manifest meta-data, or null when the app declares none. */
	public String getAppID() {
		try {
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData == null || info.metaData.get(META_APP_ID) == null) {
				return null;
			}
			return String.valueOf(info.metaData.get(META_APP_ID));
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static class Builder {
		private final Context context;
		private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
		private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

		public Builder(Context context) {
			this.context = context;
		}

		/** The stand-in serves only HuaweiPush.PUSH_API, so the api needs no keeping. */
		public Builder addApi(Object api) {
			// The api argument is dropped, while the real builder records each added API for the
			// client.
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			connectionCallbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			failedListeners.add(listener);
			return this;
		}

		public HuaweiApiClient build() {
			return new HuaweiApiClient(this);
		}
	}
}
