package com.dordator.peacock.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordator.peacock.DBmodel.LoginInfo;
import com.dordator.peacock.R;
import com.dordator.peacock.adapter.MyFragmentPagerAdapter;
import com.dordator.peacock.dbDao.MessageOperateDao;
import com.dordator.peacock.fragment.FragmentDone;
import com.dordator.peacock.fragment.FragmentToDo;
import com.dordator.peacock.fragment.FragmentToRead;
import com.dordator.peacock.model.response.RequestBaseResult;
import com.dordator.peacock.utility.DisplayUtil;
import com.dordator.peacock.utility.Log;

import java.util.ArrayList;

public class ToDoToReadActivity extends BaseFragmentActivity {
    private static final String TAG = "ToDoToReadActivity";
    private int userID;
    private static final int CASE_REFRESH_SUC=10;//加载数据成功
    private static final int CASE_REFRESH_ERR=20;//加载数据失败
    private static final int CASE_INIT_FIRST=30;//初始化
    public static ViewPager mPager;//页卡内容
    private ArrayList<Fragment> fragmentsList = new ArrayList<Fragment>();
    private ImageView ivBottomLine;
    private TextView tvToDo,tvToRead,tvDone,todoBadge,toReadBadge;
    private MyFragmentPagerAdapter mPagerAdapter;
    private int todoCount=0;//待办条数
    private int toreadCount=0;//待阅条数
    private int currIndex = 0;//当前页卡编号

    private int offset = 0;//动画图片偏移量
    private int position_one;//单个水平动画位移
    private int position_two;//水平方向动画位移

    /**
     * The handler is created on the main thread, so messages posted from InitUnreadCountThread are
     * handled on the UI thread. Every message is passed to all three methods, and each acts only
     * on its own what code.
     */
    private Handler handler=new Handler(new Handler.Callback(){

        @Override
        public boolean handleMessage(Message msg) {
            initDataResult(msg);
            refreshSuccess(msg);
            refreshErr(msg);
            return true;
        }
    });

    /**
     * 显示待办条数
     */
    public void setShowToDoCount(int todoCount){
        // Counts from 1 to 99 show the number, anything over 99 shows "99+", and zero or a
        // negative count hides the badge.
        if(todoCount>0&&todoCount<100){
            todoBadge.setVisibility(View.VISIBLE);
            todoBadge.setText(todoCount+"");
        }else if(todoCount>99){
            todoBadge.setVisibility(View.VISIBLE);
            todoBadge.setText("99+");
        }else{
            todoBadge.setVisibility(View.GONE);
        }
    }
    /**
     * 显示待阅条数
     */
    public void setShowToReadCount(int toreadCount){
        if(toreadCount>0&&toreadCount<100){
            toReadBadge.setVisibility(View.VISIBLE);
            toReadBadge.setText(toreadCount+"");
        }else if(toreadCount>99){
            toReadBadge.setVisibility(View.VISIBLE);
            toReadBadge.setText("99+");
        }else{
            toReadBadge.setVisibility(View.GONE);
        }
    }
    public void initDataResult(Message msg){
        if(msg.what==CASE_INIT_FIRST){
            Log.log(TAG,"重新加载界面数据");
            Fragment todofragment=new FragmentToDo();
            Fragment toreadFragment=new FragmentToRead();
            Fragment havetodoFragment=new FragmentDone();

            // New fragments replace the old ones on every reload. The first reload creates the
            // adapter, and later ones swap the list and restore the current tab.
            fragmentsList.clear();
            fragmentsList.add(todofragment);
            fragmentsList.add(toreadFragment);
            fragmentsList.add(havetodoFragment);

            if(mPagerAdapter==null){
                Log.log(TAG,"初始界面");
                mPagerAdapter = new MyFragmentPagerAdapter
                        (getSupportFragmentManager(),fragmentsList);
                mPager.setAdapter(mPagerAdapter);
            }else {
                Log.log(TAG,"重新更新界面");
                mPagerAdapter.setFragments(fragmentsList);
                mPagerAdapter.notifyDataSetChanged();
                mPager.setCurrentItem(currIndex);
            }
            //设置角标
            setShowToDoCount(todoCount);
            setShowToReadCount(toreadCount);
            dismissDialog();
        }
    }
    public void refreshSuccess(Message msg){
        if(msg.what==CASE_REFRESH_SUC){
            if(msg.obj!=null){
                // The push time is saved only when the message carries one. The counts are
                // reloaded either way.
                saveData("msg_push_time"+userID, msg.obj.toString());
            }
            Log.log(TAG,"保存数据成功回调");
            new InitUnreadCountThread().start();
        }
    }
    public void refreshErr(Message msg){
        if(msg.what==CASE_REFRESH_ERR){
            dismissDialog();
            dealErrorMsg("", (RequestBaseResult)msg.obj, false);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_todo_toread);
        showWaitDialog("加载中...");
        userID= LoginInfo.getCurrentUserID(this);
        InitTextView();
        InitWidth();
        InitViewPager();

        isNeedLogin=false;
    }



    private void InitTextView() {
        tvToDo = (TextView) findViewById(R.id.tv_tab_todo);
        tvToRead = (TextView) findViewById(R.id.tv_tab_toread);
        tvDone = (TextView) findViewById(R.id.tv_tab_done);
        todoBadge=(TextView) findViewById(R.id.tv_todo_badge);
        toReadBadge=(TextView) findViewById(R.id.tv_toread_badge);

        tvToDo.setOnClickListener(new MyOnClickListener(0));
        tvToRead.setOnClickListener(new MyOnClickListener(1));
        tvDone.setOnClickListener(new MyOnClickListener(2));

        TextView head_title = (TextView) findViewById(R.id.head_tv_title);
        head_title.setText("待办待阅");
        LinearLayout btn_back=(LinearLayout)this.findViewById(R.id.head_bt_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 2 is returned from both the header back button and the back key.
                setResult(2);
                finish();
            }
        });
    }
    @Override   //  重写返回按钮方法
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result is set before finish so the caller receives 2. The key event is still passed
        // to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//是否是Back按钮
            setResult(2);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * 获得三个页卡(待办待阅已办)的view
     */
    private void InitViewPager() {
        mPager = (ViewPager) findViewById(R.id.vPager);
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
        //加载待办待阅数据
        new InitUnreadCountThread().start();
    }
    /**
     * 初始化ImageView宽度
     */
    private void InitWidth() {
        ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
        // offset is computed from the width in the layout XML, read before it is replaced with 50
        // dp. A 1080 px screen and a 150 px layout width give (360 - 150) / 2 = 105 px of margin
        // on each side.
        int bottomLineWidth= ivBottomLine.getLayoutParams().width;
        Log.log(TAG, "cursor imageview width=" + bottomLineWidth);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;//获取分辨率宽度
        offset = (int)((screenW / 3.0 - bottomLineWidth) / 2);//计算偏移量
        bottomLineWidth=DisplayUtil.dip2px(this, 50.0f);
        int bottomLineHight=DisplayUtil.dip2px(this, 3.0f);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(bottomLineWidth,bottomLineHight);

        lp.setMargins(offset, 0, offset, 0);
        ivBottomLine.setLayoutParams(lp);
        // One tab step is a third of the screen width. On a 1080 px screen that is 360 px, which
        // makes position_two 720.
        position_one = (int) (screenW / 3.0);//向右平均移动的偏移量
        position_two = position_one * 2;//向右平均移动的偏移量
    }

    /**
     * 初始化未读数据条数的线程
     */
    public class InitUnreadCountThread extends Thread{
        @Override
        public void run() {
            Log.log(TAG,"重新加载未读数据条数");
            MessageOperateDao dao =new MessageOperateDao(ToDoToReadActivity.this);
            // Type 1 counts to-do items and type 2 counts to-read items, both for the current
            // user.
            todoCount=dao.allToDoUnreadCount(1, userID);
            toreadCount=dao.allToDoUnreadCount(2, userID);
            handler.sendEmptyMessage(CASE_INIT_FIRST);
        }
    }
    /**
     * 头标点击监听
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        public void onClick(View v) {
            mPager.setCurrentItem(index);
        }
    };

    /**
     * 页卡切换监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageSelected(int arg0) {
            // The line moves from the previous tab's x position to the new one. Leaving tab 0
            // starts from offset, and arriving at tab 0 ends at 0. fillAfter keeps the line where
            // the animation stops, because its layout position never changes.
            Animation animation = null;
            switch (arg0) {
                case 0:
                    if (currIndex == 1) {//待办
                        animation= new TranslateAnimation(position_one, 0, 0, 0);
                    }else if(currIndex == 2){
                        animation= new TranslateAnimation(position_two, 0, 0, 0);
                    }
                    break;
                case 1:
                    if (currIndex == 0) {//待阅
                        animation= new TranslateAnimation(offset, position_one, 0, 0);
                    }else if(currIndex == 2){
                        animation= new TranslateAnimation(position_two, position_one, 0, 0);
                    }

                    break;
                case 2:
                    if(currIndex == 0){//已办
                        animation = new TranslateAnimation(offset, position_two, 0, 0);
                    }else if (currIndex == 1) {
                        animation = new TranslateAnimation(position_one, position_two, 0, 0);
                    }
                    break;

            }
            // currIndex is updated only after the start point is chosen, because the start depends
            // on the previous tab.
            currIndex = arg0;
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(100);//设置动画持续时间
            ivBottomLine.startAnimation(animation);
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        public void onPageScrollStateChanged(int arg0) {
        }

    }
}
