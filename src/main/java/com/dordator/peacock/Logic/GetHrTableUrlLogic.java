package com.dordator.peacock.Logic;

import com.dordator.peacock.model.response.GetHrTableUrlResult;
import com.dordator.peacock.model.response.RequestBaseResult;
import com.dordator.peacock.request.GetHrTableUrlRequest;
import com.dordator.peacock.requestclient.NewcgListener;
import com.dordator.peacock.utility.Log;
import com.google.gson.Gson;

public class GetHrTableUrlLogic {
	public static final String TAG_RESULT = "HrGetTableUrlLogic";
	
	
	public void getHrTableUrlLogic(String method) {
		
		GetHrTableUrlRequest request = new GetHrTableUrlRequest();
		
		request.getHrTableUrlRequest(method,new NewcgListener() {

			@Override
			public void handlerSuccess(String response) {
				GetHrTableUrlResult result = null;
				try {
					if (!response.isEmpty()) {
						Gson g = new Gson();
						result = g.fromJson(response,GetHrTableUrlResult.class);
					}
				}catch (Exception e) {
					Log.log(TAG_RESULT, e);
				}
				// On an empty or unparseable body, updateUIByError receives null rather than an
				// error object, so overrides must accept a null argument.
				if (result != null) {
					updateUIBySuccess(result);
				}else {
					updateUIByError(result);
				}
				Log.log(TAG_RESULT, "result-->"+result);
			}

			@Override
			public void handlerError(RequestBaseResult result) {
				updateUIByError(result);
			}
			
		});
	}
	
	public void updateUIBySuccess(GetHrTableUrlResult result) {
		
	};
	public void updateUIByError(RequestBaseResult result) {
		
	};
	
}
