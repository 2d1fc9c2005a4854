/*
 * Screen metrics read from the context's DisplayMetrics.
 */
package com.dordator.peacock.utility;

import android.content.Context;

/**
 * 屏幕尺寸与单位换算
 */
public class DisplayUtil {

	/**
	 * dp转px，四舍五入
	 */
	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds the result: at density 1.5, 3dp gives 4.5 + 0.5 =
		// 5px.
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * 屏幕宽度(px)
	 */
	public static int getScreenWith(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
