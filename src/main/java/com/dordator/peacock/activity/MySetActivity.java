/*
 * Runs a settings screen whose rows clear cached data, message records or downloaded attachments,
 * refresh the contact directory, open security settings, or slide in a right-hand settings drawer.
 * Every row and the back button share one click listener. Each clear job runs on its own worker
 * thread and then posts a result code to mHandler, which dismisses the wait dialog and shows the
 * outcome on the main thread. The contact update reports back through the same handler, passed
 * both to the update thread and to a broadcast receiver. The receiver is registered in onCreate
 * and unregistered in onDestroy.
 */
package com.dordator.peacock.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.DrawerLayout.DrawerListener;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordator.peacock.R;
import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.dbDao.MessageOperateDao;
import com.dordator.peacock.dbDao.RTXContentOperateDao;
import com.dordator.peacock.dbDao.RTXOperateDao;
import com.dordator.peacock.dbDao.UnreadMessageOperateDao;
import com.dordator.peacock.dbDao.UnreadRTXOperateDao;
import com.dordator.peacock.fragment.FragmentSlidingRightSetting;
import com.dordator.peacock.service.UpdataBroadcastReceiver;
import com.dordator.peacock.utility.Constants;
import com.dordator.peacock.utility.UpdateContactDeptThread;
import com.dordator.peacock.view.CustomAlertDialog;

import java.io.File;

@SuppressLint("RtlHardcoded")
public class MySetActivity extends BaseFragmentActivity {
	private LinearLayout l_back, messageBtn, clearAll, clearRtx, clearFile, updateAddress, safetyset;

	private FragmentSlidingRightSetting settingFragment;

	public static final String TAG = "MySetActivity";

	private DrawerLayout dl_setting;

	UpdataBroadcastReceiver updataBroadcastReceiver;

	/**
	 * Dispatches on view id. Each clear action first asks for confirmation, and only the neutral
	 * button callback starts the job; the positive and negative callbacks do nothing.
	 */
	View.OnClickListener l = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.messageBtn:
				open();
				break;
			case R.id.clearAll:
				showAlertDialog(false, null, "是否清除全部消息？", new String[] { "否", "是" },
						new CustomAlertDialog.DialogButtonClickListener() {

							@Override
							public void positiveButtonClick() {
							}

							@Override
							public void neutralButtonClick() {
								// The clear runs off the main thread, and the wait dialog stays up
								// until the runnable posts code 1 and mHandler dismisses it.
								Thread mThread1 = new Thread(runnable);
								mThread1.start();
								showWaitDialog("全部消息清理中...");
							}

							@Override
							public void negativeButtonClick() {
							}
						});
				break;
			case R.id.clearRtx:
				showAlertDialog(false, null, "删除所有RTX消息？", new String[] { "否", "是" },
						new CustomAlertDialog.DialogButtonClickListener() {

							@Override
							public void positiveButtonClick() {
							}

							@Override
							public void neutralButtonClick() {
								Thread mThread2 = new Thread(runnableRtx);
								mThread2.start();
								showWaitDialog("RTX清理中...");
							}

							@Override
							public void negativeButtonClick() {
							}
						});
				break;
			case R.id.clearFile:
				showAlertDialog(false, null, "删除所有下载附件？", new String[] { "否", "是" },
						new CustomAlertDialog.DialogButtonClickListener() {

							@Override
							public void positiveButtonClick() {
							}

							@Override
							public void neutralButtonClick() {
								Thread mThread3 = new Thread(runnableFile);
								mThread3.start();
								showWaitDialog("附件清理中...");
							}

							@Override
							public void negativeButtonClick() {
							}
						});
				break;
			case R.id.updateAddress:
				// 1: update in progress, 0: idle, otherwise the last update failed
				if (GlobalPamas.updateAddressInt == 1) {
					showWaitDialog("正在更新...");
					break;
				}
				if (GlobalPamas.updateAddressInt == 0) {
					showWaitDialog("正在更新...");
					// The flag is left at 0 here, and the outcome arrives later as a code on
					// mHandler.
					new UpdateContactDeptThread(MySetActivity.this, mHandler).start();
					break;
				}
				// Any other value means the last update failed. The failure is shown and the flag
				// reset to 0, so the next tap starts a fresh update.
				showConfirmDialog("更新通讯录失败");
				GlobalPamas.updateAddressInt = 0;
				break;
			case R.id.safetyset: {
				Intent intent = new Intent(MySetActivity.this, SafetySetActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.head_bt_back:
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Maps result codes to dialogs on the main thread. Codes 1, 2 and 3 end the three clear jobs,
	 * 8 and 9 report a finished contact update, and 65 a failed one. Every handled case dismisses
	 * the wait dialog before showing its message.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				dismissDialog();
				showConfirmDialog("清除成功");
				break;
			case 2:
				dismissDialog();
				showConfirmDialog("清除成功");
				break;
			case 3:
				dismissDialog();
				showConfirmDialog("清除成功");
				break;
			case 8:
				dismissDialog();
				showConfirmDialog("更新通讯录成功");
				break;
			case 9:
				dismissDialog();
				showConfirmDialog("更新通讯录成功");
				break;
			case 65:
				dismissDialog();
				showConfirmDialog("更新通讯录失败");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Full clear: empties the app cache directory, then removes the records of all five message
	 * DAOs, and only then signals code 1, so the success dialog appears after both steps.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			deleteCache(getCacheDir());
			deleteNotification();
			mHandler.sendEmptyMessage(1);
		}
	};

	/**
	 * Removes only the three RTX-named DAOs' records, a subset of the full clear, then signals
	 * code 2.
	 */
	Runnable runnableRtx = new Runnable() {
		@Override
		public void run() {
			deleteRtx();
			mHandler.sendEmptyMessage(2);
		}
	};

	/**
	 * Empties the current user's attachment directory, then signals code 3.
	 */
	Runnable runnableFile = new Runnable() {
		@Override
		public void run() {
			deleteFile();
			mHandler.sendEmptyMessage(3);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		isNeedLogin = false;
		((TextView) findViewById(R.id.head_tv_title)).setText("设置");
		l_back = (LinearLayout) findViewById(R.id.head_bt_back);
		l_back.setVisibility(View.VISIBLE);
		l_back.setOnClickListener(l);

		messageBtn = (LinearLayout) findViewById(R.id.messageBtn);
		clearAll = (LinearLayout) findViewById(R.id.clearAll);
		clearRtx = (LinearLayout) findViewById(R.id.clearRtx);
		clearFile = (LinearLayout) findViewById(R.id.clearFile);
		updateAddress = (LinearLayout) findViewById(R.id.updateAddress);
		safetyset = (LinearLayout) findViewById(R.id.safetyset);

		messageBtn.setOnClickListener(l);
		clearAll.setOnClickListener(l);
		clearRtx.setOnClickListener(l);
		clearFile.setOnClickListener(l);
		updateAddress.setOnClickListener(l);
		safetyset.setOnClickListener(l);

		dl_setting = (DrawerLayout) findViewById(R.id.dl_setting);
		// 手动开关设置
		dl_setting.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		dl_setting.setDrawerListener(new DrawerListener() {

			@Override
			public void onDrawerStateChanged(int arg0) {

			}

			@Override
			public void onDrawerSlide(View arg0, float arg1) {

			}

			@Override
			public void onDrawerOpened(View arg0) {

			}

			// In the shown code the drawer opens only through open(), which creates
			// settingFragment before this callback can run. Closing the drawer pushes the edited
			// settings through updateSetting.
			@Override
			public void onDrawerClosed(View arg0) {
				// 侧边栏关闭触发
				settingFragment.updateSetting();
			}
		});
		// The receiver gets mHandler and is registered for the two address-update actions; the
		// registration must be undone in onDestroy.
		updataBroadcastReceiver = new UpdataBroadcastReceiver(mHandler);
		IntentFilter filter = new IntentFilter();
		filter.addAction("updataAddress");
		filter.addAction("updataAddressError");
		registerReceiver(updataBroadcastReceiver, filter);
	}

	/**
	 * Each open builds a new fragment and replaces the drawer content with it, so the settings are
	 * freshly loaded. The transaction is committed before the drawer slides in from the right.
	 */
	public void open() {
		settingFragment = new FragmentSlidingRightSetting();
		getSupportFragmentManager().beginTransaction().replace(R.id.ll_work_right, settingFragment).commit();
		dl_setting.openDrawer(Gravity.RIGHT);
	}

	public void close() {
		dl_setting.closeDrawer(Gravity.RIGHT);
	}

	/**
	 * 递归删除目录下的所有文件和子目录
	 * 
	 * @param path
	 */
	private void deleteCache(File path) {

		// Depth-first: each child is emptied before it is deleted, because a directory can only be
		// deleted once it is empty. The directory passed in is kept. For cache/a/b.txt, the call
		// on a deletes b.txt, then a is deleted, and cache itself remains.
		if (path != null && path.exists() && path.isDirectory()) {
			File[] files  = path.listFiles();
			for (File child : files) {
				deleteCache(child);
				child.delete();
			}
		}
	}

	public void deleteNotification() {
		// Each DAO is built on the application context, so it does not hold on to this activity
		// while the worker runs.
		new MessageOperateDao(getApplication()).deleteNotidication();
		new RTXOperateDao(getApplication()).deleteNotidication();
		new UnreadRTXOperateDao(getApplication()).deleteNotidication();
		new UnreadMessageOperateDao(getApplication()).deleteNotidication();
		new RTXContentOperateDao(getApplication()).deleteNotidication();
	}

	public void deleteRtx() {
		new RTXOperateDao(getApplication()).deleteNotidication();
		new UnreadRTXOperateDao(getApplication()).deleteNotidication();
		new RTXContentOperateDao(getApplication()).deleteNotidication();
	}

	private void deleteFile() {
		// The path is built per user from the logged-in user name, so other users' attachments are
		// left alone. deleteCache empties the directory but keeps it.
		File fileAll = new File("/sdcard/huaxiaOaCache/" + Constants.loginInfo.userName);
		deleteCache(fileAll);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate, so the receiver lives exactly as long
		// as the activity.
		unregisterReceiver(updataBroadcastReceiver);
	}

}
