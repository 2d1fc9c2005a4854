/*
 * Shows an attachment described by a serialized RTXContent extra and downloads it on demand.
 * onCreate binds the views, then getIntentData fills in the name, size and icon and wires up the
 * button. A file already in the picture cache opens directly. Otherwise dealFile prepares the
 * receive directory and either opens an earlier download or calls downloadFile. That method runs
 * Downloader on a worker thread, which reports back through the handler's message codes. The
 * handler shows percentage progress in a wait dialog, opens the file on completion, and deletes
 * the partial file on failure or cancellation.
 */
package com.dordator.peacock.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordator.peacock.DBmodel.RTXContent;
import com.dordator.peacock.R;
import com.dordator.peacock.utility.Downloader;
import com.dordator.peacock.utility.FileUtil;
import com.dordator.peacock.utility.ImageUtils;
import com.dordator.peacock.utility.Log;
import com.dordator.peacock.utility.Utility;
import com.dordator.peacock.utility.Utils;
import com.dordator.peacock.view.CustomAlertDialog;

import java.io.File;
import java.io.IOException;

/**
 * @Description: RTX文件下载
 * 
 */
public class RTXFileDownloadActivity extends BaseActivity {

	public static final String TAG = "RTXFileDownloadActivity";

	private ImageView iv_icon;
	private TextView tv_name, tv_size;
	private Button btn_download;

	private Downloader loader;
	private String url;//下载地址
	private String path;//下载缓存到本地的路径
	private File file;
	
	private long fileLength;// 文件总长度
	/**
	 * Running byte count, summed from each progress message's arg1 and reset to 0 before every
	 * download.
	 */
	private int propress;// 已经下载的长度	
	/**
	 * Set when the user cancels in the wait dialog, so that a later completion message deletes the
	 * file instead of opening it.
	 */
	private boolean cancelDown = false;
	private static final int WHAT_FILE_LENGTH = 0;
	private static final int WHAT_UPDATE_PROGRESS = 1;
	private static final int WHAT_COMPLETE = 2;
	private static final int WHAT_FAIL = 3;
	private static final int WHAT_LOAD_ERR = 4;
	private static final int WHAT_LOAD_SUCCESS = 5;
	private CustomAlertDialog showWaitDialog4Wait;
	
	protected RelativeLayout errLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rtx_download);
		initView();
		getIntentData();
	}
	private void initView() {
		setHeadBackBtn();
		setHeadTitle("附件下载");
		iv_icon = (ImageView) findViewById(R.id.rtx_filedownload_icon);
		tv_name = (TextView) findViewById(R.id.rtx_filedownload_name);
		tv_size = (TextView) findViewById(R.id.rtx_filedownload_size);
		btn_download = (Button) findViewById(R.id.rtx_filedownload_download);
	}
	private void getIntentData() {
		// Without this extra the method stops after the toast, leaving url null and the button
		// without a listener.
		RTXContent content = (RTXContent) getIntent().getSerializableExtra("content");
		if (content == null) {
			Toast.makeText(this, "获取文件信息错误", Toast.LENGTH_SHORT).show();
			return;
		}
		
		tv_name.setText(content.name);
		tv_size.setText(Utility.getFileSize(content.size));
		url = content.url;
		
		// This is the picture cache, which is checked only by the click listener and differs from
		// the rtx_recv download path used by dealFile.
		final File file = new File("/sdcard/huaxiaOaCache/picture/"+baseName(content.name));
		
		//加载图片
		if (content.type == 2) {
			iv_icon.setImageResource(R.drawable.egt);
			if (file.exists()) {
				// decodeFile can return null for a file that is not a decodable image, so the
				// thumbnail is then loaded from content.small.
				Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
				if (null!=bitmap) {
					iv_icon.setImageBitmap(bitmap);
				} else {
					ImageUtils.loadRTXImge(content.small, iv_icon);
				}
			} else {
				ImageUtils.loadRTXImge(content.small, iv_icon);
			}
			//文档
		} else if (content.type == 3) {
			iv_icon.setImageResource(R.drawable.rtx_file_undefined);
			FileUtil.setFileBackground(content.name, iv_icon);
		}
		
		btn_download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(file.exists()){
					FileUtil.openFile(RTXFileDownloadActivity.this, file);	
				}else{
					dealFile();
				}
			}
		});
	}
	
	/**
	 * Keeps only the last path segment so a name cannot point outside the cache folder. For
	 * example, "../x/b.png" gives "b.png", while "." or ".." give "". A null name yields null.
	 */
	private static String baseName(String name) {
		if (name == null) {
			return null;
		}
		String n = new File(name).getName();
		return "..".equals(n) || ".".equals(n) ? "" : n;
	}

	private void dealFile() {
		path = "/sdcard/huaxiaOaCache/" + File.separator + "rtx_recv" + File.separator + url.substring(url.lastIndexOf("/"));
		String dirPath = "/sdcard/huaxiaOaCache/" + File.separator + "rtx_recv" + File.separator;
		file = new File(path);
		// 创建目录
		File targetDir = new File(dirPath);
		//建立文件夹
		if (!targetDir.exists()) {
			targetDir.mkdirs();
		}
		// Handles a plain file occupying the directory name by deleting it and recreating the
		// folder.
		if (!targetDir.isDirectory()) {
			targetDir.delete();
			targetDir.mkdirs();
		}

		// The empty .nomedia marker keeps media scanners out of this folder; failing to create it
		// is only logged.
		File nomediaFile = new File(targetDir, ".nomedia");
		if (!nomediaFile.exists()) {
			try {
				nomediaFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (file.exists() && file.isFile()) {
			FileUtil.openFile(RTXFileDownloadActivity.this, file);
		} else{
			//未下载则下载
			downloadFile();
		}
		Log.log(TAG, url);
	}
	/**
	 *  start to download file
	 */
	public void downloadFile() {
		// Cancelling stops the loader and sets cancelDown, whose effect shows up in the
		// WHAT_COMPLETE branch.
		showWaitDialog4Wait = showWaitDialog("	"+"已下载：0%", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				loader.cancel();
				cancelDown = true;
			}
		});
		new Thread() {
			@Override
			public void run() {
				try {
					loader = new Downloader();
					loader.setHandler(handler, WHAT_FILE_LENGTH,WHAT_UPDATE_PROGRESS, WHAT_COMPLETE, WHAT_FAIL);
					// Both progress fields are reset on the worker thread before download begins,
					// so a second download starts its percentage from zero.
					cancelDown = false;
					propress = 0;
					// URLs containing "#" are passed unchanged; all others go through
					// Utils.encodeChineseUrl first.
					if(url.contains("#"))
						loader.download(path, url);
					else
						loader.download(path, Utils.encodeChineseUrl(url));
				} catch (Exception e) {
					Log.log(TAG,"downFile"+e);
					// Any exception is routed to the same failure path the Downloader uses, so the
					// dialog closes and the partial file is removed.
					handler.sendEmptyMessage(WHAT_FAIL);					
				}
			}
		}.start();
	
	}
	
	

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case WHAT_FILE_LENGTH:
				showWaitDialog4Wait.startAnim();
				// The length arrives as the message object; -1 switches progress to the
				// indeterminate "下载中..." text.
				fileLength = Long.valueOf(msg.obj.toString());
				break;
				
			case WHAT_UPDATE_PROGRESS:
				if (fileLength != -1) {
					// Adds this chunk to propress, then formats the percentage with no decimals.
					// For example, with fileLength 2000 and chunks of 500, the first message shows
					// 25% and the second 50%.
					String progressNum = String.format("%.0f", (propress += msg.arg1) / (float) fileLength * 100);
					showWaitDialog4Wait.updateMessage("	"+"已下载："+progressNum+"%");
					Log.log(TAG, "progressNum=" + progressNum + ",msg.arg1=" + msg.arg1 + ",fileLength=" + fileLength);
				} else {
					showWaitDialog4Wait.updateMessage("下载中...");
				}
				break;

			case WHAT_COMPLETE:
				if (cancelDown) {
					// 删除取消下载的文件
					File f = new File(path);
					if (f.exists()) {
						f.delete();
					}
					break;
				}
				String returnStr = msg.obj.toString();
				// The isFinishing check avoids dismissing a dialog whose activity is already
				// closing.
				if (showWaitDialog4Wait!=null&&!isFinishing()&&showWaitDialog4Wait.isShowing()) {
					showWaitDialog4Wait.dismiss();
				}
				FileUtil.openFile(RTXFileDownloadActivity.this, file);	
				break;
			case WHAT_FAIL:
				if (showWaitDialog4Wait!=null&&!isFinishing()&&showWaitDialog4Wait.isShowing()) {
					showWaitDialog4Wait.dismiss();
				}
				// This local file shadows the field; only the path string is needed to delete a
				// partial download.
				File file = new File(path);
				if (file.exists()) {
					file.delete();
				}
				showConfirmDialog("提示", "下载失败,网络异常或附件不存在！");
				break;
			case WHAT_LOAD_ERR:
				errLayout.setVisibility(View.VISIBLE);
				if (showWaitDialog4Wait!=null&&!isFinishing()&&showWaitDialog4Wait.isShowing()) {
					showWaitDialog4Wait.dismiss();
				}
				break;
			case WHAT_LOAD_SUCCESS:
				errLayout.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
}
