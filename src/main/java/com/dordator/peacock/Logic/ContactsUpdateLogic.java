package com.dordator.peacock.Logic;

import com.dordator.peacock.model.response.RequestBaseResult;
import com.dordator.peacock.request.ContactsUpdateRequest;
import com.dordator.peacock.request.HuaxiaBaseRequest;
import com.dordator.peacock.requestclient.NewcgListener;
import com.dordator.peacock.utility.Log;

/**
 * 联系人 数据请求类
 */
public class ContactsUpdateLogic {

	final String TAG = "ContactsUpdateLogic";
	
	public void update(String time) {

		ContactsUpdateRequest request = new ContactsUpdateRequest();
		
		// TAG labels the request so that cancelRequest can cancel it through HuaxiaBaseRequest.
		request.updateContacts(TAG, time, new NewcgListener() {

			@Override
			public void handlerSuccess(String response) {
				// The raw response is passed on unparsed. Parsing and storing are left to the
				// override.
				updateUIBySucess(response);
			}

			@Override
			public void handlerError(RequestBaseResult result) {
				updateUIByError(result);
				Log.log(TAG, "下载联系人失败：" + result.httpCode);
			}

		});
		
	}

	public void updateUIBySucess(String Date) {

	};
	
	public void updateUIByError(RequestBaseResult result) {

	};
	
	public void cancelRequest() {
		HuaxiaBaseRequest.cancelRequest(TAG);
	}
	
}
