/*
 * Supplies a shared base for fragment activities: registering with the application, restoring
 * login state, a gesture-lock check when the app comes back, a version check on resume, and dialog
 * and preference helpers. On each resume, digits 6–7 of the current time are compared with a
 * marker stored in preferences. A mismatch stores the new time and starts a version check, which
 * may go on to a dashboard refresh and a contact/department update thread. Error paths write a
 * fixed marker so a later resume tries again. The static flag GlobalPamas.passlock and the field
 * stop link onStop, onRestart and onActivityResult into the lock cycle.
 */
package com.dordator.peacock.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordator.peacock.DBmodel.LoginInfo;
import com.dordator.peacock.Logic.CheckVersionLogic;
import com.dordator.peacock.R;
import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.app.HuaXiaHoldingApplication;
import com.dordator.peacock.control.MOAVersion;
import com.dordator.peacock.dbDao.LoginDao;
import com.dordator.peacock.model.response.CheckVersionResult;
import com.dordator.peacock.model.response.RequestBaseResult;
import com.dordator.peacock.utility.Constants;
import com.dordator.peacock.utility.UpdateContactDeptThread;
import com.dordator.peacock.utility.UpdateDesktop;
import com.dordator.peacock.utility.Utils;
import com.dordator.peacock.view.CustomAlertDialog;
import com.dordator.peacock.view.CustomAlertDialog.Builder;
import com.dordator.peacock.view.CustomAlertDialog.DialogButtonClickListener;

import java.util.ArrayList;

public class BaseFragmentActivity extends FragmentActivity {

	/**
	 * When true, onResume finishes this activity once the preference "sp_is_login_out" is set, as
	 * relogin does.
	 */
	protected boolean isNeedLogin = true;
	public static final String TAG = "BaseFragmentActivity";
	public HuaXiaHoldingApplication app;

	protected LinearLayout btn_back;
	private TextView tv_title;
	private CustomAlertDialog waitDialog;
	/**
	 * Id and time of the last accepted click, used only by isDoubleClick.
	 */
	private int preClickViewId;
	private long preClickTime = 0;

	/** 手势密码验证的请求码 */
	public static final int INTENT_LOCK_REQUESTCODE = 1011;
	/**
	 * While true, onStop raises the lock flag; it is false from the moment the lock screen is
	 * launched until it returns RESULT_OK.
	 */
	public boolean stop = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Registers with the application so finish() and finishAllActivity can track this
		// activity.
		app = HuaXiaHoldingApplication.applicationContext;
		app.addActivity(this);
		// Pairs with onSaveInstanceState: after process recreation the global login info is
		// restored from the bundle.
		if (savedInstanceState != null) {
			LoginInfo loginInfo = (LoginInfo) savedInstanceState.get("loginInfo");
			Constants.loginInfo = loginInfo;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("loginInfo", Constants.loginInfo);
		super.onSaveInstanceState(outState);
	}

	public void finish() {
		super.finish();
		// Keeps the application's activity list in step with finished activities.
		app.removeActivity(this);
	}

	public void setHeadTitle(String title) {
		// Needs a layout containing head_tv_title; otherwise findViewById returns null and setText
		// throws.
		tv_title = (TextView) findViewById(R.id.head_tv_title);
		tv_title.setText(title);
	}

	public void setHeadBackBtn() {
		btn_back = (LinearLayout) findViewById(R.id.head_bt_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	/**
	 * 防连续点击
	 */
	public void onClick(View v) {
		int vId = v.getId();
		// Subclasses handle clicks by overriding onClick(int), which never sees a repeat tap on
		// the same view within 500 ms.
		if(!isDoubleClick(vId)) {
			onClick(vId);
		}
	}
	
	protected void onClick(int vId) {
		
	}
	
	protected final boolean isDoubleClick(int clickViewId) {
		boolean isDouble;
		long curTime = System.currentTimeMillis();
	    // A repeat does not update preClickTime, so the window counts from the last accepted tap:
	    // taps at 1000, 1400 and 1600 ms give accepted, ignored (400 < 500), accepted (600). A tap
	    // on a different view is always accepted.
	    if(preClickViewId == clickViewId && curTime - preClickTime < 500){
	        isDouble = true;
	    } else {
	    	preClickTime = curTime;
	    	preClickViewId = clickViewId;
	        isDouble = false;
	    }
	    return isDouble;
	}
	
	
	
	
	public void update(){
		
		// On a dashboard error the marker is reset, so the next resume is likely to repeat the
		// check.
		UpdateDesktop dashboard = new UpdateDesktop(this) {
			@Override
			public void updateUIByError2(RequestBaseResult result) {
				saveData("updateContactTime", "20150101000000");
			}
		};
		dashboard.getDashboard();
		
		// The contact/department update runs on its own thread, started even if the dashboard
		// request is still pending.
		UpdateContactDeptThread ucdT = new UpdateContactDeptThread(this);
		ucdT.start();
	}

	@Override
	protected void onResume() {
		if (isNeedLogin && getSaveBooleanData("sp_is_login_out", false)) {
			finish();
		}
		super.onResume();	
		String time = getSaveStringData("update_contact_time", GlobalPamas.DEFALUT_TIME);
		// The marker falls back to "update_contact_time", and that falls back to
		// GlobalPamas.DEFALUT_TIME, so a first run compares against that default.
		String firstUpdateTime = getSaveStringData("updateContactTime", time);
		String cTime = Utils.getCurrentTime2();
		// The marker is saved before checkVersion starts, so later resumes with the same digits
		// skip the check unless an error path resets it.
		if(cpmpare(cTime, firstUpdateTime)) {
			saveData("updateContactTime", cTime);
			checkVersion();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the app while stop is true arms the lock, so onRestart asks for the gesture
		// password.
		if (!(getApplicationContext() instanceof SplashActivity) && !(getApplicationContext() instanceof LoginActivity) && stop == true) {
			GlobalPamas.passlock = true;
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (GlobalPamas.passlock) {
			// Clearing stop keeps the onStop caused by opening the lock screen from arming the
			// lock again.
			stop = false;
			// 解锁手势锁密码
			GlobalPamas.passlock = false;
			Intent intent_get_new = new Intent(BaseFragmentActivity.this,
					GestureLockActivity.class);
			// Extras 104 and false are read by GestureLockActivity; their meaning is defined
			// there.
			intent_get_new.putExtra("gesturelock_sort", 104);
			intent_get_new.putExtra("gesturelock_iscb", false);
			BaseFragmentActivity.this.startActivityForResult(intent_get_new,
					INTENT_LOCK_REQUESTCODE);
				
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned result clears the lock flag, including results from request codes other
		// than the lock's.
		GlobalPamas.passlock = false;
		if (requestCode == INTENT_LOCK_REQUESTCODE) {
			if (resultCode == Activity.RESULT_OK) {
				stop = true;
			} else {
				// Leaving the lock screen without RESULT_OK closes every registered activity.
				app.finishAllActivity();
			}
		}
	}

	public void checkVersion() {
		CheckVersionLogic ckLogic = new CheckVersionLogic() {
			@Override
			public void updateUIBySucess(CheckVersionResult result) {
				judgeVersion(result);
			}

			@Override
			public void updateUIByError(RequestBaseResult result) {
				saveData("updateContactTime", "20150101000000");
			}
		};
		ckLogic.check();
	}

	private void judgeVersion(CheckVersionResult result) {
		MOAVersion version = new MOAVersion(this, result) {
			@Override
			public void TemporarilynotUpgrade() {
				// Postponing an upgrade stamps the current time, then refreshes the dashboard and
				// contacts.
				saveData("updateContactTime", Utils.getCurrentTime2());
				update();
			}

			@Override
			public void isNewestVersion() {
				// Already newest: the marker saved in onResume stays, and the refresh runs.
				update();
			}

			@Override
			public void hasUpgrade() {
				// When an upgrade is pending, the fixed marker makes the next resume check again
				// unless the current time also has "01" at positions 6–7.
				saveData("updateContactTime", "20150101000000");
			}
		};
		version.check();
	}
	
	protected final void showConfirmDialog(String title, String message) {
		showAlertDialog(false, title, message, new String[]{"确定"}, new DialogButtonClickListener() {
			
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
	 * Parses only characters 6 and 7 of each string and returns true when they differ.
	 * "20150102093000" against "20150101000000" compares 02 with 01 and returns true. Strings
	 * shorter than 8 characters or non-digits there throw.
	 */
	public boolean cpmpare(String t1,String t2){

			String temp1 = t1.substring(6,8);
			String temp2 = t2.substring(6,8);
			int t11 = Integer.parseInt(temp1);
			int t22 = Integer.parseInt(temp2);
		if(t11 != t22){
			return true;
		}
		return false;
	}

	/*
	 * 处理返回数据（错误提示）
	 */
	protected void dealErrorMsg(String errorHint, RequestBaseResult result, boolean needFinish) {
		// These four error codes end the session: confirming the dialog calls relogin. Other codes
		// show a message only when errorHint is non-empty.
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
			if (!TextUtils.isEmpty(errorHint)) {
				// The caller's hint goes first and the server message on the next line; needFinish
				// picks the dialog that finishes the activity on confirm.
				String msg = errorHint + "\n" + result.msg;
				if(needFinish) {
					showConfirmFinishDialog(msg);
				} else {
					showConfirmDialog(msg);
				}
			}
			break;
		}

	}

	public void relogin() {
		
		// Setting this flag makes every base activity with isNeedLogin finish on its next resume.
		saveData("sp_is_login_out", true);
		LoginDao loginDao = new LoginDao(this);
		LoginInfo info = loginDao.getCurrentUser();
		// If no current user is stored, info is null, nothing is cleared, and LoginActivity gets a
		// null "LoginUser" extra.
		clearLoginInfo(info);
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("LoginUser", info);
		startActivity(intent);
		
		finish();
	}

	private void clearLoginInfo(LoginInfo info) {
		if (info != null) {
			// Clears the current-user mark and session credentials in the database and in the
			// global login info.
			info.isCurrentUser = 0;
			info.token = "";
			info.tokenExpire = "";
			info.cookie = "";
			info.cookieExpire = "";
			LoginDao loginDao = new LoginDao(this);
			loginDao.update(info);
			Constants.loginInfo = info;
		}
	}
	
	protected final void showListDialog(String title, String[] items, OnClickListener listener) {
		new AlertDialog.Builder(this).setTitle(title).setItems(items, listener).create().show();
	}
	
	/**
	 * 显示等待框，并返回
	 * @return
	 */
	protected final CustomAlertDialog showWaitDialog() {
		return showWaitDialog("数据加载中...");
	}
	
	protected final CustomAlertDialog showWaitDialog(String msg) {
		// Each call replaces waitDialog, so dismissDialog can dismiss only the most recent wait
		// dialog.
		waitDialog = createAlertDialog(true, "", msg, null, null).create();
		// Showing is skipped while the activity is finishing; the dialog is still returned.
		if(!isFinishing() && !waitDialog.isShowing()) {
			waitDialog.show();
		}
		return waitDialog;
	}

	protected final CustomAlertDialog showWaitDialog(OnClickListener listener) {
		return showWaitDialog("数据加载中...", listener);
	}
	
	protected final CustomAlertDialog showWaitDialog(String msg, final OnClickListener listener) {
		waitDialog = createAlertDialog(true, "", msg, new String[]{"取消"}, new DialogButtonClickListener() {
			
			@Override
			public void positiveButtonClick() {
				if(listener != null) {
					// A positive click on the wait dialog is forwarded to the caller's listener as
					// index 0.
					listener.onClick(waitDialog, 0);
				}
			}
			
			@Override
			public void neutralButtonClick() {
				
			}
			
			@Override
			public void negativeButtonClick() {
				
			}
		}).create();
		if(!isFinishing() && !waitDialog.isShowing()) {
			waitDialog.show();
		}
		return waitDialog;
	}
	
	protected final void dismissDialog() {
		if(waitDialog != null && waitDialog.isShowing() && !isFinishing()) {
			waitDialog.dismiss();
		}
	}

	public final void showConfirmDialog(String message) {
		showAlertDialog(false, null, message, new String[]{"确定"}, new DialogButtonClickListener() {
			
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
	
	protected final void showConfirmCallDialog(String message) {
		showAlertDialog(false, null, message, new String[]{"取消", "确定"}, new DialogButtonClickListener() {
			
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
		showAlertDialog(false, null, message, new String[]{"确定"}, new DialogButtonClickListener() {
			
			@Override
			public void positiveButtonClick() {
				finish();
			}
			
			@Override
			public void neutralButtonClick() {
				
			}
			
			@Override
			public void negativeButtonClick() {
				
			}
		});
	}
	
	protected final void showExitDialog() {
		// Cleanup and exit run from the neutral callback; the positive one does nothing.
		showAlertDialog(false, null, "是否退出移动办公平台?", new String[]{"取消", "确定"}, new DialogButtonClickListener() {
			
			@Override
			public void positiveButtonClick() {
			}
			
			@Override
			public void neutralButtonClick() {
				// Resets the shared selection state to fresh empty lists, then closes all
				// activities.
				GlobalPamas.deptID = 0;
				GlobalPamas.changeId = 0;
				GlobalPamas.click_position = -1;
				GlobalPamas.scroll_right_position = 0;
				GlobalPamas.names = null;
				GlobalPamas.ids = null;
				GlobalPamas.userNames = null;
				GlobalPamas.names = new ArrayList<>();
				GlobalPamas.userNames = new ArrayList<>();
				GlobalPamas.ids = new ArrayList<>();
				
				app.finishAllActivity();
			}
			
			@Override
			public void negativeButtonClick() {
				
			}
		});
	}
	
	protected final void showConnectionDialog() {
		showAlertDialog(false, null, "您的设备没有连接到网络，是否现在连接？", new String[]{"连接", "稍后"}, new DialogButtonClickListener() {
			
			@Override
			public void positiveButtonClick() {
				startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
			}
			
			@Override
			public void neutralButtonClick() {
				
			}
			
			@Override
			public void negativeButtonClick() {
				
			}
		});
	}
	
	protected final void showAlertDialog(boolean isLoading, String title, String message, String[] buttonNames, DialogButtonClickListener listener) {
		createAlertDialog(isLoading, title, message, buttonNames, listener).create().show();
	}
	
	private Builder createAlertDialog(boolean isLoading, String title, String message, String[] buttonNames, DialogButtonClickListener listener) {
		Builder builder = new CustomAlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setTitle(title);
		builder.setIsLoading(isLoading);
		// None of these dialogs can be dismissed with the back key; only button callbacks or
		// dismissDialog close them.
		builder.setCancelable(false);
		builder.addButton(buttonNames, listener);
		return builder;
	}
	
	public final SharedPreferences getSP() {
		// All helpers share the private "huaxiaSP" file; mode 0 is Context.MODE_PRIVATE.
		return getSharedPreferences("huaxiaSP", 0);
	}

	public final void saveData(String key, String value) {
		// commit() writes synchronously on the calling thread, and its boolean result is ignored.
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
	
	public void quitActivity(Context context) {
		// The context argument only builds the intent; this activity is the one finished.
		Intent intent = new Intent(context, LoginActivity.class);
		startActivity(intent);

		this.finish();
	}
}
