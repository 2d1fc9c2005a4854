/*
 * Sends an edited signature and address to the server. When the reply's msg is "ok", it writes the
 * same two values into local contact data through ContactDao. Any reply that parses leads to
 * updatePf, whatever its msg. Only an empty or unparseable body, or a transport error, reaches
 * updateUIByError. Both hooks are empty here for a subclass to fill in.
 */
package com.dordator.peacock.Logic;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dordator.peacock.dbDao.ContactDao;
import com.dordator.peacock.model.response.RequestBaseResult;
import com.dordator.peacock.request.MyProfileRequest;
import com.dordator.peacock.requestclient.NewcgListener;
import com.dordator.peacock.utility.Log;
import com.google.gson.Gson;

public class MyProfileUpdateLogic {
    private static final String TAG = "MyProfileUpdateLogic";
    private Context mContext;

    public MyProfileUpdateLogic(Context context) {
        this.mContext = context;
    }

    @SuppressLint("NewApi")
    public void updateProfile(int userID, final String sign, final String addr) {
        MyProfileRequest request = new MyProfileRequest(mContext);
        request.myProfilePut(sign, addr, new NewcgListener() {
            @Override
            public void handlerSuccess(String result) {

                RequestBaseResult mEntity = null;
                try {
                    if (!result.isEmpty()) {
                        Gson g = new Gson();
                        mEntity = g.fromJson(result, RequestBaseResult.class);
                        Log.log(TAG, "修改个人信息" + mEntity.msg);
                        // The local copy changes only after the server answers "ok". For example,
                        // msg "error" leaves the database as it was, yet mEntity is non-null, so
                        // updatePf still runs below.
                        if (mEntity.msg.equals("ok")) {
                            ContactDao dao = new ContactDao(mContext);
                            dao.updateProfile(sign, addr);
                        }
                    }
                } catch (Exception e) {

                }

                if (mEntity != null) {
                    updatePf();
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

    public void updateUIByError(RequestBaseResult result) {
    }

    public void updatePf() {

    }
}
