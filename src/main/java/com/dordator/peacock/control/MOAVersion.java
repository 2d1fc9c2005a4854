/*
 * Checks a server version result and drives the in-app upgrade. check() chooses between a "newest
 * version" toast, an install prompt for an APK already downloaded, and a recommended or forced
 * update dialog; upgrade() skips those prompts and goes straight to install or download. Downloads
 * run on a background thread through Downloader, which posts length, progress, completion and
 * failure messages to the Handler, so dialog updates happen on the thread that built the Handler.
 * The cancel flag, progress counter and file length are shared between the dialog callbacks and
 * that Handler, and the APK path is fixed per version at construction.
 */
package com.dordator.peacock.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dordator.peacock.R;
import com.dordator.peacock.model.response.CheckVersionResult;
import com.dordator.peacock.utility.Downloader;
import com.dordator.peacock.utility.Utils;
import com.dordator.peacock.view.CustomAlertDialog;
import com.dordator.peacock.view.CustomAlertDialog.DialogButtonClickListener;

import java.io.File;

@SuppressWarnings({ "rawtypes", "unused" })
public class MOAVersion {
	private Context context;
	private CheckVersionResult version;
	private String apkPath;
	private int propress;
	private CustomAlertDialog progressDialog;
	private Activity activity;
	private Downloader loader;
	// Defaults to true, so with the two-argument constructor every update that is not a
	// recommended one becomes a forced dialog, and declining it finishes the activity.
	private boolean isForced = true;

	private final static int WHAT_FILE_LENGTH = 0;
	private final static int WHAT_UPDATE_PROGRESS = 1;
	private final static int WHAT_COMPLETE = 2;
	private final static int WHAT_FAIL = 3;

	private long fileLength;
	// Set by the progress dialog's cancel button and cleared at the start of each download thread;
	// while it is true the Handler drops every message, so late messages from a cancelled download
	// cannot reopen dialogs or start an install.
	private boolean cancelDown = false;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch( msg.what ) {
			case WHAT_FILE_LENGTH:
				if( !cancelDown ) {
					progressDialog.startAnim();
					fileLength = (Long) msg.obj;
					break;
				} else break;
			case WHAT_UPDATE_PROGRESS:
				if( !cancelDown ) {
					// propress accumulates each chunk size from arg1 and is divided by the length
					// from WHAT_FILE_LENGTH; for example 500000 of 2000000 bytes gives 25, shown
					// as 25%.
					progressDialog.updateMessage("\t已下载："
							+ String.format("%.0f", (propress += msg.arg1) / (float) fileLength * 100) + "%");
					break;
				} else break;
			case WHAT_COMPLETE:
				if( !cancelDown ) {
					if( progressDialog != null && progressDialog.isShowing() ) progressDialog.dismiss();
					// The finished file is checked against the server MD5 before installing, and a
					// mismatch offers a re-download instead.
					if( isApkExists() ) openFile();
					else confirmReloadDialog();
					break;
				} else break;
			case WHAT_FAIL:
				if( !cancelDown ) {
					if( progressDialog != null && progressDialog.isShowing() ) progressDialog.dismiss();
					confirmRetryDialog();
					break;
				} else break;
			}
		}

	};

	public MOAVersion(Context mContext, CheckVersionResult result) {

		this.version = result;
		this.context = mContext;
		// The context must be an Activity, because it is used to start the installer and to
		// finish; any other context throws ClassCastException here.
		activity = (Activity) context;
		// The version is part of the file name, so each version gets its own file.
		apkPath = "/sdcard/huaxiaOaCache/" + activity.getString(R.string.app_name) + "_" + version.version + ".apk";

	}

	public MOAVersion(Context mContext, CheckVersionResult result,boolean isForced) {

		this.version = result;
		this.isForced=isForced;
		this.context = mContext;
		activity = (Activity) context;
		apkPath = "/sdcard/huaxiaOaCache/" + activity.getString(R.string.app_name) + "_" + version.version + ".apk";

	}

	public void check() {
		//有需要更新的版本才比較
		if( !isNeedUpgrade() ) isNewestVersion();
		else if( isApkExists() ) installApk();
		else {
			hasUpgrade();
			// The recommended dialog wins when status is 1 and disable_time is still ahead;
			// otherwise the forced dialog appears only if isForced is set, and with isForced false
			// nothing is shown.
			if( isRecommendedUpdate() ){
				reminderUpgradeDialog();
			}else if(isForcedUpgrade()){
				forcedUpgradeDialog();
			}


		}
	}

	// Unlike check(), this shows no recommendation or forced dialog and starts the download at
	// once when no verified APK exists.
	public void upgrade() {
		if( !isNeedUpgrade() ) {
			isNewestVersion();
		} else if( isApkExists() ) {
			installApk();
		} else {
			downloadApk();
		}

	}

	private boolean isApkExists() {
		File apkNews = new File(apkPath);
		// A file whose MD5 differs from version.md5, such as a partial download, counts as absent.
		return apkNews.exists() && version.md5.equals(Utils.encryptByMD5String(apkNews));
	}

	/**
	 * 判断是否需要更新版本
	 */
	private boolean isNeedUpgrade() {
		// A null result is treated as no upgrade needed.
		return version != null && version.status != 0;
	}

	private boolean isForcedUpgrade(){
		return isForced;
	}
	
	/**
	 * 	判斷是否推薦更新
	 * 	只要当前时间小于disable_time即会提醒升级
	 * 	@return boolean 是否提醒升级
	 * 	
	 * */
	private boolean isRecommendedUpdate() {
		if( version.status == 1) {
			String nowTime = Utils.getCurrentTime();
			// compareTo is a lexicographic String comparison, so it orders times correctly only
			// when disable_time and getCurrentTime() share one fixed-width format; a positive
			// result means the deadline is still ahead.
			int timeOut = version.disable_time.compareTo(nowTime);
			if( timeOut > 0) return true;
		}
		return false;
	}

	private void downloadApk() {
		// Any earlier or partial file is removed first, so the downloader writes a fresh one.
		deleteFile();
		showProgressDialog("\t已下载：0%");
		// Reset so that a retried download's percentage starts from zero.
		propress = 0;
		loader = new Downloader();
		loader.setHandler(handler, WHAT_FILE_LENGTH, WHAT_UPDATE_PROGRESS, WHAT_COMPLETE, WHAT_FAIL);
		new Thread() {
			public void run() {
				try {
					cancelDown = false;
					loader.download(apkPath, version.download_url);
				} catch( Exception e ) {
					// An exception from download becomes the same failure message, which leads to
					// the retry dialog.
					handler.sendEmptyMessage(WHAT_FAIL);
				}
			}
		}.start();
	}

	private void openFile() {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file:///" + apkPath), "application/vnd.android.package-archive");
		activity.startActivity(intent);
		// The current activity finishes right after the APK is handed to the installer.
		activity.finish();
	}

	private void deleteFile(){
		File apk = new File(apkPath);
		if( apk.exists() ) apk.delete();
	}
	
	private void installApk() {
		showAlertDialog(false, null, "发现安装包，是否安装？", new String[] { "否", "是" },
				new DialogButtonClickListener() {

					@Override
					public void positiveButtonClick() {
						// Passing false keeps the APK on disk, so a later check() can offer it
						// again.
						dialogNegativeButtonClick(false);
					}

					@Override
					public void negativeButtonClick() {
					}

					@Override
					public void neutralButtonClick() {
						try {
							// The file is verified again because it may have changed since the
							// prompt appeared.
							if( isApkExists() ) openFile();
							else confirmReloadDialog();
						} catch( Exception e ) {
							confirmReloadDialog();
						}
					}

				});

	}

	private void reminderUpgradeDialog() {

		showAlertDialog(false, null, "推荐您使用新版本，是否更新？", new String[] { "立即更新", "暂不更新" },
				new DialogButtonClickListener() {

					@Override
					public void positiveButtonClick() {
						downloadApk();
					}

					@Override
					public void negativeButtonClick() {
					}

					@Override
					public void neutralButtonClick() {
						// Declining a recommended update only calls the hook; nothing is deleted
						// and the activity stays open.
						TemporarilynotUpgrade();
					}

				});
	}

	private void forcedUpgradeDialog(){
		// Only one button name is passed, so this dialog offers no way to skip the update.
		showAlertDialog(false, null, "当前版本已过期，请您安装新版本", new String[] {"立即更新" },
				new DialogButtonClickListener() {

					@Override
					public void positiveButtonClick() {
						downloadApk();
					}

					@Override
					public void negativeButtonClick() {
					}

					@Override
					public void neutralButtonClick() {
					}

				});
	}

	private void confirmReloadDialog() {
		showAlertDialog(false, null, "安装包有问题，是否重新下载？", new String[] { "否", "是" },
				new DialogButtonClickListener() {

					@Override
					public void positiveButtonClick() {
						// Passing true deletes the faulty APK before the activity may be finished.
						dialogNegativeButtonClick(true);
					}

					@Override
					public void negativeButtonClick() {
					}

					@Override
					public void neutralButtonClick() {
						downloadApk();
					}

				});

	}

	private void confirmRetryDialog() {
		showAlertDialog(false, null, "下载失败！", new String[] { "取消", "重试" }, new DialogButtonClickListener() {

			@Override
			public void positiveButtonClick() {
				dialogNegativeButtonClick(true);
			}

			@Override
			public void negativeButtonClick() {

			}

			@Override
			public void neutralButtonClick() {
				downloadApk();
			}

		});
	}

	private void confirmCancleDialog() {
		showAlertDialog(false, null, "下载已取消！", new String[] { "确定" }, new DialogButtonClickListener() {

			@Override
			public void positiveButtonClick() {
				dialogNegativeButtonClick(true);
			}

			@Override
			public void negativeButtonClick() {

			}

			@Override
			public void neutralButtonClick() {
			}

		});
	}

	protected final void showProgressDialog(String msg) {

		progressDialog = createAlertDialog(true, "", msg, new String[] { "取消" }, new DialogButtonClickListener() {

			@Override
			public void positiveButtonClick() {
				// Stops the loader, sets the flag so queued Handler messages are dropped, and
				// removes the partial file before reporting the cancellation.
				loader.cancel();
				cancelDown = true;
				deleteFile();
				confirmCancleDialog();
			}

			@Override
			public void negativeButtonClick() {
			}

			@Override
			public void neutralButtonClick() {
			}

		}).create();

		// No dialog is shown on an activity that is finishing.
		if( activity.isFinishing() || progressDialog.isShowing() ) return;

		progressDialog.show();
		progressDialog.startAnim();

	}

	protected final void showAlertDialog(boolean isLoading, String title, String message, String[] buttonNames,
			DialogButtonClickListener listener) {
		CustomAlertDialog tipDialog = createAlertDialog(isLoading, title, message, buttonNames, listener).create();
		if( activity.isFinishing() ) return;
		tipDialog.show();
	}

	private CustomAlertDialog.Builder createAlertDialog(boolean isLoading, String title, String message,
			String[] buttonNames, DialogButtonClickListener listener) {
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setTitle(title);
		builder.setIsLoading(isLoading);
		// Not cancelable, so the back key does not dismiss the dialog and the user must leave
		// through one of its buttons.
		builder.setCancelable(false);
		builder.addButton(buttonNames, listener);
		return builder;
	}

	// The shared exit path for declining: it can delete the APK, finishes the activity when the
	// upgrade is forced, and then calls the TemporarilynotUpgrade hook.
	private void dialogNegativeButtonClick(boolean delete) {
		if (delete) {
			deleteFile();
		}
		if (isForcedUpgrade()){
			activity.finish();
		}
		TemporarilynotUpgrade();
	}

	public void isNewestVersion() {
		Toast.makeText(context, "当前版本为最新版本", Toast.LENGTH_SHORT).show();
	}

	// Empty here; a subclass may override it to react when the user postpones or declines,
	// including after a forced decline has finished the activity.
	public void TemporarilynotUpgrade() {

	}

	public void hasUpgrade() {

	}
}
