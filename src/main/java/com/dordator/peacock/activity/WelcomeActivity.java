/*
 * Entry screen that either skips straight to SplashActivity or shows a five-page JazzyViewPager of
 * welcome images. If the launch was brought to the front, the screen finishes at once. If the
 * saved "wel" flag is true, which is the default when unset, it goes to SplashActivity. Only a
 * false flag builds the pager, through initView, initData, setAdapter and setListener in that
 * order. From the last page, a click leads on to SplashActivity.
 */
package com.dordator.peacock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;

import com.dordator.peacock.R;
import com.dordator.peacock.adapter.WelViewPagerAdapter;
import com.dordator.peacock.utility.Log;
import com.dordator.peacock.view.JazzyViewPager;

import java.util.ArrayList;

public class WelcomeActivity extends BaseActivity {

	private static final String TAG = "WelcomeActivity";
 private ArrayList<View> list;
	private JazzyViewPager vp_wel;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 被带到前台启动时直接finish()
				if ((getIntent().getFlags()
						& Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
					finish(); 
				} else {
						// Android requires window features to be requested before setContentView,
						// so this call must come first.
						super.requestWindowFeature(Window.FEATURE_NO_TITLE);
						setContentView(R.layout.activity_wel);
						// 添加跳转动画
						overridePendingTransition(R.anim.icon_big_in, R.anim.icon_in_out);
						// Defaults to true, so with no saved value the pager is skipped.
						boolean bool = getSaveBooleanData("wel", true);
						// 根据保存的"wel"标记决定直接进入启动页还是显示欢迎页
						if (bool) {
							Log.log(TAG, "wel");
							Intent i = new Intent(WelcomeActivity.this, SplashActivity.class);
							startActivity(i);
							finish();
						} else {
							Log.log(TAG, "no_wel");
							initView();
							initData();
							setAdapter();
							setListener();
						}
					}
		
		
	}
	/**
	 * 设置页面切换监听
	 */
	private void setListener() {
		// All three page callbacks are empty, so page changes trigger nothing in this screen.
		vp_wel.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int position) {
				
			}

			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}

			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
	}
	/**
	 * 点击进入应用
	 * @param v
	 */
	public void clickPass(View v){
		// 判断当前是在viewpage的多少个view上滑动
		if (vp_wel.getCurrentItem() == 4) {
			Intent i = new Intent(this, SplashActivity.class);
			startActivity(i);
			finish();
		}
	}
	
	/**
	 * 设置adapter
	 */
	private void setAdapter() {
		vp_wel.setAdapter(new WelViewPagerAdapter(this, list, vp_wel));
	}
	/**
	 * 初始化数据
	 */
	private void initData() {
		// Picks the effect by its position in TransitionEffect, so reordering that enum changes
		// which effect is used.
		vp_wel.setTransitionEffect(JazzyViewPager.TransitionEffect
				.values()[6]);
		list = new ArrayList<View>();
		// 将加载的资源图片装换为view类型，并添加进集合
		int[] res = new int[] { R.drawable.wel_one, R.drawable.wel_two,
				R.drawable.wel_three, R.drawable.wel_four, R.drawable.wel_five };
		for (int i = 0; i < res.length; i++) {
			final View image = new View(this);
			image.setBackgroundResource(res[i]);
			// Only the last image gets a click listener, and it uses the same last-page check as
			// clickPass.
			if (i == res.length -1) {
				image.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						// 判断当前是在viewpage的多少个view上滑动
						if (vp_wel.getCurrentItem() == 4) {
							Intent i = new Intent(WelcomeActivity.this, SplashActivity.class);
							startActivity(i);
							finish();
						}
						
					}
				});
			}
			list.add(image);
		}
	}
	/**
	 * 初始化view
	 */
	private void initView() {
		vp_wel = (JazzyViewPager) findViewById(R.id.vp_wel);
		
	}

}
