package com.dordator.peacock.Logic;

import android.content.Context;

import com.dordator.peacock.DBmodel.Common;
import com.dordator.peacock.DBmodel.Contact;
import com.dordator.peacock.dbDao.CommonDao;
import com.dordator.peacock.dbDao.ContactDao;
import com.dordator.peacock.model.CollectCommon;
import com.dordator.peacock.model.CommonList;
import com.dordator.peacock.model.response.RequestBaseResult;
import com.dordator.peacock.request.ContactsCommonRequest;
import com.dordator.peacock.requestclient.NewcgListener;
import com.dordator.peacock.utility.Constants;
import com.dordator.peacock.utility.Log;
import com.google.gson.Gson;

import java.util.List;

/**
 * 常用联系
 */
public class ContactsCommonLogic {

	final String TAG = "ContactsCommonLogic";
	ContactsCommonRequest request;
	CommonDao dao;
	ContactDao conDao;
	private Context context;

	public ContactsCommonLogic(Context context) {
		this.context = context;
		request = new ContactsCommonRequest();
		dao = new CommonDao(context);
		conDao = new ContactDao(context);
	}

	/**
	 * Returns an empty CollectCommon, not null, for an empty body or a parse exception. Gson can
	 * still return null for a JSON null body.
	 */
	private CollectCommon parserResult(String response) {
		CollectCommon result = new CollectCommon();
		if (!response.isEmpty()) {
			try {
				Gson g = new Gson();
				result = g.fromJson(response, CollectCommon.class);
				Log.log(TAG, "解析的result=" + result);
			} catch (Exception e) {

			}
		}
		return result;
	}

	/**
	 * 解析添加常用联系人接口的返回值
	 * 
	 * @param response
	 * @return
	 */
	private CommonList parserInsertResult(String response) {
		CommonList result = new CommonList();
		if (!response.isEmpty()) {
			try {
				Gson g = new Gson();
				result = g.fromJson(response, CommonList.class);
				Log.log(TAG, "解析的result=" + result);
			} catch (Exception e) {

			}
		}
		return result;
	}

	public void getUpdateCommon(String date) {
		request.commonGet(TAG, date, new NewcgListener() {

			@Override
			public void handlerError(RequestBaseResult result) {
				requestUpdateError(result);
			}

			@Override
			public void handlerSuccess(String response) {

				/**
				 * 解析后保存到本地
				 */
				CollectCommon result = parserResult(response);
				// Because parserResult falls back to an empty object, an empty response still
				// passes here, with a null list and a null date.
				if (result != null) {
					keepCommon(result.list);
					requestUpdateOk(result.date);

				}
			}

		});

	}

	/**
	 * 保存到数据库
	 * 
	 * @param list
	 */
	private void keepCommon(List<CommonList> list) {
		if (list != null) {
			for (CommonList c : list) {
				if (c.is_delete == 0) {
					// insert
					if (!dao.queryBool(c.contact_person_id)) {
						Contact contact = conDao.queryUserIdData(c.contact_person_id);
						if (contact != null) {
							// The server record id is stored with the contact, so a later
							// is_delete entry can remove it through dao.delete(c.id).
							dao.addCommon(contact, c.id);
						}
					}

				} else if (c.is_delete == 1) {
					dao.delete(c.id);
				}
			}

		}
	}

	public void postCommon(final Common mcCommon) {
		request.commonPost(mcCommon.id + "", new NewcgListener() {

			@Override
			public void handlerError(RequestBaseResult result) {
				requestPostError(result);
			}

			@Override
			public void handlerSuccess(String response) {
				super.handlerSuccess(response);
				parserInsertResult(response);
				CommonList result = parserInsertResult(response);
				if (result != null) {
					// Fills the caller's object in place. Constants.loginInfo must already be set
					// at this point.
					mcCommon.detail_common_id = result.id;
					mcCommon.login_id=Constants.loginInfo.userID;
					requestPostOk(mcCommon);
				}

			}

		});
	}

	public void deleteCommon(int id, final Common mcCommon) {
		request.commonDelete(id, new NewcgListener() {

			@Override
			public void handlerError(RequestBaseResult result) {
				requestDeleteError(result);
			}

			@Override
			public void handlerSuccess(String response) {
				super.handlerSuccess(response);
				try {
					if (!response.isEmpty()) {
						Gson g = new Gson();
						RequestBaseResult result = g.fromJson(response, RequestBaseResult.class);
						// Only a msg of exactly "ok" counts as deleted. Any other msg, an empty
						// body or a parse exception produces no callback at all.
						if (result.msg.equals("ok")) {
							requestDeleteOk();
						}
					}
				} catch (Exception e) {

				}
			}

		});
	}

	/**
	 * Hooks for subclasses. The defaults do nothing.
	 */
	public void requestUpdateOk(String Date) {

	}

	public void requestUpdateError(RequestBaseResult result) {

	}

	public void requestPostOk(Common entity) {

	}

	public void requestPostError(RequestBaseResult result) {

	}

	public void requestDeleteOk() {

	}

	public void requestDeleteError(RequestBaseResult result) {

	}

}
