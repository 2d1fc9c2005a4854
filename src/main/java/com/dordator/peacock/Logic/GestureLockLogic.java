package com.dordator.peacock.Logic;

import com.dordator.peacock.model.response.RequestBaseResult;
import com.dordator.peacock.request.GestureLockRequest;
import com.dordator.peacock.requestclient.NewcgListener;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * 九宫格 数据请求类
 */
public class GestureLockLogic {

	/**
	 * Any parsed body goes to updateUIBySucess whatever its msg, so the override must check msg
	 * itself.
	 */
	public void postSave(String secret_key) {
		GestureLockRequest request = new GestureLockRequest();
		request.postSave(secret_key, new NewcgListener() {

			@Override
			public void handlerError(RequestBaseResult result) {
				updateUIByError(result);
			}

			@Override
			public void handlerSuccess(String response) {
				super.handlerSuccess(response);
				RequestBaseResult result = parserRequestBaseResult(response);
				if (result != null) {
					updateUIBySucess(result);
				} else {
					updateUIByError(getBaseErrorResult("服务器返回数据异常"));
				}
			}

		});
	}

	public void postModule(int[] module_list) {
		GestureLockRequest request = new GestureLockRequest();
		request.postModule(module_list, new NewcgListener() {

			@Override
			public void handlerError(RequestBaseResult result) {
				updateUIByError(result);
			}

			@Override
			public void handlerSuccess(String response) {
				super.handlerSuccess(response);
				RequestBaseResult result = parserRequestBaseResult(response);
				if (result != null) {
					updateUIBySucess(result);
				} else {
					updateUIByError(getBaseErrorResult("服务器返回数据异常"));
				}
			}

		});
	}

	/**
	 * An empty or malformed body yields null, which the callers report as an error.
	 */
	private RequestBaseResult parserRequestBaseResult(String response) {
		RequestBaseResult result;
		try {
			result = new Gson().fromJson(response, RequestBaseResult.class);
		} catch (JsonParseException e) {
			result = null;
		}
		return result;
	}

	public void updateUIBySucess(RequestBaseResult result) {

	}

	public void updateUIByError(RequestBaseResult result) {

	}

}
