package com.dordator.peacock.Logic;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dordator.peacock.dbDao.UnreadMessageOperateDao;
import com.dordator.peacock.model.response.MailInfoResult;
import com.dordator.peacock.model.response.RequestBaseResult;
import com.dordator.peacock.request.GetMailRequest;
import com.dordator.peacock.request.HuaxiaBaseRequest;
import com.dordator.peacock.requestclient.NewcgListener;
import com.dordator.peacock.utility.Log;
import com.google.gson.Gson;

public class GetMailInfoLogic {
	public static final String TAG_LOGIC = "GetMailInfoLogic";

	@SuppressLint("NewApi")
	public void get(final Context context,final int userID) {

		GetMailRequest request = new GetMailRequest();
		request.get(TAG_LOGIC, new NewcgListener() {
			@Override
			public void handlerSuccess(String response) {
				Log.log(TAG_LOGIC, "" + response);
				MailInfoResult mailInfoResult = null;
				try {
					if (!response.isEmpty()) {
						Gson g = new Gson();
						mailInfoResult = g.fromJson(response, MailInfoResult.class);
					}
				} catch (Exception e) {
					Log.log(TAG_LOGIC, e);
				}

				// Stored data changes only when the body parses. An empty or unparseable body
				// leaves it untouched and reports an error built by getBaseErrorResult.
				if (mailInfoResult != null) {
					UnreadMessageOperateDao msgdao = new UnreadMessageOperateDao(context);
					msgdao.saveUnreadMail(mailInfoResult,userID);
					updateUIBySucess(mailInfoResult);
				} else {
					updateUIByError(getBaseErrorResult("服务器返回数据异常"));
				}

			}

			@Override
			public void handlerError(RequestBaseResult result) {
				Log.log(TAG_LOGIC, "" + result.msg);
				updateUIByError(result);
			}

		});
	}

	/**
	 * Cancels only requests sent with TAG_LOGIC.
	 */
	public void cancelRequestMail() {
		HuaxiaBaseRequest.cancelRequest(TAG_LOGIC);
	}

	public void updateUIBySucess(MailInfoResult mailinfoResult) {
	}

	public void updateUIByError(RequestBaseResult result) {

	}
}
