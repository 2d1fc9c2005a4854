/*
 * A ViewPager that moves, turns, scales or fades each page as it scrolls, using the effect chosen
 * by setTransitionEffect. The constructor installs a PageTransformer that hands every page and its
 * offset to transform, so a new effect applies from the next frame without reinstalling anything.
 * Separately, callers record the adapter object for each position, and findViewFromObject uses
 * those records to find the child view that the adapter says belongs to that object.
 */
package com.dordator.peacock.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * 带切换动画的ViewPager：按TransitionEffect变换相邻两页
 */
public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		Standard, Tablet, CubeIn, CubeOut, FlipVertical, FlipHorizontal, Stack, ZoomIn, ZoomOut, RotateUp, RotateDown, Accordion
	}

	private TransitionEffect effect = TransitionEffect.Standard;
	/**
	 * Maps a position to the adapter object last given for it. Storing again for a position
	 * replaces the old entry, and the code shown here never removes entries.
	 */
	private final HashMap<Integer, Object> objs = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context) {
		this(context, null);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Passing false keeps the normal drawing order, so the page on the right is drawn over the
		// page on the left.
		setPageTransformer(false, new PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				transform(page, position);
			}
		});
	}

	public void setTransitionEffect(TransitionEffect effect) {
		this.effect = effect;
	}

	/**
	 * 记录每个位置的页面，供findViewFromObject按位置取回
	 */
	public void setObjectForPosition(Object obj, int position) {
		objs.put(position, obj);
	}

	/**
	 * Finds the first child that the adapter matches to the object stored for this position. It
	 * returns null when nothing is stored or no child matches. Once an object is stored, an
	 * adapter must already be set.
	 */
	public View findViewFromObject(int position) {
		Object o = objs.get(position);
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (o != null && getAdapter().isViewFromObject(v, o)) {
				return v;
			}
		}
		return null;
	}

	/**
	 * position: 当前页为0，左侧页为负，右侧页为正
	 */
	private void transform(View page, float position) {
		float abs = Math.abs(position);
		// Every property is reset before the effect is applied, because the same page views are
		// transformed again on every scroll frame and the effect can change between frames.
		// Without this reset, values left by an earlier effect or offset would stay on the page.
		page.setTranslationX(0);
		page.setRotation(0);
		page.setRotationX(0);
		page.setRotationY(0);
		page.setScaleX(1);
		page.setScaleY(1);
		page.setAlpha(1);
		page.setPivotX(page.getWidth() * 0.5f);
		page.setPivotY(page.getHeight() * 0.5f);
		// A page one full width or more from the centre stays neutral, so only the two pages
		// meeting on screen are changed.
		if (abs >= 1) {
			return;
		}
		switch (effect) {
		case Tablet:
			page.setRotationY(30 * position);
			break;
		case CubeIn:
		case CubeOut:
			// Each page turns around the edge it shares with its neighbour: the left page
			// (position < 0) around its right edge, the right page around its left edge. Example:
			// CubeOut at -0.5 puts the pivot at the page width and rotates it by 90 × -0.5 = -45°.
			page.setPivotX(position < 0 ? page.getWidth() : 0);
			page.setRotationY((effect == TransitionEffect.CubeIn ? -90 : 90) * position);
			break;
		case FlipVertical:
		case FlipHorizontal:
			// Shifting by -position × width cancels the pager's slide, so the page flips in place.
			// Alpha changes at the halfway point, so at |0.6| the page is hidden and its back
			// never shows.
			page.setTranslationX(-position * page.getWidth());
			page.setAlpha(abs < 0.5f ? 1 : 0);
			if (effect == TransitionEffect.FlipVertical) {
				page.setRotationX(180 * position);
			} else {
				page.setRotationY(180 * position);
			}
			break;
		case Stack:
			// Only the incoming page on the right is held in place, so the current page slides
			// away to reveal it underneath.
			if (position > 0) {
				page.setTranslationX(-position * page.getWidth());
			}
			break;
		case ZoomIn:
		case ZoomOut:
			// Example at abs 0.5: ZoomIn gives 1 - 0.25 = 0.75, and ZoomOut gives 1 + 0.25 = 1.25.
			float scale = effect == TransitionEffect.ZoomIn ? 1 - 0.5f * abs : 1 + 0.5f * abs;
			page.setScaleX(scale);
			page.setScaleY(scale);
			break;
		case RotateUp:
		case RotateDown:
			page.setPivotY(effect == TransitionEffect.RotateUp ? 0 : page.getHeight());
			page.setRotation((effect == TransitionEffect.RotateUp ? -15 : 15) * position);
			break;
		case Accordion:
			page.setPivotX(position < 0 ? page.getWidth() : 0);
			// The page folds toward its shared edge: at abs 0.3 it keeps 70 % of its width.
			page.setScaleX(1 - abs);
			break;
		default:
			break;
		}
	}
}
