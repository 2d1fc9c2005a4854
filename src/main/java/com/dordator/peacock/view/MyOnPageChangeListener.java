/*
 * When a page is selected, the row of dots on the activity held in RTXMessageDetailActivity.self
 * is redrawn so that only the dot at that index shows as focused. Nothing happens when no such
 * activity is held or its dot row is null.
 */
package com.dordator.peacock.view;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.dordator.peacock.R;
import com.dordator.peacock.activity.RTXMessageDetailActivity;

/**
 * 表情面板翻页时, 把当前页的小圆点(RTXMessageDetailActivity的ll_vp_selected_index)标为选中
 */
public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		RTXMessageDetailActivity activity = RTXMessageDetailActivity.self;
		if (activity == null || activity.ll_vp_selected_index == null) {
			return;
		}
		LinearLayout dots = activity.ll_vp_selected_index;
		// If the position is at or past the number of dots, every dot is drawn unfocused.
		for (int i = 0; i < dots.getChildCount(); i++) {
			View dot = dots.getChildAt(i);
			dot.setBackgroundResource(i == position ? R.drawable.page_focused : R.drawable.page_unfocused);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
