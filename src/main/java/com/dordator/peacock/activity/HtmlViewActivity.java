package com.dordator.peacock.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dordator.peacock.DBmodel.Contact;
import com.dordator.peacock.DBmodel.Desktop;
import com.dordator.peacock.DBmodel.LoginInfo;
import com.dordator.peacock.DBmodel.MyCollectEntity;
import com.dordator.peacock.Logic.GetHrTableUrlLogic;
import com.dordator.peacock.Logic.ImageDownloadLogic;
import com.dordator.peacock.Logic.ImgeUpLoadLogic;
import com.dordator.peacock.Logic.MyCollectLogic;
import com.dordator.peacock.Logic.SendDeviceTokenLogic;
import com.dordator.peacock.R;
import com.dordator.peacock.app.GlobalPamas;
import com.dordator.peacock.dbDao.ContactDao;
import com.dordator.peacock.dbDao.LoginDao;
import com.dordator.peacock.dbDao.MyCollectDao;
import com.dordator.peacock.model.FileType;
import com.dordator.peacock.model.ShareMag;
import com.dordator.peacock.model.TitleBarView;
import com.dordator.peacock.model.response.GetHrTableUrlResult;
import com.dordator.peacock.model.response.ImageUpLoadResult;
import com.dordator.peacock.model.response.RequestBaseResult;
import com.dordator.peacock.utility.BitmapCache;
import com.dordator.peacock.utility.Constants;
import com.dordator.peacock.utility.Downloader;
import com.dordator.peacock.utility.HttpUtils;
import com.dordator.peacock.utility.IntentUtil;
import com.dordator.peacock.utility.Log;
import com.dordator.peacock.utility.Utils;
import com.dordator.peacock.view.CustomAlertDialog;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * html 界面
 *
 */
public class HtmlViewActivity extends BaseActivity {
    public static final String TAG = "HtmlViewActivity";

    /**
     * Extra keys for HtmlTopDialog. The dropdown's comma-separated items, a fixed position of -1,
     * the dropdown code and the preselected index are sent under these keys, and the chosen item
     * comes back under INTENT_DIALOG_CLICKDATA.
     */
    public static final String INTENT_DIALOG_DATAS = "dialog_datas";
    public static final String INTENT_DIALOG_CLICKDATA = "dialog_clickData";
    public static final String INTENT_DIALOG_POSITION = "dialog_position";
    public static final String INTENT_DIALOG_REQUESTCODE = "dialog_requestCode";
    public static final String INTENT_DIALOG_SELECTEDINDEX = "dialog_selectedIndex";

    /**
     * Codes for the left, middle and right title-bar dropdowns. intent2HtmlTopDialog uses them as
     * request codes, and onActivityResult matches them as result codes, then maps them to
     * positions -1, 0 and 1 for setHeadLSText and getClickItemCallback.
     */
    public static final int INTENT_DIALOG_LEFT = 888;
    public static final int INTENT_DIALOG_MIDDLE = 777;
    public static final int INTENT_DIALOG_RIGHT = 666;

    /**
     * onActivityResult tests 555, 222 and INTENT_SIGN_REQUESTCODE against the result code, not the
     * request code, so any child that returns one of these values takes that branch.
     */
    public static final int INTENT_SELECTCONTACT_REQUESTCODE = 555;
    public static final int INTENT_SELECTCONTACT_RESULTCODE = 222;
    public static final int INTENT_SIGN_REQUESTCODE = 2;
    private static final int INTENT_TAB_REQUESTCODE = 3;
    public static final int INTENT_SELECTPHOTO_REQUESTCODE = 999;
    public static final int INTENT_GESTURE_REQUESTCODE = 1001;
    public static final int INTENT_HXOABACK = 111;//H5返回上级页面
    public static final int INTENT_SWEEP_REQUESTCODE = 900;
    private WebView wv_content;
    private TextView tv_title, tv_time, tv_version, tv_error, r_collect, htmlview_tv_close;
    private ImageView htmlview_l_iv, htmlview_l_set;
    protected RelativeLayout errLayout;
    private RelativeLayout headTitleLayout;
    private ProgressBar pb_bar;
    private LinearLayout back, rr_refresh, headLayout, noTitleBack;
    private Downloader loader;// 下载文件工具类
    private long fileLength;// 文件总大小
    /**
     * Stays true while no load error is recorded. onReceivedError clears it so that onPageFinished
     * leaves the error layout visible, and tapping the error layout sets it again before
     * reloading.
     */
    private boolean loadErr = true;
    private int INTENT_PATH_TODO = -1;
    private boolean cancelDown = false;// 是否取消下载状态
    /**
     * Message codes for handler. Codes 0 to 3 are given to Downloader for file length, chunk size,
     * completion and failure. Codes 7, 9, 11 and 12 also serve as tags on r_collect, telling its
     * click listener which action to run.
     */
    private static final int WHAT_FILE_LENGTH = 0;// 获取文件总大小
    private static final int WHAT_UPDATE_PROGRESS = 1;// 更新进度
    private static final int WHAT_COMPLETE = 2;// 下载完成
    private static final int WHAT_FAIL = 3;// 下载失败
    private static final int WHAT_LOAD_ERR = 4;// 加载失败
    private static final int WHAT_INIT_PROGRESS = 6;// 开始加载
    private static final int WHAT_INIT_FINISH = 7;// 显示收藏按钮
    private static final int LOAD_FINISH_TITLE_TIME = 8;// 更新标题和时间
    private static final int WHAT_VISIBLE_ADD_MISSION = 9;// 添加按钮
    private static final int WHAT_VISIBLE_CLOSE = 10;// 关闭按钮
    private static final int WHAT_VISIBLE_RIGHTMARK = 11;// 右上角标记按钮
    private static final int WHAT_VISIBLE_RIGHTFUNC = 12;// 右上角功能按钮
    /**
     * isToken posts these, and handler then runs hxOATab or dowloadOrintent on the UI thread.
     */
    private static final int WHAT_TAB = 1007;
    private static final int WHAT_GOTO = 1006;
    /**
     * Cookie string of the last finished page, refreshed in onPageFinished.
     */
    private String cookieStr;
    /**
     * Progress dialog of the current download, which handler updates and dismisses.
     */
    private CustomAlertDialog showWaitDialog4Wait;
    private int module_id;//模块id
    public String title = null;//模块名称
    public String titleName = null;
    /**
     * Bytes received so far in the current download. It is reset to 0 on the worker thread before
     * each download, and WHAT_UPDATE_PROGRESS adds msg.arg1 to it.
     */
    private int propress;//进度叠加
    /**
     * Single timer that drives the simulated progress. startLoad cancels the previous timer before
     * creating a new one, so only one ProgressTask ticks at a time.
     */
    private Timer loadTimer;//进度条定时器
    /**
     * end is the extension of the file to open. timeTitle comes from the news title text. path is
     * the local file built by HttpUtils.dealFile, and myFileNameGBK is the file name used for it
     * and as the key for the saved size.
     */
    private String end, timeTitle, path, myFileNameGBK;

    /**
     * Built by addArrIcon: arr_icon holds one Base64 string per existing photo file, obj_feed
     * wraps it with the project name, and iconNum counts encoded photos across calls.
     */
    private JSONArray arr_icon;
    private JSONObject obj_feed;
    private int iconNum = 0;

    /**
     * isExit and isShow are the first-tap flags of the double-tap hide and show gestures. isHelp
     * comes from the help extra and changes the version text, token handling and the pass lock.
     */
    private Boolean isHelp, isExit = false, isShow = false;

    /**
     * Pending file chooser callbacks. onActivityResult delivers a value to each one and then sets
     * it to null, which lets the page's file input finish its pick.
     */
    private ValueCallback<Uri> mUploadMessage;//文件选择回调
    private ValueCallback<Uri[]> mUploadMessage_5;//5.0+文件上传
    public static final int FILECHOOSER_RESULTCODE = 1004;//<5.0
    public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 1005;//>5.0

    private boolean isHome;//是否从个人首页面跳来的

    private int maxNum = 5;
    private String postPhotoUrl = null;

    private boolean isClose = false;

    /**
     * Last link that contained hxoaadd=true. addMission reads its hxinterface parameter, so the
     * add button does nothing while this is empty.
     */
    private String isAddMissionUrl = "";
    /**
     * hxOATab sets this flag. While it is true, intent2HtmlView starts children with
     * INTENT_TAB_REQUESTCODE so that their return reloads GlobalPamas.oa_url, and onActivityResult
     * resets the flag.
     */
    private boolean isTab = false;//tab标签跳转到新的htmlview
    /**
     * Page function names and their argument, taken from an hxoagesture link. onActivityResult
     * calls one of these functions after GestureLockActivity returns.
     */
    private String gesture_Success = "";//手势解密返回结果
    private String gesture_Error = "";
    private String gesture_FunData = "";
    private final static int INTENT_LOCAL_REQUESTCODE = 1;//返回界面变回现界面时，刷新数据

    private RelativeLayout headTitleLayout2;//顶部状态栏2

    private TextView html_tv_left, html_tv_middle, html_tv_right;//标题栏2 左,中,右 文本
    private Button html_btn_left, html_btn_middle, html_btn_right;//标题栏2 左,中,右 按钮
    private Button html_sp_left, html_sp_middle, html_sp_right;//标题栏2 左,中,右 下拉
    private Button html_btn_back;//标题栏2 返回按钮

    /**
     * Address being shown or acted on. shouldOverrideUrlLoading overwrites it with the intercepted
     * link before dispatching, and dowloadOrintent, hxOATab and downloadFile then rewrite or read
     * it, so its value is always that of the last link handled.
     */
    public String url;//当前url
    /**
     * Address that is reloaded when a child returns, sent back to the parent as current, and used
     * when collecting. It starts as the launch URL, and hxOATab replaces it.
     */
    public String backUrl;//返回url

    public static final String HR_URL = "hrUrl";
    /**
     * Extra key for a page callback named by the title bar's back control. The parent runs this
     * callback as javascript: instead of reloading.
     */
    private static final String BACK_CALLBACK = "back_callback";//返回的回调方法

    /**
     * Fullscreen video state from myWebChromeClient. A non-null xCustomView means a video covers
     * the page, and both the back key and the back button close it first.
     */
    private View xCustomView;
    private myWebChromeClient xwebchromeclient;
    private FrameLayout video_fullView;
    private WebChromeClient.CustomViewCallback xCustomViewCallback;

    private IWXAPI wXApi;

    private String rightmark_url;
    private String rightmark_text;

    private String contactsDetailId;
    private String projectName;

    /**
     * Empty Desktop passed to HrActivity together with the HR table result.
     */
    private Desktop desktop;

    /**
     * Value of the typeID extra. It is forwarded to child screens and to the unread count, and
     * only typeID 101 lets the page's title and date appear in the header.
     */
    private int typeID;

    /**
     * The order of these calls matters. The chrome client must exist before setListener installs
     * it, views must be found before WebViewSettings and initIntentData use them, and
     * initIntentData runs last because it loads the first page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html_view);
        overridePendingTransition(R.anim.icon_in_out, R.anim.icon_big_out);
        isNeedLogin = false;
        xwebchromeclient = new myWebChromeClient();

        regToWx();//向微信注册应用
        initView();
        initHeadView();
        WebViewSettings();
        initIntentData();
    }

    private void regToWx() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        String APP_ID = "YOUR_WECHAT_APP_ID";
        wXApi = WXAPIFactory.createWXAPI(this, APP_ID, true);
        // 将该app注册到微信
        wXApi.registerApp(APP_ID);
    }

    private void sendWX(String  urlMsg) {
        ShareMag sMag = new Gson().fromJson(urlMsg, ShareMag.class);
        Log.log(TAG, "微信分享" + sMag.url + sMag.desc);
        if (sMag != null) {
            showAlertDialog(false, "", "是否分享至微信好友", new String[]{"取消", "分享"}, new CustomAlertDialog.DialogButtonClickListener() {
                @Override
                public void positiveButtonClick() {

                }

                @Override
                public void neutralButtonClick() {
                    // Only the neutral button performs the share, since the other two listeners
                    // are empty.
                    WXWebpageObject web = new WXWebpageObject();
                    web.webpageUrl = sMag.url;
                    final WXMediaMessage msg = new WXMediaMessage(web);
                    msg.title = sMag.title;
                    msg.description = sMag.desc;

                    // 自定义的图，用来缩略图
                    BitmapCache cache = BitmapCache.getInstance();
                    final SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = String.valueOf(System.currentTimeMillis());//transaction字段用于唯一标识一个请求
                    //url图
                    new ImageDownloadLogic(cache) {
                        @Override
                        public void UpdateUIBySucess(Bitmap bitmap) {
                            if (bitmap != null) {
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                // The whole bitmap is encoded at quality 100, with no scaling.
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                msg.thumbData = baos.toByteArray();
                            }
                            req.message = msg;
                            wXApi.sendReq(req);
                        }

                        @Override
                        public void UpdateUIByError(VolleyError error) {
                            req.message = msg;
                            wXApi.sendReq(req);
                        }
                    }.downloadRTXImage(sMag.imgurl);
                }

                @Override
                public void negativeButtonClick() {

                }
            });
        }
    }

    @Override
    protected void onResume() {
        if (Constants.WEBVIEWS_BACKURL!=null&&!Constants.WEBVIEWS_BACKURL.equals("")){
            HttpUtils.loadUrl(this, Constants.WEBVIEWS_BACKURL, wv_content);
            Constants.WEBVIEWS_BACKURL = "";
        }
        super.onResume();
        wv_content.onResume();
        // 激活webView为活跃状态，能正常执行网页的响应
        wv_content.resumeTimers();
        // 调用系统方法,置回竖屏
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            // An existing landscape request, such as the one made for fullscreen video, is kept;
            // any other orientation is reset to portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Finds the views of the main layout. It also clears Constants.WEBVIEWS_BACKURL, so a leftover
     * address is not loaded by this new screen's onResume.
     */
    private void initView() {
        headLayout = (LinearLayout) findViewById(R.id.htmlview_headLayout);//挂载状态栏布局
        noTitleBack = (LinearLayout) findViewById(R.id.htmlnotitle_back);//无状态栏返回
        wv_content = (WebView) findViewById(R.id.htmlview_wv_content);
        tv_title = (TextView) findViewById(R.id.htmlview_tv_title);
        htmlview_l_iv = (ImageView) findViewById(R.id.htmlview_l_iv);
        htmlview_l_set = (ImageView) findViewById(R.id.htmlview_l_set);
        tv_time = (TextView) findViewById(R.id.htmlview_tv_time);
        tv_error = (TextView) findViewById(R.id.htmlview_tv_error);
        headTitleLayout = (RelativeLayout) findViewById(R.id.htmlview_head);
        pb_bar = (ProgressBar) findViewById(R.id.htmlview_pb_bar);
        r_collect = (TextView) findViewById(R.id.htmlview_tv_collect);
        errLayout = (RelativeLayout) findViewById(R.id.htmlview_err_layout);
        back = (LinearLayout) findViewById(R.id.htmlview_ll_back);
        rr_refresh = (LinearLayout) findViewById(R.id.htmlview_rr_refresh);
        tv_version = (TextView) findViewById(R.id.htmlview_tv_version);
        htmlview_tv_close = (TextView) findViewById(R.id.htmlview_tv_close);

        video_fullView = (FrameLayout) findViewById(R.id.video_fullView);

        Constants.WEBVIEWS_BACKURL="";
    }

    /**
     * Finds the second title bar, which replaces the first one when a TitleBarView link arrives.
     * parserUrl fills and tags these views.
     */
    private void initHeadView() {
        headTitleLayout2 = (RelativeLayout) findViewById(R.id.htmlview_head2);
        html_tv_left = (TextView) findViewById(R.id.htmlhead_tv_left);
        html_tv_middle = (TextView) findViewById(R.id.htmlhead_tv_middle);
        html_tv_right = (TextView) findViewById(R.id.htmlhead_tv_right);

        html_btn_left = (Button) findViewById(R.id.htmlhead_btn_left);
        html_btn_middle = (Button) findViewById(R.id.htmlhead_btn_middle);
        html_btn_right = (Button) findViewById(R.id.htmlhead_btn_right);

        html_sp_left = (Button) findViewById(R.id.htmlhead_sp_left);
        html_sp_middle = (Button) findViewById(R.id.htmlhead_sp_middle);
        html_sp_right = (Button) findViewById(R.id.htmlhead_sp_right);

        html_btn_back = (Button) findViewById(R.id.htmlhead_btn_back);
    }

    /**
     * JavaScript must stay enabled, because page commands, the HTML capture in onPageFinished and
     * every javascript: callback depend on it. DOM storage gives pages localStorage.
     */
    public void WebViewSettings() {
        WebSettings webSettings = wv_content.getSettings();
        webSettings.setJavaScriptEnabled(true); //支持js
        webSettings.setSupportZoom(true); //是否可缩放，默认true
        webSettings.setBuiltInZoomControls(true); //是否显示缩放按钮，默认false
        webSettings.setUseWideViewPort(true); //设置此属性，可任意比例缩放。大视图模式
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); //和setUseWideViewPort(true)一起解决网页自适应问题
        webSettings.setLoadWithOverviewMode(true); //是否使用概览模式加载页面
        wv_content.requestFocus();
        //添加HTML5 javascript的localstorage功能
        webSettings.setDomStorageEnabled(true);

        //设置焦点
        wv_content.requestFocus(View.FOCUS_DOWN);
    }

    /**
     * Reads the launch extras and sets up the header before loading. gotoURL must be present,
     * since its text is searched at once; if it contains title=no, the header is replaced by a
     * bare back button.
     */
    private void initIntentData() {
        desktop = new Desktop();
        Intent intent = getIntent();
        INTENT_PATH_TODO = intent.getIntExtra("todo_intent_flag", -1);
        isHome = intent.getBooleanExtra("pass_isHome", false);
        url = intent.getStringExtra("gotoURL");
        Log.log(TAG, "传入URL" + url);
        if (url.contains("title=no")) {
            headLayout.setVisibility(View.GONE);
            noTitleBack.setVisibility(View.VISIBLE);
        } else {
            headLayout.setVisibility(View.VISIBLE);
            noTitleBack.setVisibility(View.GONE);
            back.setVisibility(View.VISIBLE);
        }
        // backUrl starts as the launch address, so returning children reload the first page unless
        // hxOATab changes it.
        backUrl = url;
        title = intent.getStringExtra("moduleName");
        titleName = intent.getStringExtra("title");
        isHelp = intent.getBooleanExtra("help", false);

        // Help pages show the app version, with a prefix chosen by GlobalPamas.isCondition.
        if (isHelp) {
            if (GlobalPamas.isCondition) {
                tv_version.setText("版本:" + Utils.getVersionName());
            } else {
                tv_version.setText("测试:" + Utils.getVersionName());
            }
            tv_version.setVisibility(View.VISIBLE);
        }
        module_id = intent.getIntExtra("bizModuleID", -124343);

        // The home variant shows a fixed title and a settings icon and hides the refresh and
        // collect buttons. Its back button then opens MeActivity instead of leaving.
        if (isHome) {
            Utils.startNoticeService(this);
            tv_title.setText("待办待阅");
            htmlview_l_iv.setVisibility(View.GONE);
            htmlview_l_set.setVisibility(View.VISIBLE);
            rr_refresh.setVisibility(View.GONE);
            r_collect.setVisibility(View.GONE);
        } else {
            tv_title.setText(title);
        }
        //推送消息跳转的
        String nTag = getIntent().getStringExtra("Notification_TAG");
        Log.log(TAG, "通知栏跳转过来" + nTag);
        // A launch from a notification stores the notification tag with the value 0 through
        // saveData.
        if (nTag != null) {
            saveData(nTag, 0);
        }

        typeID = intent.getIntExtra("typeID", -124343999);

        // initWeb loads the page, and the timer-driven progress bar then starts from 0.
        initWeb();

        pb_bar.setProgress(0);
        startLoad();//启动进度条

    }


    /**
     * 横屏显示title
     *
     * @param modleID
     */
    private void showTitle(int modleID) {
        // Module 9 switches to fullscreen landscape and adds a double-tap hint to the title; any
        // other id just shows the module name.
        if (modleID == 9) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            tv_title.setText(title + "(双击隐藏)");
        } else {
            tv_title.setText(title);
        }
    }


    /**
     * Listeners and JavaScript bridges are installed before the first load, so the first page's
     * links and HTML capture are handled. After loading starts, the launching notification is
     * marked read.
     */
    private void initWeb() {
        initCollect();
        setListener();
        // 加载Url
        HttpUtils.loadUrl(HtmlViewActivity.this, url, wv_content);
        setMessageIsRead();

    }


    /**
     * 设置消息已读，参数：消息ID
     */
    private void setMessageIsRead() {
        // Marks the notificationID extra as read both on the server and locally, using -1 when the
        // extra is absent, then lowers the unread count.
        int msgID = getIntent().getIntExtra("notificationID", -1);
        HttpUtils.callReadInterface(msgID);//  调用读取接口
        HttpUtils.setMessageIsRead(this, msgID);
        subUnreadCount();
    }

    /**
     * 待办待阅未读数减一
     */
    private void subUnreadCount() {
        int isRead = getIntent().getIntExtra("isRead", 0);
        int moduleID = getIntent().getIntExtra("bizModuleID", -1);
        int todoType = getIntent().getIntExtra("todoType", -1);
        int toUserID = getIntent().getIntExtra("toUserID", -1);
        HttpUtils.subUnreadCount(this, isRead, moduleID, todoType, toUserID, typeID);
    }

    /**
     * 清空选择联系人数据
     */
    private void clearChooseContactData() {
        // Resets the contact selection that GlobalPamas shares with the address book. The oa
        // marker becomes empty and the three lists become new empty lists, so later reads find
        // neither old picks nor null.
        GlobalPamas.oa = "";
        GlobalPamas.names = null;
        GlobalPamas.ids = null;
        GlobalPamas.userNames = null;
        GlobalPamas.names = new ArrayList<String>();
        GlobalPamas.userNames = new ArrayList<String>();
        GlobalPamas.ids = new ArrayList<Integer>();
    }


    /**
     * Handles the back key. The home page asks whether to exit. Otherwise an open fullscreen video
     * is closed first and the key is consumed; if there is no video, the page is blanked and a
     * result is chosen from GlobalPamas state. Other keys, and a back key that is not consumed, go
     * to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isHome) {
                showExitDialog();
            } else {
                if (inCustomView()) {
                    hideCustomView();
                    return true;
                }
                // Blanking the page before leaving stops its scripts and media.
                wv_content.loadUrl("about:blank");
                // A page reached through the scan-to-approve flow returns only RESULT_OK to its
                // caller.
                if (GlobalPamas.scan_approved_position.equals("approved")) {//待扫待审批扫描过来的页面 退出一级分栏直接返回扫描处
                    setResult(RESULT_OK);
                } else {
                    if (GlobalPamas.oa.equals("oa")) {
                        clearChooseContactData();//清空选择联系人数据
                        finish();
                    } else {
                        // Result code 2 carries backUrl and any back callback, so the parent's
                        // INTENT_LOCAL_REQUESTCODE branch either runs the callback or reloads.
                        Intent intent = new Intent();
                        String tag = (String) html_btn_back.getTag();
                        if (tag != null) {
                            intent.putExtra(BACK_CALLBACK, tag);
                        }
                        intent.putExtra("current", backUrl);
                        setResult(2, intent);
                        overridePendingTransition(R.anim.icon_big_in, R.anim.icon_in_out);
                        finish();
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * File chooser results are delivered first. The chain after them picks one branch, testing the
     * request code for some screens and only the result code for others, so the order of the tests
     * decides which branch wins. The progress bar is reset at the end in every case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == FILECHOOSER_RESULTCODE) { // <5.0
            if (null == mUploadMessage) {
                return;
            }
            // A cancel or missing data delivers null, which the page reads as no file chosen.
            Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) { // >5.0
            if (null == mUploadMessage_5) {
                return;
            }
            // The Android 5.0 callback always receives an array, empty on cancel, so the page can
            // open the chooser again.
            Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
            if (result != null) {
                mUploadMessage_5.onReceiveValue(new Uri[]{result});
            } else {
                mUploadMessage_5.onReceiveValue(new Uri[]{});
            }
            mUploadMessage_5 = null;

        }


        // A tab child has returned. The tab address kept in GlobalPamas.oa_url is reloaded unless
        // it is empty or contains refresh=0, then cleared so it reloads only once.
        if (requestCode == INTENT_TAB_REQUESTCODE) {
            isTab = false;
            if (!GlobalPamas.oa_url.equals("") && !GlobalPamas.oa_url.contains("refresh=0")) {
                HttpUtils.loadUrl(HtmlViewActivity.this, GlobalPamas.oa_url, wv_content);
                GlobalPamas.oa_url = "";
            }
        } else if (requestCode == INTENT_LOCAL_REQUESTCODE && resultCode == 2) {
            // A child opened with INTENT_LOCAL_REQUESTCODE went back. A callback name from its
            // title bar is run as script; otherwise backUrl is reloaded unless the current url
            // contains refresh=0.
            String callBack = data.getStringExtra(BACK_CALLBACK);
            if (callBack != null) {
                wv_content.loadUrl("javascript:" + callBack);
            } else {
                if (!url.contains("refresh=0")) {
                    url = backUrl;
                    HttpUtils.loadUrl(HtmlViewActivity.this, url, wv_content);
                }
            }
        } else if (resultCode == INTENT_SELECTCONTACT_REQUESTCODE) {
            // The address book has returned. GlobalPamas.userNames are joined with commas and
            // passed to the page's contactDidSelected function; for example, u1 and u2 become
            // 'u1,u2'.
            List<String> names = GlobalPamas.names;
            List<String> userNames = GlobalPamas.userNames;
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < names.size(); i++) {
                sb.append(userNames.get(i));
                if (i != names.size() - 1) {
                    sb.append(",");
                }
            }
            wv_content.loadUrl("javascript:contactDidSelected(" + "'" + sb.toString() + "'" + ");");
        } else if (resultCode == INTENT_SELECTCONTACT_RESULTCODE) {
            clearChooseContactData();
        } else if (resultCode == INTENT_SIGN_REQUESTCODE) {
            // The sign board returned a file path under sign_path, which is passed to the page's
            // hxSignPath function.
            String signPath = data.getStringExtra("sign_path");
            wv_content.loadUrl("javascript:hxSignPath('" + signPath + "');");
        } else if (requestCode == INTENT_SELECTPHOTO_REQUESTCODE) {
            // The names of the picked photos go to addArrIcon, which encodes and uploads them.
            if (resultCode == RESULT_OK) {
                ArrayList<String> pathList = new ArrayList<String>();
                pathList = data.getStringArrayListExtra("photo_path");
                if (pathList != null) {
                    addArrIcon(pathList);
                }
            }
        } else if (requestCode == INTENT_SWEEP_REQUESTCODE) {
            // After a scan, the current page reloads unless its url contains refresh=0.
            boolean bFlag = (url).contains("refresh=0");
            if (!bFlag) {
                HttpUtils.loadUrl(HtmlViewActivity.this, url, wv_content);
            }
        } else if (resultCode == INTENT_DIALOG_LEFT) {
            // A dropdown item was chosen. Its text replaces the dropdown label, and the item is
            // passed to the callback named in that dropdown's TitleBarView.
            String clickData = data.getStringExtra(INTENT_DIALOG_CLICKDATA);
            setHeadLSText(-1, clickData);
            HttpUtils.loadClickItemJSData(getClickItemCallback(-1), clickData, wv_content);
        } else if (resultCode == INTENT_DIALOG_MIDDLE) {
            String clickData = data.getStringExtra(INTENT_DIALOG_CLICKDATA);
            setHeadLSText(0, clickData);
            HttpUtils.loadClickItemJSData(getClickItemCallback(0), clickData, wv_content);
        } else if (resultCode == INTENT_DIALOG_RIGHT) {
            String clickData = data.getStringExtra(INTENT_DIALOG_CLICKDATA);
            setHeadLSText(1, clickData);
            HttpUtils.loadClickItemJSData(getClickItemCallback(1), clickData, wv_content);
        }  else if (requestCode == INTENT_LOCAL_REQUESTCODE && resultCode == INTENT_HXOABACK) {
            String hxoabackUrl = data.getStringExtra("hxoaback");
            hxoabackUrl = hxoabackUrl.substring(11).replace("http/", "http://").replace("https/", "https://");
            HttpUtils.loadUrl(HtmlViewActivity.this, hxoabackUrl, wv_content);
        } else if (requestCode == INTENT_GESTURE_REQUESTCODE) {  //手势解锁界面回调
            // Handles the gesture unlock result. RESULT_OK calls the success function with
            // fun_data, RESULT_FIRST_USER (a cancel) calls the error function with an empty
            // string, and any other result is only logged.
            switch (resultCode) {
                case RESULT_OK:
                    Log.log(TAG, "返回结果RESULT_OK");
                    if (gesture_FunData.equals("")){
                        wv_content.loadUrl("javascript:" + gesture_Success + "('"+gesture_FunData+"');");
                    }else {
                        wv_content.loadUrl("javascript:" + gesture_Success + "('"+gesture_FunData+"');");
                    }
                    break;
                case RESULT_FIRST_USER: //设置手势密码  取消 退出
                    Log.log(TAG, "返回结果RESULT_FIRST_USER");
                    wv_content.loadUrl("javascript:" + gesture_Error + "('');");
                    break;
                default:
                    Log.log(TAG, "返回结果default");
                    break;
            }
        }

        pb_bar.setProgress(0);
    }


    /**
     * Applies the same 11-character strip and slash repair as the hxoaback branch of
     * onActivityResult. The result goes into Constants.WEBVIEWS_BACKURL for the screen that
     * resumes next.
     */
    private String getBackUrl(String oUrl) {
        return oUrl.substring(11).replace("http/", "http://").replace("https/", "https://");
    }


    /**
     * Wires the page bridges, where HandleHtmlContent becomes window.handleHtml for
     * onPageFinished. It also sets the button and touch listeners, the download listener and both
     * WebView clients, and runs once from initWeb before the first load.
     */
    private void setListener() {
        // 处理HTML代码对象
        wv_content.addJavascriptInterface(new HandleHtmlContent(), "handleHtml");
        wv_content.addJavascriptInterface(new HandleContactDidSelected(), "contactDidSelected");
        // 设置点击刷新按钮事件
        rr_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh reloads backUrl only on the home variant; elsewhere the button does
                // nothing.
                if (isHome == true) {
                    HttpUtils.loadUrl(HtmlViewActivity.this, backUrl, wv_content);
                }
            }
        });
        // 返回键监听
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The home variant opens MeActivity with request code 12. Otherwise a fullscreen
                // video is closed first, or else the page is blanked, a result is set as for the
                // back key, and the screen finishes. GlobalPamas.oa_url is also cleared when it
                // equals the current url, so the parent does not reload it.
                if (isHome) {
                    Intent intent = new Intent(getApplicationContext(), MeActivity.class);
                    startActivityForResult(intent, 12);
                } else {
                    if (inCustomView()) {
                        hideCustomView();
                    } else {
                        wv_content.loadUrl("about:blank");
                        if (GlobalPamas.scan_approved_position.equals("approved")) {//待扫待审批扫描过来的页面 退出一级分栏直接返回扫描处
                            setResult(RESULT_OK);
                        } else {
                            if (GlobalPamas.oa.equals("oa")) {
                                clearChooseContactData();//清空选择联系人数据
                            }
                            if(GlobalPamas.oa_url.equals(url)){
                                GlobalPamas.oa_url = "";
                            }
                            Intent intent = new Intent();
                            intent.putExtra("current", backUrl);
                            setResult(2, intent);
                            overridePendingTransition(R.anim.icon_big_in, R.anim.icon_in_out);
                        }
                        finish();
                    }
                }
            }
        });


        // Each touch release counts as one tap toward the double-tap title reveal for module 9,
        // and the WebView regains focus so page inputs can receive the keyboard. Returning false
        // lets the WebView still handle the touch.
        wv_content.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:

                        if (module_id == 9) {
                            showBy2Click();//允许双击显示标题顶部
                        }
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });


        // For module 9, taps on the title bar count toward the double-tap hide.
        headTitleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (module_id == 9) {
                    hideBy2Click();//允许双击隐藏标题顶部
                }
            }
        });

        // 点击页面重新加载
        errLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Retry resets the error flag, restarts the simulated progress and reloads url.
                loadErr = true;
                pb_bar.setProgress(0);
                pb_bar.setVisibility(View.VISIBLE);
                startLoad();
                HttpUtils.loadUrl(HtmlViewActivity.this, url, wv_content);
            }
        });

        // 下载监听
        wv_content.setDownloadListener(new DownloadListener() {
            // Decides, from the file name in Content-Disposition, whether a download is opened by
            // an external app or downloaded in the app.
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                Log.log(TAG, "onDownloadStart>>url>>" + url + "\n" + "userAgent>>" + userAgent + "\n" + "contentDisposition>>" + contentDisposition + "\n" +
                        "mimetype>>" + mimetype + "\n" + "contentLength>>" + contentLength);

                // Skips past '=' and the next character: attachment; filename="a.pdf" gives a.pdf"
                // here, and a.pdf after the trailing-character strip below. When the start lies
                // beyond the header text, the address is handed to an external viewer.
                int start = contentDisposition.indexOf("=") + 2;
                if (start < 0 || start > contentDisposition.length()) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    return;
                }
                String filename = contentDisposition.substring(start).toString();
                // An encoded name is decoded from the Base64 text between the 9-character marker
                // and the last 3 characters. A decode error hands the address to an external
                // viewer.
                if (filename.contains("=?UTF8?B?")) {
                    String s = filename.substring("=?UTF8?B?".length(), filename.length() - 3);
                    Log.log(TAG, "filename.substring>>" + s);
                    byte[] b;
                    try {
                        b = Base64.decode(s, Base64.DEFAULT);
                        filename = new String(b);
                    } catch (Exception e) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        return;
                    }
                }
                // Drops the closing quote; names of 2 characters or fewer are kept whole.
                if (filename.length() > 2) {
                    filename = filename.substring(0, filename.length() - 1);
                }
                Log.log(TAG, "filename>>" + filename);
                // The extension is the text after the last dot, lowercased; a name with no dot
                // uses the whole name.
                end = filename.substring(filename.lastIndexOf(".") + 1);
                end = end.toLowerCase(); //统一小写
                //验证文件类型
                if (!end.contains("doc") && !end.contains("pdf") && !end.contains("xls") && !end.contains("ppt") && !end.contains("jpg") && !end.contains("jpeg") && !end.contains("png") && !end.contains("txt") && !end.contains("text") && !end.contains("rar") && !end.contains("rar") && !end.contains("bmp") && !end.contains("zip") && !end.contains("pic")
                        ) {
                    // The check uses contains, so docx, xlsx and pptx pass as doc, xls and ppt.
                    // Any type not listed is opened by the system instead of downloaded.
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } else {
                    if (filename == null && filename.equals("")) {
                        myFileNameGBK = url + "." + end;
                    } else {
                        myFileNameGBK = filename;
                    }
                    // The download address replaces url because dealFile and downloadFile read the
                    // field.
                    HtmlViewActivity.this.url = url;
                    dealFile(end);
                }
            }
        });


        wv_content.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each new page shows the bar and restarts the simulated progress.
                pb_bar.setVisibility(View.VISIBLE);
                startLoad();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String oUrl) {
                Log.log(TAG, "shouldOverrideUrlLoading>>" + oUrl);
                // This only remembers the link for the add button; processing continues with the
                // tests below.
                if (HttpUtils.isAgreement(oUrl, "hxoaadd=true")) {
                    isAddMissionUrl = oUrl;
                }
                if (HttpUtils.isAgreement(oUrl, "hxoagofunc://")) {
                    Log.log(TAG, "右上角都功能按钮协议");
                    Uri uri = Uri.parse(oUrl);
                    rightmark_text = uri.getQueryParameter("name");
                    rightmark_url = uri.getQueryParameter("function");
                    Log.log(TAG, "网页解析：rightfunc=" + rightmark_text + ",rightfunc=" + rightmark_url);
                    Message msg_rightfunc = handler.obtainMessage();
                    msg_rightfunc.what = WHAT_VISIBLE_RIGHTFUNC;
                    handler.sendMessage(msg_rightfunc);
                } else if (HttpUtils.isAgreement(oUrl, "hxoagesture")) {
                    String details = oUrl.substring(15);
                    String[] parameters = details.split("&");
                    Log.log(TAG, "调用手势解锁协议" + details);
                    for (String parameter : parameters) {
                        if (parameter.contains("success_fun")) {
                            gesture_Success = parameter.substring(12);
                        }
                        if (parameter.contains("error_fun")) {
                            gesture_Error = parameter.substring(10);
                        }
                        if (parameter.contains("fun_data")) {
                            gesture_FunData = URLDecoder.decode(parameter.substring(9));
                        }
                    }
                    if (!gesture_Success.equals("")){
                        intentGesture();
                    }
                } else if (HttpUtils.isAgreement(oUrl, "hxoaperson://")) {
                    // The contact id is the text from index 16 up to the last slash, and it must
                    // parse as an integer in intentContactsDetailsActivity.
                    contactsDetailId = oUrl.substring(16, oUrl.lastIndexOf("/"));
                    intentContactsDetailsActivity();
                } else if (HttpUtils.isAgreement(oUrl, "hxoaphoto://")) {
                    if (oUrl.contains("?")) {
                        String condition = oUrl.substring(oUrl.indexOf("?") + 1);
                        String[] par = condition.split("&");
                        for (String param : par) {
                            if (param.contains("url=")) {
                                try {
                                    postPhotoUrl = URLDecoder.decode(param.substring(4), "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (param.contains("count=")) {
                                maxNum = Integer.parseInt(param.substring(6));
                            }
                        }
                    }
                    projectName = oUrl.substring(12, oUrl.lastIndexOf("/"));
                    Log.log(TAG, "照相协议projectName=" + projectName);
                    intentSelectPhoto();
                } else if (HttpUtils.isAgreement(oUrl, "hxoasweep://sweep/")) {
                    intentSweep();
                } else if (HttpUtils.isAgreement(oUrl, "range") && HttpUtils.isAgreement(oUrl, "hxoacontact://")) {
                    String temp = HttpUtils.getJSMethod(oUrl, "range", "/");//跳转协议中 获取 有权限
                    GlobalPamas.range = temp;
                    GlobalPamas.rangeFlag = "range";
                    Log.log("TAG", "跳转通讯录，级别限制" + temp);
                    intentSelectContact(oUrl);
                } else if (HttpUtils.isAgreement(oUrl, "hxoashare://share/")) {
                    String urlMsg = URLDecoder.decode(oUrl.substring(18));
                    Log.log(TAG, "微信分享urlMsg=" + urlMsg);
                    boolean sIsWXAppInstalledAndSupported = wXApi.isWXAppInstalled() && wXApi.isWXAppSupportAPI();
                    if (sIsWXAppInstalledAndSupported) {
                        sendWX(urlMsg);
                    } else {
                        showConfirmDialog("请安装微信APP后使用分享功能");
                    }
                } else if (HttpUtils.isAgreement(oUrl, "hxoacopy://")) {
                    Log.log(TAG, "复制文本信息");
                    String clip_tv = oUrl.substring(16);
                    // 得到剪贴板管理器
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    try {
                        String copy = URLDecoder.decode(clip_tv);
                        String c = URLDecoder.decode(copy);
                        ClipData clip = ClipData.newPlainText("simple text", c);
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(HtmlViewActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(HtmlViewActivity.this, "复制失败", Toast.LENGTH_SHORT).show();
                    }
                } else if (HttpUtils.isAgreement(oUrl, "hxoacontact://")) {//无权限
                    Log.log(TAG, "跳转通讯录，无级别限制");
                    intentSelectContact(oUrl);
                } else {
                    // From here on the link becomes url, which the handlers below read.
                    url = oUrl;
                    if ((HttpUtils.isAgreement(oUrl, "tel"))) {
                        Log.log(TAG, "IT帮助台模块，拨打电话");
                        phoneCall(oUrl);
                    } else if (HttpUtils.isAgreement(oUrl, "hxoagotortx://")) {
                        Log.log(TAG, "IT帮助台界面，跳转rtx界面");
                        intentRTXView(oUrl);
                    } else if (HttpUtils.isAgreement(url, "hxoagoto://")) {
                        if (HttpUtils.isAgreement(oUrl, "hxnavbar")) {
                            showWaitDialog();
                            String method = HttpUtils.getJSMethod(oUrl, "hxinterface", "&");
                            new GetHrTableUrlLogic() {
                                // The result reaches HrActivity under HR_URL; on error the wait
                                // dialog closes and dealErrorMsg handles the result.
                                @Override
                                public void updateUIBySuccess(GetHrTableUrlResult result) {
                                    dismissDialog();

                                    Intent intent = new Intent(HtmlViewActivity.this, HrActivity.class);

                                    if (HttpUtils.isAgreement(oUrl, "hxnavindex")) {
                                        String defaultIndex = HttpUtils.getJSMethod(oUrl, "hxnavindex", "&");
                                        intent.putExtra("defaultIndex", defaultIndex);
                                    } else {
                                        intent.putExtra("defaultIndex", "0");
                                    }
                                    String tableIndex = HttpUtils.getJSMethod(oUrl, "hxnavbar", "&");
                                    intent.putExtra("hxnavbar", tableIndex);

                                    intent.putExtra(HR_URL, result);
                                    intent.putExtra("desktop", desktop);
                                    startActivity(intent);
                                }

                                @Override
                                public void updateUIByError(RequestBaseResult result) {
                                    dismissDialog();
                                    dealErrorMsg("", result, false);
                                }
                            }.getHrTableUrlLogic(method);
                        } else {
                            Log.log(TAG, "oagoto协议跳转或下载");
                            isToken(WHAT_GOTO);
                        }
                    } else if (HttpUtils.isAgreement(oUrl, "oasubmitsuccess://")) {
                        Log.log(TAG, "页面提交成功协议");
                        clearChooseContactData();//清空选择联系人数据
                        oaSubmitSuccess(oUrl, backUrl, INTENT_PATH_TODO);
                    } else if (HttpUtils.isAgreement(oUrl, "oasubmitfailed://")) {
                        Log.log(TAG, "页面提交失败协议");
                        showConfirmDialog("提交失败", "系统繁忙，请重试");
                        // After a failed submit, the address to show comes from
                        // HttpUtils.oaSubmitFailed and is loaded in place.
                        url = HttpUtils.oaSubmitFailed(oUrl);
                        HttpUtils.loadUrl(HtmlViewActivity.this, url, wv_content);
                    } else if ((HttpUtils.isAgreement(oUrl, "hxoatab://"))) {
                        Log.log("HtmlViewActivity", "oa流程界面协议");
                        isToken(WHAT_TAB);
                    } else if (HttpUtils.isAgreement(oUrl, "hxsign://")) {
                        Log.log(TAG, "会议签字版");
                        intentSignView(oUrl);
                    } else if (HttpUtils.isAgreement(url, TitleBarView.urlStart)) {
                        Log.log(TAG, "TitleBar");
                        headTitleLayout.setVisibility(View.GONE);
                        headTitleLayout2.setVisibility(View.VISIBLE);
                        parserUrl(url);
                    } else if (HttpUtils.isAgreement(oUrl, "hxoaback://")) {
                        Log.log(TAG, "内部点击按钮返回上级界面");
                        if (HttpUtils.isAgreement(oUrl, "webviews")) {//返回不同状态的二级分栏
                            int count = Integer.parseInt(HttpUtils.getJSMethod(oUrl, "webviews", "&"));//返回二级分栏数量
                            if (!HttpUtils.isAgreement(oUrl, "refresh=0")) {//是否刷新当前二级分栏
                                app.finishWebActivityForCount(count);
                                Constants.WEBVIEWS_BACKURL = getBackUrl(oUrl);
                            } else {
                                app.finishWebActivityForCount(count);
                            }
                        } else {
                            if (!HttpUtils.isAgreement(oUrl, "refresh=0")) {//是否刷新当前二级分栏
                                Intent intent = new Intent();
                                intent.putExtra("hxoaback", oUrl);
                                setResult(INTENT_HXOABACK, intent);
                            }
                        }
                        finish();
                    } else if (HttpUtils.isAgreement(oUrl, "hxapptransfer://")){
                        Uri uri = Uri.parse(oUrl);
                        String name = uri.getQueryParameter("name");
                        String url = uri.getQueryParameter("url");
                        Log.log(TAG,"唤醒APP");
                        try {
                            Uri app = Uri.parse(name);
                            Intent intent = new Intent(Intent.ACTION_VIEW, app);
                            startActivity(intent);
                        }catch (Exception e){
                            Uri dl = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, dl);
                            startActivity(intent);
                        }
                    }else {
                        Log.log(TAG, "无协议加载页面");
                        HttpUtils.loadUrl(HtmlViewActivity.this, url, wv_content);
                    }
                }
                return true;
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }

            @SuppressLint("NewApi")
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }

            // Captures the page cookies and hides the error layout unless onReceivedError ran for
            // this load. It then runs script that sends the page HTML to
            // HandleHtmlContent.getHtmlContent.
            @Override
            public void onPageFinished(WebView view, String url) {
                // cookies
                CookieManager cookieManager = CookieManager.getInstance();
                cookieStr = cookieManager.getCookie(url);
                Log.log(TAG, "onPageFinished>>Cookies " + (cookieStr == null ? "absent" : "present"));

                if (loadErr) {
                    errLayout.setVisibility(View.GONE);
                }
                // 通过"javascript:"调用 window.handleHtml.getHtmlContent()，把页面 HTML 传回
                view.loadUrl("javascript:window.handleHtml.getHtmlContent(document.getElementsByTagName('html')[0].innerHTML);");

                super.onPageFinished(view, url);
            }

            /**
             * WebView在加载页面失败时会回调此方法；显示错误布局
             */
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                Log.log(TAG, "onReceivedError>>errorCode==" + errorCode);
                errLayout.setVisibility(View.VISIBLE);
                if (isHome) {
                    rr_refresh.setVisibility(View.VISIBLE);
                }
                r_collect.setVisibility(View.GONE);
                // Clearing loadErr keeps onPageFinished from hiding the error layout.
                // WHAT_LOAD_ERR also shows the first title bar, so the back button stays
                // reachable.
                loadErr = false;
                view.stopLoading();
                handler.sendEmptyMessage(WHAT_LOAD_ERR);
            }
        });
        // The chrome client created in onCreate handles progress, fullscreen video and file
        // choosing.
        wv_content.setWebChromeClient(xwebchromeclient);

    }


    /**
     * Opens the gesture lock and passes gesturelock_isquit=false when the page gave an error
     * function. The result comes back in the INTENT_GESTURE_REQUESTCODE branch.
     */
    private void intentGesture() {
        Intent intent = new Intent(this, GestureLockActivity.class);
        if (!gesture_Error.equals("")){
            intent.putExtra("gesturelock_isquit",false);
        }
        startActivityForResult(intent, INTENT_GESTURE_REQUESTCODE);
    }

    /**
     * True while a fullscreen video is shown.
     */
    public boolean inCustomView() {
        return (xCustomView != null);
    }

    /**
     * Closes the fullscreen video through the chrome client, which removes the view and notifies
     * the page, then returns to portrait.
     */
    public void hideCustomView() {
        xwebchromeclient.onHideCustomView();//处理onShowCustomView内容
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Pauses the page and the WebView timers. pauseTimers applies to every WebView in the process,
     * and onResume restarts them.
     */
    @Override
    protected void onPause() {
        super.onPause();
        wv_content.onPause();
        // 暂停webView Timer执行
        wv_content.pauseTimers();
    }

    /**
     * Clears the pass lock flag, stops the progress timer, removes any fullscreen video and blanks
     * the page before dropping the WebView reference.
     */
    @Override
    protected void onDestroy() {
        GlobalPamas.passlock = false;
        if (loadTimer != null) {
            loadTimer.cancel();
        }
        video_fullView.removeAllViews();
        wv_content.loadUrl("about:blank");
        wv_content.stopLoading();
        wv_content = null;
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // GlobalPamas.passlock is set while the inherited stop flag is on, and help pages always
        // clear it.
        if (stop) {
            GlobalPamas.passlock = true;
        }

        if (isHelp) {
            GlobalPamas.passlock = false;
        }
    }

    /**
     * The sign board address is the URL-decoded text after the last '=', and a link without '=' is
     * decoded whole. The chosen path comes back through onActivityResult to hxSignPath.
     */
    private void intentSignView(String oUrl) {
        int start = oUrl.lastIndexOf("=") + 1;
        if (start < 0 || start > oUrl.length()) {
            Toast.makeText(this, "获取失败", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            String url = URLDecoder.decode(oUrl.substring(start), "UTF-8");
            Log.log(TAG, "签字版URL" + url);
            Intent intent = new Intent(HtmlViewActivity.this, SignBoardActivity.class);
            intent.putExtra("signUrl", url);
            startActivityForResult(intent, INTENT_SIGN_REQUESTCODE);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Toast.makeText(this, "获取地址失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills the address book with the people named in the link. Without range, the comma-separated
     * login names start at index 24; with range, they follow the last slash. Each name is looked
     * up in ContactDao, and its name, id and person_id_mdm go into the GlobalPamas lists that the
     * address book reads.
     */
    private void intentSelectContact(String oUrl) {
        clearChooseContactData();//清空选择联系人数据
        GlobalPamas.is_search_on = false;
        GlobalPamas.changeId = 0;
        GlobalPamas.change_common = 0;
        String userNames;
        if (oUrl.contains("range")) {
            userNames = oUrl.substring(oUrl.lastIndexOf("/") + 1);
        } else {
            userNames = oUrl.substring(24);
        }
        GlobalPamas.url_names = userNames;
        if (userNames != null && !userNames.equals("")) {
            String[] loginNames = userNames.split(",");
            ArrayList<Integer> idsList = new ArrayList<Integer>();
            ArrayList<String> namesList = new ArrayList<String>();
            ArrayList<String> userNamesList = new ArrayList<String>();
            for (int i = 0; i < loginNames.length; i++) {
                ContactDao contactDao = new ContactDao(HtmlViewActivity.this);
                Contact contact = contactDao.queryUserNameData(loginNames[i]);
                // Joining a null part produces the text null, which is then removed; for example,
                // Li plus null gives Linull and then Li.
                namesList.add((contact.last_name + contact.first_name).trim().replace("null", ""));
                idsList.add(contact.id);
                userNamesList.add(contact.person_id_mdm);
            }
            GlobalPamas.names = namesList;
            GlobalPamas.ids = idsList;
            GlobalPamas.userNames = userNamesList;
        }
        Intent intent2 = new Intent(HtmlViewActivity.this, AddressBookActivity.class);
        intent2.putExtra("pass_addressbook", 1001);// 解决联系人UI显示
        intent2.putExtra("JS_CONTACT", "JS_CONTACT_VALUE");
        // The result returns through onActivityResult's result-code-555 branch, which sends the
        // selection to the page.
        startActivityForResult(intent2, INTENT_SELECTCONTACT_REQUESTCODE);
    }

    /**
     * Opens the photo picker limited to maxNum photos; the chosen names come back under
     * photo_path.
     */
    private void intentSelectPhoto() {
        Intent intent = new Intent(this, SelectPhotoDialog.class);
        intent.putExtra("photoNum", maxNum);
        startActivityForResult(intent, INTENT_SELECTPHOTO_REQUESTCODE);
    }

    /**
     * Opens the scanner; on return the page reloads unless url contains refresh=0.
     */
    private void intentSweep() {
        Intent intent = new Intent(this, CaptureActivity.class);
        startActivityForResult(intent, INTENT_SWEEP_REQUESTCODE);
    }

    private void intentContactsDetailsActivity() {
        Intent intent = new Intent(HtmlViewActivity.this, ContactsDetailsActivity.class);
        int idd = Integer.parseInt(contactsDetailId);
        ContactDao contactDao = new ContactDao(HtmlViewActivity.this);
        Contact contact = contactDao.queryUserIdData(idd);
        intent.putExtra("asd", contact);
        startActivity(intent);
    }

    /**
     * Opens a message screen. The sender is the contact whose id is the link's last path segment,
     * and the receiver is the logged-in user from Constants.loginInfo, or from LoginDao when that
     * field is null.
     */
    private void intentRTXView(String oUrl) {
        Intent intent = new Intent();
        intent.setClass(HtmlViewActivity.this, RTXMessageDetailActivity.class);
        String telString = oUrl.substring(oUrl.lastIndexOf("/") + 1);
        String userID = telString;
        int fromUserID = Integer.parseInt(userID);
        Contact personsEntity = new ContactDao(HtmlViewActivity.this).queryUserIdData(fromUserID);
        intent.putExtra("fromUserID", personsEntity.id);
        intent.putExtra("fromPinYin", personsEntity.person_id_mdm);
        intent.putExtra("fromUserName", personsEntity.all_name.replace("null", ""));
        LoginInfo info = Constants.loginInfo;
        if (info != null) {
            intent.putExtra("toUserID", info.userID);
            intent.putExtra("toPinYin", info.userName);
        } else {

            LoginDao loginDao = new LoginDao(HtmlViewActivity.this);
            info = loginDao.getCurrentUser();
            intent.putExtra("toUserID", info.userID);
            intent.putExtra("toPinYin", info.userName);
        }
        startActivity(intent);
    }

    private void dowloadOrintent() {
        url = url.substring(11, url.length());
        url = url.replace("http/", "http://");
        url = url.replace("https/", "https://");
        end = url.substring(url.lastIndexOf(".") + 1);
        if (HttpUtils.isTypeTrue(end)) {
            String s = url.substring(url.lastIndexOf("#") + 1);
            try {
                myFileNameGBK = URLDecoder.decode(s, "UTF-8");
                myFileNameGBK = myFileNameGBK.replace("：", "_");
                myFileNameGBK = myFileNameGBK.replace("-", "_");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Log.log(TAG, "oagoto协议下载");
            dealFile(end);
        } else {
            intent2HtmlView(url);
        }
    }

    /**
     * Opens the address in a new instance of this screen with the module name, id, type and help
     * flag. The request code tells onActivityResult how to react on return: tab mode reloads
     * GlobalPamas.oa_url, and otherwise the back callback runs or backUrl reloads.
     */
    private void intent2HtmlView(String url) {
        Log.log(TAG, "oagoto协议跳转");
        Intent intent = new Intent(this, HtmlViewActivity.class);
        intent.putExtra("gotoURL", url);
        intent.putExtra("moduleName", title);
        intent.putExtra("bizModuleID", module_id);
        intent.putExtra("typeID", typeID);
        if (isHelp) {
            intent.putExtra("help", true);
        }
        intent.putExtra("boolean_collect", true);
        if (isTab) {
            startActivityForResult(intent, INTENT_TAB_REQUESTCODE);
        } else {
            startActivityForResult(intent, INTENT_LOCAL_REQUESTCODE);
        }
    }

    private void hxOATab() {
        isTab = true;
        url = url.substring(10, url.length());
        url = url.replace("http/", "http://");
        url = url.replace("https/", "https://");
        GlobalPamas.oa_url = url;
        backUrl = url;//若用户登录过期，返回后直接返回标签点击界面
        HttpUtils.loadUrl(HtmlViewActivity.this, url, wv_content);
    }

    /**
     * Reduces the name and extension to their last path segment and asks HttpUtils.dealFile for
     * the local path. An existing file is opened directly; otherwise it is downloaded, and handler
     * later opens it using the fields end and path.
     */
    private void dealFile(String end) {
        myFileNameGBK = fileNameOnly(myFileNameGBK);
        path = HttpUtils.dealFile(timeTitle, url, myFileNameGBK, fileNameOnly(end));
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            openFile(end, path);
        } else {
            downloadFile();
        }
        Log.log("URL", url);
    }

    /**
     * 只保留名称中的最后一段，去掉其中的目录部分
     */
    private static String fileNameOnly(String name) {
        if (name == null) {
            return null;
        }
        // Keeps the text after the last slash or backslash, so a/b\c.pdf gives c.pdf; a null name
        // stays null.
        String n = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        // A bare . or .. becomes _ or __, so the result never names the folder itself or its
        // parent.
        if (n.equals(".") || n.equals("..")) {
            n = n.replace('.', '_');
        }
        return n;
    }

    /**
     * Shows a cancellable progress dialog, then downloads url to path on a new thread. Downloader
     * reports through handler with the WHAT_ codes, and any exception on the thread becomes
     * WHAT_FAIL. Cancelling stops the loader and sets cancelDown, so WHAT_COMPLETE deletes the
     * partial file.
     */
    private void downloadFile() {
        showWaitDialog4Wait = showWaitDialog("\t已下载：0%", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                loader.cancel();
                cancelDown = true;
            }
        });
        new Thread() {
            @Override
            public void run() {
                try {
                    loader = new Downloader();
                    // These four codes tell Downloader which messages to send for length,
                    // progress, completion and failure.
                    loader.setHandler(handler, WHAT_FILE_LENGTH, WHAT_UPDATE_PROGRESS, WHAT_COMPLETE, WHAT_FAIL);
                    cancelDown = false;
                    propress = 0;
                    if (Utils.isSdcard()) {
                        if (url.contains("#")) {
                            loader.download(path, Utils.encodeChineseUrl(url.substring(0, url.lastIndexOf("#"))));//下载路径中有双斜杠，下载失败
                        } else {
                            loader.download(path, Utils.encodeChineseUrl(url));
                        }
                    }
                } catch (Exception e) {
                    Log.log(TAG, "downloadFile" + e);
                    handler.sendEmptyMessage(WHAT_FAIL);
                }
            }
        }.start();
    }

    /**
     * True while no device token request is pending. isToken clears it, and either callback sets
     * it again.
     */
    boolean isok = true;

    /**
     * Posts the action for what to handler. Outside help mode it also sends the stored device
     * token, and while that request is pending further calls are dropped, so a second tap before
     * the reply does nothing. A failed request also shows the load error and an error message.
     */
    private void isToken(int what) {
        if (isHelp) {
            handler.sendEmptyMessage(what);
        } else {
            if (isok) {
                handler.sendEmptyMessage(what);
                // The token is read again from saved data before each send.
                GlobalPamas.HW_DECICE_TOKEN = getSaveStringData("hw_decicetken", "");
                SendDeviceTokenLogic sdtLogic = new SendDeviceTokenLogic() {
                    @Override
                    public void updateUIBySucess(RequestBaseResult result) {
                        isok = true;
                    }

                    @Override
                    public void updateUIByError(RequestBaseResult result) {
                        handler.sendEmptyMessage(WHAT_LOAD_ERR);
                        dealErrorMsg("失败", result, true);
                        isok = true;
                    }
                };
                sdtLogic.send(GlobalPamas.HW_DECICE_TOKEN);
                isok = false;
            }
        }
    }

    /**
     * 文件打开
     *
     * @param end
     * @param path
     */
    private void openFile(String end, String path) {
        // Maps the type code from HttpUtils.getFileType to a viewing Intent: 1 text, 2 Word, 3
        // PDF, 4 Excel, 5 PowerPoint, 6 image. Codes 7 and 8 show a message and return. If no
        // installed app accepts the Intent, a dialog names the type.
        Intent intent = null;
        IntentUtil intentUtil = new IntentUtil();
        FileType fType = new FileType();
        fType = HttpUtils.getFileType(end, path);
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
        }
        if (!intentUtil.isIntentAvailable(this, intent)) {
            showConfirmDialog("提示", "未检测到可以打开《" + fType.tName + "》的软件！");
        } else {
            startActivity(intent);
        }
    }

    /**
     * 右上角按钮点击
     */
    private void initCollect() {

        // One listener serves every role of the right-hand button. The tag set by handler picks
        // the action: collecting, adding a task, opening the rightmark address or running the
        // rightfunc script.
        r_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int tag = (int) v.getTag();
                switch (tag) {
                    case WHAT_INIT_FINISH:
                        addCollect();
                        break;
                    case WHAT_VISIBLE_ADD_MISSION:
                        if (!isAddMissionUrl.equals("")) {
                            addMission();
                        }
                        break;
                    case WHAT_VISIBLE_RIGHTMARK:
                        intent2HtmlView(rightmark_url);
                        break;
                    case WHAT_VISIBLE_RIGHTFUNC:
                        wv_content.loadUrl("javascript:" + rightmark_url + ";");
                        break;
                }
            }
        });

    }

    /**
     * 跳转创建任务
     */
    private void addMission() {
        // Opens the task form at GlobalPamas.BASE_DOWNLOAD_URL plus '/' plus the hxinterface value
        // of the remembered hxoaadd link.
        String method = HttpUtils.getJSMethod(isAddMissionUrl, "hxinterface", "&");//hxinterface
        String addMissionUrl = GlobalPamas.BASE_DOWNLOAD_URL + "/" + method;
        intent2HtmlView(addMissionUrl);

    }

    /**
     * 加入我的收藏
     */
    private void addCollect() {
        // Builds the favourite from backUrl and the two titles. If verifyMyCollect returns true,
        // the favourite is posted; if false, the user is told it is already collected.
        MyCollectDao dao = new MyCollectDao(this);
        MyCollectEntity entity = new MyCollectEntity();
        entity = HttpUtils.addCollect(this, backUrl, titleName, title);
        if (dao.verifyMyCollect(entity)) {
            showWaitDialog("");
            addCollectPost(entity);
        } else {
            showConfirmDialog(null, "已收藏");
        }
    }

    /**
     * 加入我的收藏
     */
    private void addCollectPost(MyCollectEntity entity) {
        // Posts the favourite. On success it fetches changes since the per-user MyCollectDate
        // time, which defaults to GlobalPamas.SCAN_UPDATE_TIME, and saves the new time. The wait
        // dialog closes on the update result or on either error.
        MyCollectLogic mCollectLogic = new MyCollectLogic(this) {
            @Override
            public void requestPostError(RequestBaseResult result) {
                dismissDialog();
                showConfirmDialog(null, "收藏失败");
            }

            @Override
            public void requestUpdateError(RequestBaseResult result) {
                dismissDialog();
                showConfirmDialog(null, "收藏失败");
            }

            @Override
            public void requestUpdateOk(String date) {
                saveData("MyCollectDate" + LoginInfo.getCurrentUserID(HtmlViewActivity.this), date);
                dismissDialog();
                showConfirmDialog(null, "收藏成功");
            }

            @Override
            public void requestPostOk(MyCollectEntity entity) {
                String timeString = HtmlViewActivity.this.getSaveStringData("MyCollectDate" + LoginInfo.getCurrentUserID(HtmlViewActivity.this), GlobalPamas.SCAN_UPDATE_TIME);
                getCollect(timeString);
            }
        };
        mCollectLogic.postCollect(entity);
    }

    /**
     * 双击隐藏顶部标题
     */
    private void hideBy2Click() {
        // A first tap sets isExit, and a timer clears it after 500 ms; a tap while it is set hides
        // the title bar. Taps 300 ms apart hide the bar, while taps 600 ms apart only start a new
        // wait.
        if (!isExit) {
            isExit = true;
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 500);// 500毫秒内没有再次点击，则取消双击状态

        } else {
            headTitleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 双击显示顶部标题
     */
    private void showBy2Click() {
        // Uses the same 500 ms scheme as hideBy2Click, but shows the title bar.
        if (!isShow) {
            isShow = true;
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isShow = false;
                }
            }, 500);// 500毫秒内没有再次点击，则取消双击状态

        } else {
            headTitleLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 开启读取进度条
     * 因为进度条不会随着网页加载进度一致 所以使用定时 实现进度条 增长
     */
    private void startLoad() {
        ProgressTask playTask = new ProgressTask();
        if (loadTimer != null) {
            loadTimer.cancel();
        }
        // Each tick adds 3 while the bar is below 98, so from 0 it stops at 99 after 33 ticks, and
        // onProgressChanged sets 100 when the page is done. The timer is a daemon, so it does not
        // keep the process alive.
        loadTimer = new Timer(true);
        loadTimer.scheduleAtFixedRate(playTask, 0, 100);
    }

    /**
     * Click dispatch for the layout's controls. The second bar's back button returns result 2 with
     * the tag's callback. Buttons call their TitleBarView callback as a script function with no
     * arguments, and dropdowns open HtmlTopDialog with their items and selected index.
     */
    @Override
    public void onClick(int vId) {
        switch (vId) {
            case R.id.htmlnotitle_back:
                finish();
                break;
            case R.id.htmlhead_btn_back: {
                String tag = (String) html_btn_back.getTag();
                if (tag != null) {
                    getIntent().putExtra(BACK_CALLBACK, tag);
                }
                setResult(2, getIntent());
                finish();
                break;
            }
            case R.id.htmlhead_btn_left: {
                TitleBarView btn_left = (TitleBarView) html_btn_left.getTag();
                if (btn_left != null) {
                    wv_content.loadUrl("javascript:" + btn_left.callBack + "();");
                }
                break;
            }
            case R.id.htmlhead_btn_middle: {
                TitleBarView btn_middle = (TitleBarView) html_btn_middle.getTag();
                if (btn_middle != null) {
                    wv_content.loadUrl("javascript:" + btn_middle.callBack + "();");
                }
                break;
            }
            case R.id.htmlhead_btn_right: {
                TitleBarView btn_right = (TitleBarView) html_btn_right.getTag();
                if (btn_right != null) {
                    // When the right button's data carried collectBtnClicked as its second part,
                    // the page is also collected before the page function is called.
                    if ("collectBtnClicked".equals(btn_right.localCall)) {
                        addCollect();
                    }
                    wv_content.loadUrl("javascript:" + btn_right.callBack + "();");
                }
                break;
            }
            case R.id.htmlhead_sp_left: {
                TitleBarView tbv_left = (TitleBarView) html_sp_left.getTag();
                if (tbv_left != null) {
                    intent2HtmlTopDialog(tbv_left.data, INTENT_DIALOG_LEFT, tbv_left.selectedIndex, INTENT_DIALOG_LEFT);
                }
                break;
            }
            case R.id.htmlhead_sp_middle: {
                TitleBarView tbv_middle = (TitleBarView) html_sp_middle.getTag();
                if (tbv_middle != null) {
                    intent2HtmlTopDialog(tbv_middle.data, INTENT_DIALOG_MIDDLE, tbv_middle.selectedIndex, INTENT_DIALOG_MIDDLE);
                }
                break;
            }
            case R.id.htmlhead_sp_right: {
                TitleBarView tbv_right = (TitleBarView) html_sp_right.getTag();
                if (tbv_right != null) {
                    intent2HtmlTopDialog(tbv_right.data, INTENT_DIALOG_RIGHT, tbv_right.selectedIndex, INTENT_DIALOG_RIGHT);
                }
                break;
            }
        }
    }

    /**
     * Runs on the UI thread and applies every view change requested by the download thread, the
     * progress timer and the JavaScript bridge. Its message codes also serve as r_collect tags.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case WHAT_FILE_LENGTH:
                    showWaitDialog4Wait.startAnim();
                    // A length of -1 means the size is unknown, and progress updates then show
                    // plain downloading text.
                    fileLength = Long.valueOf(msg.obj.toString());
                    break;
                case WHAT_UPDATE_PROGRESS:
                    if (fileLength != -1) {// 如果知道文件总大小，显示百分比
                        propress += msg.arg1;
                        // Shows the percentage of bytes received; 512000 of 1024000 gives 50.
                        String progressNum = String.format("%.0f", propress / (float) fileLength * 100);
                        showWaitDialog4Wait.updateMessage("\t已下载：" + progressNum + "%");
                        Log.log(TAG, "progressNum=" + progressNum + ",msg.arg1=" + msg.arg1 + ",fileLength=" + fileLength);
                    } else {// 否则显示下载中
                        showWaitDialog4Wait.updateMessage("下载中...");
                    }
                    break;
                case WHAT_COMPLETE:
                    // A cancelled download's file is deleted instead of opened.
                    if (cancelDown) {
                        File file = new File(path);
                        if (file.exists()) {// 存在则删除
                            file.delete();
                        }
                    } else {
                        msg.obj.toString();
                        if (fileLength > 0) {
                            // The size is saved under the file name.
                            saveData(myFileNameGBK, fileLength);
                        }
                        if (showWaitDialog4Wait != null && !isFinishing() && showWaitDialog4Wait.isShowing()) {
                            showWaitDialog4Wait.dismiss();
                        }
                        openFile(end, path);
                    }
                    break;
                case WHAT_FAIL:
                    if (showWaitDialog4Wait != null && !isFinishing() && showWaitDialog4Wait.isShowing()) {
                        showWaitDialog4Wait.dismiss();
                    }
                    File file = new File(path);
                    if (file.exists()) {// 存在则删除
                        file.delete();
                    }
                    showConfirmDialog("提示", "下载失败,网络异常或附件不存在！");
                    break;
                case WHAT_LOAD_ERR:
                    headTitleLayout.setVisibility(View.VISIBLE);
                    errLayout.setVisibility(View.VISIBLE);
                    if (showWaitDialog4Wait != null && !isFinishing() && showWaitDialog4Wait.isShowing()) {
                        showWaitDialog4Wait.dismiss();
                    }
                    break;

                // Simulated progress tick from ProgressTask.
                case WHAT_INIT_PROGRESS:
                    if (pb_bar.getProgress() < 98) {
                        pb_bar.setProgress(pb_bar.getProgress() + 3);
                    }
                    break;
                case WHAT_INIT_FINISH:
                    r_collect.setVisibility(View.VISIBLE);
                    r_collect.setTag(WHAT_INIT_FINISH);
                    r_collect.setText("收藏");
                    pb_bar.setVisibility(View.GONE);
                    pb_bar.setProgress(0);

                    break;
                case WHAT_VISIBLE_ADD_MISSION:
                    r_collect.setText("添加");
                    r_collect.setTag(WHAT_VISIBLE_ADD_MISSION);
                    r_collect.setVisibility(View.VISIBLE);

                    pb_bar.setVisibility(View.GONE);
                    pb_bar.setProgress(0);

                    break;
                case WHAT_VISIBLE_CLOSE:
                    htmlview_tv_close.setText("关闭");
                    htmlview_tv_close.setVisibility(View.VISIBLE);
                    pb_bar.setVisibility(View.GONE);
                    pb_bar.setProgress(0);
                    htmlview_tv_close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // The close button finishes the web screens through the app object.
                            app.finishWebActivity();
                        }
                    });
                    break;
                case WHAT_VISIBLE_RIGHTMARK:
                    r_collect.setText(rightmark_text);
                    r_collect.setTag(WHAT_VISIBLE_RIGHTMARK);
                    r_collect.setVisibility(View.VISIBLE);
                    // Without a target address the button is only a label: transparent and not
                    // clickable.
                    if (rightmark_url == null) {
                        r_collect.setBackgroundResource(R.color.tran);
                        r_collect.setClickable(false);
                        r_collect.setFocusable(false);
                    } else {
                        if (rightmark_url.equals("")) {
                            r_collect.setBackgroundResource(R.color.tran);
                            r_collect.setClickable(false);
                            r_collect.setFocusable(false);
                        }
                    }
                    pb_bar.setVisibility(View.GONE);
                    pb_bar.setProgress(0);

                    break;
                case WHAT_VISIBLE_RIGHTFUNC:
                    r_collect.setText(rightmark_text);
                    r_collect.setTag(WHAT_VISIBLE_RIGHTFUNC);
                    r_collect.setVisibility(View.VISIBLE);
                    if (rightmark_url == null) {
                        r_collect.setBackgroundResource(R.color.tran);
                        r_collect.setClickable(false);
                        r_collect.setFocusable(false);
                    } else {
                        if (rightmark_url.equals("")) {
                            r_collect.setBackgroundResource(R.color.tran);
                            r_collect.setClickable(false);
                            r_collect.setFocusable(false);
                        }
                    }
                    pb_bar.setVisibility(View.GONE);
                    pb_bar.setProgress(0);

                    break;
                // The list from getHtmlContent holds date, page title, header text and a collect
                // marker. Module 5 shows the header. Only typeID 101 uses the page title, falling
                // back to the module name on a not-found page, and shows the date only when it
                // contains '-' and the page has no collect element.
                case LOAD_FINISH_TITLE_TIME:
                    ArrayList<String> list = (ArrayList<String>) msg.obj;
                    String time2 = list.get(0);
                    String title2 = list.get(1);
                    String header = list.get(2);
                    String shoucang = list.get(3);
                    if (module_id == 5 && header != null) {
                        tv_time.setVisibility(View.VISIBLE);
                        tv_time.setText(header);
                    }
                    Log.log(TAG, "handler通知：状态栏的title和time====time2=" + time2 + "___title2=" + title2);
                    if (typeID == 101) {
                        if (title2 != null) {
                            if (title2.contains("找不到网页")) {
                                tv_title.setText(title);
                            } else {
                                tv_title.setText(title2);
                            }
                        }
                        if (!shoucang.equals("shoucang") && time2 != null && time2.contains("-")) {
                            tv_time.setVisibility(View.VISIBLE);
                            tv_time.setText(time2);
                        }
                    }
                    break;
                case WHAT_GOTO:
                    // Reached only through isToken.
                    dowloadOrintent();
                    break;
                case WHAT_TAB:
                    hxOATab();
                    break;

            }

        }


    };

    /**
     * Shows the server error found in the page HTML on the error layout, then passes it to
     * dealErrorMsg.
     */
    @SuppressLint("HandlerLeak")
    Handler handlerError = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    RequestBaseResult result = (RequestBaseResult) msg.obj;
                    errLayout.setVisibility(View.VISIBLE);
                    tv_error.setText(result.content);
                    dealErrorMsg("提示", result, false);
                    break;
            }
        }
    };

    /**
     * Hides the keyboard first so it does not stay open over the previous screen.
     */
    @Override
    public void finish() {
        hideKeyboard();
        super.finish();
    }

    /**
     * 接收页面 HTML 内容并解析
     */
    private class HandleHtmlContent {

        /**
         * Page script calls this on a WebView background thread, so it only writes fields and
         * posts messages; handler then makes the view changes in order.
         */
        @JavascriptInterface
        public void getHtmlContent(String data) {

            Document doc = Jsoup.parse(data);

            String lead_date;
            String dateString = "";
            // The first 10 characters of the dateString element become the date. Shorter text is
            // kept whole, and a missing element gives an empty string.
            Element div_date = doc.getElementById("dateString");
            if (div_date != null) {
                dateString = div_date.text();
                if (dateString.length() >= 10) {
                    lead_date = dateString.substring(0, 10);
                } else {
                    lead_date = dateString;
                }

            } else {
                lead_date = dateString;
            }

            String lead_title = doc.getElementsByTag("title").text();
            String header = doc.getElementsByTag("header").text();
            Log.log(TAG, "网页解析：时间模块dateString=" + dateString + ",title标签=" + lead_title + ",header标签=" + header);
            Element div_collect = doc.getElementById("collect");
            Element rightmark = doc.getElementById("rightmark");
            Element rightfunc = doc.getElementById("rightfunc");

            // rightfunc is handled before rightmark, and both write the same fields, so when both
            // exist the rightmark text and address win and its message runs last. Without
            // rightfunc a hide is queued first, and a later rightmark or collect message shows the
            // button again.
            if (rightfunc != null) {
                rightmark_text = rightfunc.text();
                rightmark_url = rightfunc.attr("name");
                Log.log(TAG, "网页解析：rightfunc=" + rightmark_text + ",rightfunc" + rightmark_url);
                Message msg_rightfunc = handler.obtainMessage();
                msg_rightfunc.what = WHAT_VISIBLE_RIGHTFUNC;
                handler.sendMessage(msg_rightfunc);
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        r_collect.setVisibility(View.GONE);
                    }
                });
            }

            if (rightmark != null) {
                rightmark_text = rightmark.text();
                rightmark_url = rightmark.attr("name");
                Log.log(TAG, "网页解析：rightmark_text=" + rightmark_text + ",rightmark_url" + rightmark_url);
                Message msg_rightmark = handler.obtainMessage();
                msg_rightmark.what = WHAT_VISIBLE_RIGHTMARK;
                handler.sendMessage(msg_rightmark);
            } else {
                if (div_collect != null) {
                    Log.log(TAG, "网页解析：收藏模块collect=" + div_collect.text());
                    Message msg_collect = handler.obtainMessage();
                    msg_collect.what = WHAT_INIT_FINISH;
                    handler.sendMessage(msg_collect);
                }
            }

            // The order must match the reads in LOAD_FINISH_TITLE_TIME: date, title, header,
            // collect marker.
            ArrayList<String> list = new ArrayList<String>();
            list.add(lead_date);
            list.add(lead_title);
            list.add(header);
            if (div_collect != null){
                list.add("shoucang");
            }else {
                list.add("");
            }

            Message msg2 = handler.obtainMessage();
            msg2.obj = list;
            msg2.what = LOAD_FINISH_TITLE_TIME;
            handler.sendMessage(msg2);

            // 关闭按钮
            Element div_close = doc.getElementById("hxoaclose");
            if (div_close != null) {
                Log.log(TAG, "网页解析：关闭按钮模块hxoaclose=" + div_close.text());
                Message msg_close = handler.obtainMessage();
                msg_close.what = WHAT_VISIBLE_CLOSE;
                handler.sendMessage(msg_close);
            }

            // 文件标题
            if (doc.getElementsByClass("article").text() != null && !doc.getElementsByClass("article").text().trim().equals("")) {
                // titleName, which is used for collecting, comes from the article class or,
                // failing that, from newsTit2.
                titleName = doc.getElementsByClass("article").text();
                Log.log(TAG, "网页解析：OA流程 article=" + titleName);
            } else {
                if (doc.getElementsByClass("newsTit2").text() != null && !doc.getElementsByClass("newsTit2").text().trim().equals("")) {
                    String newsTitle = doc.getElementsByClass("newsTit2").text();
                    // For news, timeTitle is the text without the time label, and titleName is the
                    // part before ' 时间' including that space; without the marker the name is
                    // empty.
                    timeTitle = newsTitle.replace("时间:", "");
                    titleName = newsTitle.substring(0, newsTitle.indexOf(" 时间") + 1);
                    Log.log(TAG, "网页解析：新闻 newsTit2====" + newsTitle);
                }
            }

            RequestBaseResult result = null;
            // Error pages are recognised by their text. The JSON is cut from the first '{' to the
            // first '}', so only a flat object is read. The ecode form copies ecode and emsg into
            // error and msg, and either result gets httpCode 401 and goes to handlerError. Parse
            // errors are ignored.
            if (data.contains("\"msg\":\"") && data.contains(",\"error\":1000")) {
                try {
                    String errorJson = data.substring(data.indexOf("{"), data.indexOf("}") + 1);
                    Log.log(TAG, "网页解析：errorJson====" + errorJson);
                    Gson gson = new Gson();
                    result = gson.fromJson(errorJson, RequestBaseResult.class);
                } catch (Exception e) {

                }
            } else if (data.contains("\"ecode\":1000")) {
                try {
                    String errorJson = data.substring(data.indexOf("{"), data.indexOf("}") + 1);
                    Log.log(TAG, "网页解析：errorJson====" + errorJson);
                    Gson gson = new Gson();
                    result = gson.fromJson(errorJson, RequestBaseResult.class);
                } catch (Exception e) {

                }
                if (result != null) {
                    result.error = result.ecode;
                    result.msg = result.emsg;
                }
            }
            if (result != null) {
                result.httpCode = 401;
                android.os.Message msg = handlerError.obtainMessage();
                msg.what = 1;
                msg.obj = result;
                handlerError.sendMessage(msg);
            }

        }

    }


    /**
     * 以 contactDidSelected 名称提供给页面 JS 的接口
     */
    private class HandleContactDidSelected {

        /**
         * Only logs what the page passes. On Android 4.2 and later, page script can call only the
         * annotated method, not passStr.
         */
        @JavascriptInterface
        public void contactDidSelected(String data) {
            Log.log(TAG, "data=" + data);
        }

        public String passStr() {
            return "123445566";
        }


    }


    /**
     * 进度load
     *
     */
    private class ProgressTask extends TimerTask {

        /**
         * Sleeps 150 ms before posting a tick. Because the timer runs its tasks on one thread,
         * ticks arrive about every 150 ms rather than every 100 ms.
         */
        @Override
        public void run() {
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(WHAT_INIT_PROGRESS);
        }

    }

    private class HandlePhotoContant {
        public void takePhoto() {
            new Intent(HtmlViewActivity.this, SelectPhotoDialog.class);
        }
    }

    /**
     * Removes TitleBarView.urlStart and treats each '/'-separated segment as one control. Each
     * segment is parsed again for each of the four setters, and a setter acts only when the
     * segment's type matches.
     */
    private void parserUrl(String url) {
        String urlString = url.replace(TitleBarView.urlStart, "");
        String[] viewAttrs = urlString.split("/");
        for (int i = 0; i < viewAttrs.length; i++) {
            setTitleBack(parserViewAttr(viewAttrs[i]));
            setTitleBtnView(parserViewAttr(viewAttrs[i]));
            setTitleLSView(parserViewAttr(viewAttrs[i]));
            setTitleLbView(parserViewAttr(viewAttrs[i]));
        }
    }

    /**
     * Splits a segment on '&' into key=value pairs. A pair without a value is skipped, and text
     * after a second '=' is dropped. The style value is size,colour, so 14,333333 gives fontSize
     * 14 and fontColor #333333. Data is URL-decoded as UTF-8, and a non-numeric selected index
     * becomes 0.
     */
    private TitleBarView parserViewAttr(String viewStr) {
        String[] attrs = viewStr.split("&");
        TitleBarView view = new TitleBarView();
        for (int i = 0; i < attrs.length; i++) {
            String[] preAttr = attrs[i].split("=");
            if (preAttr.length < 2) {
                continue;
            }
            if (preAttr[0].equals(TitleBarView.CONTROLTYPE)) {
                view.controlType = preAttr[1];
            } else if (preAttr[0].equals(TitleBarView.POSITION)) {
                view.position = preAttr[1];
            } else if (preAttr[0].equals(TitleBarView.STYLE)) {
                view.fontSize = preAttr[1].split(",")[0];
                view.fontColor = "#" + preAttr[1].split(",")[1];
            } else if (preAttr[0].equals(TitleBarView.DATA)) {
                try {
                    view.data = URLDecoder.decode(preAttr[1], "utf-8");
                } catch (UnsupportedEncodingException e) {
                    view.data = "";
                    e.printStackTrace();
                }
            } else if (preAttr[0].equals(TitleBarView.CALLBACK)) {
                view.callBack = preAttr[1];
            } else if (preAttr[0].equals(TitleBarView.SELECTEDINDEX)) {
                try {
                    view.selectedIndex = Integer.parseInt(preAttr[1]);
                } catch (NumberFormatException e) {
                    view.selectedIndex = 0;
                }
            }
        }
        return view;
    }

    /**
     * A back control's callback becomes the tag of the second bar's back button, which is later
     * returned to the parent as BACK_CALLBACK.
     */
    private void setTitleBack(TitleBarView view) {
        if (view.controlType.equalsIgnoreCase("back")) {
            html_btn_back.setTag(view.callBack);
        }
    }

    /**
     * Shows the button at the given position. Data with exactly two comma parts sets the label
     * from the first part and localCall from the second; otherwise the whole data is the label.
     * The text size is the given size plus 2, so 14 gives 16, and the TitleBarView is stored as
     * the tag for onClick.
     */
    private void setTitleBtnView(TitleBarView view) {
        Button htmlhead_btn = null;
        if (view.controlType.equalsIgnoreCase(TitleBarView.BTN) && view.position.equalsIgnoreCase(TitleBarView.L)) {
            htmlhead_btn = html_btn_left;
        } else if (view.controlType.equalsIgnoreCase(TitleBarView.BTN) && view.position.equalsIgnoreCase(TitleBarView.M)) {
            htmlhead_btn = html_btn_middle;
        } else if (view.controlType.equalsIgnoreCase(TitleBarView.BTN) && view.position.equalsIgnoreCase(TitleBarView.R)) {
            htmlhead_btn = html_btn_right;
        }
        if (htmlhead_btn != null) {
            htmlhead_btn.setVisibility(View.VISIBLE);
            String[] datas = view.data.split(",");
            if (datas.length == 2) {
                view.localCall = datas[1];
                htmlhead_btn.setText(datas[0]);
            } else {
                htmlhead_btn.setText(view.data);
            }
            htmlhead_btn.setTextColor(Color.parseColor(view.fontColor));
            htmlhead_btn.setTextSize(Float.parseFloat(view.fontSize) + 2);
            htmlhead_btn.setTag(view);
        }

    }

    private void setTitleLSView(TitleBarView view) {
        Button htmlhead_ls = null;
        if (view.controlType.equalsIgnoreCase(TitleBarView.LS) && view.position.equalsIgnoreCase(TitleBarView.L)) {
            htmlhead_ls = html_sp_left;
        } else if (view.controlType.equalsIgnoreCase(TitleBarView.LS) && view.position.equalsIgnoreCase(TitleBarView.M)) {
            htmlhead_ls = html_sp_middle;
        } else if (view.controlType.equalsIgnoreCase(TitleBarView.LS) && view.position.equalsIgnoreCase(TitleBarView.R)) {
            htmlhead_ls = html_sp_right;
        }
        if (htmlhead_ls != null) {
            htmlhead_ls.setVisibility(View.VISIBLE);
            String[] datas = view.data.split(",");
            if (view.selectedIndex < datas.length) {
                // The dropdown label is the item at selectedIndex in the comma-separated data, or
                // the first item when the index is too large; A,B,C gives B with 1 and A with 5.
                htmlhead_ls.setText(datas[view.selectedIndex]);
            } else {
                htmlhead_ls.setText(datas[0]);
            }
            htmlhead_ls.setTextColor(Color.parseColor(view.fontColor));
            htmlhead_ls.setTextSize(Float.parseFloat(view.fontSize) + 2);
            htmlhead_ls.setTag(view);
        }
    }

    private void setTitleLbView(TitleBarView view) {
        TextView htmlhead_tv = null;
        if (view.controlType.equalsIgnoreCase(TitleBarView.LB) && view.position.equalsIgnoreCase(TitleBarView.L)) {
            htmlhead_tv = html_tv_left;
        } else if (view.controlType.equalsIgnoreCase(TitleBarView.LB) && view.position.equalsIgnoreCase(TitleBarView.M)) {
            // A middle label also replaces title, the module name that collecting and child
            // screens reuse.
            title = view.data;
            htmlhead_tv = html_tv_middle;
        } else if (view.controlType.equalsIgnoreCase(TitleBarView.LB) && view.position.equalsIgnoreCase(TitleBarView.R)) {
            htmlhead_tv = html_tv_right;
        }
        if (htmlhead_tv != null) {
            htmlhead_tv.setVisibility(View.VISIBLE);
            htmlhead_tv.setText(view.data);
            htmlhead_tv.setTextColor(Color.parseColor(view.fontColor));
            htmlhead_tv.setTextSize(Float.parseFloat(view.fontSize) + 2);
            htmlhead_tv.setTag(view);
        }
    }

    /**
     * count is sent as the dialog's request-code extra, while requestCode starts the activity;
     * callers pass the same dropdown code for both.
     */
    private void intent2HtmlTopDialog(String data, int count, int selectedIndex, int requestCode) {
        Intent intent = new Intent(this, HtmlTopDialog.class);
        intent.putExtra(INTENT_DIALOG_DATAS, data);
        intent.putExtra(INTENT_DIALOG_POSITION, -1);
        intent.putExtra(INTENT_DIALOG_REQUESTCODE, count);
        intent.putExtra(INTENT_DIALOG_SELECTEDINDEX, selectedIndex);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Maps 1 to the right dropdown, -1 to the left and any other value to the middle, and returns
     * that dropdown's callback, or null when it has no TitleBarView.
     */
    private String getClickItemCallback(int viewPosition) {
        TitleBarView viewTag;
        if (viewPosition == 1) {
            viewTag = (TitleBarView) html_sp_right.getTag();
        } else if (viewPosition == -1) {
            viewTag = (TitleBarView) html_sp_left.getTag();
        } else {
            viewTag = (TitleBarView) html_sp_middle.getTag();
        }
        if (viewTag == null) {
            return null;
        }
        return viewTag.callBack;
    }

    /**
     * Uses the same position mapping as getClickItemCallback.
     */
    private void setHeadLSText(int viewPosition, String clickData) {
        if (viewPosition == 1) {
            html_sp_right.setText(clickData);
        } else if (viewPosition == -1) {
            html_sp_left.setText(clickData);
        } else {
            html_sp_middle.setText(clickData);
        }

    }

    /**
     * Reads each picked photo from the fixed cache folder, skipping names with no file,
     * Base64-encodes it into the content array with the project name, and uploads the JSON to
     * postPhotoUrl or the default address. The returned paths are joined with commas and passed to
     * the page's hxPhotoPath function, and upload errors are ignored.
     */
    public void addArrIcon(ArrayList<String> pathList) {
        arr_icon = new JSONArray();
        obj_feed = new JSONObject();
        try {
            for (int i = 0; i < pathList.size(); i++) {
                File file = new File("/sdcard/huaxiaOaCache/picture/" + pathList.get(i));
                if (file.exists()) {
                    InputStream in = new FileInputStream(file);
                    byte[] data = new byte[in.available()];
                    in.read(data);
                    in.close();

                    String imageString = Base64.encodeToString(data, Base64.DEFAULT);

                    arr_icon.put(imageString);
                    iconNum++;
                }
            }
            obj_feed.accumulate("content", arr_icon);
            obj_feed.accumulate("project", projectName);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ImgeUpLoadLogic imgeUpLoadLogic = new ImgeUpLoadLogic() {
            @Override
            public void imageU(ImageUpLoadResult result) {
                List<String> liS = result.contents;
                String s = listToString(liS, ',');
                wv_content.loadUrl("javascript:hxPhotoPath('" + s + "');");

            }

            @Override
            public void imageUError(RequestBaseResult result) {
            }
        };

        if (postPhotoUrl == null) {
            imgeUpLoadLogic.upLoad(obj_feed.toString());
        } else {
            imgeUpLoadLogic.upLoadUrl(obj_feed.toString(), postPhotoUrl);
        }
    }

    /**
     * Appends every item followed by the separator, then drops the last separator, so [a, b] gives
     * a,b.
     */
    private String listToString(List list, char separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i)).append(separator);
        }
        return sb.toString().substring(0, sb.toString().length() - 1);
    }


    /**
     * Handles fullscreen video, reports load progress and starts file choosers for the page.
     */
    public class myWebChromeClient extends WebChromeClient {
        //这个是全屏的关键代码
        @SuppressLint("NewApi")
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Switches to landscape and places the video view in video_fullView. If a video is
            // already shown, the new one is told at once that it was hidden.
            super.onShowCustomView(view, callback);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 强制横屏

            if (xCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            video_fullView.addView(view);
            xCustomView = view;
            xCustomViewCallback = callback;
            video_fullView.setVisibility(View.VISIBLE);
        }

        /**
         * Reverses onShowCustomView and tells the page the video has left fullscreen; it does
         * nothing when no video is shown.
         */
        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            if (xCustomView != null) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                xCustomView.setVisibility(View.GONE);
                video_fullView.removeView(xCustomView);
                xCustomView = null;
                video_fullView.setVisibility(View.GONE);
                xCustomViewCallback.onCustomViewHidden();
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        /**
         * At 100 the bar fills. One second later the add button appears if url contains
         * hxoaadd=true; otherwise the bar is hidden and reset.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Log.log(TAG, "网页加载进度" + newProgress);
            view.requestFocus();
            // 监听页面进度
            if (newProgress == 100) {// 加载完成
                pb_bar.setProgress(100);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (url.contains("hxoaadd=true")) {
                            handler.sendEmptyMessage(WHAT_VISIBLE_ADD_MISSION);
                            isAddMissionUrl = url;
                        } else {
                            pb_bar.setVisibility(View.GONE);
                            pb_bar.setProgress(0);
                        }
                    }
                }, 1000);

            }
        }

        // For Android >= 3.0
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            // These openFileChooser overloads are not overrides, since older WebView versions call
            // them by name. All of them lead to the three-argument version, which opens a chooser
            // for any file type with FILECHOOSER_RESULTCODE.
            mUploadMessage = uploadMsg;
            this.openFileChooser(mUploadMessage, "", "");
        }

        // For Android < 3.0
        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            this.openFileChooser(mUploadMessage, acceptType, "");
        }

        // For Android > 4.1.1
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            HtmlViewActivity.this.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
        }

        /**
         * For Android 5.0 and later, keeps the callback for onActivityResult and returns true to
         * say that the chooser will answer.
         */
        @SuppressLint("NewApi")
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            mUploadMessage_5 = filePathCallback;
            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("*/*");
            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            HtmlViewActivity.this.startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
            return true;
        }

    }

}
