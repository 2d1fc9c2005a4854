/*
 * Base class that screens extend, holding shared lifecycle, dialog, preference, login and
 * push-client behaviour. onCreate hides the title bar, registers the activity with the
 * application's list (finish removes it), restores the saved login info and starts an asynchronous
 * push connection; onConnected then calls getToken. A gesture-lock flow runs across activities
 * through the static GlobalPamas.passlock and the per-activity stop field. onStop arms the flag,
 * onRestart consumes it and opens GestureLockActivity for result, and onActivityResult clears it
 * and either continues or finishes every registered activity. Most dialogs go through
 * createAlertDialog, and preferences live in one private file read by onResume and written by
 * relogin.
 */
package com.dordator.peacock.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordator.peacock.DBmodel.LoginInfo;
import com.dordator.peacock.Logic.LogoutLogic;
import com.dordator.peacock.Logic.SendDeviceTokenLogic;
import com.dordator.peacock.R;
import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.app.HuaXiaHoldingApplication;
import com.dordator.peacock.dbDao.LoginDao;
import com.dordator.peacock.model.response.RequestBaseResult;
import com.dordator.peacock.utility.Constants;
import com.dordator.peacock.utility.Log;
import com.dordator.peacock.utility.Utils;
import com.dordator.peacock.view.CustomAlertDialog;
import com.dordator.peacock.view.CustomAlertDialog.Builder;
import com.dordator.peacock.view.CustomAlertDialog.DialogButtonClickListener;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;

import java.util.ArrayList;

/**
 * Activity父类
 */
public class BaseActivity extends Activity implements HuaweiApiClient.ConnectionCallbacks, HuaweiApiClient.OnConnectionFailedListener {

    public static final String TAG = "BaseActivity";
    /**
     * Request code that ties the GestureLockActivity launched in onRestart to its result in
     * onActivityResult; any other request code leaves stop untouched there.
     */
    public static final int INTENT_LOCK_REQUESTCODE = 1011;

    // app实例
    public HuaXiaHoldingApplication app;

    // 最近一次被点击的View的id 和 时间记录
    private int preClickViewId;
    /**
     * Starting at 0 means the first click can never count as a repeat, because the current time
     * minus 0 is far more than the 500 ms window in isDoubleClick.
     */
    private long preClickTime = 0L;

    // 是否需要登录
    protected boolean isNeedLogin = true;

    /**
     * Built in onCreate, so it is null until super.onCreate has run; the push callbacks,
     * isConnected, getState and getToken all use this one instance.
     */
    public HuaweiApiClient huaweiApiClient;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature below has to run before any content view is set, so subclasses that
        // call setContentView after super.onCreate get a screen with no title bar.
        super.onCreate(savedInstanceState);
        // 隐藏系统标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 将所有activity放入集合
        app = HuaXiaHoldingApplication.applicationContext;
        // Registering here is what lets finishAllActivity in relogin, intentToLogin,
        // showExitDialog and onActivityResult reach this screen; finish() removes it again.
        app.addActivity(this);

        // 如果栈内存储的有以静态信息，将数据从栈中取出
        if (savedInstanceState != null) {
            // Reads back the value that onSaveInstanceState stored under the same key, so the
            // static Constants.loginInfo is filled again when the activity is recreated; it may be
            // null if null was saved.
            LoginInfo loginInfo = (LoginInfo) savedInstanceState.get("loginInfo");
            Constants.loginInfo = loginInfo;
        }

        //初始化华为push服务
        huaweiApiClient = new HuaweiApiClient.Builder(getApplicationContext())
                .addApi(HuaweiPush.PUSH_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // connect() is asynchronous; the result only arrives later in onConnected, which asks
        // for the push token, or onConnectionFailed, which only logs.
        huaweiApiClient.connect();
    }

    /**
     * 在系统销毁activity的时候保存数据
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 将一些静态的信息缓存在栈内
        outState.putSerializable("loginInfo", Constants.loginInfo);
        // The login info is put into the bundle before super runs, so it is saved together with
        // the view state under the key "loginInfo".
        super.onSaveInstanceState(outState);
    }

    @Override
    public void finish() {
        super.finish();
        // Deregistration happens on every finish path, including the one onResume takes after
        // logout, so the application's list only keeps activities that have not finished.
        app.removeActivity(this);
    }

    @Override
    protected void onResume() {
        // 如果用户已退出登录，结束当前页面
        if (isNeedLogin && getSaveBooleanData("sp_is_login_out", false)) {
            // relogin writes sp_is_login_out as true, so after a relogin each screen that still
            // needs login closes itself when it resumes; subclasses set isNeedLogin to false to
            // stay open.
            finish();
        }

        // super.onResume is still called after finish(), because the platform requires the super
        // call on every resume.
        super.onResume();
    }

    /**
     * When false, the next onStop does not arm the lock. onRestart clears it while the lock screen
     * covers this activity, so being stopped behind GestureLockActivity does not arm the lock
     * again; a RESULT_OK from the lock sets it back to true.
     */
    public boolean stop = true;

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping SplashActivity or LoginActivity clears the flag instead of setting it, so
        // leaving those screens never leads to the lock screen.
        if (!(this instanceof SplashActivity) && !(this instanceof LoginActivity)) {
            if (stop)
                GlobalPamas.passlock = true;
        } else {
            GlobalPamas.passlock = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning result clears the flag, whatever the request code was.
        GlobalPamas.passlock = false;
        if (requestCode == INTENT_LOCK_REQUESTCODE) {
            if (resultCode == RESULT_OK) {
                stop = true;
            } else {
                // Any result other than RESULT_OK from the lock screen, for example when it is
                // closed without unlocking, finishes every registered activity.
                app.finishAllActivity();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Trace: the user leaves the app from a detail screen, and onStop sets passlock to true
        // because stop is true. On return, onRestart sees true, sets stop to false, clears the
        // flag and starts the lock screen with the two extras as given.
        if (GlobalPamas.passlock) {
            stop = false;
            GlobalPamas.passlock = false;
            Intent it = new Intent(this, GestureLockActivity.class);
            it.putExtra("gesturelock_sort", 104);
            it.putExtra("gesturelock_iscb", false);
            startActivityForResult(it, INTENT_LOCK_REQUESTCODE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 提交成功后的处理
     *
     * @param oUrl
     * @param backUrl
     * @param todo
     */
    public void oaSubmitSuccess(String oUrl, String backUrl, final int todo) {

        Log.log(TAG, "我是判段url包含oasubmitsuccess");
        //直接进行处理url中的参数
        if (todo != -1) {
            //直接finish,结束当前页面
            this.setResult(2);
            this.showConfirmFinishDialog("已成功提交到系统");

        } else {
            // Copied into a final local so that the anonymous listener below can read it when the
            // button is pressed.
            final String current_oUrl = backUrl;
            this.showAlertDialog(false, null, "已成功提交到系统",
                    new String[]{"确定"},
                    new DialogButtonClickListener() {

                        @Override
                        public void positiveButtonClick() {
                            Intent backUri = new Intent();
                            backUri.putExtra("current", current_oUrl);
                            BaseActivity.this.setResult(2, backUri);
                            BaseActivity.this.finish();
                        }

                        @Override
                        public void neutralButtonClick() {

                        }

                        @Override
                        public void negativeButtonClick() {

                        }
                    });

        }
    }

    /**
     * phone拨号
     *
     * @param oUrl
     */
    public void phoneCall(String oUrl) {
        // Takes the text after the last slash and removes hyphens, for example
        // ".../tel/400-123-4567" gives "4001234567". With no slash, lastIndexOf returns -1, so +1
        // gives 0 and the whole string is used.
        final String tel = oUrl.substring(oUrl.lastIndexOf("/") + 1).replace("-", "");
        this.showAlertDialog(false, null, "拨打:" + tel,
                new String[]{"取消", "确定"},
                new DialogButtonClickListener() {

                    @Override
                    public void positiveButtonClick() {

                    }

                    @Override
                    public void neutralButtonClick() {
                        // The call is placed from the neutral callback of this two-button dialog;
                        // the positive and negative callbacks do nothing.
                        BaseActivity.this.gotoCALL(tel);
                    }

                    @Override
                    public void negativeButtonClick() {

                    }
                });
    }

    /**
     * Null, empty or whitespace-only text leaves the field unchanged. Otherwise the trimmed text
     * is set and the cursor moves to its end, because an EditText holds an Editable, which is
     * Spannable.
     */
    protected void setEditText(EditText edit, String text) {
        if (text != null) {
            text = text.trim();
            if (!"".equals(text)) {
                edit.setText(text);
                CharSequence content = edit.getText();
                if (content instanceof Spannable) {
                    Spannable spanText = (Spannable) content;
                    Selection.setSelection(spanText, content.length());
                }
            }
        }
    }

    /**
     * Error codes 100000, 100001, 100005 and 100008 show a prompt whose button calls relogin. Any
     * other code shows result.msg, with HTTP 500 replaced by a fixed service-error text. isFinish
     * chooses between a dialog that finishes this screen and one that only closes, titled with
     * operation.
     */
    protected void dealErrorMsg(String operation, RequestBaseResult result,
                                boolean isFinish) {
        // LogicError或HttpError错误集合
        switch (result.error) {
            case 100000:
            case 100001:
            case 100005:
            case 100008:
                showAlertDialog(false, "提示", result.msg, new String[]{"确定"}, new DialogButtonClickListener() {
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
                break;
            default:
                switch (result.httpCode) {
                    case 500:
                        // This overwrites the server's message inside the caller's result object,
                        // not a copy, so the caller sees the changed msg too.
                        result.msg = "系统服务异常";
                        break;
                }
                if (!TextUtils.isEmpty(operation)) {
                    String msg = result.msg;
                    if (isFinish)
                        showConfirmFinishDialog(msg);
                    else
                        showConfirmDialog(operation, msg);
                } else {
                    String msg = result.msg;
                    if (isFinish)
                        showConfirmFinishDialog(msg);
                    else
                        showConfirmDialog(operation, msg);
                }
                break;
        }
    }


    private TextView tv_title;
    protected LinearLayout btn_back;
    private TextView tv_left;
    private TextView tv_right;
    private Button btn_right;

    /**
     * The current content view must contain head_tv_title; otherwise findViewById returns null and
     * setText throws.
     */
    public void setHeadTitle(String title) {
        tv_title = (TextView) this.findViewById(R.id.head_tv_title);
        tv_title.setText(title);
    }

    // 默认的结束activity

    public void setHeadBackBtn() {
        // Shows the shared header back button and makes it finish this activity with whatever
        // result was set before.
        btn_back = (LinearLayout) this.findViewById(R.id.head_bt_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BaseActivity.this.finish();
            }
        });
    }

    // 自定义结束当前activity时的 终点activity的resultCode

    public void setHeadBackBtn(final int result) {
        // Same as the overload above, but the given result code is set just before finishing, so
        // the caller's onActivityResult receives it.
        btn_back = (LinearLayout) this.findViewById(R.id.head_bt_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BaseActivity.this.setResult(result);
                BaseActivity.this.finish();
            }
        });

    }

    /**
     * The header left text starts hidden in the layout, so it is made visible before the text is
     * set.
     */
    public void setHeadLeft(String left) {
        tv_left = (TextView) this.findViewById(R.id.head_tv_left);
        tv_left.setVisibility(View.VISIBLE);
        tv_left.setText(left);
    }

    public void setHeadRightBtn() {
        // Only makes the right button visible; no click listener is attached here.
        btn_right = (Button) this.findViewById(R.id.head_bt_right);
        btn_right.setVisibility(View.VISIBLE);
    }

    public void setHeadRightText(String right) {
        tv_right = (TextView) this.findViewById(R.id.head_tv_right);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText(right);
    }

    // *************************************************************************************************************
    // *********************************************视图操作部分************************************************************
    // *************************************************************************************************************

    /**
     * 点击事件
     *
     * @param v
     */
    public void onClick(View v) {
        // Public and taking a View, so it can serve as a layout onClick target; repeat taps are
        // filtered out and the view id is passed on to the onClick(int) hook.
        int viewId = v.getId();

        if (!isDoubleClick(viewId)) {
            onClick(viewId);
        }
    }

    /**
     * Empty hook that subclasses override to handle clicks that passed the double-click filter.
     */
    protected void onClick(int viewId) {

    }

    /**
     * 按钮是否被连续点击
     *
     * @param clickViewId
     * @return
     */
    protected final boolean isDoubleClick(int clickViewId) {
        boolean bool;
        long curTime = System.currentTimeMillis();
        // Trace: view A tapped at t=1000 is recorded; A again at 1300 is 300 ms later, so it
        // returns true and the time is not updated; A at 1600 compares against 1000 (600 ms) and
        // passes. A tap on another id always passes and becomes the new reference.
        if (preClickViewId == clickViewId && curTime - preClickTime < 500L) {
            bool = true;

        } else {
            preClickTime = curTime;
            preClickViewId = clickViewId;
            bool = false;
        }

        return bool;
    }

    /**
     * 隐藏输入法
     */
    protected final void hideKeyboard() {
        // Without a focused view there is no window token to pass, so nothing is hidden.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusView = getCurrentFocus();
        if (focusView != null) {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 外部拨打电话
     *
     * @param tel
     */
    protected void gotoCALL(String tel) {
        // ACTION_CALL dials at once with no confirmation from the dialer, and the platform
        // requires the CALL_PHONE permission for it; startActivity throws a SecurityException if
        // it has not been granted.
        Intent it = new Intent(Intent.ACTION_CALL);
        it.setData(Uri.parse("tel:" + tel));
        startActivity(it);
    }

    /**
     * 外部发送短信
     *
     * @param phoneNumber
     */
    protected void gotoSMS(String phoneNumber) {
        // The smsto: URI opens a messaging app's compose screen addressed to the number; nothing
        // is sent automatically.
        Intent it = new Intent(Intent.ACTION_SENDTO);
        it.setData(Uri.parse("smsto:" + phoneNumber));
        startActivity(it);
    }

    /**
     * 外部发送短信,并且携带信息
     *
     * @param phoneNumber
     */
    protected void gotoSMS(String phoneNumber, String smsBoby) {
        Intent it = new Intent(Intent.ACTION_SENDTO);
        it.setData(Uri.parse("smsto:" + phoneNumber));
        // "sms_body" is the extra key that messaging apps read to pre-fill the message text.
        it.putExtra("sms_body", smsBoby);
        startActivity(it);
    }

    /**
     * 外部发送彩信（发送图片）
     *
     * @param phoneNumber
     * @param smsBoby
     */
    protected void gotoMMS(String phoneNumber, String mmsSubject,
                           String smsBoby, Uri uri) {
        Intent it = new Intent(Intent.ACTION_SEND);
        it.putExtra("address", phoneNumber);
        it.putExtra("compose_mode", false);
        it.putExtra("exit_on_sent", true);
        it.putExtra("subject", mmsSubject);
        it.putExtra("sms_body", smsBoby);
        it.putExtra(Intent.EXTRA_STREAM, uri);
        it.setType("image/*");
        startActivity(it);
    }

    /**
     * 当前是否在wifi上，不是则提示流量收费。然后执行回调
     *
     * @param onContinue 继续
     * @param onRefuse   拒绝
     */
    protected final void accreditConnect(final DialogInterface.OnClickListener onContinue,
                                         final DialogInterface.OnClickListener onRefuse) {
        // With no network the connection dialog is shown and neither callback runs. On mobile
        // data, unless sp_use_mobile_network is true, a prompt runs onContinue with 0 (positive)
        // or 1 (neutral), or onRefuse with 2 (negative). Otherwise onContinue runs at once with
        // -1.
        if (Utils.isNetworkConnected()) {
            boolean flag = !getSaveBooleanData("sp_use_mobile_network", false);
            // 当前是手机网络
            if (Utils.isMobileConnected() && flag) {
                showAlertDialog(false, null, "您现在使用的是移动网络，可能会产生流量费用，是否继续？",
                        new String[]{"继续", "不再提示", "拒绝"}, new DialogButtonClickListener() {

                            @Override
                            public void positiveButtonClick() {
                                // The dialog argument passed to the callbacks is always null here,
                                // so callbacks must rely only on the which value; onContinue must
                                // not be null, because it is called without a check.
                                onContinue.onClick(null, 0);
                            }

                            @Override
                            public void neutralButtonClick() {
                                // This method does not write sp_use_mobile_network itself, so the
                                // value 1 is the only signal a caller gets for this choice.
                                onContinue.onClick(null, 1);
                            }

                            @Override
                            public void negativeButtonClick() {
                                if (onRefuse != null)
                                    onRefuse.onClick(null, 2);
                            }
                        });

            } else {
                onContinue.onClick(null, -1);
            }

        } else {
            showConnectionDialog();
        }

    }

    /**
     * Holds the most recently created wait or confirm dialog; each showWaitDialog call and
     * showConfirmDialog(message, listener) replaces it, and dismissDialog only acts on the latest
     * one.
     */
    private CustomAlertDialog waitDialog;

    protected final void showListDialog(String title, final String[] items, final DialogInterface.OnClickListener dialog) {
        // Uses the platform AlertDialog instead of CustomAlertDialog, so unlike the other dialogs
        // it keeps the default cancelable behaviour.
        new AlertDialog.Builder(this).setTitle(title).setItems(items, dialog).create().show();
    }

    protected final CustomAlertDialog showWaitDialog() {
        return showWaitDialog("加载中...");
    }

    protected final CustomAlertDialog showWaitDialog(String message) {
        // Loading style with an empty title and no buttons, and createAlertDialog makes it
        // non-cancelable, so only dismissDialog closes it.
        waitDialog = createAlertDialog(true, "", message, null, null).create();
        if (!isFinishing() && !waitDialog.isShowing())
            waitDialog.show();

        return waitDialog;
    }

    protected final CustomAlertDialog showWaitDialog(Boolean flag, String message) {
        // flag is a boxed Boolean that is unboxed when passed on, so null throws a
        // NullPointerException.
        waitDialog = createAlertDialog(flag, "", message, null, null).create();
        if (!isFinishing() && !waitDialog.isShowing())
            waitDialog.show();

        return waitDialog;
    }

    protected final CustomAlertDialog showWaitDialog(final DialogInterface.OnClickListener listener) {
        return showWaitDialog("加载中...", listener);
    }

    protected final CustomAlertDialog showWaitDialog(String message, final DialogInterface.OnClickListener listener) {
        // Wait dialog with a single cancel button; the listener receives the dialog itself and
        // which 0.
        waitDialog = createAlertDialog(true, "", message,
                new String[]{"取消"}, new DialogButtonClickListener() {

                    @Override
                    public void positiveButtonClick() {
                        if (listener != null)
                            listener.onClick(waitDialog, 0);
                    }

                    @Override
                    public void neutralButtonClick() {

                    }

                    @Override
                    public void negativeButtonClick() {

                    }
                }).create();
        if (!isFinishing() && !waitDialog.isShowing())
            waitDialog.show();
        return waitDialog;
    }

    protected final void dismissDialog() {
        // Does nothing if no wait dialog was ever created, if it is already hidden, or if the
        // activity is finishing.
        if (waitDialog != null && waitDialog.isShowing() && !isFinishing())
            waitDialog.dismiss();
    }

    protected final void showConfirmDialog(String title, String message) {
        // The button only closes the dialog; title may be null or empty, as dealErrorMsg can pass
        // it.
        showAlertDialog(false, title, message,
                new String[]{"确定"},
                new DialogButtonClickListener() {

                    @Override
                    public void positiveButtonClick() {

                    }

                    @Override
                    public void neutralButtonClick() {

                    }

                    @Override
                    public void negativeButtonClick() {

                    }
                });
    }

    protected final CustomAlertDialog showConfirmDialog(String message, final DialogInterface.OnClickListener listener) {
        // Stored in waitDialog, so dismissDialog can close this confirm dialog and any earlier
        // wait dialog loses its reference. Only the neutral callback acts, calling the listener
        // with which 0.
        waitDialog = createAlertDialog(false, "提示", message,
                new String[]{"取消", "确定"},
                new DialogButtonClickListener() {

                    @Override
                    public void positiveButtonClick() {

                    }

                    @Override
                    public void neutralButtonClick() {
                        if (listener != null)
                            listener.onClick(waitDialog, 0);
                    }

                    @Override
                    public void negativeButtonClick() {

                    }
                }).create();
        if (!isFinishing() && !waitDialog.isShowing())
            waitDialog.show();
        return waitDialog;
    }

    protected final void showConfirmCallDialog(String message) {
        // None of the callbacks do anything, so both buttons only close the dialog and no call is
        // made.
        showAlertDialog(false, null, message,
                new String[]{"取消", "确定"}, new DialogButtonClickListener() {

                    @Override
                    public void positiveButtonClick() {

                    }

                    @Override
                    public void neutralButtonClick() {

                    }

                    @Override
                    public void negativeButtonClick() {

                    }
                });
    }

    protected final void showConfirmFinishDialog(String message) {
        // Pressing the only button finishes this activity.
        showAlertDialog(false, null, message, new String[]{"确定"},
                new DialogButtonClickListener() {

                    @Override
                    public void positiveButtonClick() {
                        BaseActivity.this.finish();
                    }

                    @Override
                    public void neutralButtonClick() {

                    }

                    @Override
                    public void negativeButtonClick() {

                    }
                });
    }

    //添加了一个参数code，点击确定执行不同的结束操作
    protected final void showConfirmFinishDialog(final int code, String message, final Context context) {
        // With code -1, OK calls toMainOrLogin when context is a SplashActivity and otherwise does
        // nothing. With any other code, OK finishes this activity.
        showAlertDialog(false, null, message, new String[]{"确定"},
                new DialogButtonClickListener() {

                    @Override
                    public void positiveButtonClick() {
                        if (code == -1) {
                            if (context instanceof SplashActivity) {
                                SplashActivity sa = (SplashActivity) context;
                                sa.toMainOrLogin();
                            }

                        } else {
                            BaseActivity.this.finish();
                        }
                    }

                    @Override
                    public void neutralButtonClick() {

                    }

                    @Override
                    public void negativeButtonClick() {

                    }
                });
    }

    protected final void showConfirmFinishDialog(String message,
                                                 final int resultCode) {
        showAlertDialog(false, null, message, new String[]{"确定"},
                new DialogButtonClickListener() {

                    @Override
                    public void positiveButtonClick() {
                        // The result code is set before finish() so that it reaches the caller's
                        // onActivityResult.
                        setResult(resultCode);
                        BaseActivity.this.finish();
                    }

                    @Override
                    public void neutralButtonClick() {

                    }

                    @Override
                    public void negativeButtonClick() {

                    }
                });
    }

    protected final void showConfirmDialog(String message) {
        // Same as the titled overload above, but always with no title.
        showAlertDialog(false, null, message,
                new String[]{"确定"}, new DialogButtonClickListener() {

                    @Override
                    public void positiveButtonClick() {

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
     * 退出dialog
     */

    protected final void showExitDialog() {
        // Confirming resets the shared customer-centre fields in GlobalPamas to their defaults and
        // then finishes every registered activity; cancelling does nothing.
        showAlertDialog(false, null, "是否确定退出<" + getString(R.string.app_name) + ">？",
                new String[]{"取消", "确定"}, new DialogButtonClickListener() {

                    @Override
                    public void positiveButtonClick() {
                    }

                    @Override
                    public void neutralButtonClick() {
                        // 重置客户中心信息
                        GlobalPamas.deptID = 0;
                        GlobalPamas.changeId = 0;
                        GlobalPamas.click_position = -1;
                        GlobalPamas.scroll_right_position = 0;
                        GlobalPamas.names = null;
                        GlobalPamas.ids = null;
                        GlobalPamas.userNames = null;
                        // The lists are recreated empty rather than left null, so code that reads
                        // them after the reset finds empty lists.
                        GlobalPamas.names = new ArrayList<String>();
                        GlobalPamas.userNames = new ArrayList<String>();
                        GlobalPamas.ids = new ArrayList<Integer>();
                        BaseActivity.this.app.finishAllActivity();
                    }

                    @Override
                    public void negativeButtonClick() {

                    }
                });
    }


    // 没有网络dialog
    protected final void showConnectionDialog() {
        // The positive button opens the system wireless settings; the other button only closes the
        // dialog.
        showAlertDialog(false, null, "您的设备没有连接到网络，是否现在连接？",
                new String[]{"连接", "稍后"},
                new DialogButtonClickListener() {

                    @Override
                    public void positiveButtonClick() {
                        startActivity(new Intent(
                                Settings.ACTION_WIRELESS_SETTINGS));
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
     * 弹出对话框
     *
     * @param message
     * @param buttonNames
     * @param listener
     */
    protected final void showAlertDialog(boolean isLoading, String title, String message, String[] buttonNames,
                                         DialogButtonClickListener listener) {
        // The dialog is not shown while the activity is finishing, so it never tries to attach a
        // window to an activity that is going away.
        CustomAlertDialog dialog = createAlertDialog(isLoading, title, message, buttonNames, listener).create();
        if (!isFinishing())
            dialog.show();
    }

    /**
     * 创建对话框
     *
     * @param isLoading
     * @param title
     * @param message
     * @param buttonNames
     * @param listener
     * @return
     */
    private Builder createAlertDialog(boolean isLoading, String title, String message, String[] buttonNames,
                                      DialogButtonClickListener listener) {
        // All dialogs built here are non-cancelable, so back and outside touches do not close
        // them. Buttons come only from buttonNames, and wait dialogs pass null for both names and
        // listener.
        Builder builder = new Builder(this);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setIsLoading(isLoading);
        builder.setCancelable(false);
        builder.addButton(buttonNames, listener);
        return builder;
    }

    // *************************************************************************************************************
    // ***************************************************登录注销已部分***********************************************
    // *************************************************************************************************************

    public final SharedPreferences getSP() {
        // Every preference helper reads or writes this single private file; the platform returns
        // the same cached instance on each call.
        return getSharedPreferences("huaxiaSP", Context.MODE_PRIVATE);
    }

    public final void saveData(String key, String value) {
        // commit() writes to disk synchronously on the calling thread; its boolean result is not
        // checked by any of these saveData overloads.
        getSP().edit().putString(key, value).commit();
    }

    public final void saveData(String key, int value) {
        getSP().edit().putInt(key, value).commit();
    }

    public final void saveData(String key, boolean value) {
        getSP().edit().putBoolean(key, value).commit();
    }

    public final void saveData(String key, float value) {
        getSP().edit().putFloat(key, value).commit();
    }

    public final void saveData(String key, long value) {
        getSP().edit().putLong(key, value).commit();
    }

    /**
     * Each getter returns the default when the key is missing, and the platform throws a
     * ClassCastException if the key was stored with another type.
     */
    public final String getSaveStringData(String key, String defaultValue) {
        return getSP().getString(key, defaultValue);
    }

    public final int getSaveIntData(String key, int defaultValue) {
        return getSP().getInt(key, defaultValue);
    }

    public final boolean getSaveBooleanData(String key, boolean defaultValue) {
        return getSP().getBoolean(key, defaultValue);
    }

    public final float getSaveFloatData(String key, float defaultValue) {
        return getSP().getFloat(key, defaultValue);
    }

    public final long getSaveLongData(String key, long defaultValue) {
        return getSP().getLong(key, defaultValue);
    }

    /**
     * 重新登录
     */
    public void relogin() {
        // Does nothing on LoginActivity itself. Otherwise it sets the logout flag, clears the
        // stored tokens of the current user, opens login with that user, then finishes every
        // registered activity. LoginActivity's own onCreate has not run yet, so finishAllActivity
        // does not close it.
        if (!(this instanceof LoginActivity)) {
            // 将用户登录状态更改为未登录
            saveData("sp_is_login_out", true);

            // 查询最后一次登录的用户为重新登录的用户
            LoginDao dao = new LoginDao(this);
            LoginInfo loginInfoLast = dao.getCurrentUser();

            // 清除当前的登录用户信息
            clearLoginInfo(loginInfoLast);

            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("LoginUser", loginInfoLast);
            startActivity(intent);
            app.finishAllActivity();
        }
    }

    /**
     * 清除用户登录信息
     *
     * @param loginInfo 用户登录信息
     */
    private void clearLoginInfo(LoginInfo loginInfo) {
        if (loginInfo != null) {
            // Clears the session fields but keeps the record itself, so the same user can be
            // passed to the login screen in the "LoginUser" extra.
            loginInfo.isCurrentUser = 0;
            loginInfo.token = "";
            loginInfo.tokenExpire = "";
            loginInfo.cookie = "";
            loginInfo.cookieExpire = "";

            // 更新本地用户信息
            LoginDao dao = new LoginDao(this);
            // Writes the cleared fields back to the database before the static copy is replaced.
            dao.update(loginInfo);

            // 重置静态信息

            Constants.loginInfo = loginInfo;
        }
    }

    //用户退出登录
    public void userQuit() {
        // Logout is handled entirely by LogoutLogic, which is given the base context rather than
        // the activity.
        LogoutLogic logic = new LogoutLogic(getBaseContext());
        logic.userBack();
    }

    /**
     * 去登录页面
     */
    protected void intentToLogin() {
        // 进入登录页面
        Intent intent = new Intent(this, LoginActivity.class);

        // 查询最后一次登录的用户为重新登录的用户
        LoginDao dao = new LoginDao(this);
        // Unlike relogin, this neither sets the logout flag nor clears the stored tokens; it
        // passes the current user unchanged to the login screen.
        LoginInfo loginInfoLast = dao.getCurrentUser();

        intent.putExtra("LoginUser", loginInfoLast);
        startActivity(intent);
        app.finishAllActivity();
    }

    //-------------------------------华为push实例-----------------------------------------------

    /**
     * 连接失败处理函数
     * @param connectionResult connectionResult
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Failures are only logged; a later isConnected call is what starts a new connect attempt.
        Log.log(TAG, "PUSh连接:onConnectionFailed, ErrorCode: " + connectionResult.getErrorCode());
    }

    /**
     * 连接成功处理函数
     */
    @Override
    public void onConnected() {
        Log.log(TAG, "PUSh连接:onConnected, IsConnected: " + huaweiApiClient.isConnected());
        // A successful connection leads straight to the token request, so each activity's onCreate
        // connection ends in a getToken call.
        getToken();
    }

    /**
     * 连接断开或被关闭的回调方法
     * @param cause cause
     */
    @Override
    public void onConnectionSuspended(int cause) {
        // Suspension is only logged; nothing reconnects here.
        Log.log(TAG, "PUSh连接:onConnectionSuspended, cause: " + cause + ", IsConnected: " + huaweiApiClient.isConnected());
    }


    /**
     * Huawei Push连接判断
     *
     * @return true -> 连接成功; false -> 连接失败
     */
    public boolean isConnected() {
        // Returns true only when the client reports a connection. When it does not, connect() is
        // started again, and its outcome arrives later through onConnected, which calls getToken
        // again.
        boolean bResult = false;

        Log.log(TAG, "PUSh连接判断:HMS is disconnect. getAppID = " + huaweiApiClient.getAppID());
        if (null != huaweiApiClient && huaweiApiClient.isConnected()) {
            Log.log(TAG, "PUSh连接成功:isConnected.true");
            bResult = true;
        } else {
            Log.log(TAG, "PUSh连接失败:isConnected.false");
            huaweiApiClient.connect();
        }

        return bResult;
    }

    public void getState() {
        // The push-state request runs on a new thread only when connected, and its return value is
        // not used here.
        if (isConnected()) {
            new Thread() {
                @Override
                public void run() {
                    // 获取push状态
                    HuaweiPush.HuaweiPushApi.getPushState(huaweiApiClient);
                }
            }.start();
        }
    }

    /**
     * 获取token方法
     */
    public void getToken() {
        // When not connected, the token last saved under "hw_decicetken" is sent to the server
        // instead. When connected, a new thread requests a token and blocks on await() there
        // rather than on the UI thread.
        if (!isConnected()) {
            sendDeviceToken();
        } else {
            new Thread() {
                @Override
                public void run() {
                    // 获取token
                    PendingResult<TokenResult> tokenResult = HuaweiPush.HuaweiPushApi.getToken(huaweiApiClient);

                    // 在该方法，可以不用处理结果
                    tokenResult.await();

                }
            }.start();

            Log.log(TAG, "PUSh连接成功:get token failed, HMS is disconnect.");
        }
    }

    public void sendDeviceToken() {
        // An absent preference gives an empty string, and that value is stored in the global and
        // sent all the same.
        GlobalPamas.HW_DECICE_TOKEN = getSaveStringData("hw_decicetken", "");

        SendDeviceTokenLogic sdtLogic = new SendDeviceTokenLogic() {

            @Override
            public void updateUIByError(RequestBaseResult result) {
                // isFinish is true, so any error except the relogin codes shows a dialog whose
                // button finishes the current activity; success is ignored.
                dealErrorMsg("失败", result, true);
            }

            @Override
            public void updateUIBySucess(RequestBaseResult result) {
            }

        };

        sdtLogic.send(GlobalPamas.HW_DECICE_TOKEN);
    }
}
