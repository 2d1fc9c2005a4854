/*
 * Shows an HR web page in a WebView and handles the custom links that page emits. Page loads drive
 * a timer-fed progress bar through one Handler, which also receives messages from a Downloader run
 * on a background thread for attachments. shouldOverrideUrlLoading routes links: navigation links
 * fetch a table URL and open HrActivity, attachment links resolve a local path and either open an
 * existing file or download it, and scan links open CaptureActivity and reload on return. After
 * each page finishes, injected JavaScript passes the HTML to a Java bridge, which looks for
 * embedded error JSON and posts it to a second Handler that shows the error layout. Download state
 * (path, name, extension, length, progress, cancel flag) lives in shared fields set before each
 * download.
 */
package com.dordator.peacock.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordator.peacock.Logic.GetHrTableUrlLogic;
import com.dordator.peacock.R;
import com.dordator.peacock.activity.BaseFragment;
import com.dordator.peacock.activity.CaptureActivity;
import com.dordator.peacock.activity.HrActivity;
import com.dordator.peacock.activity.HtmlViewActivity;
import com.dordator.peacock.model.FileType;
import com.dordator.peacock.model.response.GetHrTableUrlResult;
import com.dordator.peacock.model.response.RequestBaseResult;
import com.dordator.peacock.utility.Constants;
import com.dordator.peacock.utility.Downloader;
import com.dordator.peacock.utility.HttpUtils;
import com.dordator.peacock.utility.IntentUtil;
import com.dordator.peacock.utility.Log;
import com.dordator.peacock.utility.Utils;
import com.dordator.peacock.view.CustomAlertDialog;
import com.google.gson.Gson;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

import org.jsoup.Jsoup;

public class FragmentHr extends BaseFragment {

	/**
	 * Set by the one-argument constructor or restored from saved state; reloaded on retry and
	 * after a scan returns.
	 */
	public String url;
	private ProgressBar hr_pb_bar;
	private WebView hr_wv_content;

	private RelativeLayout errLayout;
	private TextView tv_error;

	private View view;

	/**
	 * Holds the CookieManager cookie string for the URL of the last finished page.
	 */
	private String cookieStr;

	private final int WHAT_INIT_PROGRESS = 0x01; // 界面进度条初始
	private final int WHAT_INIT_FINISH = 0x02; // 界面进度条初始完成
	private final int WHAT_LOAD_ERR = 0x03; // 出错
	/**
	 * These four codes are passed to Downloader.setHandler, so the download thread reports length,
	 * progress, completion and failure through them.
	 */
	private final int WHAT_FILE_LENGTH = 0x05; // 文件大小
	private final int WHAT_UPDATE_PROGRESS = 0x06; // 文件下载完成的大小
	private final int WHAT_COMPLETE = 0x07; // 完成
	private final int WHAT_FAIL = 0x08; // 下载失败

	/**
	 * Also sent as the "typeID" extra; onActivityResult acts only on the scan request code.
	 */
	private final int INTENT_LOCAL_REQUESTCODE = 101; //意图传递
	private final int INTENT_SWEEP_REQUESTCODE = 102; //意图传递

	/**
	 * 页面进度条与文件下载进度的处理
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages come from the progress timer, the WebView callbacks and the download
			// thread; handling them here keeps all view updates on this handler's thread.
			switch (msg.what) {
			case WHAT_INIT_PROGRESS: {

				// Progress climbs by 3 while below 80 and then holds, e.g. 0, 3, …, 78, 81;
				// onProgressChanged sets it to 100 once the page is done.
				if (hr_pb_bar.getProgress() < 80) {
					hr_pb_bar.setProgress(hr_pb_bar.getProgress() + 3);
				}
				break;
			}
			case WHAT_INIT_FINISH: {

				// Sent one second after the page reports 100; resetting to 0 prepares the bar for
				// the next load.
				hr_pb_bar.setVisibility(View.GONE);
				hr_pb_bar.setProgress(0);
				break;
			}
			case WHAT_LOAD_ERR: {// 出错

				errLayout.setVisibility(View.VISIBLE);
				break;
			}
			case WHAT_FILE_LENGTH:// 文件大小
				showWaitDialog4Wait.startAnim();
				// The length arrives as text in obj and is parsed to a long; -1 marks an unknown
				// size, checked in the progress case.
				fileLength = Long.valueOf(msg.obj.toString());
				break;

			case WHAT_UPDATE_PROGRESS:// 显示下载进度
				if (fileLength != -1) {
				    // arg1 is the size of the latest chunk, added to the running total; e.g.
				    // fileLength 2000 and chunks summing to 500 give 25.0, shown as "25%".
				    propress = propress + msg.arg1;
				    float progress = (float)propress / (float)fileLength * 100;
					String progressNum = String.format("%.0f", progress);
					showWaitDialog4Wait.updateMessage("\t已下载：" + progressNum + "%");
					Log.log("@@@","progressNum="+progressNum + ",msg.arg1="+msg.arg1+",fileLength="+fileLength);
				} else {
					showWaitDialog4Wait.updateMessage("下载中...");
				}
				break;
			case WHAT_COMPLETE:
				// cancelDown is set by the wait dialog's button, so a cancelled download removes
				// its partial file at path.
				if (cancelDown) {
					File file = new File(path);
					// 取消下载的话，删除未下载完的文件
					if (file.exists()) {
						file.delete();
					}
				} else {
					String filePath = msg.obj.toString();
					// Only a known, positive length is passed to saveData with the file name.
					if (fileLength > 0) {
						saveData(myFileNameGBK, fileLength);
					}
					// A fragment that has left its activity keeps the file and shows nothing.
					if (getActivity() == null) {
						break;
					}
					// Dismissing while the activity is finishing or the dialog is gone is skipped.
					if (showWaitDialog4Wait != null && !FragmentHr.this.getActivity().isFinishing() && showWaitDialog4Wait.isShowing()) {
						showWaitDialog4Wait.dismiss();
					}
					// Opens the file using the shared end and path fields, not the path carried in
					// msg.obj.
					openFile(end, path);
				}
				break;
			case WHAT_FAIL:// 下载失败

				// A failed download first closes the dialog, then deletes the partial file, then
				// reports the failure only if the fragment is still attached.
				if (showWaitDialog4Wait != null && getActivity() != null && !FragmentHr.this.getActivity().isFinishing() && showWaitDialog4Wait.isShowing()) {
					showWaitDialog4Wait.dismiss();
				}
				File file = new File(path);
				// 下载失败的话，删除未下载完的文件
				if (file.exists()) {
					file.delete();
				}
				if (getActivity() != null) {
					showConfirmDialog("提示", "下载失败,网络异常或附件不存在！");
				}
				break;
			}
		}
	};

	/** 为true时是无异常状态，不显示错误页面 */
	private boolean loadErr = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// url from the constructor wins; saved state fills it only when the fragment was recreated
		// through the no-argument constructor.
		view = inflater.inflate(R.layout.fragment_hr, null);
		if (url == null && savedInstanceState != null) {
			url = savedInstanceState.getString("url");
		}

		// Views must be found first because the settings and listeners use them; the page load
		// starts last.
		initView();
		WebViewSettings();
		setWebViewListener();
		initData();
		Log.i("url------------------------>", url);
		return view;
	}

	private void initView() {

		hr_pb_bar = (ProgressBar) view.findViewById(R.id.hr_pb_bar);
		hr_wv_content = (WebView) view.findViewById(R.id.hr_wv_content);
		
	    errLayout = (RelativeLayout) view.findViewById(R.id.hr_err_layout);
		tv_error = (TextView) view.findViewById(R.id.hr_tv_error);
	}

	/**
	 * Sets a default attachment path from the logged-in user name and the current file name, which
	 * is null before any download; dealFile replaces it later.
	 */
	private void initData() {
		// 文件路径，下载附件时使用
		path = "/sdcard/huaxiaOaCache/" + Constants.loginInfo.userName + "/docment/" + myFileNameGBK;
		hr_pb_bar.setProgress(0);
		startLoad();
		HttpUtils.loadUrl(getActivity(), url, hr_wv_content);
	}

	/**
	 * 加载页面和下载文件监听，
	 */
	@SuppressLint("JavascriptInterface")
	private void setWebViewListener() {

		// The bridge is exposed as "handleHtml", the name the script injected in onPageFinished
		// calls.
		hr_wv_content.addJavascriptInterface(new HandleHtmlContent(), "handleHtml");
		// 文件下载监听--
		hr_wv_content.setDownloadListener(new DownloadListener() {

			@SuppressLint("NewApi")
			public void onDownloadStart(String url, String userAgent, final String contentDisposition, String mimetype, long contentLength) {
				Log.log("", url + "======" + userAgent + "?????" + contentDisposition + ".." + mimetype + contentLength);

				// 从contentDisposition中截取文件名
				int start = contentDisposition.lastIndexOf("=") + 2;

				// The name starts two characters after the last '=', skipping the opening quote;
				// e.g. `attachment; filename="a.pdf"` yields `a.pdf"`.
				if (start >= 0 && start <= contentDisposition.length()) {

					String filename = contentDisposition.substring(start);

					// Drops the final character, the closing quote, leaving `a.pdf`.
					if (filename.length() > 2) {
						filename = filename.substring(0, filename.length() - 1);
					}

					// end is the text after the last dot, lowercased; a name without a dot gives
					// the whole name.
					end = filename.substring((filename.lastIndexOf(".") + 1));
					end = end.toLowerCase();

					// contains() checks also admit longer extensions such as "docx" or "xlsx".
					if (end.contains("doc") || end.contains("pdf") || end.contains("xls") || end.contains("ppt") || end.contains("jpg")
							|| end.contains("jpeg") || end.contains("png") || end.contains("txt") || end.contains("text") || end.contains("rar")
							|| end.contains("rar") || end.contains("bmp") || end.contains("zip") || end.contains("pic")) {// 支持下载的文件格式
						if (filename == null && filename.equals("")) {
							myFileNameGBK = url + "." + end;
						} else {
							// Keeps only the last path segment so a header name cannot place the
							// file in another directory.
							myFileNameGBK = getBaseFileName(filename);
						}
						fileUrl = url;
						dealFile(end);
					}
				}
			}
		});

		hr_wv_content.setWebViewClient(new WebViewClient() {
			// 开始加载
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Every new page shows the bar and restarts the progress timer.
				hr_pb_bar.setVisibility(View.VISIBLE);
				startLoad();
			}

			// 加载中，自定义Url
			public boolean shouldOverrideUrlLoading(final WebView view, final String oUrl) {
				Log.log("*****人力webView加载的网址", "oUrl=" + oUrl);
				// hxoagoto links are handled in the app; returning true keeps the WebView from
				// navigating to them.
				if (HttpUtils.isAgreement(oUrl, "hxoagoto://")) {
					// Here url is the fragment's field, since this method's own parameter is oUrl.
					end = url.substring((url.lastIndexOf(".") + 1));

					// DH_webView加载的网页地址，导航功能，跳转新Activity页面
					if (HttpUtils.isAgreement(oUrl, "hxnavbar")) {

						showWaitDialog();
						// Extracts the hxinterface parameter value, which names the method
						// requested from GetHrTableUrlLogic.
						String method = getJSMethod(oUrl, "hxinterface");
						GetHrTableUrlLogic logic = new GetHrTableUrlLogic() {

							@Override
							public void updateUIBySuccess(GetHrTableUrlResult result) {
								dismissDialog();
								Intent intent = new Intent(getActivity(), HrActivity.class);
								// HTML有设置需要进入的菜单
								if (oUrl.contains("hxnavindex")) {
									// The hxnavindex value selects the opening menu; without it
									// HrActivity starts at index "0".
									String defaultIndex = getJSMethod(oUrl, "hxnavindex");

									intent.putExtra("defaultIndex", defaultIndex);
								} else {
									// 默认首页
									intent.putExtra("defaultIndex", "0");
								}

								String tableIndex = getJSMethod(oUrl, "hxnavbar");
								intent.putExtra("hxnavbar", tableIndex);

								intent.putExtra("hrUrl", result);
								intent.putExtra("typeID", INTENT_LOCAL_REQUESTCODE);
								startActivity(intent);
							}

							@Override
							public void updateUIByError(RequestBaseResult result) {
								dismissDialog();
								showConfirmDialog("网络异常，请重试");
							}
						};

						// Starts the request; both callbacks close the wait dialog opened above.
						logic.getHrTableUrlLogic(method);
					}
					// 点击附件，处理附件下载链接业务逻辑
					else if (oUrl.contains("#")) {
						// 网址 初始为hxoagoto://http/xxxxx-xxxxxxxxx-xxxxx.doc#附件名称
						dowloadOrintent(oUrl);
					} else {
						// 一般的跳转
						intent2HtmlView(oUrl);
					}
					// Navigation, attachment and plain links all count as handled.
					return true;
				} else if (HttpUtils.isAgreement(oUrl, "hxoasweep://sweep/")) {
					// 启动二维码扫描
					intentSweep();
					// The page reloads when CaptureActivity returns, in onActivityResult.
					return true;
				}
				// Any other URL loads normally in the WebView.
				return false;
			}

			
			/**
			 * 跳转到扫描界面，返回本界面后刷新网页
			 */
			private void intentSweep() {
				// The result comes back to this fragment's onActivityResult under
				// INTENT_SWEEP_REQUESTCODE.
				Intent intent = new Intent(getActivity(), CaptureActivity.class);
				startActivityForResult(intent, INTENT_SWEEP_REQUESTCODE);
				
			}
			
			@Override
			public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				return super.shouldInterceptRequest(view, url);
			}

			public void onPageFinished(WebView view, String url) {
				CookieManager cookieManager = CookieManager.getInstance();
				cookieStr = cookieManager.getCookie(url);

				// loadErr is false after onReceivedError, so the finished callback for a failed
				// load leaves the error layout visible; the injected script then sends the page
				// HTML to the bridge.
				if (loadErr) {
					errLayout.setVisibility(View.GONE);
				}

				// 加载结束，注入JavaScript获取页面内容
				view.loadUrl("javascript:window.handleHtml.getHtmlContent(document.getElementsByTagName('html')[0].innerHTML);");
				super.onPageFinished(view, url);
			}

			// 加载出错时显示错误页面
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Clearing loadErr stops onPageFinished from hiding the layout; the WHAT_LOAD_ERR
				// message shows it again through the handler.
				errLayout.setVisibility(View.VISIBLE);
				loadErr = false;
				view.stopLoading();
				handler.sendEmptyMessage(WHAT_LOAD_ERR);
			}

		});

		hr_wv_content.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

			// 进度条
			public void onProgressChanged(WebView view, int newProgress) {
				view.requestFocus();
				// At 100 the bar is filled at once and hidden one second later through
				// WHAT_INIT_FINISH.
				if (newProgress == 100) {
					hr_pb_bar.setProgress(100);
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							// 延时隐藏进度条
							handler.sendEmptyMessage(WHAT_INIT_FINISH);
						}
					}, 1000);
				}
			}
		});

		// Retry clears the error flag, restarts the progress bar and reloads the original url.
		errLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				loadErr = true;
				hr_pb_bar.setProgress(0);
				hr_pb_bar.setVisibility(View.VISIBLE);
				startLoad();
				HttpUtils.loadUrl(getActivity(), url, hr_wv_content);
			}
		});
	}

	/**
	 * 网址 初始为hxoagoto://http/xxxxx-xxxxxxxxx-xxxxx.doc#附件名称
	 * 
	 * @param oUrl
	 */
	private void dowloadOrintent(String oUrl) {
		String rawUrl = oUrl.substring(11, oUrl.length()).replace("http/", "http://").replace("https/", "https://");
		// end is everything after the last dot of the rebuilt URL.
		end = rawUrl.substring((rawUrl.lastIndexOf(".") + 1));

		// 是否可支持打开的格式
		if (HttpUtils.isTypeTrue(end)) {
			// The display name follows the '#'; it is URL-decoded as UTF-8, full-width colons and
			// hyphens become underscores, and directory parts are stripped. If decoding fails the
			// previous name is left unchanged.
			String encodedName = rawUrl.substring(rawUrl.lastIndexOf("#") + 1);
			try {
				myFileNameGBK = getBaseFileName(URLDecoder.decode(encodedName, "UTF-8").replace("：", "_").replace("-", "_"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			fileUrl = rawUrl;
			dealFile(end);
		} else {
			// Formats that cannot be opened are shown in HtmlViewActivity instead.
			intent2HtmlForResult(rawUrl);
		}
	}

	/**
	 * 取文件名中最后一级名称，去掉其中的目录部分
	 * 
	 * @param name
	 * @return
	 */
	private String getBaseFileName(String name) {
		if (name == null) {
			return null;
		}
		// Takes the later of either separator; with none, index is -1 and the whole name is kept,
		// e.g. "a/b\c.txt" gives "c.txt".
		int index = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		String base = name.substring(index + 1);
		// "." and ".." are replaced so the name can never refer to a directory.
		if (base.equals(".") || base.equals("..")) {
			base = "_";
		}
		return base;
	}

	/**
	 * 跳到Html页面，带回调
	 * 
	 * @param url
	 */
	private void intent2HtmlForResult(String url) {
		Intent intent2 = new Intent(getActivity(), HtmlViewActivity.class);
		intent2.putExtra("gotoURL", url);
		intent2.putExtra("moduleName", "人力资源");
		intent2.putExtra("typeID", INTENT_LOCAL_REQUESTCODE);
		intent2.putExtra("boolean_collect", true);
		startActivityForResult(intent2, INTENT_LOCAL_REQUESTCODE);
	}

	/**
	 * 下载文件&保存文件的信息
	 * 
	 * @param end
	 */
	private void dealFile(String end) {
		// 最终路径，文件存在则打开
		path = HttpUtils.dealFile(null, fileUrl, myFileNameGBK, end);

		// An existing regular file at the resolved path is opened without downloading again.
		File file = new File(path);
		if (file.exists() && file.isFile()) {
			openFile(end, path);
		} else {
			downloadFile();
		}
	}

	/**
	 * 打开文件
	 * 
	 * @param fileEnd
	 * @param path
	 */
	private void openFile(String fileEnd, String path) {
		Intent intent = null;
		IntentUtil intentUtil = new IntentUtil();
		FileType fType = new FileType();
		fType = HttpUtils.getFileType(fileEnd, path);
		// Codes 1–6 build a viewer intent; 7 and 8 show a message and return; any other code
		// leaves intent null before the availability check.
		switch (fType.tCode) {
		case 1:
			intent = intentUtil.getTextFileIntent(path);
			break;
		case 2:
			intent = intentUtil.getWordFileIntent(path);
			break;
		case 3:
			intent = intentUtil.getPdfFileIntent(path);
			break;
		case 4:
			intent = intentUtil.getExcelFileIntent(path);
			break;
		case 5:
			intent = intentUtil.getPptFileIntent(path);
			break;
		case 6:
			intent = intentUtil.getImageFileIntent(path);
			break;
		case 7:
			showConfirmDialog("无法打开文件", "文件格式不被支持！");
			return;
		case 8:
			showConfirmDialog("提示", "不能打开此文件，请联系管理员。");
			return;
		default:
			break;
		}
		// If no installed app can handle the intent, a dialog names the file type instead of
		// starting it.
		if (!intentUtil.isIntentAvailable(getActivity(), intent)) {
			showConfirmDialog("提示", "未检测到可以打开《" + fType.tName + "》的软件！");
		} else {
			startActivity(intent);
		}
	}

	private CustomAlertDialog showWaitDialog4Wait;
	/**
	 * Running byte total for the current download, reset to 0 on each new download.
	 */
	private int propress; // 当前进度
	private Timer loadTimer; // 进度条定时器
	/**
	 * Total length reported by the downloader, or -1 when unknown.
	 */
	private long fileLength; // 当前下载的文件大小
	private Downloader loader;// 下载线程类;
	private String path;// 文件路径
	private boolean cancelDown = false;// 取消下载标记，默认进行下载
	/**
	 * Extension of the current attachment, shared by dealFile and the completion handler's
	 * openFile call.
	 */
	private String end;
	private String myFileNameGBK;// 当前在下载的文件名
	private String fileUrl;// 当前在下载的附件地址

	/**
	 * 下载文件显示进度条，下载文件
	 */
	private void downloadFile() {
		// The dialog's button cancels the loader and marks the download cancelled, so
		// WHAT_COMPLETE deletes the partial file.
		showWaitDialog4Wait = showWaitDialog("\t已下载：0%", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				loader.cancel();
				cancelDown = true;
			}
		});

		new Thread() {
			public void run() {
				try {
					// Each download gets a new Downloader wired to this handler, with the cancel
					// flag and progress reset before it starts.
					loader = new Downloader();
					loader.setHandler(handler, WHAT_FILE_LENGTH, WHAT_UPDATE_PROGRESS, WHAT_COMPLETE, WHAT_FAIL);
					cancelDown = false;
					propress = 0;
					// The download runs only when Utils.isSdcard() reports true.
					if (Utils.isSdcard()) {
						// The '#name' suffix is removed before encoding, since it names the file
						// rather than belonging to the server URL.
						if (fileUrl.contains("#")) {
							loader.download(path, Utils.encodeChineseUrl(fileUrl.substring(0, fileUrl.lastIndexOf("#"))));
						} else {
							loader.download(path, Utils.encodeChineseUrl(fileUrl));
						}
					}
				} catch (Exception e) {
					// Any exception is logged and reported as WHAT_FAIL, which deletes the partial
					// file and shows a dialog.
					Log.log("downFile", e);
					handler.sendEmptyMessage(WHAT_FAIL);
				}
			};
		}.start();
	}

	/**
	 * 获取JavaScript的Function参数值
	 * 
	 * @param url
	 * @return
	 */
	private String getJSMethod(String url, String urlStr) {
		// Splits on '&', takes the first part containing the key and returns the text between its
		// first and second '='; e.g. "…?hxnavbar=2&hxinterface=getUrl" with "hxinterface" gives
		// "getUrl". The key must be present, or index 1 does not exist and the call throws.
		String data = "";
		
		String parts[];
		parts = url.split("&");
		for (String part : parts) {
			if (part.contains(urlStr)) {
				data = part;
				break;
			}
		}
		data = data.split("=")[1];
		Log.log("methor-------->", data);
		return data;
	}

	/**
	 * The JavaScript bridge runs off the main thread, so results are posted to handlerError rather
	 * than touching views here.
	 */
	private class HandleHtmlContent {
		@JavascriptInterface
		public void getHtmlContent(String html) {
			Jsoup.parse(html);
			RequestBaseResult result = null;
			// The JSON is cut from the first '{' to the first '}', so only a flat object parses;
			// parse failures leave result null and nothing is shown.
			if (html.contains("\"msg\":\"") && html.contains(",\"error\":1000")) {
				try {
					String errorJson = html.substring(html.indexOf("{"), html.indexOf("}") + 1);
					Log.log("*****webView加载的网址", "网页解析：errorJson====" + errorJson);
					result = (RequestBaseResult) new Gson().fromJson(errorJson, RequestBaseResult.class);
				} catch (Exception e) {
				}
			}
			// ecode格式的错误数据
			else if (html.contains("\"ecode\":1000")) {
				try {
					String errorJson = html.substring(html.indexOf("{"), html.indexOf("}") + 1);
					Log.log("*****webView加载的网址", "网页解析：errorJson====" + errorJson);
					result = (RequestBaseResult) new Gson().fromJson(errorJson, RequestBaseResult.class);
				} catch (Exception e) {
				}
				if (result != null) {
					// ecode and emsg are copied into error and msg so both error shapes reach
					// dealErrorMsg the same way.
					result.error = result.ecode;
					result.msg = result.emsg;
				}
			}
			if (result != null) {
				// Every detected page error is marked with httpCode 401 before dispatch.
				result.httpCode = 401;
				Message msg = handlerError.obtainMessage();
				msg.what = 1;
				msg.obj = result;
				handlerError.sendMessage(msg);
			}

		}
	}

	@SuppressLint("HandlerLeak")
	Handler handlerError = new Handler() {
		// Shows the error layout with the result's content text, then passes the result to
		// dealErrorMsg.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				RequestBaseResult result = (RequestBaseResult) msg.obj;

				errLayout.setVisibility(View.VISIBLE);
				tv_error.setText(result.content);

				dealErrorMsg("提示", result, false);
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Needed when the system recreates the fragment; url then comes from saved state.
	 */
	public FragmentHr() {
		super();
	}

	/**
	 * 构造函数
	 * 
	 * @param url
	 */
	public FragmentHr(String url) {
		this.url = url;
	}

	/**
	 * 初始进度条进度的显示
	 */
	private void startLoad() {
		// Any earlier timer is cancelled so only one feeds the bar; the new timer runs as a daemon
		// and fires every 100 ms.
		ProgressTask playTask = new ProgressTask();
		if (loadTimer != null) {
			loadTimer.cancel();
		}
		loadTimer = new Timer(true);
		loadTimer.scheduleAtFixedRate(playTask, 0, 100);
	}

	/**
	 * 给进度条定时，每隔指定的时间进度条进度+3
	 */
	private class ProgressTask extends TimerTask {

		public void run() {
			try {
				// The extra sleep inside each run slows the progress steps.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(WHAT_INIT_PROGRESS);
		}
	}

	/**
	 * 意图跳转到Html页面
	 */
	private void intent2HtmlView(String oUrl) {
		// Unlike intent2HtmlForResult, this starts HtmlViewActivity without waiting for a result.
		Intent intent = new Intent(getActivity(), HtmlViewActivity.class);
		intent.putExtra("gotoURL", paseURL(oUrl));
		intent.putExtra("moduleName", "人力资源");
		intent.putExtra("typeID", INTENT_LOCAL_REQUESTCODE);
		startActivity(intent);
	}

	/**
	 * 跳转地址处理
	 * 
	 * @param urlStr
	 * @return
	 */
	private String paseURL(String urlStr) {
		return urlStr.contains("hxoagoto") ? urlStr.substring(11, urlStr.length()).replace("http/", "http://").replace("https/", "https://") : urlStr;
	}

	/**
	 * 加载url
	 * 
	 * @param url
	 */
	private void loadUrl(String url) {
		// Syncs cookies before loading with the app's headers; on any exception it shows a toast
		// and finishes the host activity.
		try {
			// 同步Cookie后加载网页
			HttpUtils.synCookies(getActivity(), url);
			hr_wv_content.loadUrl(url, HttpUtils.getHeaders(getActivity()));
		} catch (Exception e) {
			Log.e("HtmlViewActivity加载html过大异常", e.toString());
			Toast.makeText(FragmentHr.this.getActivity(), "界面过大，加载失败！", Toast.LENGTH_SHORT).show();
			FragmentHr.this.getActivity().finish();
		}
	}

	/**
	 * WebView设置
	 */
	@SuppressWarnings("deprecation")
	public void WebViewSettings() {
		// JavaScript must be on for the injected script and the handleHtml bridge to work.
		WebSettings webSettings = hr_wv_content.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// 设置可以支持缩放
		webSettings.setSupportZoom(true);
		// 设置出现缩放工具
		webSettings.setBuiltInZoomControls(true);
		// 扩大比例的缩放
		webSettings.setUseWideViewPort(true);
		// 自适应屏幕
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setLoadWithOverviewMode(true);

		hr_wv_content.requestFocus();
		hr_wv_content.requestFocus(View.FOCUS_DOWN);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case INTENT_SWEEP_REQUESTCODE: //扫码返回
			// A page URL containing "refresh=0" is not reloaded after scanning.
			if (!url.contains("refresh=0")) {
				HttpUtils.loadUrl(getActivity(), url, hr_wv_content);//刷新
			}
			break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so onCreateView can restore the url when the fragment is recreated.
		outState.putString("url", url);
	}

	@Override
	public void onDestroy() {
		// Stops the timer so it no longer posts progress messages after the fragment is destroyed.
		if (loadTimer != null) {
			loadTimer.cancel();
		}
		super.onDestroy();
	}

}
