/*
 * Shows an advertisement's link in a full-screen WebView. onCreate drops the title bar, sets the
 * layout and entry animation, then runs initView, initData and setListener in that order. initView
 * binds the views, initData reads the Advertisement from the Intent and starts loading, and
 * setListener wires the back view and the two WebView clients. Links stay inside the WebView, the
 * hardware back key steps back through its history before leaving, and a progress bar shows a
 * damped load progress.
 */
package com.dordator.peacock.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dordator.peacock.R;
import com.dordator.peacock.model.Advertisement;
import com.dordator.peacock.utility.Log;

/**
 * 类描述：广告页
 */

public class AdvertisementActivity extends BaseActivity {

    public static final String TAG = "AdvertisementActivity";
    private WebView webView_ad;
    private LinearLayout ll_work_back_ad;
    private TextView tv_work_title_ad;
    private ProgressBar pb_bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //无标题
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws; this call
        // therefore sits between super.onCreate and the layout.
        requestWindowFeature (Window.FEATURE_NO_TITLE);
        setContentView (R.layout.activity_ad);
        overridePendingTransition(R.anim.icon_in_out, R.anim.icon_big_out);
        // initView must run first, because initData and setListener dereference the view fields it
        // assigns.
        initView();
        initData();
        setListener();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back consumes the event and steps back while the page has history; only when there is
        // none does the default handling, which finishes the activity, apply.
        boolean b = false;
        //设置Webview的点击事件，点击物理返回键继续返回上一页
        if (keyCode == KeyEvent.KEYCODE_BACK && webView_ad.canGoBack())
        {
            webView_ad.goBack();//返回上一页面
            b = true;
        } else
        {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    private void setListener() {
        //点击返回
        ll_work_back_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // Apart from shouldOverrideUrlLoading, these overrides only call super, so they keep the
        // default behaviour.
        webView_ad.setWebViewClient (new WebViewClient (){
            @Override
            public void onLoadResource(WebView view, String url) {
            super.onLoadResource (view, url);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //设置该属性后点击WebView内的链接也会在当前WebView中打开，而不是启动系统的浏览器来打开
                view.loadUrl(url);
                //返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
                return true;
            }
            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        // The received page title is only logged; nothing here writes it to tv_work_title_ad.
        webView_ad.setWebChromeClient (new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                Log.log(TAG, "title=" + title);
            }

            /**
             * 获得加载进度
             */
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Visibility is set on every callback, so the bar shows again whenever a new page
                // starts loading.
                pb_bar.setVisibility (View.VISIBLE);
                pb_bar.setProgress(newProgress);
                //初始进度至少显示30
                if (newProgress<30){
                    pb_bar.setProgress (30);
                }
                //加载完成前进度最多显示90
                if (newProgress>90){
                    pb_bar.setProgress (90);
                }
                Log.log(TAG,"加载进度="+newProgress);
                if (newProgress==100) {
                    pb_bar.setProgress(100);
                    pb_bar.setVisibility (View.GONE);
                }
            }
        });

    }

    private void initData() {
        ll_work_back_ad.setVisibility (View.VISIBLE);
        Intent intent = getIntent ();
        // The starting Intent must carry a Serializable Advertisement under the key
        // "advertisement".
        Advertisement advertisement = (Advertisement)intent.getSerializableExtra("advertisement");
        String jump_url = advertisement.jump_url;
        //JavaScript enabled网页javascript可用，不加可能会出现按钮点击不到，布局错误
        webView_ad.getSettings().setJavaScriptEnabled(true);
        //加载需要显示的网页
        webView_ad.loadUrl ("http://"+jump_url);
    }

    private void initView() {
        pb_bar = (ProgressBar) findViewById (R.id.pb_bar);
        ll_work_back_ad = (LinearLayout) findViewById (R.id.ll_work_back_ad);
        webView_ad = (WebView) findViewById (R.id.webView_ad);
        tv_work_title_ad = (TextView) findViewById (R.id.tv_work_title_ad);
    }
}
