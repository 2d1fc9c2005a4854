package com.dordator.peacock.Logic;

import android.content.Context;
import android.text.TextUtils;

import com.dordator.peacock.DBmodel.Desktop;
import com.dordator.peacock.DBmodel.LoginInfo;
import com.dordator.peacock.dbDao.DesktopDao;
import com.dordator.peacock.model.response.RequestBaseResult;
import com.dordator.peacock.request.DesktopRequest;
import com.dordator.peacock.request.GetDesktopRequest;
import com.dordator.peacock.request.HideDesktopRequest;
import com.dordator.peacock.request.HuaxiaBaseRequest;
import com.dordator.peacock.requestclient.NewcgListener;
import com.dordator.peacock.utility.ImageUtils;
import com.dordator.peacock.utility.Log;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class DesktopLogic {

	/**
	 * cancelRequest cancels only DESKTOP_REQUEST_TAG. Badge, meeting and hide requests keep
	 * running.
	 */
	public String DESKTOP_REQUEST_TAG = "get_desktop_request_tag";
	public String GET_BADGE_REQUEST_TAG = "get_desktopbadge_request_tag";
	public String GET_MEETING_REQUEST_TAG = "get_desktopmeeting_request_tag";
	public String HIDE_BADGE_REQUEST_TAG = "hide_desktopbadge_request_tag";
	
	/**
	 * 校验token
	 */
	public void VerifyToken() {

		// Sends the same request as workPlatform but does not store the response. Only the
		// callbacks see it.
		DesktopRequest request = new DesktopRequest();
		request.get(DESKTOP_REQUEST_TAG, new NewcgListener() {

			@Override
			public void handlerSuccess(String response) {
				updateUIBySucess(response);
			}

			@Override
			public void handlerError(RequestBaseResult result) {
				updateUIByError(result);
			}

		});
	}

	/**
	 * 访问工作平台
	 * 
	 */
	public void workPlatform(final Context context) {
		DesktopRequest request = new DesktopRequest();

		request.get(DESKTOP_REQUEST_TAG, new NewcgListener() {

			@Override
			public void handlerSuccess(String response) {
				Log.log(DESKTOP_REQUEST_TAG, "请求工作平台数据==" + response);

				// The table is rewritten before updateUIBySucess runs, so an override that reads
				// DesktopDao sees the new rows.
				saveDeskTopData(context, response);

				updateUIBySucess(response);
			}

			@Override
			public void handlerError(RequestBaseResult result) {
				updateUIByError(result);
			}

		});
	}

	/**
	 * 数据转换,存储到数据库,获取已显示功能图标的对应资源图片
	 * 
	 * @param response
	 */
	public void saveDeskTopData(Context context, String response) {

		List<Desktop> list = new ArrayList<Desktop>();
		Gson gson = new Gson();
		// An empty response leaves the list empty. The table is still cleared below and nothing is
		// inserted.
		if (!TextUtils.isEmpty(response))
			list = gson.fromJson(response, new TypeToken<List<Desktop>>() {
			}.getType());

		// 保存到数据库
		DesktopDao desktopDao = new DesktopDao(context);
		// 清空表
		desktopDao.delete();
		// 数据库保存名字顺序要和页面显示功能图标顺序一致
		int userID = LoginInfo.getCurrentUserID(context);
		// Icons are downloaded only for entries whose is_show_in_desktop is "1". That field must
		// be non-null on every entry.
		for (int i = 0; i < list.size(); i++) {
			/*
			 * 下载显示的功能icon到本地
			 */
			Desktop desktop = list.get(i);
			// 判断功能图标是否显示(1显示,0不显示)
			if (desktop.is_show_in_desktop.equals("1")) {

				// A slash is prepended to the icon path, e.g. "icons/a.png" becomes
				// "/icons/a.png".
				String desktop_icon = "/" + desktop.desktop_icon;
				
				ImageUtils.loadPathIcon(context, desktop_icon, null, -1);
			}
		}

		// Hidden entries are inserted as well. The visibility flag only decides which icons are
		// downloaded.
		desktopDao.insert(list, userID);

	}

	/**
	 * 获取mobilear
	 */
	public void getDesktopBadgeView() {

		GetDesktopRequest request = new GetDesktopRequest();
		request.getBadge(GET_BADGE_REQUEST_TAG, new NewcgListener() {

			@Override
			public void handlerSuccess(String response) {
				updateUIBySucess(response);
			}

			@Override
			public void handlerError(RequestBaseResult result) {
				updateUIByError(result);
			}

		});
	}

	public void getMeeting() {

		GetDesktopRequest request = new GetDesktopRequest();
		request.getMeeting(GET_MEETING_REQUEST_TAG, new NewcgListener() {

			@Override
			public void handlerSuccess(String response) {
				Log.log(GET_MEETING_REQUEST_TAG, "工作平台会议列表" + response);
				updateUIBySucess(response);
			}

			@Override
			public void handlerError(RequestBaseResult result) {
				updateUIByError(result);
			}

		});
	}

	/**
	 * 隐藏Mobilear
	 */
	public void hideDesktopBadgeView(String id) {
		HideDesktopRequest request = new HideDesktopRequest();
		request.get(HIDE_BADGE_REQUEST_TAG, id, new NewcgListener() {

			@Override
			public void handlerSuccess(String response) {
				updateUIBySucess(response);
			}

			@Override
			public void handlerError(RequestBaseResult result) {
				updateUIByError(result);
			}

		});
	}

	/**
	 * 停止请求
	 */
	public void cancelRequest() {
		HuaxiaBaseRequest.cancelRequest(DESKTOP_REQUEST_TAG);
	}

	public void updateUIByError(RequestBaseResult result) {

	}

	public void updateUIBySucess(String result) {
	};
}
