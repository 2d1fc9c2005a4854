/*
 * Fetches the current user's profile from the server, turns the JSON reply into a MyProfileEntity,
 * stores it locally and then reports the outcome through hooks a subclass can override. profile()
 * starts the request. On a parsed reply, keepProfile writes the contact row and the current login
 * record before updateUIBySucess runs, so the local data is already updated when the hook is
 * called. An empty body, a parse failure or a transport error each end in updateUIByError.
 * cancelRequest uses the same tag as profile() to drop a pending fetch.
 */
package com.dordator.peacock.Logic;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dordator.peacock.DBmodel.Contact;
import com.dordator.peacock.DBmodel.LoginInfo;
import com.dordator.peacock.dbDao.ContactDao;
import com.dordator.peacock.dbDao.LoginDao;
import com.dordator.peacock.model.MyProfileEntity;
import com.dordator.peacock.model.response.RequestBaseResult;
import com.dordator.peacock.request.HuaxiaBaseRequest;
import com.dordator.peacock.request.MyProfileRequest;
import com.dordator.peacock.requestclient.NewcgListener;
import com.google.gson.Gson;

public class MyProfileLogic {
    /**
     * Tag shared by profile() and cancelRequest(). The two must match for a cancel to reach the
     * request.
     */
    private String MyProfile_REQUEST_TAG = "MyProfileLogic";
    private Context mContext;

    public ContactDao dao;

    public MyProfileLogic(Context context) {
        this.mContext = context;
        dao = new ContactDao(context);
    }

    @SuppressLint("NewApi")
    public void profile() {
        MyProfileRequest request = new MyProfileRequest(mContext);
        request.myProfileGet(MyProfile_REQUEST_TAG, new NewcgListener() {
            @Override
            public void handlerSuccess(String result) {
                // Stays null when the body is empty or Gson throws. The empty catch then leads to
                // the fixed error message below.
                MyProfileEntity mEntity = null;
                try {
                    if (!result.isEmpty()) {
                        Gson g = new Gson();
                        mEntity = g.fromJson(result, MyProfileEntity.class);
                    }
                } catch (Exception e) {

                }
                if (mEntity != null) {
                    //保存个人信息
                    keepProfile(mEntity);
                    updateUIBySucess(mEntity);
                } else {
                    updateUIByError(getBaseErrorResult("服务器返回数据异常"));
                }
            }

            @Override
            public void handlerError(RequestBaseResult result) {
                updateUIByError(result);
            }
        });
    }

    public void keepProfile(MyProfileEntity mEntity) {
        // Looks the row up by the server's user id. If there is no row it inserts one; if there
        // is, it updates that row through its local _id. Repeated fetches therefore keep one row
        // per user.
        Contact myProfile = dao.queryUserIdData(mEntity.id);
        if (myProfile == null) {
            dao.insertProfile(mEntity);
        } else {
            dao.updateProfile(myProfile._id, mEntity);
        }
        // Also copies the avatar into the stored login record of the current user, so both tables
        // hold the same icon.
        LoginDao loginDao = new LoginDao(mContext);
        LoginInfo info = loginDao.getCurrentUser();
        info.userIcon = mEntity.avatar;
        loginDao.update(info);
    }

    public void cancelRequest() {
        HuaxiaBaseRequest.cancelRequest(MyProfile_REQUEST_TAG);
    }

    /**
     * Empty by default. A subclass overrides this hook and the error hook to react on screen.
     */
    public void updateUIBySucess(MyProfileEntity result) {
    }

    public void updateUIByError(RequestBaseResult result) {
    }
}
