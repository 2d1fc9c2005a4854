/*
 * Gesture-lock settings screen that reads the stored "gesturelock" value, where "-1" means no
 * lock, and keeps a mode code in sort: 101 for no lock and 102 for a lock set. Each action starts
 * GestureLockActivity with a mode (sort, 103 to change, 104 for the desktop setting) under request
 * code 101. The result code then updates the switch and the visibility of the lock options, and a
 * result of -1 goes through the handler to open a right-side drawer holding
 * FragmentSlidingDeskTop. Closing that drawer makes the fragment save its settings.
 */
package com.dordator.peacock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dordator.peacock.R;
import com.dordator.peacock.fragment.FragmentSlidingDeskTop;

/**
 * 功能 ：安全设置页面
 */
public class SafetySetActivity extends BaseFragmentActivity {
	public static final String TAG = "SafetySetActivity";
	private RelativeLayout gesture_update, gesture_forget,gesture_desktop;
	private LinearLayout gesture_set;
	private ImageView is_lock;
	private String answer;
	/**
	 * 101 when no gesture lock is stored, 102 when one is; also passed to GestureLockActivity as
	 * the mode of the on/off switch.
	 */
	private int sort = 0;
	private static final int INTENT_ON_OFF_REQUESTCODE = 101;
	private DrawerLayout dl_gesrure;
	private FragmentSlidingDeskTop slidingDeskTop;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safetyset);
		isNeedLogin = false;
		setHeadTitle("设置手势密码");
		setHeadBackBtn();
		init();
	}
	/*
	 *
	 * 功能 : 初始化数据
	 */
	private void init() {
		answer = getSaveStringData("gesturelock", "-1");
		dl_gesrure = (DrawerLayout)findViewById(R.id.dl_gesrure);
		gesture_set = (LinearLayout) findViewById(R.id.gesture_set);
		gesture_update = (RelativeLayout) findViewById(R.id.gesture_update);
		gesture_forget = (RelativeLayout) findViewById(R.id.gesture_forget);
		gesture_desktop = (RelativeLayout) findViewById(R.id.gesture_desktop);
		is_lock = (ImageView) findViewById(R.id.is_lock);
		// The change and desktop options inside gesture_set are only shown while a lock exists.
		if (answer.equals("-1")) {
			sort = 101;
			is_lock.setBackgroundResource(R.drawable.switch_off);
			gesture_set.setVisibility(View.GONE);
		} else {
			sort = 102;
			is_lock.setBackgroundResource(R.drawable.switch_on);
			gesture_set.setVisibility(View.VISIBLE);
		}
		
		is_lock.setOnClickListener(clickListener);
		gesture_update.setOnClickListener(clickListener);
		gesture_forget.setOnClickListener(clickListener);
		gesture_desktop.setOnClickListener(clickListener);
		
		// Locked closed, the drawer cannot be swiped open by the user; open() still opens it from
		// code.
		dl_gesrure.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        dl_gesrure.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerStateChanged(int newState) {
			
			}
			
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			
			}
			
			@Override
			public void onDrawerOpened(View drawerView) {

			}
			
			@Override
			public void onDrawerClosed(View drawerView) {
				// slidingDeskTop is created in open(), which is the only place in this class that
				// opens the drawer.
				slidingDeskTop.updateSetting();
			}
		});
	}

	public void open(){
		// A fresh fragment replaces the drawer content each time before the drawer slides in from
		// the right.
		slidingDeskTop = new FragmentSlidingDeskTop();
		getSupportFragmentManager().beginTransaction().replace(R.id.ll_desktop_right, slidingDeskTop).commit();
		dl_gesrure.openDrawer(Gravity.RIGHT);
	}
    public void close(){
        dl_gesrure.closeDrawer(Gravity.RIGHT);
    }
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// What -1 means: the lock screen returned -1, and posting it here runs open() on a
			// later main-loop turn instead of inside onActivityResult.
			if (msg.what == -1) {
				open();
			}
		}
	};
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SafetySetActivity.this,
					GestureLockActivity.class);
			switch (v.getId()) {
			case R.id.is_lock:
				// The switch image flips at once; a cancelled result (code 0) restores it from
				// sort.
				if (sort == 102) {
					is_lock.setBackgroundResource(R.drawable.switch_off);
				} else {
					is_lock.setBackgroundResource(R.drawable.switch_on);
				}
				intent.putExtra("gesturelock_sort", sort);
				startActivityForResult(intent, INTENT_ON_OFF_REQUESTCODE);
				break;
			case R.id.gesture_desktop:
				intent.putExtra("gesturelock_sort", 104);
				// The desktop mode always sends gesturelock_iscb as false.
				intent.putExtra("gesturelock_iscb", false);
				startActivityForResult(intent, INTENT_ON_OFF_REQUESTCODE);
				break;
			case R.id.gesture_update:
				intent.putExtra("gesturelock_sort", 103);
				startActivityForResult(intent, INTENT_ON_OFF_REQUESTCODE);
				break;
			case R.id.gesture_forget:
                showConfirmDialog("请在“我的>意见反馈”中，提交您重置手势密码的申请");
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 101 is INTENT_ON_OFF_REQUESTCODE, the only request code this screen starts activities
		// with.
		if (requestCode == 101) {
			switch (resultCode) {
			// 101 and 103 both leave a lock in place and show the options; 102 means the lock was
			// removed.
			case 101:
				Toast.makeText(getApplicationContext(), "设置成功", Toast.LENGTH_SHORT)
						.show();
				sort = 102;
				is_lock.setBackgroundResource(R.drawable.switch_on);
				gesture_set.setVisibility(View.VISIBLE);
				break;
			case 102:
				sort = 101;
				is_lock.setBackgroundResource(R.drawable.switch_off);
				gesture_set.setVisibility(View.GONE);
				break;
			case 103:
				Toast.makeText(getApplicationContext(), "设置成功", Toast.LENGTH_SHORT)
						.show();
				sort = 102;
				is_lock.setBackgroundResource(R.drawable.switch_on);
				gesture_set.setVisibility(View.VISIBLE);
				break;
			case -1:
				handler.sendEmptyMessage(-1);
				break;
			case 0:
				// Puts the switch back to match sort after the optimistic flip in the click
				// handler.
				if (sort == 102) {
					is_lock.setBackgroundResource(R.drawable.switch_on);
				} else {
					is_lock.setBackgroundResource(R.drawable.switch_off);
				}
				break;

			}

		}

	}

}
