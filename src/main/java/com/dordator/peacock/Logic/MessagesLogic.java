/*
 * Wraps the message endpoints: mark a module's messages all read, fetch specific messages by id,
 * fetch messages after a date, poll the new-message count since the last sync, and mark one
 * message read. Each call creates a fresh MessagesRequest. JSON replies go through a Gson parse
 * helper into overloaded updateUIBySucess hooks, or into updateUIByError. Only the by-date query
 * is tagged, so cancelRequestNewMessage can stop it without touching the others. The hooks are
 * empty here, for callers to override.
 */
package com.dordator.peacock.Logic;

import android.text.TextUtils;

import com.dordator.peacock.model.response.MessagePushResult;
import com.dordator.peacock.model.response.MessagesResult;
import com.dordator.peacock.model.response.RequestBaseResult;
import com.dordator.peacock.request.HuaxiaBaseRequest;
import com.dordator.peacock.request.MessagesRequest;
import com.dordator.peacock.requestclient.NewcgListener;
import com.dordator.peacock.utility.Log;
import com.google.gson.Gson;

public class MessagesLogic {
	private final static String TAG = "MessagesLogic";
	/**
	 * Request tag shared by byDate and cancelRequestNewMessage; the other message calls are sent
	 * untagged.
	 */
	private static final String BY_DATE_TAG_REQUEST = "GetMessages_ByDate";

	public MessagesLogic() {
	}

	/**
	 * 根据模块id全部已读
	 */
	public void putAllRead(String module_id) {
		// The reply body is ignored: any success response triggers the no-argument hook.
		MessagesRequest request = new MessagesRequest();
		request.putMessageAllRead(module_id, new NewcgListener(){
            public void handlerSuccess(String response) {
            	 updateUIBySucess();
            }
            public void handlerError(RequestBaseResult errorResult) {
            	updateUIByError(errorResult);
            }
        });
	}

	/**
	 * 获取具体某条消息
	 * 
	 * @param todoIds
	 */
	public void diffDate(String todoIds) {
		MessagesRequest request = new MessagesRequest();
		request.postMessageDiffDate(todoIds, new NewcgListener(){
            public void handlerSuccess(String response) {
            	Log.log(TAG, "Logic==Message==" + response);
				MessagesResult result = null;
				result = GetMessageResult(response);
				// Null means an empty body or unparseable JSON; both are reported as a data error.
				if (result != null) {
					updateUIBySucess(result);
				} else {// 数据异常
					updateUIByError(getBaseErrorResult("服务器返回数据异常"));
				}
            }
            public void handlerError(RequestBaseResult errorResult) {
            	updateUIByError(errorResult);
            }
        });
	}

	/**
	 * 获取消息指定时间后的消息
	 * 
	 * @param date
	 */
	public void byDate(String date) {
		MessagesRequest request = new MessagesRequest();
		// Tagged so that a later cancelRequestNewMessage can drop this query while it is still
		// pending.
		request.getMessageByDate(BY_DATE_TAG_REQUEST, date, new NewcgListener(){
            public void handlerSuccess(String response) {
            	Log.log(TAG, "Logic==Message==" + response);
				MessagesResult result = null;
				result = GetMessageResult(response);
				if (result != null) {
					updateUIBySucess(result);
				} else// 数据异常
					updateUIByError(getBaseErrorResult("服务器返回数据异常"));
            }
            public void handlerError(RequestBaseResult errorResult) {
            	 updateUIByError(errorResult);
            }
        });
	}

	/**
	 * 获取消息详情
	 * 
	 * @param response
	 * @return
	 */
	private MessagesResult GetMessageResult(String response) {
		MessagesResult result = null;
		// An empty or null response returns null without calling Gson; parse exceptions are logged
		// and also give null.
		if (!TextUtils.isEmpty(response)) {
			Gson g = new Gson();
			try {
				result = g.fromJson(response, MessagesResult.class);
			} catch (Exception e) {
				Log.log(TAG, e);
			}
		}
		return result;
	}

	/**
	 * 获取最新消息数，有推送则弹出数字，没推送为0
	 * 
	 * @param lastTime
	 *          最后一次成功同步时间
	 */
	public void push(String lastTime) {
		MessagesRequest request = new MessagesRequest();
		request.getMessageByPush(lastTime, new NewcgListener(){
            public void handlerSuccess(String response) {
            	Log.log(TAG, response);
				MessagePushResult result = null;
				result = GetMessagePushResult(response);
				// A parsed count goes to the MessagePushResult overload of the success hook,
				// separate from the message-list overload.
				if (result != null) {
					updateUIBySucess(result);
				} else {// 数据异常
					updateUIByError(getBaseErrorResult("服务器返回数据异常"));
				}
            }
            public void handlerError(RequestBaseResult errorResult) {
            	 updateUIByError(errorResult);
            }
        });
	}

	/**
	 * 最新消息数详情
	 * 
	 * @param response
	 * @return
	 */
	private MessagePushResult GetMessagePushResult(String response) {
		MessagePushResult result = null;
		if (!TextUtils.isEmpty(response)) {
			Gson g = new Gson();
			try {
				result = g.fromJson(response, MessagePushResult.class);
			} catch (Exception e) {
				Log.log(TAG, e);
			}
		}
		return result;
	}

	/**
	 * 标记某条消息已读
	 */
	public void read(int msgID) {
		// Success only logs and errors are ignored, so no hook learns the outcome.
		MessagesRequest request = new MessagesRequest();
		request.putReadMessages(msgID, new NewcgListener(){
            public void handlerSuccess(String response) {
            	Log.log(TAG, "调用已读接口成功" + response);
            }
            public void handlerError(RequestBaseResult errorResult) {
            	
            }
        });

	}

	public void cancelRequestNewMessage() {
		Log.log(TAG, "取消请求新消息");
		// Only requests tagged BY_DATE_TAG_REQUEST are cancelled; push, diffDate and read calls
		// keep running.
		HuaxiaBaseRequest.cancelRequest(BY_DATE_TAG_REQUEST);
	}

	public void updateUIBySucess(MessagesResult result) {

	}

	public void updateUIBySucess(MessagePushResult result) {

	}

	public void updateUIBySucess() {

	}

	public void updateUIByError(RequestBaseResult errorResult){
	}
}
