/*
 * Fetches the settings record from the server and saves its disabled-module ids to the local
 * settings table. It also resends chosen module ids to the server. Both calls go through
 * SettingRequest with a NewcgListener, parse the reply with Gson into SettingsResult, and report
 * to updateUIBySucess or updateUIByError. Those two hooks are empty here, so a subclass must
 * override them to react.
 */
package com.dordator.peacock.Logic;

import android.text.TextUtils;

import com.dordator.peacock.app.HuaXiaHoldingApplication;
import com.dordator.peacock.dbDao.SettingDao;
import com.dordator.peacock.model.Setting;
import com.dordator.peacock.model.response.RequestBaseResult;
import com.dordator.peacock.model.response.SettingsResult;
import com.dordator.peacock.request.HuaxiaBaseRequest;
import com.dordator.peacock.request.SettingRequest;
import com.dordator.peacock.requestclient.NewcgListener;
import com.dordator.peacock.utility.Log;
import com.google.gson.Gson;

/**
 * 获取设置数据
 */
public class SettingLogic {

	/**
	 * Used as the tag for the fetch request, as the key cancelRequest cancels by, and as the log
	 * tag.
	 */
	public static final String SETTING_RESULT_TAG = "SettingLogic";
	//获取设置数据
	public void get() {

		SettingRequest request = new SettingRequest();
		// A reply counts as success only if it parses and carries a non-null disabled_modules
		// array; any other reply is reported as an error built by getBaseErrorResult.
		request.getSetting(SETTING_RESULT_TAG,new NewcgListener(){
			@Override
			public void handlerSuccess(String json){
				SettingsResult result = parserSettings(json);
				if (result != null && result.disabled_modules != null) {
					//保存到本地
					saveSettingsData(result.disabled_modules);
					//通知UI
					updateUIBySucess(result);

				} else {
					//提示服务器数据异常
					updateUIByError(getBaseErrorResult("服务器返回数据异常"));
				}
			}

			@Override
			public void handlerError(RequestBaseResult errorResult){
				updateUIByError(errorResult);
			}
		});


	}

	//通知UI更新设置
	public void updateUIBySucess(SettingsResult settingsResult) {}
	//通知UI错误
	public void updateUIByError(RequestBaseResult errorResult) {}

	/**
	 * 解析失败或数据为空时返回空值
	 */
	public SettingsResult parserSettings(String json) {
		// Stays null for an empty or null string, since Gson is then never called.
		SettingsResult result = null;
		try {
			if (!TextUtils.isEmpty(json)) {
				Gson g = new Gson();

				result = g.fromJson(json, SettingsResult.class);
			}
		} catch (Exception e) {
			// Parse failures are logged and swallowed, so callers only ever see null.
			Log.log(SETTING_RESULT_TAG, e);
		}
		return result;
	}

	//保存到本地
	public void saveSettingsData(int[] disabledModules) {
		// Replaces the whole table: every row is deleted, then one row is inserted per id. For [3,
		// 7] the table ends with two rows, and for an empty array it ends empty.
		SettingDao dao = new SettingDao(HuaXiaHoldingApplication.getAppContext());
		int result = dao.deleteSetting();
		Log.log(SETTING_RESULT_TAG, "删除设置表中所有数据" + result);
		for (int i = 0; i < disabledModules.length; i++) {
			long id = dao.saveSetting(new Setting("", 0, disabledModules[i]));

			Log.log(SETTING_RESULT_TAG, "插入设置数据" + id + ">" + disabledModules[i]);
		}

	}


	/**
	 * Unlike get, success here only needs a parsed result, and nothing is written to the local
	 * table.
	 */
	public  void update(int[] dm) {
		SettingRequest request = new SettingRequest();
		request.updateSettings(dm,new NewcgListener(){
			@Override
			public void handlerSuccess(String json){
				SettingsResult result = parserSettings(json);
				if (result != null) {
					//通知UI
					updateUIBySucess(result);
				} else {
					//提示服务器数据异常
					updateUIByError(getBaseErrorResult("服务器返回数据异常"));
				}
			}

			@Override
			public void handlerError(RequestBaseResult errorResult){
				//通知UI
				updateUIByError(errorResult);
			}
		});
	}

	/**
	 * Cancels only requests registered under SETTING_RESULT_TAG.
	 */
	public void cancelRequest(){
		HuaxiaBaseRequest.cancelRequest(SETTING_RESULT_TAG);
	}

}
