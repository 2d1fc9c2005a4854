package com.dordator.peacock.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;

import com.dordator.peacock.DBmodel.LoginInfo;
import com.dordator.peacock.Logic.MessagesLogic;
import com.dordator.peacock.dbDao.LoginDao;
import com.dordator.peacock.model.response.MessagePushResult;
import com.dordator.peacock.model.response.RequestBaseResult;
import com.dordator.peacock.utility.Log;
import com.dordator.peacock.utility.NotificationUtil;
import com.dordator.peacock.utility.Utils;

/**
 * 附加通知 service服务
 */

public class NoticeService extends Service {


    private final String TAG = "NoticeService";
    private SharedPreferences sp;
    //广播执行的初始时间
    private long timeInMillis = 2 * 60 * 1000;
    /**
     * The same request code is passed to every startAlarm4Service call in this class.
     */
    private int pendingReqId = 89059;


    @Override
    public void onCreate() {
        sp = getSharedPreferences("huaxiaSP", MODE_PRIVATE);
        super.onCreate();
        Log.log(TAG, "Service-onCreate()！");
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Once the logout flag is set, no alarm is armed and the service stops, which ends the
        // polling chain.
        if (!sp.getBoolean("sp_is_login_out", false)) {
            Utils.startAlarm4Service(this, timeInMillis, pendingReqId);
            getNoticePush();
        } else {
            stopSelf();
        }

        Log.log(TAG, "Service-onStartCommand()！");
        // If the process is killed, the system restarts the service and hands back the last
        // intent.
        return Service.START_REDELIVER_INTENT;
    }

    /**
     * 从服务器获取未读的通知.
     */
    private void getNoticePush() {
        final int userID = LoginInfo.getCurrentUserID(this);
        //默认查询的时间，时间格式有要求，所以使用了此校验方案，实际查询时，时间不对倒是最新推送不能及时获取
        String msgtime = Utils.getMessageTime();
        String spNptime = sp.getString("sp_message_push_last_time" + userID, "0");
        // This is a plain string comparison. A stored time that sorts below the default is raised
        // to it. That only works if both strings share the same fixed-width format.
        if (spNptime.compareTo(msgtime) < 0) {
            sp.edit().putString("sp_message_push_last_time" + userID, msgtime).commit();
        }

        String lastTime = sp.getString("sp_message_push_last_time" + userID, msgtime);

        MessagesLogic mLogic = new MessagesLogic() {

            @Override
            public void updateUIBySucess(MessagePushResult result) {
                Log.log(TAG, "轮询成功！" + result.Messages.size());
                if (result != null) {
                    // Moves the cursor to the server's LastTime so the next poll asks only for
                    // newer messages.
                    sp.edit().putString("sp_message_push_last_time" + userID, result.LastTime).commit();
                    NotificationUtil nf = new NotificationUtil(NoticeService.this, result.Messages);
                    nf.send();
                }
                stopSelf();
            }

            @Override
            public void updateUIByError(RequestBaseResult result) {
                //存在异地登录情况，请作处理
                switch (result.error) {
                    // These error codes mark the session as logged out. The next start and
                    // onDestroy then skip re-arming.
                    case 100000:
                    case 100001:
                    case 100005:
                    case 100008:
                        sp.edit().putBoolean("sp_is_login_out", true).commit();
                        break;
                }
                Log.log(TAG, result.msg);
                stopSelf();
            }
        };
        String token = new LoginDao(this).getToken();
        // Without a token no request is sent. The alarm armed in onStartCommand still fires again.
        if (!TextUtils.isEmpty(token)) {
            mLogic.push(lastTime);
        }
    }


    @Override
    public void onDestroy() {

        // Re-arms here too, so polling continues after the service is destroyed unless the user
        // logged out.
        if (!sp.getBoolean("sp_is_login_out", false)) {
            Utils.startAlarm4Service(this, timeInMillis, pendingReqId);
        }

        Log.log(TAG, "Service-onDestroy()！");
        super.onDestroy();
    }
}
