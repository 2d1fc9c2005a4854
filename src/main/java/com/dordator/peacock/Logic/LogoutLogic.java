/*
 * Sends a logout request for the stored Context and logs only when the server confirms with msg
 * "ok". No hooks are offered, so callers get no notice of success or failure. Parse errors and
 * request errors are both dropped silently.
 */
package com.dordator.peacock.Logic;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dordator.peacock.model.response.RequestBaseResult;
import com.dordator.peacock.request.LogoutRequest;
import com.dordator.peacock.requestclient.NewcgListener;
import com.dordator.peacock.utility.Log;
import com.google.gson.Gson;

public class LogoutLogic {
	private Context mContext;

	public LogoutLogic(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * 退出
	 */
	@SuppressLint("NewApi")
	public void userBack() {
		// Each call builds a new request from the Context given at construction.
		LogoutRequest request = new LogoutRequest(mContext);
		request.userOut(new NewcgListener() {
			public void handlerSuccess(String response) {
				try {
					// The empty check, the parse and the msg comparison all sit inside the try, so
					// an unexpected body ends quietly.
					if (!response.isEmpty()) {
						Gson g = new Gson();
						RequestBaseResult mEntity = g.fromJson(response, RequestBaseResult.class);
						if (mEntity.msg.equals("ok")) {
							Log.log("LogoutLogic", "成功退出");
						}
					}
				} catch (Exception e) {
				}
			}

			public void handlerError(RequestBaseResult errorResult) {
			}
		});
	}
}
