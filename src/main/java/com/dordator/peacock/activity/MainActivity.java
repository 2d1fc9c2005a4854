/*
 * Runs the app's main screen: four bottom tabs swap fragments into fl_main, and a right-side
 * DrawerLayout holds ll_work_right, whose content depends on the tab. onCreate runs a fixed setup
 * chain and picks the starting tab. onClick then switches tabs, with a 400 ms guard against rapid
 * switching. The field index (0 to 3) tracks the current tab and is shared by the drawer-close
 * listener, the broadcast receiver and the shake detector. Startup also syncs favourites and
 * common contacts using per-user timestamps in saved data. A shake on the third tab resets it
 * through a Handler message, and GlobalPamas static fields carry department and search state
 * between this activity and its fragments.
 */
package com.dordator.peacock.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dordator.peacock.DBmodel.Common;
import com.dordator.peacock.DBmodel.Contact;
import com.dordator.peacock.DBmodel.Dept;
import com.dordator.peacock.DBmodel.LoginInfo;
import com.dordator.peacock.DBmodel.MyCollectEntity;
import com.dordator.peacock.Logic.ContactsCommonLogic;
import com.dordator.peacock.Logic.MyCollectLogic;
import com.dordator.peacock.R;
import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.dbDao.CommonDao;
import com.dordator.peacock.dbDao.ContactDao;
import com.dordator.peacock.dbDao.DesktopDao;
import com.dordator.peacock.dbDao.MyCollectDao;
import com.dordator.peacock.fragment.FragmentFirst;
import com.dordator.peacock.fragment.FragmentFourth;
import com.dordator.peacock.fragment.FragmentSecond;
import com.dordator.peacock.fragment.FragmentSlidingContact;
import com.dordator.peacock.fragment.FragmentSlidingRightSetting;
import com.dordator.peacock.fragment.FragmentThird;
import com.dordator.peacock.interfac.OnFragmentPassValuesListener;
import com.dordator.peacock.model.response.RequestBaseResult;
import com.dordator.peacock.utility.Log;
import com.dordator.peacock.utility.Utils;
import com.dordator.peacock.view.CustomAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseFragmentActivity implements
        android.view.View.OnClickListener,
        OnFragmentPassValuesListener {

    private String TAG = "MainActivity";
    public static final int CASE_DEFAULT_MSG = 1;
    public static final int CASE_SEARCH_RESULT = 2;
    private Button btn_main_first, btn_main_second, btn_main_third,
            btn_main_fourth;
    private LinearLayout ll_main_two, ll_main_three, ll_main_four, ll_main_one;
    private LinearLayout rg_main;

    private FragmentSecond secondFragment;
    private FragmentThird thirdFragment;
    /**
     * Rebuilt on every third-tab click from GlobalPamas.deptID; it is shown only when that id is
     * non-zero.
     */
    private FragmentThird fragmentThirdDept;
    /**
     * Holds the no-argument FragmentThird made in initView, so the third tab reuses that same
     * instance whenever GlobalPamas.deptID is 0.
     */
    private FragmentThird fragmentThirdpre;
    private FragmentFourth fourthFragment;
    /**
     * A fresh instance is installed in the drawer each time tab one is shown, and at startup on
     * the notification and default paths. onDrawerClosed calls updateSetting on it whenever index
     * is not 2.
     */
    private FragmentSlidingRightSetting settingFragment;

    private int userID;

    /**
     * 0 to 3 for the first to fourth tab. onClick and initData set it, and it stays 0 on the
     * tab-one startup paths.
     */
    private int index = 0;

    private DrawerLayout dl_work;

    /**
     * Set by getIntentData, which must run before initData reads it to choose the tab-one startup
     * path.
     */
    private boolean isNotification = false;

    private MyCollectDao dao;
    /**
     * Minimum gap in milliseconds between accelerometer samples that onSensorChanged processes.
     */
    private static final int UPTATE_INTERVAL_TIME = 50;
    private CommonDao commonDao;
    /**
     * The Message.what value that the shake detector sends to handler.
     */
    private static final int SENSOR_SHAKE = 10;
// X、Y、Z三轴方向的重力加速度
    private float lastX;
    private float lastY;
    private float lastZ;
    private Vibrator vibrator;
    // 传感器管理
    private SensorManager sensorManager;
    /**
     * Time in milliseconds of the last processed sample. It starts at 0, so the first sample
     * always passes the interval check.
     */
    private long lastUpdateTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. init sets userID before getCollect and getCommon build their
        // per-user keys. initView finds the buttons before initDeskAttr writes the desk name.
        // initDeskAttr creates secondFragment and getIntentData sets isNotification, and initData
        // needs both. The other activities finish after initData, since a chat's finish clears the
        // GlobalPamas.deptID that initData opens.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        isNeedLogin = false;
        init();
        getCollect();
        getCommon();
        initView();
        initDeskAttr();
        getIntentData();
        initData();
        app.finishNoMainActivity();
        setListener();
        Utils.startNoticeService(this);
    }

    /**
     * Cached by init and used by the four set*TagBg methods, so those must not run before init.
     */
    private Resources res;

    private void init() {
        res = this.getResources();
        receiver = new MessageReceiver();
        // Used to build the per-user saved-data keys "MyCollectDate"+userID and "value"+userID,
        // and to look up the user's own department in initData.
        userID = LoginInfo.getCurrentUserID(this);
        // 初始化传感器管理器
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Stores true under the key "wel" each time this screen is created.
        saveData("wel", true);
    }

    private String deskName;

    /**
     * Reads the desk name and shows it on the second tab's button. The FragmentSecond is created
     * only once; a later call just passes it the new name.
     */
    private void initDeskAttr() {
        deskName = new DesktopDao(this).queryDeskName();
        btn_main_second.setText(deskName);
        if (secondFragment == null) {
            secondFragment = new FragmentSecond(deskName);
        } else {
            secondFragment.setDeskName(deskName);
        }
    }

    /**
     * With true, shows the selected icon in the textlight colour; with false, the normal icon in
     * texthint. Each tab switch calls all four of these with exactly one true.
     */
    private void setSecondTagBg(boolean b) {
        Drawable myImage;
        if (b) {
            myImage = res.getDrawable(R.drawable.second_selected);
            btn_main_second.setCompoundDrawablesWithIntrinsicBounds(null, myImage, null, null);
            btn_main_second.setTextColor(res.getColor(R.color.textlight));
        } else {
            myImage = res.getDrawable(R.drawable.second_normal);
            btn_main_second.setCompoundDrawablesWithIntrinsicBounds(null, myImage, null, null);
            btn_main_second.setTextColor(res.getColor(R.color.texthint));
        }
    }

    private void setFirstTagBg(boolean b) {
        Drawable myImage;
        if (b) {
            myImage = res.getDrawable(R.drawable.first_selected);
            btn_main_first.setCompoundDrawablesWithIntrinsicBounds(null, myImage, null, null);
            btn_main_first.setTextColor(res.getColor(R.color.textlight));
        } else {
            myImage = res.getDrawable(R.drawable.first_normal);
            btn_main_first.setCompoundDrawablesWithIntrinsicBounds(null, myImage, null, null);
            btn_main_first.setTextColor(res.getColor(R.color.texthint));
        }
    }

    private void setThirdTagBg(boolean b) {
        Drawable myImage;
        if (b) {
            myImage = res.getDrawable(R.drawable.third_selected);
            btn_main_third.setCompoundDrawablesWithIntrinsicBounds(null, myImage, null, null);
            btn_main_third.setTextColor(res.getColor(R.color.textlight));
        } else {
            myImage = res.getDrawable(R.drawable.third_normal);
            btn_main_third.setCompoundDrawablesWithIntrinsicBounds(null, myImage, null, null);
            btn_main_third.setTextColor(res.getColor(R.color.texthint));
        }
    }

    private void setFourthTagBg(boolean b) {
        Drawable myImage;
        if (b) {
            myImage = res.getDrawable(R.drawable.fourth_selected);
            btn_main_fourth.setCompoundDrawablesWithIntrinsicBounds(null, myImage, null, null);
            btn_main_fourth.setTextColor(res.getColor(R.color.textlight));
        } else {
            myImage = res.getDrawable(R.drawable.fourth_normal);
            btn_main_fourth.setCompoundDrawablesWithIntrinsicBounds(null, myImage, null, null);
            btn_main_fourth.setTextColor(res.getColor(R.color.texthint));
        }
    }

    private void initView() {
        dl_work = (DrawerLayout) findViewById(R.id.dl_work);
        btn_main_first = (Button) findViewById(R.id.btn_main_first);
        btn_main_second = (Button) findViewById(R.id.btn_main_second);
        btn_main_third = (Button) findViewById(R.id.btn_main_third);
        btn_main_fourth = (Button) findViewById(R.id.btn_main_fourth);
        ll_main_one = (LinearLayout) findViewById(R.id.ll_main_one);
        ll_main_two = (LinearLayout) findViewById(R.id.ll_main_two);
        ll_main_three = (LinearLayout) findViewById(R.id.ll_main_three);
        ll_main_four = (LinearLayout) findViewById(R.id.ll_main_four);
        // thirdFragment and fragmentThirdpre point to the same instance. open() and the back key
        // use thirdFragment before any third-tab click has replaced it.
        fragmentThirdpre = thirdFragment = new FragmentThird();
        fourthFragment = new FragmentFourth();
        rg_main = (LinearLayout) findViewById(R.id.rg_main);
        // Measures the bottom bar once, after layout.
        getScrHeight();
    }

    /**
     * Picks the starting tab from the intent and stored settings, in this order of priority: the
     * dept-list extra, a notification launch, the desk-first setting, and otherwise tab one.
     */
    private void initData() {
        Contact contact = new ContactDao(this).queryUserIdData(userID);
        // When no contact row exists for userID, GlobalPamas.userDeptID keeps whatever value it
        // already had.
        if (contact != null) {
            GlobalPamas.userDeptID = contact.dept_id;
        }
        String itent = getIntent().getStringExtra("detail2deptlist");
        // Opens the third tab on GlobalPamas.deptID, with the department contact drawer.
        // preMainRes is set too, so a click on the third tab is then ignored as a repeat.
        if (itent != null && itent.equals("detail2deptlist")) {
            index = 2;
            preMainRes = R.id.ll_main_three;
            getSupportFragmentManager().beginTransaction().replace(R.id.ll_work_right, new FragmentSlidingContact(GlobalPamas.deptID)).commit();
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_main, thirdFragment = new FragmentThird(GlobalPamas.deptID)).commit();
            setThirdTagBg(true);
            setFirstTagBg(false);
            setSecondTagBg(false);
            setFourthTagBg(false);
        } else if (isNotification) {
            settingFragment = new FragmentSlidingRightSetting();
            preMainRes = R.id.ll_main_one;
            getSupportFragmentManager().beginTransaction().replace(R.id.ll_work_right, settingFragment).commit();
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_main, new FragmentFirst()).commit();
        } else if (new DesktopDao(this).queryDeskFirst()) {
            index = 1;
            preMainRes = R.id.ll_main_two;
            dl_work.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_main, secondFragment).commit();
            setSecondTagBg(true);
            setFirstTagBg(false);
            setThirdTagBg(false);
            setFourthTagBg(false);
        } else {
            settingFragment = new FragmentSlidingRightSetting();
            preMainRes = R.id.ll_main_one;
            getSupportFragmentManager().beginTransaction().replace(R.id.ll_work_right, settingFragment).commit();
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_main, new FragmentFirst()).commit();
        }
    }

    /**
     * When the Notification_TAG extra is present, saves 0 under the key named by the tag's value
     * and marks the launch as coming from a notification. Any other launch clears the flag.
     */
    public void getIntentData() {
        String nTag = getIntent().getStringExtra("Notification_TAG");
        Log.log(TAG, "通知栏跳转过来" + nTag);
        if (nTag != null) {
            saveData(nTag, 0);
            isNotification = true;
        } else {
            isNotification = false;
        }

    }

    private void setListener() {
        ll_main_one.setOnClickListener(this);
        ll_main_two.setOnClickListener(this);
        ll_main_three.setOnClickListener(this);
        ll_main_four.setOnClickListener(this);
        dl_work.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int arg0) {

            }

            @Override
            public void onDrawerSlide(View arg0, float arg1) {

            }

            @Override
            public void onDrawerOpened(View arg0) {

            }

            @Override
            public void onDrawerClosed(View arg0) {
                // On tab three the drawer holds FragmentSlidingContact, not the settings fragment,
                // so the settings refresh is skipped there.
                if (index != 2) {
                    settingFragment.updateSetting();
                }
            }
        });
    }

    /**
     * Cancels a running search in the visible third tab before opening the right drawer.
     */
    public void open() {
        if (thirdFragment.isVisible())
            thirdFragment.cancelSearch();
        dl_work.openDrawer(Gravity.RIGHT);
    }

    public void close() {
        dl_work.closeDrawer(Gravity.RIGHT);
    }

    /**
     * preMainRes is the id of the selected tab's container, and preMillis is the elapsed time of
     * the last accepted switch. onClick uses both to drop repeat clicks and rapid switches.
     */
    private int preMainRes = R.id.ll_main_one;
    private long preMillis = 0;

    @Override
    public void onClick(View view) {
        // A click on the tab that is already selected does nothing at all.
        if (preMainRes != view.getId()) {
            // Example: a switch accepted at 1000 ms makes a click on another tab at 1300 ms
            // return, since 300 < 400. preMainRes and preMillis stay unchanged, so a click at 1400
            // ms or later goes through. preMillis is 0 only before the first switch, so that
            // switch is never delayed.
            if (preMillis != 0) {
                long curMillis = SystemClock.elapsedRealtime();
                if (curMillis - preMillis < 400) {
                    return;
                }
            }
            switch (view.getId()) {
                case R.id.ll_main_one:
                    index = 0;
                    // A new settings fragment is created each time rather than reused, so the
                    // drawer starts fresh.
                    settingFragment = new FragmentSlidingRightSetting();
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.ll_work_right, settingFragment).commit();
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fl_main, new FragmentFirst()).commit();
                    setFirstTagBg(true);
                    setSecondTagBg(false);
                    setThirdTagBg(false);
                    setFourthTagBg(false);
                    break;
                case R.id.ll_main_two:
                    // Tabs two and four lock the drawer closed.
                    dl_work.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    index = 1;
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fl_main, secondFragment).commit();
                    setSecondTagBg(true);
                    setFirstTagBg(false);
                    setThirdTagBg(false);
                    setFourthTagBg(false);
                    break;
                case R.id.ll_main_three:
                    // The drawer lists the user's own department (GlobalPamas.userDeptID). The
                    // main area shows the GlobalPamas.deptID department, or the saved no-argument
                    // fragment when that id is 0. thirdFragment is repointed either way, so open()
                    // and the back key act on the one shown.
                    index = 2;
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.ll_work_right,
                                    new FragmentSlidingContact(GlobalPamas.userDeptID)).commit();
                    fragmentThirdDept = new FragmentThird(GlobalPamas.deptID);
                    if (GlobalPamas.deptID != 0) {
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.fl_main, thirdFragment = fragmentThirdDept).commit();
                    } else {
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.fl_main, thirdFragment = fragmentThirdpre).commit();
                    }
                    setThirdTagBg(true);
                    setFirstTagBg(false);
                    setSecondTagBg(false);
                    setFourthTagBg(false);
                    break;
                case R.id.ll_main_four:
                    index = 3;
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fl_main, fourthFragment).commit();
                    dl_work.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    setFourthTagBg(true);
                    setFirstTagBg(false);
                    setSecondTagBg(false);
                    setThirdTagBg(false);
                    break;
            }
            // Recorded only for accepted switches, so the 400 ms window counts from the last real
            // tab change.
            preMainRes = view.getId();
            preMillis = SystemClock.elapsedRealtime();
        }

    }

    /**
     * After the first layout pass, stores rg_main's pixel height in GlobalPamas.bg_heignt. The
     * listener removes itself first, so this runs once.
     */
    private void getScrHeight() {
        ViewTreeObserver vto = rg_main.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // API levels below 16 only have removeGlobalOnLayoutListener;
                // removeOnGlobalLayoutListener exists from 16 on.
                if (Utils.getAndroidSDKVersion() < 16) {
                    rg_main.getViewTreeObserver()
                            .removeGlobalOnLayoutListener(this);
                } else {
                    rg_main.getViewTreeObserver().
                            removeOnGlobalLayoutListener(this);
                }
                int height = rg_main.getHeight();
                GlobalPamas.bg_heignt = height;
                rg_main.invalidate();
            }
        });
    }

    // 监听侧滑联系人界面
    @Override
    public void onPassValues(final Dept dept) {
        // Called with the department chosen in the drawer. The drawer is closed at once, and 100
        // ms later a FragmentThird for dept.id replaces the main area. It also becomes
        // thirdFragment, so search cancelling and the back key reach it.
        close();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fl_main, thirdFragment = new FragmentThird(dept.id)).commit();
            }
        }, 100);
    }

    /**
     * The receiver (created in init) and the accelerometer listener are registered here and
     * unregistered in onPause, so each pair stays balanced across pause and resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_message_receiver");
        registerReceiver(receiver, filter);
        if (sensorManager != null) {
            // 注册传感器(Sensor.TYPE_ACCELEROMETER(加速度传感器))
            sensorManager.registerListener(sensorEventListener, sensorManager
                            .getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
        if (sensorManager != null) {
            // 取消注册
            sensorManager.unregisterListener(sensorEventListener);
        }
    }

    /**
     * Back closes an open drawer first. If none is open, it cancels an active search on the
     * visible third tab, and otherwise shows the exit dialog. The key is always consumed, so back
     * never finishes this activity directly.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dl_work.isDrawerOpen(Gravity.RIGHT))
                close();
            else if (GlobalPamas.is_search_on && thirdFragment.isVisible()) {
                thirdFragment.cancelSearch();
            } else
                showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 同步我的收藏
    public void getCollect() {
        String date = getSaveStringData("MyCollectDate" + userID, GlobalPamas.SCAN_UPDATE_TIME);
        MyCollectLogic mCollectLogic = new MyCollectLogic(this) {
            @Override
            public void requestUpdateOk(String updateTime) {
                saveData("MyCollectDate" + userID, updateTime);
                // requestPostOk uses this dao, and it is only assigned here, before any record is
                // posted.
                dao = new MyCollectDao(MainActivity.this);
                List<MyCollectEntity> mEntit = dao.oldMycollct();
                if (mEntit != null) {
                    for (MyCollectEntity myCollectEntity : mEntit) {
                        postCollect(myCollectEntity);
                    }
                }
            }

            @Override
            public void requestUpdateError(RequestBaseResult baseResult) {

            }

            @Override
            public void requestPostOk(MyCollectEntity myCollectEntity) {
                dao.updateMycollect(myCollectEntity);

            }

            @Override
            public void requestPostError(RequestBaseResult baseResult) {

            }
        };
        mCollectLogic.getCollect(date);
    }

    /**
     * 常用联系人
     */
    public void getCommon() {
        // Assigned before the request starts, because the update and post callbacks both use
        // commonDao.
        commonDao = new CommonDao(MainActivity.this);
        commonDao.queryLoginBool();
        String date = getSaveStringData("value" + userID, "20150129181818");
        ContactsCommonLogic cLogic = new ContactsCommonLogic(this) {
            @Override
            public void requestUpdateOk(String updateTime) {
                super.requestUpdateOk(updateTime);
                saveData("value" + userID, updateTime);
                List<Common> common = new ArrayList<>();
                common = commonDao.oldCommon();
                if (common != null) {
                    for (Common common1 : common) {
                        postCommon(common1);
                    }
                }
            }

            @Override
            public void requestUpdateError(RequestBaseResult baseResult) {
                super.requestUpdateError(baseResult);
            }

            @Override
            public void requestPostError(RequestBaseResult baseResult) {
                super.requestPostError(baseResult);
            }

            @Override
            public void requestPostOk(Common common) {
                super.requestPostOk(common);
                commonDao.updateDate(common);
            }
        };
        cLogic.getUpdateCommon(date);
    }

    private MessageReceiver receiver;

    /**
     * Asks before dialling. Only the neutral button places the call, with ACTION_CALL on a tel:
     * URI; the other two buttons just close.
     */
    public void showDialogPhone(final String mobile) {

        showAlertDialog(false, null, "拨打：" + mobile, new String[]{"取消", "确定"},
                new CustomAlertDialog.DialogButtonClickListener() {

                    @Override
                    public void positiveButtonClick() {

                    }

                    @Override
                    public void neutralButtonClick() {
                        Intent mIntent = new Intent(Intent.ACTION_CALL);
                        Uri data = Uri.parse("tel:" + mobile);
                        mIntent.setData(data);
                        startActivity(mIntent);
                    }

                    @Override
                    public void negativeButtonClick() {

                    }
                });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * When the "action_message_receiver" broadcast arrives, it rebuilds the first tab's fragment,
     * but only while tab one is current.
     */
    private class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (index == 0) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fl_main, new FragmentFirst()).commit();
            }
        }
    }

    /**
     * Takes an ImageView from SerchThread and changes its icon on the thread that created this
     * Handler, since views must only be touched on the UI thread.
     */
    Handler handler2 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            ImageView iv_add_contact = (ImageView) msg.obj;
            if (iv_add_contact != null) {
                iv_add_contact.setImageResource(R.drawable.bt_choose_f);
            }
            return true;
        }
    });

    /**
     * On a background thread, searches the contacts matching GlobalPamas.key for the given contact
     * id. It clears that position's selection flag in GlobalPamas.map_search. If the row is on
     * screen, it hands the row's icon to handler2.
     */
    class SerchThread extends Thread {

        private int id;

        public SerchThread(int id) {
            this.id = id;
        }

        @Override
        public void run() {
            super.run();
            ContactDao contactDao = new ContactDao(MainActivity.this);
            List<Contact> contacts = contactDao
                    .getContactSearchResultPerson(GlobalPamas.key);
            // Stops at the first contact whose id matches; later duplicates are left untouched.
            for (int i = 0; i < contacts.size(); i++) {
                if (id == contacts.get(i).id) {
                    GlobalPamas.map_search.put(i, false);
                    // Maps a list position to a child view. Example: position 12 with first
                    // visible position 10 gives child 2. A row off screen yields null and is
                    // skipped.
                    int x = i - GlobalPamas.Lv_search.getFirstVisiblePosition();
                    View view = GlobalPamas.Lv_search.getChildAt(x);
                    if (view != null) {
                        ImageView iv_add_contact = (ImageView) view
                                .findViewById(R.id.iv_add_contact);
                        Message msg = handler2.obtainMessage();
                        msg.obj = iv_add_contact;
                        handler2.sendMessage(msg);
                    }
                    break;
                }
            }
        }
    }

    // 摇一摇
    private static final int SPEED_SHRESHOLD = 1500;
int medumValue = 16;
    //摇一摇
    private SensorEventListener sensorEventListener = new SensorEventListener() {

        public void onSensorChanged(SensorEvent event) {

            // Samples within 50 ms of the last processed one are dropped without updating the last
            // values. The next processed sample's change therefore spans the whole gap.
            long currentUpdateTime = System.currentTimeMillis();

            // 两次检测的时间间隔

            long timeInterval = currentUpdateTime - lastUpdateTime;

            // 判断是否达到了检测时间间隔
            if (timeInterval < UPTATE_INTERVAL_TIME)
                return;
            // 现在的时间变成last时间
            lastUpdateTime = currentUpdateTime;
            // 获得x,y,z坐标
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            // 获得x,y,z的变化值
            float deltaX = x - lastX;
            float deltaY = y - lastY;
            float deltaZ = z - lastZ;
            // 将现在的坐标变成last坐标
            lastX = x;
            lastY = y;
            lastZ = z;

            double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY
                    + deltaZ * deltaZ) / timeInterval * 10000;
            // X或Y轴变化值超过阈值时，发出提示
            if (Math.abs(deltaX) > 15.0F || Math.abs(deltaY) > 15.0F) {
                // 从传感器事件中获取一些信息
                String name = event.sensor.getName();
                String vendor = event.sensor.getVendor();
                String resolution = event.sensor.getResolution() + "";
                String power = event.sensor.getPower() + "";
                double timeStamp = event.timestamp;

                // Triggers when the X or Y change exceeds 15. Example: lastX 2 and x 19 give
                // deltaX 17, so it passes; x 14 gives 12, so it does not. It acts only on tab
                // three with no search running, GlobalPamas.changeId not 1, the shown department
                // different from the user's own, and the drawer closed.
                if (index == 2 && !GlobalPamas.is_search_on && GlobalPamas.changeId != 1 &&
                        GlobalPamas.deptID != GlobalPamas.userDeptID && !dl_work.isDrawerOpen(Gravity.RIGHT)) {
                    // Resets the stored scroll position, vibrates for 500 ms, and leaves the
                    // fragment swap to handler.
                    GlobalPamas.scroll_position = 0;
                    vibrator.vibrate(500);
                    Message msg = new Message();
                    msg.what = SENSOR_SHAKE;
                    handler.sendMessage(msg);
                }
            }

        }
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * On SENSOR_SHAKE, replaces the main area with a new no-argument FragmentThird and makes it
     * thirdFragment. Other message codes are ignored, but the callback still returns true, so they
     * count as handled.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SENSOR_SHAKE:
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fl_main, thirdFragment = new FragmentThird()).commit();
                    break;
            }
            return true;
        }
    });

}
