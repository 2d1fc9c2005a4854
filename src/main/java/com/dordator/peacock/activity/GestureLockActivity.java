/*
 * Runs the gesture-pattern screen in one of several modes taken from the "gesturelock_sort" extra:
 * 101 sets a pattern, 102 verifies, 103 verifies the old pattern and then sets a new one, 104
 * unlocks, and any other value verifies with a fixed try limit. The stored pattern (the
 * "gesturelock" preference, "-1" when absent) and the persisted tries left go into
 * GestureLockViewGroup. Its listener callbacks report a match, a gesture that is too short, or a
 * mismatch. These callbacks update the prompt and post messages to h, which resets the view, shows
 * the tries left or logs out through quit(). A finished set or verify goes through postSave, which
 * uploads to the server and closes the screen through message 3 when the reply is "ok".
 */
package com.dordator.peacock.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dordator.peacock.Logic.GestureLockLogic;
import com.dordator.peacock.R;
import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.model.response.RequestBaseResult;
import com.dordator.peacock.view.CustomAlertDialog;
import com.dordator.peacock.view.GestureLockViewGroup;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @tag 手势密码页面
 */
public class GestureLockActivity extends BaseActivity {
    public static final String TAG = GestureLockActivity.class.getSimpleName();
    private GestureLockViewGroup mGestureLockViewGroup;
    private int sort = 0;//101：设置手势密码，102：验证手势密码，103：修改手势密码（验证旧密码），104：手势密码解锁
    /**
     * Holds the mode the screen was opened with and never changes, unlike sort, which becomes 101
     * after a 103 verification; onStop depends on it.
     */
    private int status = 0;
    /**
     * Tries left as reported by the latest failure callback; handler messages 2 and 4 read it. Its
     * starting value of 5 is used as the limit only in the default mode.
     */
    private int unError = 5;
    private CheckBox cb_time;
    private TextView gesturelock_tv;
    private TextView gesturelock_tv2;
    private String answer;
    private boolean isUpdate = false;//手势密码是否存在 false不存在，true存在
    private int unMatch;//剩余可用次数
    /**
     * Red marks error prompts and grey marks normal prompts.
     */
    private final int tvColor_false = Color.RED;
    private final int tvColor_true = 0xff939090;

    private final String tv_ON = "绘制解锁图案";
    private final String tv_UPDATE = "请用原手势密码解锁";
    private final String tv_VERIFY = "请用手势密码解锁";
    private final String tv_ON_TWO = "再次绘制解锁图案";
    private final String tv_ON_UNDER = "最少连接4个点，请重新绘制";
    private final String tv_ON_ERROR = "与上一次绘制不一致，请重新绘制";
    private boolean isQuit = true;//false 不退出效验页面，只finish,其他值为退出
    private boolean isCB = true; //复选框是否出现,默认出现，false不出现，其他值出现

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesturelock);
        isNeedLogin = false;
        // sort and status start equal; only sort changes later.
        status = sort = getIntent().getIntExtra("gesturelock_sort", 0);
        isQuit = getIntent().getBooleanExtra("gesturelock_isquit", true);
        isCB = getIntent().getBooleanExtra("gesturelock_iscb", true);
        cb_time = (CheckBox) findViewById(R.id.gestureLock_time);
        // "-1" is the sentinel for no stored pattern, and the listener compares answer against it.
        answer = getSaveStringData("gesturelock", "-1");
        if (!answer.equals("-1")) {
            isUpdate = true;
        }
        gesturelock_tv = (TextView) findViewById(R.id.gestureLock_tv);
        gesturelock_tv2 = (TextView) findViewById(R.id.gestureLock_tv2);
        gesturelock_tv.setTextColor(tvColor_true);
        // Tries left are persisted across launches, so reopening the screen does not restore them.
        // Any match, and quit(), set them back to 5.
        unMatch = getSaveIntData("gesturelock_unMatch", 5);
        setHeadBackBtn();
        mGestureLockViewGroup = (GestureLockViewGroup) findViewById(R.id.id_gestureLockViewGroup);
        mGestureLockViewGroup.setAnswer(answer);//设置正确答案
        // In the default branch below this is overwritten with unError (5), so the stored count is
        // ignored in that mode.
        mGestureLockViewGroup.setUnMatchExceedBoundary(unMatch);//设置剩余可用次数
        switch (sort) {
            case 101:
                setHeadTitle("设置手势密码");//设置密码
                // Set mode and unlock mode hide the back button.
                btn_back.setVisibility(View.GONE);
                gesturelock_tv.setText(tv_ON);
                break;
            case 102:
                setHeadTitle("验证手势密码");//验证密码
                gesturelock_tv.setText(tv_VERIFY);
                break;
            case 103:
                setHeadTitle("验证手势密码");//修改密码（验证旧密码）
                gesturelock_tv.setText(tv_UPDATE);
                break;
            case 104:
                setHeadTitle("手势密码");//手势密码解锁
                btn_back.setVisibility(View.GONE);
                gesturelock_tv.setText(tv_VERIFY);
                if (isCB) {
                    // The checkbox state is kept in a preference that shares its key name with the
                    // intent extra, but the two are separate stores.
                    boolean isOK = getSaveBooleanData("gesturelock_iscb", true);
                    cb_time.setChecked(isOK);
                    cb_time.setVisibility(View.VISIBLE);
                }
                break;
            default:
                setHeadTitle("手势密码");
                mGestureLockViewGroup.setUnMatchExceedBoundary(unError);
                gesturelock_tv.setText(tv_VERIFY);
                break;
        }
        mGestureLockViewGroup.setOnGestureLockViewListener(new GestureLockViewGroup.OnGestureLockViewListener() {

            @Override
            public void onGestureEvent(boolean matched) {//手势绘制完成
                // An unmatched drawing does nothing here; failures arrive through
                // onUnmatchedExceedBoundary and onUnderGesture.
                if (matched) {//手势密码正确
                    saveData("gesturelock_unMatch", 5);
                    // answer is "-1" on the first drawing of a new pattern, either because none
                    // was stored or because a 103 verification just cleared it.
                    if (answer.equals("-1")) {//设置手势密码，不存在旧密码
                        gesturelock_tv.setTextColor(tvColor_true);
                        gesturelock_tv.setText(tv_ON_TWO);
                        // The drawn gesture returned by resetGesture() becomes answer. The next
                        // matched callback then takes the else branch and, with sort 101, uploads
                        // it.
                        answer = mGestureLockViewGroup.resetGesture();
                        isUpdate = true;
                        // 显示手势密码结果
                        timeFinish();
                    } else {//存在旧密码
                        switch (sort) {
                            case 101://重新设置密码,密码一致校验通过,清除时间,上传手势密码至服务器
                                postSave(answer);
                                break;
                            case 102://验证密码,清除时间
                                // With an empty answer, postSave's success path removes the stored
                                // "gesturelock" preference instead of saving one.
                                postSave("");
                                break;
                            case 103://修改密码（验证旧密码）
                                // After the old pattern is verified, the screen switches into set
                                // mode with no answer, so the next two drawings define the new
                                // pattern.
                                sort = 101;
                                answer = "-1";
                                isUpdate = false;
                                gesturelock_tv.setTextColor(tvColor_true);
                                gesturelock_tv.setText(tv_ON);
                                mGestureLockViewGroup.setAnswer(answer);
                                timeFinish();
                                break;
                            case 104://手势密码解锁
                                if (isCB) {
                                    // The checkbox value is saved only when the checkbox was
                                    // shown.
                                    saveData("gesturelock_iscb", cb_time.isChecked());
                                }
                                setResult(RESULT_OK);
                                finish();
                                break;
                            default:
                                setResult(RESULT_OK);
                                finish();
                                break;
                        }
                    }
                }
            }

            @Override
            public void onBlockSelected(int cId) {

            }

            @Override
            public void onUnmatchedExceedBoundary(int mTryTimes) {//剩余可用次数
                // unError must be updated before message 2 or 4 is posted, because the handler
                // reads it.
                unError = mTryTimes;
                // When a pattern exists, or a first drawing has been taken, the view resets after
                // 500 ms through timeFinish; otherwise it resets at once through message 1.
                if (isUpdate) {//判断密码是否存在，true存在,false不存在
                    timeFinish();
                } else {
                    h.sendEmptyMessage(1);
                }
                switch (sort) {
                    // Set mode only changes the prompt, so the tries counter is neither shown nor
                    // saved for it.
                    case 101://设置密码,两次绘制不一致
                        gesturelock_tv.setTextColor(tvColor_false);
                        gesturelock_tv.setText(tv_ON_ERROR);
                        break;
                    case 102://验证密码
                        h.sendEmptyMessage(2);
                        break;
                    case 103://修改密码（验证旧密码）
                        h.sendEmptyMessage(2);
                        break;
                    case 104://手势密码解锁
                        h.sendEmptyMessage(2);
                        break;
                    default:
                        // Message 4 honours isQuit and does not persist the count.
                        h.sendEmptyMessage(4);
                        break;
                }
            }

            @Override
            public void onUnderGesture(int mTryTimes) { // 少于4个点的校验
                unError = mTryTimes;
                if (isUpdate) {
                    timeFinish();
                } else {
                    h.sendEmptyMessage(1);
                }
                switch (sort) {
                    case 101://设置手势密码
                        gesturelock_tv.setTextColor(tvColor_false);
                        // isUpdate becomes true after the first drawing, so a short second drawing
                        // is reported as not matching the first.
                        if (isUpdate) {//已绘制过第一次
                            gesturelock_tv.setText(tv_ON_ERROR);
                        } else {
                            gesturelock_tv.setText(tv_ON_UNDER);
                        }
                        break;
                    case 102://验证密码
                        h.sendEmptyMessage(2);
                        break;
                    case 103://修改密码（验证旧密码）
                        h.sendEmptyMessage(2);
                        break;
                    case 104://手势密码解锁
                        h.sendEmptyMessage(2);
                        break;
                    default:
                        h.sendEmptyMessage(4);
                        break;
                }
            }

        });
    }

    /**
     * Created on the activity's thread, so work posted by the Timer thread in timeFinish reaches
     * the views through this handler.
     */
    Handler h = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://手势密码错误后页面更新
                    mGestureLockViewGroup.reset();
                    break;
                case 2:
                    // For example, with unError 3 the prompt reads "还有3次机会" and the recover link
                    // appears, because 3 < 4. The count is then saved so the next launch continues
                    // from 3.
                    if (unError < 1) {//剩余次数用完，退出登录
                        quit();
                    } else {
                        gesturelock_tv.setTextColor(tvColor_false);
                        gesturelock_tv.setText("密码错误，还有" + unError + "次机会");
                        if (unError < 4) {//显示找回密码
                            gesturelock_tv2.setVisibility(View.VISIBLE);
                        }
                        saveData("gesturelock_unMatch", unError);
                    }
                    break;
                // Posted by postSave after a successful upload.
                case 3:
                    dismissDialog();
                    finish();
                    break;
                case 4:
                    if (unError < 1) {//剩余次数用完
                        if (isQuit) {//退出登录
                            quit();
                        } else {
                            // With isQuit false and no tries left, the caller gets
                            // RESULT_FIRST_USER and the user stays logged in.
                            setResult(RESULT_FIRST_USER);
                            finish();
                        }
                    } else {
                        gesturelock_tv.setTextColor(tvColor_false);
                        gesturelock_tv.setText("密码错误，还有" + unError + "次机会");
                        if (unError < 4 && isQuit) {//显示找回密码
                            gesturelock_tv2.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }
        }

    };

    /**
     * @TODO 后台退出登录
     */
    private void quit() {
        // Clears the counter so the next login starts with 5 tries, then logs the user out. The
        // dialog's only button leads to relogin().
        saveData("gesturelock_unMatch", 5);//重置手势密码计数
        userQuit();
        showAlertDialog(false, "", "手势验证失败，登录失效",
                new String[]{"重新登录"}, new CustomAlertDialog.DialogButtonClickListener() {
                    @Override
                    public void positiveButtonClick() {
                        relogin();
                    }

                    @Override
                    public void neutralButtonClick() {

                    }

                    @Override
                    public void negativeButtonClick() {

                    }
                });
    }


    /**
     * Shows a wait dialog and uploads answer through GestureLockLogic. Nothing happens on success
     * unless result.msg is "ok".
     */
    private void postSave(final String answer) {
        showWaitDialog("");
        GestureLockLogic logic = new GestureLockLogic() {
            @Override
            public void updateUIBySucess(RequestBaseResult result) {
                super.updateUIBySucess(result);
                if (result.msg.equals("ok")) {
                    // Writes -1 to "gesturelock_time" before the pattern is saved or removed.
                    saveData("gesturelock_time", (long) -1);//清除时间
                    if (answer.equals("")) {
                        getSP().edit().remove("gesturelock").commit();
                        // The result code is the current sort, so a change that started as 103
                        // returns 101.
                        setResult(sort);
                    } else {
                        saveData("gesturelock", answer);
                        setResult(sort);
                    }
                    // Message 3 dismisses the wait dialog and finishes on the handler's thread.
                    h.sendEmptyMessage(3);
                }
            }

            @Override
            public void updateUIByError(RequestBaseResult result) {
                super.updateUIByError(result);
                // On an error the dialog is dismissed and the screen stays open, so the user can
                // draw again.
                dismissDialog();
                dealErrorMsg("", result, false);
            }
        };
        logic.postSave(answer);
    }

    /**
     * 延时500毫秒后重置手势视图
     */
    public void timeFinish() {
        // Each call creates a new Timer, whose task posts message 1 after 500 ms so the user can
        // see the finished drawing before it clears.
        Timer timer = new Timer();
        TimerTask tast = new TimerTask() {
            @Override
            public void run() {
                h.sendEmptyMessage(1);
            }
        };
        timer.schedule(tast, 500);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // GlobalPamas.passlock is true only when the screen was opened in change mode (103), even
        // after sort has switched to 101.
        if (status == 103) {
            GlobalPamas.passlock = true;
        } else {
            GlobalPamas.passlock = false;
        }
    }

    /**
     * 重写此方法，不调用userQuit
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only unlock mode shows the exit dialog. The key is still passed to super in every mode.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (sort == 104) {
                showExitDialog();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
