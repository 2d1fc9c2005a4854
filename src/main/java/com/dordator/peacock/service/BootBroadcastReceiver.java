/*
 * Starts the app's notice service whenever this receiver gets a broadcast.
 */
package com.dordator.peacock.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dordator.peacock.utility.Log;
import com.dordator.peacock.utility.Utils;

/**
 * 开机自动启动service
 *
 */
public class BootBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's action is not checked, so any broadcast routed here starts the service.
        Utils.startNoticeService(context);
        Log.e("TAG","开机自动服务自动启动.....");
    }
}
