/*
 * Sends the user name and password from a LoginInfo to the login request, parses the JSON reply
 * into a LoginResult and routes it to one of two overridable hooks. A reply counts as success only
 * when it parses and its msg equals "ok". Anything else becomes an error result built from a fixed
 * message.
 */
package com.dordator.peacock.Logic;

import com.dordator.peacock.DBmodel.LoginInfo;
import com.dordator.peacock.model.response.LoginResult;
import com.dordator.peacock.model.response.RequestBaseResult;
import com.dordator.peacock.request.LoginRequest;
import com.dordator.peacock.requestclient.NewcgListener;
import com.dordator.peacock.utility.Log;
import com.google.gson.Gson;

public class LoginLogic{
	/**
	 * Log tag used when a login reply fails to parse.
	 */
	private String Login_TAG_RESULT = "LoginLogic";
	private String MyProfile_REQUEST_TAG = "MyProfileLogic";
	private String DESKTOP_REQUEST_TAG = "get_desktop_request_tag";
    
    public void login(LoginInfo userInfo) {
    	LoginRequest request = new LoginRequest();
    	request.login(userInfo.userName, userInfo.userPWD, new NewcgListener() {
			@Override
			public void handlerSuccess(String response) {
				LoginResult result = parserResult(response);
				// Server-side failures that still return valid JSON become errors here because
				// their msg differs from "ok".
				if(result != null && result.msg.equals("ok")) {
					updateUIBySucess(result);
				} else {
					updateUIByError(getBaseErrorResult("服务器返回数据异常"));
				}
			}
			@Override
			public void handlerError(RequestBaseResult errorResult) {
				updateUIByError(errorResult);
			}
		});
    }
    
    private LoginResult parserResult(String response) {
		LoginResult result = null;
		// Parse errors are logged and leave the result null, which the caller treats as a data
		// error.
		if(!response.isEmpty()) {
			try {
				Gson gson = new Gson();
				result = gson.fromJson(response, LoginResult.class);
			} catch (Exception e) {
				Log.log(Login_TAG_RESULT, "" + e);
			}
		}
		return result;
	}
     
    public void updateUIBySucess(LoginResult result) {
    	// TODO 请根据需要更新成功界面
    }
    
    public void updateUIByError(RequestBaseResult errorResult) {
    	// TODO 请根据需要更新失败界面
    }
    
}
