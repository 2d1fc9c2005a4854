// Stand-in for Huawei Mobile Services (HMS) ConnectionResult, which no registry serves.
// Written from the app's callers (BaseActivity.onConnectionFailed): it only carries the error code.
package com.huawei.hms.api;

/**
 * Outcome of {@link HuaweiApiClient#connect()} handed to
 * {@link HuaweiApiClient.OnConnectionFailedListener#onConnectionFailed(ConnectionResult)}.
 */
public class ConnectionResult {
	/** Error code 0 means the connection succeeded. */
	public static final int SUCCESS = 0;

	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
