/*
 * A FrameLayout that draws a white stroke 4 px wide around its own bounds after its children are
 * drawn, so the border sits on top of the page content.
 */
package com.dordator.peacock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.FrameLayout;

/**
 * JazzyViewPager的页面外框：包住一页并画出边框
 */
public class OutlineContainer extends FrameLayout {

	private final Paint paint = new Paint();

	public OutlineContainer(Context context) {
		super(context);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(4);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The stroke is centred on the rectangle's edges, so half of its width falls outside the
		// view's bounds.
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
	}
}
