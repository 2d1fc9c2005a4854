/*
 * Shows the static RTX chat help layout with a "帮助" header title and a back button.
 */
package com.dordator.peacock.activity;

import android.os.Bundle;

import com.dordator.peacock.R;

/**
 * 功能 ：RTX聊天帮助页面
 */
public class RTXHelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_rtxhelp);
        setHeadTitle("帮助");
        setHeadBackBtn();
    }

}
