/*
 * Requests messages for a date through an anonymous MessagesLogic and forwards the outcome to a
 * Handler. Success sends sucNo with the MessagesResult, and error sends errNo with the
 * RequestBaseResult. The Handler delivers both on its own looper's thread.
 */
package com.dordator.peacock.utility;

import android.os.Handler;
import android.os.Message;

import com.dordator.peacock.Logic.MessagesLogic;
import com.dordator.peacock.model.response.MessagesResult;
import com.dordator.peacock.model.response.RequestBaseResult;

/**
 * 发送刷新消息
 * 
 */
public class RequestMessageUtil {

    public static void refresh(String date, final Handler returnMessageHandler, final int sucNo, final int errNo) {
        MessagesLogic msgLogic = new MessagesLogic() {
            @Override
            public void updateUIBySucess(MessagesResult result) {
                sendMsg(returnMessageHandler, result, sucNo);
            }

            @Override
            public void updateUIByError(RequestBaseResult result) {
                sendMsg(returnMessageHandler, result, errNo);
            }
        };

        msgLogic.byDate(date);
    }

    /**
     * The overload is chosen by the static type of the result, so success and error objects reach
     * msg.obj unchanged.
     */
    public static void sendMsg(Handler msgHandler, MessagesResult Info, int msgId) {
        Message msg = new Message();
        msg.what = msgId;
        msg.obj = Info;
        msgHandler.sendMessage(msg);
    }

    public static void sendMsg(Handler msgHandler, RequestBaseResult Info, int msgId) {
        Message msg = new Message();
        msg.what = msgId;
        msg.obj = Info;
        msgHandler.sendMessage(msg);
    }

}
