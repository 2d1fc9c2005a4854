/*
 * Login screen that checks the typed account, calls the server, stores the session and then runs a
 * chain of asynchronous steps before opening the main web view. The order is login, then
 * showDeclarationDialog, which saves this login record and marks other saved accounts as not
 * current, then getProfile. If the profile has an avatar, loadHeadIcon runs next; the chain ends
 * in updatedContactorsData. That step starts background syncs and either asks for a gesture
 * password or goes to intoMainActivity. The wait dialog opened in login stays up across these
 * steps and is relabelled or dismissed along the way. info is shared state: lookups replace it as
 * the username changes, and validate and saveLoginInfo fill it in.
 */
package com.dordator.peacock.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.dordator.peacock.DBmodel.LoginInfo;
import com.dordator.peacock.Logic.DesktopLogic;
import com.dordator.peacock.Logic.ImageDownloadLogic;
import com.dordator.peacock.Logic.LoginLogic;
import com.dordator.peacock.Logic.MyProfileLogic;
import com.dordator.peacock.Logic.SettingLogic;
import com.dordator.peacock.R;
import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.dbDao.LoginDao;
import com.dordator.peacock.model.GestureLockEntity;
import com.dordator.peacock.model.MyProfileEntity;
import com.dordator.peacock.model.response.LoginResult;
import com.dordator.peacock.model.response.RequestBaseResult;
import com.dordator.peacock.utility.BitmapCache;
import com.dordator.peacock.utility.Constants;
import com.dordator.peacock.utility.ImageUtils;
import com.dordator.peacock.utility.Log;
import com.dordator.peacock.utility.UpdateContactDeptThread;
import com.dordator.peacock.utility.Utils;
import com.dordator.peacock.view.CustomAlertDialog;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class LoginActivity extends BaseActivity {

	public static final String TAG = "LoginActivity";

	/**
	 * Request code for the gesture-lock screen, matched in onActivityResult.
	 */
	public static final int INTENT_LOCK_REQUESTCODE = 0x6D;  //109

	private MyProfileLogic mProfileLogic;
	private DesktopLogic workPlatformLogic;
	private ImageDownloadLogic idLogic;
	private BitmapCache cache;
	private EditText et_username, et_password;
	private LinearLayout usernameDelete, passwordDelete;
	// 定义接受登录者用户信息的对象
	private LoginInfo info;
	// 启动时传入的上次登录者账号
	private String lastUserName;
	private Dialog dialog;
	private CheckBox isAutoLogin;
	private LoginResult loginResult;
	private ImageView mImageView;
	private LoginDao loginDao;
	private CustomAlertDialog showWaitDialog;
	private SettingLogic sLogic;
	private boolean first_declare = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_login);
		loginDao = new LoginDao(this);
		this.et_username = (EditText) this.findViewById(R.id.et_username);
		this.et_password = (EditText) this.findViewById(R.id.et_password);
		this.isAutoLogin = (CheckBox) this.findViewById(R.id.cb_auto_login);
		this.mImageView = (ImageView) this.findViewById(R.id.image_head);
		this.usernameDelete = (LinearLayout) this.findViewById(R.id.iv_username);
		this.passwordDelete = (LinearLayout) this.findViewById(R.id.iv_password);
		this.setUserNamePasswordListener();
		// The text watchers are only attached on focus, so setting the username here does not
		// trigger checkExist.
		this.getIntentData();
		this.saveData("all_switch", true);
		this.saveData("all_gesturelock", false);
		// Removing the saved gesture key means updatedContactorsData reads "-1" and prompts for a
		// new lock unless the profile response saves one.
		this.getSP().edit().remove("gesturelock").commit();
		isNeedLogin = false;

	}

	public void setData() {
		et_username.setText("demo_user");
		et_password.setText("PASSWORD_PLACEHOLDER");
	}

	/**
	 * 监听当账号和密码框都有焦点的时候显示清除按钮的方法
	 */
	public void setUserNamePasswordListener() {
		// 监听账号框是否获得焦点，有就显示其清除按钮，失去就隐藏
		this.et_username.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// 判断输入框是否获得焦点
				if (hasFocus) {
					// 当开始输入的时候，显示清除按钮，清除输入内容
					if (et_username.getText().toString().length() > 0) {
						usernameDelete.setVisibility(View.VISIBLE);
					}
					// 当输入框内容发生变化的时候添加事件
					et_username.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
							// Runs on each edit: toggles the clear button, then reloads info and
							// the avatar for the typed name through checkExist.
							if (et_username.getText().toString().length() > 0) {
								usernameDelete.setVisibility(View.VISIBLE);
							} else {
								usernameDelete.setVisibility(View.GONE);
							}
							// 根据账号查询已保存的登录信息
							checkExist(et_username.getText().toString().trim());

						}
					});

				} else {
					usernameDelete.setVisibility(View.GONE);
				}

			}
		});
		// 监听密码框，和账号一样
		this.et_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (et_password.getText().toString().length() > 0) {
						passwordDelete.setVisibility(View.VISIBLE);
					}
					et_password.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
							if (et_password.getText().toString().length() > 0) {
								passwordDelete.setVisibility(View.VISIBLE);
							} else {
								passwordDelete.setVisibility(View.GONE);
							}
						}
					});
				} else {
					passwordDelete.setVisibility(View.GONE);
				}
			}
		});
	}

	public void getIntentData() {

		this.info = (LoginInfo) this.getIntent().getSerializableExtra("LoginUser");
		Log.log("登录者信息", "" + this.info);
		// Without the LoginUser extra, lastUserName stays null, so validate never calls userQuit.
		if (this.info == null) {
			this.info = new LoginInfo();
		} else {
			this.lastUserName = this.info.userName;
			this.et_username.setText(this.info.userName);
			// hasNext false only shows the picture and does not start the contact sync.
			this.loadHeadIcon(false, info.userIcon);
		}
	}

	/**
	 * 验证当前账号是否存在
	 */
	public void checkExist(String s) {
		// Replaces info wholesale with the saved record for this name, or a fresh one. validate
		// compares against the name the screen was started with.
		this.info = loginDao.getLoginUser(s);
		// With no saved record, the avatar resets to the default drawable so the previous
		// account's picture does not stay on screen.
		if (this.info == null) {
			this.info = new LoginInfo();
			this.mImageView.setImageResource(R.drawable.moren);
		} else {
			this.loadHeadIcon(false, this.info.userIcon);
		}

	}

	/**
	 * 点击时间的事件处理
	 */
	@Override
	protected void onClick(int vId) {
		switch (vId) {
		// Clearing the text fires the watcher, which hides the clear button again.
		case R.id.iv_username:
			if (this.et_username != null) {
				this.et_username.setText("");
			}
			break;
		case R.id.iv_password:
			if (this.et_password != null) {
				this.et_password.setText("");
			}
			break;
		// 进行登录验证时事件处理
		case R.id.bt_login:
			// validate fills info and may call userQuit before login reads info.
			if (this.validate()) {
				this.login();
			}
			break;
		case R.id.tv_register:
			// 帮助页地址
			Intent intent = new Intent(LoginActivity.this, HtmlViewActivity.class);
			// The register link opens the help page in HtmlViewActivity.
			intent.putExtra("gotoURL", GlobalPamas.HELP_URL);
			intent.putExtra("moduleName", "帮助");
			intent.putExtra("help", true);
			LoginActivity.this.startActivity(intent);
			break;
		default:
			break;
		}
	}

	private boolean validate() {
		String userName = et_username.getText().toString().trim();
		if (TextUtils.isEmpty(userName)) {
			this.showConfirmDialog("输入不完整", "请输入用户名");
			this.et_username.requestFocus();
			return false;
		}
		// 判断是否为不同角色的登录，是否清空上次登录者的数据
		if (this.lastUserName != null && !userName.equalsIgnoreCase(this.lastUserName)) {
			// Runs before the password is checked, so it happens even if validation then stops on
			// an empty password.
			userQuit();
		}
		this.info.userName = userName;
		String passWord = et_password.getText().toString().trim();
		if (TextUtils.isEmpty(passWord)) {
			this.showConfirmDialog("输入不完整", "请输入密码");
			this.et_password.requestFocus();
			return false;

		}

		this.info.userPWD = passWord;

		return true;
	}

	private void login() {
		LoginLogic loginLogic = new LoginLogic() {
			@Override
			public void updateUIBySucess(LoginResult result) {
				// 登录成功
				loginResult = result;
				// The wait dialog stays open; the next steps update or dismiss it.
				showDeclarationDialog(result.user_id);

			}

			@Override
			public void updateUIByError(RequestBaseResult result) {
				dismissDialog();
				dealErrorMsg("登录验证失败", result, false);
			}
		};
		showWaitDialog = showWaitDialog("正在登录...");
		// The checkbox is stored as 1 or 0 on info before the request is sent.
		info.isAutoLogin = isAutoLogin.isChecked() ? 1 : 0;
		loginLogic.login(info);
	}

	/**
	 * 
	 * 成功登陆，保存登陆数据 进入主界面
	 * 
	 * @param userId 用户id
	 */
	private void showDeclarationDialog(int userId) {
		// The key includes the user id, one value per account, with "0" when unset; a plain string
		// compareTo decides whether the current message time is later, and only then is it saved.
		String spmsgtime = this.getSaveStringData("msg_push_time" + userId, "0");
		String msgtime = Utils.getMessageTime();
		if (spmsgtime.compareTo(msgtime) < 0) {
			saveData("msg_push_time" + userId, msgtime);
		}
		// Both calls use the result stored by the success callback; the current account is saved
		// with isCurrentUser 1 and the others are then set to 0.
		saveLoginInfo(loginResult); // 登录，保存登录信息
		modifiedOtherLoginInfo(loginResult); // 修改其他账号信息
		// 获取用户详细信息
		getProfile();
	}

	private void getProfile() {

		mProfileLogic = new MyProfileLogic(this) {
			@Override
			public void updateUIBySucess(MyProfileEntity result) {
				// Only rn equal to "1" counts as success; anything else, or a null result, closes
				// the wait dialog and shows an error.
				if (result != null && result.rn != null && result.rn.equals("1")) {

					GestureLockEntity entity = new GestureLockEntity();
					saveData("gesturelock_time",-1L);

					// The gesture key is saved only when the server returns one; otherwise it
					// stays removed from onCreate, and the user is prompted later.
					if (result.gesture != null) {
						entity = result.gesture;
						saveData("gesturelock", entity.secret_key);
						saveData("module_list_lock", new Gson().toJson(entity));
					}
					if (result.avatar != null && !result.avatar.trim().equals("")) {
						// hasNext true makes the image callback continue to updatedContactorsData;
						// without an avatar the chain goes there directly.
						loadHeadIcon(true, result.avatar);
					} else {
						updatedContactorsData();
					}
				} else {
					dismissDialog();
					showConfirmDialog("提示", "获取用户信息失败");
				}
			}

			@Override
			public void updateUIByError(RequestBaseResult result) {
				dismissDialog();
				dealErrorMsg("获取用户信息失败", result, false);
			}
		};
		// Reuses the wait dialog created in login, so getProfile must only run after login has
		// started.
		this.showWaitDialog.updateMessage("获取用户信息...");
		mProfileLogic.profile();
	}

	/**
	 * 以文件形式下载头像，保存本地，并显示
	 * 
	 * @param hasNext 是否需要链接之后的操作
	 * @param avatar 头像地址
	 */
	public void loadHeadIcon(final boolean hasNext, String avatar) {
		// For an avatar such as "../x" the path resolves outside the cache directory, so
		// inCacheDir is false. The picture is then downloaded every time and never copied to disk.
		final String path = "/sdcard/huaxiaOaCache/" + avatar;
		File file = new File(path);
		final boolean inCacheDir = isInsideDir(new File("/sdcard/huaxiaOaCache/"), file);
		if (!inCacheDir || !file.exists()) {
			File fileLua = new File("/sdcard/huaxiaOaCache/");
			if (!fileLua.exists() || !fileLua.isDirectory()) {
				fileLua.mkdir();
			}

			cache = BitmapCache.getInstance();
			idLogic = new ImageDownloadLogic(cache) {
				@Override
				public void UpdateUIBySucess(Bitmap result) {
					if (result != null) {
						// The rounded bitmap is displayed, but the unrounded original is what gets
						// written to the cache file.
						Bitmap bitmap = ImageUtils.toRoundCorner(getApplicationContext(), result, 100f);
						mImageView.setImageBitmap(bitmap);
						if (inCacheDir) {
							try {
								ImageUtils.copyImage(result, path);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					// Both success and error continue the chain when hasNext is set, so login goes
					// on even when the avatar cannot be fetched.
					if (hasNext) {
						updatedContactorsData();
					}

				}

				@Override
				public void UpdateUIByError(VolleyError result) {
					if (hasNext) {
						updatedContactorsData();
					}
				}
			};
			idLogic.downloadImage(avatar);
		} else {
			// Cache hit: the file is decoded from disk and rounded the same way as a download.
			Bitmap bitmap = BitmapFactory.decodeFile("/sdcard/huaxiaOaCache/" + avatar);
			Bitmap bm = ImageUtils.toRoundCorner(getApplicationContext(), bitmap, 100f);
			mImageView.setImageBitmap(bm);
			if (hasNext) {
				updatedContactorsData();
			}
		}
	}

	private static boolean isInsideDir(File dir, File file) {
		try {
			// Adding the separator stops a sibling such as /a/cache2/x from matching /a/cache, and
			// excludes the directory itself; an IOException counts as outside.
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 更新通讯录方法
	 */
	public void updatedContactorsData() {
		// The sync thread, settings fetch and workplace fetch start in both branches below.
		this.dismissDialog();
		new UpdateContactDeptThread(LoginActivity.this).start();
		// 同步提醒设置与工作平台板块
		sLogic = new SettingLogic();
		sLogic.get();
		workPlatformLogic = new DesktopLogic();
		workPlatformLogic.workPlatform(getApplicationContext());

		// "-1" means no gesture password is saved; the user is sent to GestureLockActivity with
		// sort 101, and the outcome is handled in onActivityResult.
		String gesturelock = getSaveStringData("gesturelock", "-1");
		if (gesturelock.equals("-1")) {
			showAlertDialog(false, "安全设置", "请设置您的手势密码", new String[] { "设置" },
					new CustomAlertDialog.DialogButtonClickListener() {

						@Override
						public void positiveButtonClick() {
							Intent intent = new Intent(LoginActivity.this, GestureLockActivity.class);
							intent.putExtra("gesturelock_sort", 101);
							startActivityForResult(intent, INTENT_LOCK_REQUESTCODE);
							dismissDialog();
						}

						@Override
						public void neutralButtonClick() {
						}

						@Override
						public void negativeButtonClick() {
						}
					});
		} else {
			this.intoMainActivity();
		}
	}

	/**
	 * 触摸屏幕的时候，让键盘消失
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only on ACTION_DOWN, and only when a focused view is attached to a window.
		if (event.getAction() == MotionEvent.ACTION_DOWN && getCurrentFocus() != null) {
			if (getCurrentFocus().getWindowToken() != null) {
				// 隐藏输入法键盘
				this.hideKeyboard();
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		if (cache != null) {
			// cache is set only when loadHeadIcon took the download path, so it may still be null
			// here.
			cache.release();
		}
		super.onDestroy();
	}

	/**
	 * 进入主界面
	 */
	private void intoMainActivity() {
		// Resets shared navigation state so the main screen starts from its first department and
		// scroll positions.
		GlobalPamas.deptID = 0;
		GlobalPamas.changeId = 0;
		GlobalPamas.click_position = -1;
		GlobalPamas.scroll_right_position = 0;
		GlobalPamas.scroll_position = 0;

		// Marks the session as logged in and records the time used for the contact update.
		this.saveData("sp_is_login_out", false);
		this.saveData("updateContactTime", Utils.getCurrentTime2());
		Intent intent = new Intent(this, HtmlViewActivity.class);
		intent.putExtra("gotoURL", GlobalPamas.TODOTOREAD_URL);
		intent.putExtra("moduleName", "待办待阅");
		intent.putExtra("typeID", 101);
		intent.putExtra("pass_isHome", true);
		this.startActivity(intent);
		// Finishing here keeps Back from returning to the login screen.
		this.finish();
	}

	/**
	 * 保存登录者信息到数据库中
	 */
	public void saveLoginInfo(LoginResult result) {
		// Cookies are joined as key=value pairs each ending in ";", e.g. two entries give
		// "a=1;b=2;"; with none the string is empty.
		StringBuffer cookies = new StringBuffer();
		if (result.cookie != null) {
			for (int i = 0; i < result.cookie.size(); i++) {
				cookies.append(result.cookie.get(i).key + "=" + result.cookie.get(i).value);
				cookies.append(";");
			}
		}
		this.info.userID = result.user_id;
		this.info.userName = result.username;
		this.info.token = result.access_token;
		this.info.tokenExpire = result.token_expires_in;
		this.info.cookie = cookies.toString();
		this.info.cookieExpire = result.cookie_expires_in;
		this.info.isCurrentUser = 1;

		// The global holds the same object that is written to the database.
		Constants.loginInfo = this.info;
		this.loginDao.createOrupdate(this.info);
	}

	public void modifiedOtherLoginInfo(LoginResult result) {
		// Every other saved account for a different user id is updated to isCurrentUser 0; a null
		// list is only logged.
		List<LoginInfo> list = loginDao.getOtherLoginUser(result.user_id);
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				LoginInfo lastInfo = list.get(i);
				lastInfo.isCurrentUser = 0;
				this.loginDao.update(lastInfo);
				Log.log(TAG, "修改其他登录信息中的iscurrentUser" + list.get(i).userID);
			}
		} else {
			Log.e(TAG, "修改其他登录信息中的iscurrentUser>>NULL");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity; the method returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (this.dialog != null) {
				this.showWaitDialog.dismiss();
				this.showWaitDialog = null;
				this.dialog.dismiss();
				this.dialog = null;
				this.finish();
			} else {
				this.finish();
			}
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 设置手势密码返回
		if (requestCode == INTENT_LOCK_REQUESTCODE) {
			String gesturelock = getSaveStringData("gesturelock", "-1");
			if (gesturelock.equals("-1")) {
				// 用户未设置手势密码，关闭登录界面
				finish();
			} else {
				this.intoMainActivity();
			}
		}
	}
}
