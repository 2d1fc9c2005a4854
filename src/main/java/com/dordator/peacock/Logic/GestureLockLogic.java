package com.dordator.peacock.Logic;

import com.dordator.peacock.model.response.RequestBaseResult;
import com.dordator.peacock.request.GestureLockRequest;
import com.dordator.peacock.requestclient.NewcgListener;
import com.google.gson.Gson;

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
				updateUIBySucess(result);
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
				updateUIBySucess(result);
			}

		});
	}

	/**
	 * There is no empty check or catch here. An empty body yields null for updateUIBySucess, and a
	 * malformed body throws out of handlerSuccess.
	 */
	private RequestBaseResult parserRequestBaseResult(String response) {
		RequestBaseResult result = new Gson().fromJson(response, RequestBaseResult.class);
		return result;
	}

	public void updateUIBySucess(RequestBaseResult result) {

	}

	public void updateUIByError(RequestBaseResult result) {

	}

}
