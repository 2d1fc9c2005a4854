// Stand-in for Huawei Mobile Services (HMS) PendingResult, which no registry serves.
// Written from the app's caller (BaseActivity.getToken): only await() is used.
package com.huawei.hms.support.api.client;

/**
 * A request to the push service that runs when {@link #await()} is called (on a worker thread, as
 * the app does) and returns its result.
 */
public abstract class PendingResult<R> {
	public abstract R await();
}
