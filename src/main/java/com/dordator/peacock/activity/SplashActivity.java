package com.dordator.peacock.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import com.dordator.peacock.DBmodel.LoginInfo;
import com.dordator.peacock.Logic.CheckVersionLogic;
import com.dordator.peacock.Logic.MyProfileLogic;
import com.dordator.peacock.R;
import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.control.MOAVersion;
import com.dordator.peacock.dbDao.ContactDao;
import com.dordator.peacock.dbDao.DeptDao;
import com.dordator.peacock.dbDao.LoginDao;
import com.dordator.peacock.model.ContactsJsonParseEntity;
import com.dordator.peacock.model.GestureLockEntity;
import com.dordator.peacock.model.MyProfileEntity;
import com.dordator.peacock.model.response.CheckVersionResult;
import com.dordator.peacock.model.response.RequestBaseResult;
import com.dordator.peacock.utility.AssetsDatabaseManager;
import com.dordator.peacock.utility.Constants;
import com.dordator.peacock.utility.Log;
import com.dordator.peacock.utility.Utils;
import com.dordator.peacock.view.CustomAlertDialog;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SplashActivity extends BaseActivity{
    public final static String TAG="SplashActivity";
    private LoginInfo loginInfo;
    public static final int INTENT_LOCK_REQUESTCODE=103;
    public static final int INTENT_LOCK_SAFETYSET=104;//有没开启安全设置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(getApplicationContext(), R.layout.activity_splash, null);
        setContentView(view);
        isNeedLogin=false;

        // Height buckets are computed only while "resolution" is still 0. Over 1800 px saves 1,
        // over 1100 saves 2, over 900 saves 3 and over 750 saves 4, so 1920 saves 1 and 1280 saves
        // 2. At 750 or less nothing is saved, so this check runs again on every launch.
        if(this.getSaveIntData("resolution", 0)==0){
            DisplayMetrics metric =new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metric);
            int width = metric.widthPixels;
            int height= metric.heightPixels;
            Log.log(TAG, "屏幕分辨率："+width+"/"+height);
            if(height>1800){
                this.saveData("resolution", 1);
            }else if(height>1100){
                this.saveData("resolution", 2);
            }else if(height>900){
                this.saveData("resolution", 3);
            }else if(height>750){
                this.saveData("resolution", 4);
            }
        }
        //解锁重新计时
        this.saveData("gesturelock_time", -1L);
        final AlphaAnimation mAlphaAnimation = new AlphaAnimation(0.3f, 1.0f);
        mAlphaAnimation.setDuration(1000);
        view.startAnimation(mAlphaAnimation);
        // The whole startup chain starts only when the one-second fade ends. Nothing else here
        // calls checkFirstLogin.
        mAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.log(TAG, "checkFirstLogin");
                checkFirstLogin();
            }
        });

    }
    /**
     * Both branches end in checkVersion. On the first run the bundled database is copied first,
     * and the flag is cleared and the default contact update time stored only after the copy
     * returns.
     */
    public void checkFirstLogin(){
        //若是第一次加载，先导入数据库；之后都检查版本更新
        boolean first=getSaveBooleanData("first_Import_database", true);
        getSaveBooleanData(Utils.getVersionName(), true);
        if(first){
            copyDataBase();
            Log.log(TAG, "copyDataBase");
            saveData("first_Import_database", false);
            saveData("update_contact_time", GlobalPamas.DEFALUT_TIME);
            checkVersion();
        }else {
            checkVersion();
        }
    }

    public void copyDataBase(){
        AssetsDatabaseManager.initManager(getApplication());	// 初始化AssetsDatabaseManager
        AssetsDatabaseManager.getManager().getDatabase("HuaXiaMobileOA.db");
    }
    /**
     * The whole asset is read into memory before Gson parses it. On an IOException the trace is
     * only printed, so no contacts or departments are added and no toast shows.
     */
    public void loadAllDataOrmlite(){
        ByteArrayOutputStream baos=new ByteArrayOutputStream();
        try {
            InputStream is = getAssets().open("all", AssetManager.ACCESS_BUFFER);
            byte[] buffer=new byte[1024];
            int len=-1;
            while((len=is.read(buffer))!=-1){
                baos.write(buffer,0,len);
                baos.flush();
            }
            String bb=new String(baos.toByteArray(),"utf-8");
            baos.close();
            Gson gson = new Gson();
            ContactsJsonParseEntity result=gson.fromJson(bb, ContactsJsonParseEntity.class);
            ContactDao cdao=new ContactDao(SplashActivity.this);
            DeptDao ddao=new DeptDao(SplashActivity.this);
            cdao.addContact(result.persons);
            ddao.addDept(result.depts);
            Toast.makeText(SplashActivity.this , "预制数据库成功", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * The caller supplies the DAOs. The contact update time is reset only after both inserts
     * return without an IOException.
     */
    public void loadAllData(ContactDao cdao, DeptDao ddao){
        ByteArrayOutputStream baos=new ByteArrayOutputStream();
        try {
            InputStream is = getAssets().open("all.json", AssetManager.ACCESS_BUFFER);
            byte[] buffer=new byte[1024];
            int len=-1;
            while((len=is.read(buffer))!=-1){
                baos.write(buffer,0,len);
                baos.flush();
            }
            String bb=new String(baos.toByteArray(),"utf-8");
            baos.close();
            Gson gson = new Gson();
            ContactsJsonParseEntity result=gson.fromJson(bb, ContactsJsonParseEntity.class);
            cdao.addJsonContact(result.persons);
            ddao.addJsonDept(result.depts);
            saveData("update_contact_time", GlobalPamas.DEFALUT_TIME);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    /**
     * 检查版本
     */
    public void checkVersion(){
        // On success the wait dialog stays open through the version check. On error it is closed
        // before the finish dialog is shown.
        showWaitDialog("数据加载中");
        CheckVersionLogic ckLogic=new CheckVersionLogic(){

            @Override
            public void updateUIBySucess(CheckVersionResult result) {
                judgeVersion(result);
            }

            @Override
            public void updateUIByError(RequestBaseResult result) {
                dismissDialog();
                SplashActivity.this.showConfirmFinishDialog(result.error, result.msg, SplashActivity.this);
            }
        };
        ckLogic.check();
    }
    private void judgeVersion(CheckVersionResult result){
        // Both "not now" and "already newest" go on to pass(). Any other outcome is left to
        // MOAVersion.
        MOAVersion version=new MOAVersion(SplashActivity.this, result){

            @Override
            public void TemporarilynotUpgrade() {
                pass();
            }

            @Override
            public void isNewestVersion() {
                pass();
            }
        };
        version.check();
    }
    /**
     * 检查Token是否过期
     * @return 是否过期
     */
    @SuppressLint("SimpleDateFormat")
    public boolean checkTokenExpire(String tokenExpire){
        Log.log(TAG, "检查token是否过期");
        boolean isExpire=true;
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");//设置日期格式
        String curTime=df.format(new Date());
        try {
            Date expireTime=df.parse(tokenExpire);
            Date current=df.parse(curTime);
            if(expireTime.getTime()>current.getTime()){
                isExpire=false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isExpire;
    }

    public void pass(){
        //判断是否自动登录，若为自动登录，获取个人资料后进入手势锁
        //若为非自动登录，则跳转到登录界面
        loginInfo =new LoginDao(this).getCurrentUser();
        Constants.loginInfo = loginInfo;
        if(loginInfo==null){
            intentToLogin();
        }else{
            if(loginInfo.isAutoLogin==1){
                String spmsgtime = getSaveStringData("msg_push_time"+loginInfo.userID, "0");
                String msgtime = Utils.getMessageTime();
                // This is a plain string comparison. The stored push time is replaced only by a
                // value that sorts later, so it never moves backwards.
                if(spmsgtime.compareTo(msgtime)<0){
                    saveData("msg_push_time"+loginInfo.userID, msgtime);
                }
                //不管token是否过期。
                dismissDialog();
                getProfile();
            }else{
                intentToLogin();
            }
        }
    }
    private void getProfile(){
        MyProfileLogic mProfileLogic=new MyProfileLogic(this){

            @Override
            public void updateUIBySucess(MyProfileEntity result) {
                // Lock settings are synced only when rn is "1". A gesture in the profile
                // overwrites the stored key and module list, and no gesture removes both. Any
                // other result, including null, keeps the stored values, and isLock runs in every
                // success case.
                if(result!=null){
                    if(result.rn!=null&&result.rn.equals("1")){
                        GestureLockEntity entity=new GestureLockEntity();
                        SplashActivity.this.saveData("gesturelock_time", -1L);
                        if(result.gesture!=null){
                            entity=result.gesture;
                            saveData("gesturelock", entity.secret_key);
                            saveData("module_list_lock", new Gson().toJson(entity));
                        }else {
                            getSP().edit().remove("gesturelock").commit();
                            getSP().edit().remove("module_list_lock").commit();
                        }
                    }
                }
                isLock();
            }
            @Override
            public void updateUIByError(RequestBaseResult result) {
                dismissDialog();
                intentToLogin();
            }
        };
        mProfileLogic.profile();
    }
    protected void intentToMain(){
        Intent intent=new Intent(this,HtmlViewActivity.class);
        intent.putExtra("gotoURL", GlobalPamas.TODOTOREAD_URL);
        intent.putExtra("moduleName", "待办待阅");
        intent.putExtra("pass_isHome", true);
        intent.putExtra("typeID", 101);
        startActivity(intent);
        finish();
    }
    public void toMainOrLogin(){
        //判断是否自动登录，若为自动登录，判断是否过期，过期则跳转到登录界面，若没过期则进入手势锁
        //若为非自动登录，则跳转到登录界面
        loginInfo =new LoginDao(this).getCurrentUser();
        if(loginInfo==null){
            intentToLogin();
        }else{
            if(loginInfo.isAutoLogin==1){
                boolean userOverTime=checkTokenExpire(loginInfo.tokenExpire);
                if(userOverTime){
                    intentToLogin();
                }else{
                    isLock();
                }
            }else{
                intentToLogin();
            }
        }
    }
    public void isLock(){
        // "-1" is the marker for no stored gesture. It must match the default read in
        // onActivityResult.
        String key=getSaveStringData("gesturelock", "-1");
        if(key.equals("-1")){//是否有开启安全设置
            // The dialog offers only the "设置" button, so the only way forward is the gesture setup
            // screen.
            showAlertDialog(false,"安全设置", "请设置您的手势密码",new String[]{"设置"}, new CustomAlertDialog.DialogButtonClickListener(){
                @Override
                public void positiveButtonClick() {
                    Intent intent=new Intent(SplashActivity.this, GestureLockActivity.class);//解锁页面
                    intent.putExtra("gesturelock_sort", 101);
                    intent.putExtra("gesturelock_iscb", false);
                    startActivityForResult(intent, INTENT_LOCK_SAFETYSET);
                    dismissDialog();
                }

                @Override
                public void neutralButtonClick() {}
                @Override
                public void negativeButtonClick() {}

            });
        }else{//被锁
            Intent intent=new Intent(this, GestureLockActivity.class);//解锁页面
            intent.putExtra("gesturelock_sort", 104);
            intent.putExtra("gesturelock_iscb", false);
            startActivityForResult(intent, INTENT_LOCK_REQUESTCODE);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.log(TAG, "resultCode="+resultCode);
        switch (requestCode) {
            case INTENT_LOCK_REQUESTCODE:
                // Any result other than RESULT_OK, including backing out, closes the app rather
                // than returning to login.
                if(resultCode==Activity.RESULT_OK){
                    intentToMain();
                }else {
                    finish();
                }
                break;
            case INTENT_LOCK_SAFETYSET:
                // The outcome here depends on the stored key, not on resultCode. If no gesture was
                // stored after setup, the app closes.
                String key=getSaveStringData("gesturelock", "-1");
                if(key.equals("-1")){
                    finish();
                }else{
                    intentToMain();
                }
                break;
            default:
                break;
        }
    }
}
