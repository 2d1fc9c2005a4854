/*
 * Issues two scan requests through ScanRequest and reduces each outcome to requestOk or
 * requestError. getScan takes no arguments. getSign forwards a uuid, coordinates and an address
 * unchanged. The reply body is only logged, never parsed, so any response the transport treats as
 * success counts as success whatever it contains. The listener's own handlerSuccess runs before
 * the logging in each case.
 */
package com.dordator.peacock.Logic;

import android.content.Context;

import com.dordator.peacock.model.response.RequestBaseResult;
import com.dordator.peacock.request.ScanRequest;
import com.dordator.peacock.requestclient.NewcgListener;
import com.dordator.peacock.utility.Log;

public class ScanLogic {
    private String TAG = "ScanLogic";
    private Context mContext;

    /**
     * The context is kept so each call can build a fresh ScanRequest from it.
     */
    public ScanLogic(Context context) {
        this.mContext = context;
    }

    public void getScan() {
        ScanRequest scanRequest = new ScanRequest(mContext);
        scanRequest.getScan(new NewcgListener() {
            @Override
            public void handlerSuccess(String result) {
                super.handlerSuccess(result);

                Log.log(TAG, "成功返回：" + result);
                requestOk();
            }

            @Override
            public void handlerError(RequestBaseResult result) {

                // toString() is called on result before requestError, so this path reads the
                // object the request layer passes in.
                Log.log(TAG, "错误返回：" + result.toString());
                requestError(result);
            }
        });
    }

    public void getSign(String uuid, double latitude, double longitude, String address) {
        ScanRequest signRequest = new ScanRequest(mContext);
        signRequest.getSign(uuid, latitude, longitude, address, new NewcgListener() {
            @Override
            public void handlerSuccess(String result) {
                super.handlerSuccess(result);

                Log.log(TAG, "成功>返回：" + result);
                requestOk();
            }

            @Override
            public void handlerError(RequestBaseResult result) {

                Log.log(TAG, "失败>返回：" + result.toString());
                requestError(result);
            }
        });
    }

    /**
     * Empty hooks. requestOk takes no argument, so an override never sees the reply body, only the
     * logged copy.
     */
    public void requestError(RequestBaseResult result) {
    }

    public void requestOk() {
    }
}
