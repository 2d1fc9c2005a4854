/*
 * Handles Huawei HMS push callbacks. A new token is stored in GlobalPamas.HW_DECICE_TOKEN,
 * reported to the server through SendDeviceTokenLogic and persisted in the "huaxiaSP" preferences.
 * An opened or button-clicked notification is cancelled by the id in its extras. Pass-through
 * messages and connection-state changes are only logged.
 */
package com.dordator.peacock.service;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.dordator.peacock.Logic.SendDeviceTokenLogic;
import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.model.response.RequestBaseResult;
import com.dordator.peacock.utility.Log;
import com.huawei.hms.support.api.push.PushReceiver;

public class PushReceiverExample extends PushReceiver {


    @Override
    public void onToken(Context context, String token, Bundle extras) {
        super.onToken(context, token, extras);
        // Must be set before sendDeviceToken, which reads this static field rather than taking the
        // token as an argument.
        GlobalPamas.HW_DECICE_TOKEN = token;
        sendDeviceToken();
        String belongId = extras.getString("belongId");
        String content = "获取token和belongId成功，"
                + "belongId = " + belongId;
        Log.log("PushReceiverExample", content);
        SharedPreferences getSP = context.getSharedPreferences("huaxiaSP", Context.MODE_PRIVATE);
        // commit writes synchronously on the calling thread.
        getSP.edit().putString("hw_decicetken", token).commit();
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // A missing id reads as 0, and the cancel is skipped in that case.
            int notifyId = extras.getInt("pushNotifyId", 0);
            if (notifyId != 0) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
            String content = "收到通知附加消息： " + extras.getString("pushMsg");
            Log.log("PushReceiverExample", content);
        }
        // The superclass gets every event, handled or not, after the local handling.
        super.onEvent(context, event, extras);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle extras) {
        try {
            //透传消息的内容为二进制数据，如果需要读取，则使用下面的代码为例
            String content = "收到一条Push消息： " + new String(msg, "UTF-8");
            Log.log("PushReceiverExample", content);
            //返回false表示长连接消息会继续通过Agent弹出通知，返回true则不会弹出通知
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        try {
            String content = "The current push status： " + (pushState ? "Connected" : "Disconnected");
            Log.log("PushReceiver", content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 发送token
     */
    public void sendDeviceToken() {
        // The anonymous subclass leaves both callbacks empty, so the send result is neither
        // checked nor retried.
        SendDeviceTokenLogic sdtLogic = new SendDeviceTokenLogic() {
            @Override
            public void updateUIBySucess(RequestBaseResult result) {

            }

            @Override
            public void updateUIByError(RequestBaseResult result) {

            }

        };
        sdtLogic.send(GlobalPamas.HW_DECICE_TOKEN);
    }
}
