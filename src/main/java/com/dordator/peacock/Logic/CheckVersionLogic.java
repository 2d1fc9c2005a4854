package com.dordator.peacock.Logic;

import android.annotation.SuppressLint;

import com.dordator.peacock.model.response.CheckVersionResult;
import com.dordator.peacock.model.response.RequestBaseResult;
import com.dordator.peacock.request.CheckVersionRequest;
import com.dordator.peacock.requestclient.NewcgListener;
import com.dordator.peacock.utility.Log;
import com.google.gson.Gson;

/**
 * Version check. Subclasses override updateUIBySucess and updateUIByError, which do nothing here.
 */
public class CheckVersionLogic {
	public static final String TAG_RESULT = "CheckVersionLogic";
	
	@SuppressLint("NewApi")
	public void check() {
		
		CheckVersionRequest ckRequest = new CheckVersionRequest();
		
		ckRequest.checkVersion(new NewcgListener() {

			@Override
			public void handlerSuccess(String response) {
				
				Log.log(TAG_RESULT, ""+response);
				CheckVersionResult result = null;
				try {
					// An empty body or a parse exception leaves result null. The null check below
					// then reports an error instead of calling updateUIBySucess.
					if (!response.isEmpty()) {
						Gson g = new Gson();
						result = g.fromJson(response,CheckVersionResult.class);
						
						Log.log(TAG_RESULT, "md5的值：" + result.md5);
					}
				} catch (Exception e) {
					Log.log(TAG_RESULT, e);
				}
				
				if (result != null) {
					updateUIBySucess(result);
					
				}else {
					updateUIByError(getBaseErrorResult("服务器返回数据异常"));
				}

			}

			@Override
			public void handlerError(RequestBaseResult result) {
				
				Log.log(TAG_RESULT, ""+result.msg);
				updateUIByError(result);
			}
			
			
		});
		
		
		
		
		
		
	}
	public void updateUIBySucess(CheckVersionResult result) {
		
	};

	public void updateUIByError(RequestBaseResult result) {
		
	};


}
