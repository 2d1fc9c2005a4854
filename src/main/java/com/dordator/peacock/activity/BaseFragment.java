/*
 * Base for the app's fragments. It keeps the static Constants.loginInfo across instance-state save
 * and restore, and has soft-keyboard helpers. It runs the logout-to-login flow and turns request
 * error codes into dialogs. It asks consent before using mobile data, offers dialog shortcuts
 * built on CustomAlertDialog, and wraps one shared SharedPreferences file. Only the wait dialog is
 * kept in a field, so at most one wait dialog is tracked at a time.
 */
package com.dordator.peacock.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.dordator.peacock.DBmodel.LoginInfo;
import com.dordator.peacock.R;
import com.dordator.peacock.app.HuaXiaHoldingApplication;
import com.dordator.peacock.dbDao.LoginDao;
import com.dordator.peacock.model.response.RequestBaseResult;
import com.dordator.peacock.utility.Constants;
import com.dordator.peacock.utility.Utils;
import com.dordator.peacock.view.CustomAlertDialog;
import com.dordator.peacock.view.CustomAlertDialog.Builder;
import com.dordator.peacock.view.CustomAlertDialog.DialogButtonClickListener;

public class BaseFragment extends Fragment {

	public static final String TAG = "BaseFragment";

	/**
	 * The single dialog this fragment keeps a reference to; other alerts are shown and forgotten,
	 * so dismissDialog can close only this one.
	 */
	private CustomAlertDialog  waitDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// Restores the static login info written by onSaveInstanceState under the same "loginInfo"
		// key, since static fields do not survive the process being recreated.
		if (savedInstanceState != null) {
			LoginInfo loginInfo = (LoginInfo) savedInstanceState.get("loginInfo");
			Constants.loginInfo = loginInfo;
		}

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// putSerializable means LoginInfo is Serializable, which is what lets the cast in
		// onCreateView read it back.
		outState.putSerializable("loginInfo", Constants.loginInfo);
	}

	protected void hideInput(View v){
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard only when the input method manager reports it active, using the
		// window token of the given view.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		}
	}

	protected void showInput(View v){
		// The view is made focusable and focused first, because showSoftInput targets the focused
		// view. toggleSoftInput then makes a second, forced request.
		v.setFocusable(true);
		v.setFocusableInTouchMode(true);
		v.requestFocus();

		InputMethodManager inputManager = (InputMethodManager)v.getContext() .   getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
		inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	/**
	 * 退出登录，并将登录信息传给登录页面
	 */
	public void relogin() {
		// 存储退出登录标记
		saveData("sp_is_login_out", true);
		// The logout flag is saved first. The current user is then loaded from the database, its
		// credentials are blanked and stored, and that cleared record is handed to LoginActivity
		// before the host activity finishes. With no current user, null is passed as the extra.
		LoginDao loginDao = new LoginDao(getActivity());
		LoginInfo info = loginDao.getCurrentUser();
		clearLoginInfo(info);
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		intent.putExtra("LoginUser", info);
		startActivity(intent);
		getActivity().finish();
	}

	/**
	 * 清空登陆信息
	 */
	private void clearLoginInfo(LoginInfo info) {
		// The user row is kept but its tokens and cookies are blanked and it is unmarked as
		// current. The change goes to both the database and Constants.loginInfo so they agree.
		if (info != null) {
			info.isCurrentUser = 0;
			info.token = "";
			info.tokenExpire = "";
			info.cookie = "";
			info.cookieExpire = "";

			LoginDao loginDao = new LoginDao(getActivity());
			loginDao.update(info);

			Constants.loginInfo = info;
		}
	}


	/**
	 * errorResult must be non-null. Codes 100000, 100001, 100005 and 100008 show the server
	 * message and log out when confirmed. For other codes nothing is shown unless msg is
	 * non-empty: "Load failed" with server message "timeout" becomes "Load failed\ntimeout".
	 * isFiish chooses whether confirming also finishes the activity.
	 */
	protected void dealErrorMsg(String msg, RequestBaseResult errorResult, boolean isFiish) {
		switch (errorResult.error) {
			//需要重新登录的错误码
		case 100000:
		case 100001:
		case 100005:
		case 100008:
			showAlertDialog(false, "提示", errorResult.msg, new String[] { "确定" }, new DialogButtonClickListener() {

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
			if (!TextUtils.isEmpty(msg)) {
				msg += "\n" + errorResult.msg;
				if (isFiish) {
					showConfirmFinishDialog(msg);
				} else {
					showConfirmDialog(msg);
				}
			}
			break;
		}

	}


	/**
	 * With no network, only the connection dialog appears and no listener is called. On a
	 * non-mobile network, or once "sp_use_mobile_network" is true, continueListener gets which -1.
	 * Otherwise a three-button dialog calls continueListener with 0 or 1, or refuseListener with 2
	 * if one is given. The dialog argument is always null, and this method never writes the
	 * preference itself.
	 */
	protected final void accreditConnect(final OnClickListener continueListener, final OnClickListener refuseListener) {
		if (Utils.isNetworkConnected()) {
			if (Utils.isMobileConnected() && !getSaveBooleanData("sp_use_mobile_network", false)) {
				showAlertDialog(false, "提示", "您现在使用的是移动网络，可能会产生流量费用，是否继续？",
					new String[] {"继续", "不再提示", "拒绝"}, new DialogButtonClickListener() {

						@Override
						public void positiveButtonClick() {
							continueListener.onClick(null, 0);
						}

						@Override
						public void neutralButtonClick() {
							continueListener.onClick(null, 1);
						}

						@Override
						public void negativeButtonClick() {
							if (refuseListener != null) {
								refuseListener.onClick(null, 2);
							}
						}
					});
			} else {
				continueListener.onClick(null, -1);
			}
		} else {
			showConnectionDialog();
		}
	}

	protected final void showListDialog(String title, String[] items, OnClickListener listener) {
		// A plain platform dialog; the listener receives the index of the tapped item.
		new AlertDialog.Builder(getActivity()).setTitle(title).setItems(items, listener).create().show();
	}

	/**
	 * 展示等待提示信息，默认提示 正在加载
	 */
	protected final CustomAlertDialog  showWaitDialog() {
		return showWaitDialog("数据加载中...");
	}

	/**
	 * Any shown wait dialog is closed first, so a repeated call replaces it rather than stacking.
	 * The new dialog uses the loading style, has no buttons and cannot be cancelled by the user.
	 */
	protected final CustomAlertDialog showWaitDialog(String msg) {
		dismissDialog();
		waitDialog = createAlertDialog(true, "", msg, null, null).create();

		// Showing is skipped while the host activity is finishing, yet the dialog is still stored
		// and returned.
		if (!getActivity().isFinishing()) {
			if (!waitDialog.isShowing())
				waitDialog.show();
		}
		return waitDialog;
	}

	protected final CustomAlertDialog showWaitDialog(final OnClickListener listener) {
		return showWaitDialog("数据加载中...", listener);
	}

	protected final CustomAlertDialog showWaitDialog(String msg, final OnClickListener listener) {
		dismissDialog();
		// The single button calls the listener with the wait dialog as read from the field at
		// click time, and which 0.
		waitDialog = createAlertDialog(true, "", msg, new String[]{"取消"}, new DialogButtonClickListener() {
			@Override
			public void positiveButtonClick() {
				if (listener != null) {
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

		if (!getActivity().isFinishing()) {
			if (!waitDialog.isShowing()) {
				waitDialog.show();
			}
		}
		return waitDialog;
	}


	/**
	 * 关闭 dialog
	 */
	protected final void dismissDialog() {
		// The field is cleared only when the dialog is showing, so a dialog created but never
		// shown stays referenced.
		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.dismiss();
			waitDialog = null;
		}
	}

	/**
	 * 展示提示信息信息，点击按钮dialog关闭，弹出dialog title直接写死为提示，防止混叠
	 *
	 * @param msg
	 *            提示内容
	 *
	 */
	protected final void showConfirmDialog(String msg) {
		showAlertDialog(false, "提示", msg, new String[] { "确定" }, new DialogButtonClickListener() {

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
	 * 展示提示信息信息,需要自定义提示框标题，点击按钮dialog关闭，
	 * @param title
	 *            提示标题
	 * @param msg
	 *            提示内容
	 *
	 */
	protected final void showConfirmDialog(String title, String msg) {
		showAlertDialog(false, title, msg, new String[] { "确定" }, new DialogButtonClickListener() {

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

	protected final void showConfirmCallDialog(String msg) {
		// Two buttons are added but every callback is empty, so either choice leads to no action.
		showAlertDialog(false, "提示", msg, new String[] { "取消", "确定" }, new DialogButtonClickListener() {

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
	 * 展示确认提示信息，点击按钮dialog关闭，并结束activity
	 *
	 * @param msg
	 *            提示内容
	 *
	 */
	protected final void showConfirmFinishDialog( String msg) {
		showAlertDialog(false, "提示", msg, new String[] { "确定" }, new DialogButtonClickListener() {

			@Override
			public void positiveButtonClick() {
				// Confirming finishes the host activity, not only the dialog.
				getActivity().finish();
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
		showAlertDialog(false, "提示", "是否确定退出<" + getString(R.string.app_name) + ">？", new String[] { "取消", "确定" }, new DialogButtonClickListener() {

			@Override
			public void positiveButtonClick() {
			}

			@Override
			public void neutralButtonClick() {
				// Only the neutral callback acts, by passing the exit on to the activity's back
				// handling.
				getActivity().onBackPressed();
			}

			@Override
			public void negativeButtonClick() {
			}
		});
	}

	protected final void showConnectionDialog() {
		showAlertDialog(false, "提示", "您的设备没有连接到网络，是否现在连接？", new String[] { "连接", "稍后" }, new DialogButtonClickListener() {

			@Override
			public void positiveButtonClick() {
				// Opens the system wireless settings screen.
				startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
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
		// The dialog is shown straight away and no reference is kept, so dismissDialog cannot
		// close it.
		createAlertDialog(isLoading, title, message, buttonNames, listener).create().show();
	}

	private Builder createAlertDialog(boolean isLoading, String title, String message, String[] buttonNames, DialogButtonClickListener listener) {
		Builder builder = new CustomAlertDialog.Builder(getActivity());
		builder.setMessage(message);
		builder.setTitle(title);
		builder.setIsLoading(isLoading);
		// Every dialog built here is non-cancelable, so each one needs a button or dismissDialog
		// to close.
		builder.setCancelable(false);
		builder.addButton(buttonNames, listener);
		return builder;
	}


	public final SharedPreferences getSP() {
		// Uses the application context and one fixed file in private mode, so every fragment
		// shares the same store and it works even while this fragment is detached.
		return HuaXiaHoldingApplication.getAppContext().getSharedPreferences("huaxiaSP", Context.MODE_PRIVATE);
	}

	public final void saveData(String key, String value) {
		// commit writes on the calling thread and returns a success flag, which these setters
		// ignore.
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


	public final String getSaveStringData(String key, String value) {
		// Each getter returns its second argument when the key is absent.
		return getSP().getString(key, value);
	}

	public final int getSaveIntData(String key, int value) {
		return getSP().getInt(key, value);
	}

	public final boolean getSaveBooleanData(String key, boolean value) {
		return getSP().getBoolean(key, value);
	}

	public final float getSaveFloatData(String key, float value) {
		return getSP().getFloat(key, value);
	}

	public final long getSaveLongData(String key, long value) {
		return getSP().getLong(key, value);
	}

}
