/*
 * A horizontal row whose content fills the width, with buttons from the merged layout placed to
 * its right. dispatchTouchEvent decides for each touch whether the finger slides the row, which
 * moves getScrollX between 0 and mHolderWidth. After release, settle chooses open or shrink, and
 * both run the Scroller, which computeScroll drives one frame at a time. A tap without sliding
 * closes an open row or becomes the list's item click. The listener hears when a slide starts,
 * opens and closes.
 */
package com.dordator.peacock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.dordator.peacock.R;

/**
 * 可左滑的列表行: 内容(setContentView)占满整行, 右侧藏着置顶(top_holder)和删除(delete_holder)按钮,
 * 左滑最多露出setHolderWidth给定的宽度. 没有滑动的轻点交给所在列表的条目点击.
 */
public class SlidingViewItem extends LinearLayout {

	/**
	 * Length of each open or shrink animation, in milliseconds.
	 */
	private static final int SCROLL_DURATION = 200;

	private LinearLayout mViewContent;
	private TextView mTopButton;
	private Scroller mScroller;
	private OnSlideListener mOnSlideListener;

	// 能滑出的宽度(px), 0时不能滑动
	private int mHolderWidth;
	/**
	 * Distance in pixels the finger must travel before a move counts as a slide.
	 */
	private int mTouchSlop;

	private float mDownX;
	private float mDownY;
	/**
	 * The x position used by the previous move, so each move scrolls only by the change since
	 * then.
	 */
	private float mLastX;
	// 本次触摸已经在横向滑动
	private boolean mSliding;
	// 按下时有子控件(按钮)接收了触摸
	private boolean mChildTouched;

	public interface OnSlideListener {
		int SLIDE_STATUS_OFF = 0;
		int SLIDE_STATUS_START_SCROLL = 1;
		int SLIDE_STATUS_ON = 2;

		/**
		 * @param view   滑动的行
		 * @param status SLIDE_STATUS_OFF 收回, SLIDE_STATUS_START_SCROLL 开始滑动, SLIDE_STATUS_ON 已滑开
		 */
		void onSlide(View view, int status);
	}

	public SlidingViewItem(Context context) {
		super(context);
		initView();
	}

	public SlidingViewItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		mScroller = new Scroller(getContext());
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		setOrientation(LinearLayout.HORIZONTAL);
		// The merged layout must contain view_content and top, since both are looked up right
		// after it is inflated.
		View.inflate(getContext(), R.layout.slide_view_merge, this);
		mViewContent = (LinearLayout) findViewById(R.id.view_content);
		mTopButton = (TextView) findViewById(R.id.top);
	}

	public void setContentView(View view) {
		mViewContent.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		mOnSlideListener = onSlideListener;
	}

	/**
	 * @param width 能滑出的宽度(dp)
	 */
	public void setHolderWidth(int width) {
		// Converts dp to pixels: 80 dp at density 2 gives 160 px. If the row is already scrolled
		// past the new width, it jumps back closed.
		mHolderWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width,
				getResources().getDisplayMetrics()));
		if (getScrollX() > mHolderWidth) {
			shrinkByFast();
		}
	}

	public void setButtonText(String text) {
		mTopButton.setText(text);
	}

	public String getButtonText() {
		return mTopButton.getText().toString();
	}

	/**
	 * 立即收回, 不通知监听器
	 */
	public void shrinkByFast() {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		// This jumps straight to closed, with no animation and no listener call.
		scrollTo(0, 0);
	}

	/**
	 * 平滑收回
	 */
	public void shrink() {
		if (getScrollX() != 0) {
			smoothScrollTo(0);
		}
		// OFF is reported even when the row was already closed.
		notifySlide(OnSlideListener.SLIDE_STATUS_OFF);
	}

	private void open() {
		smoothScrollTo(mHolderWidth);
		notifySlide(OnSlideListener.SLIDE_STATUS_ON);
	}

	private void notifySlide(int status) {
		if (mOnSlideListener != null) {
			mOnSlideListener.onSlide(this, status);
		}
	}

	/**
	 * Any running animation is stopped first, so the new one starts from where the row actually
	 * is. invalidate schedules a draw, which calls computeScroll to begin the frames.
	 */
	private void smoothScrollTo(int destX) {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		int scrollX = getScrollX();
		mScroller.startScroll(scrollX, 0, destX - scrollX, 0, SCROLL_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Moves to the Scroller's current point and asks for another frame, until
		// computeScrollOffset reports that the scroll has finished.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mDownX = x;
			mDownY = y;
			mLastX = x;
			mSliding = false;
			// The result is true when a child such as a button took the down event. Later moves
			// and the tap test read this value.
			mChildTouched = super.dispatchTouchEvent(event);
			// 始终接收这次触摸, 才能判断横向滑动; 竖向滑动时列表会截走(收到ACTION_CANCEL)
			return true;
		case MotionEvent.ACTION_MOVE:
			// A slide is chosen at most once per touch: the finger must pass the slop horizontally
			// and move more than twice as far horizontally as vertically. With slop 16, dx 20 and
			// dy 8 starts a slide, but dy 12 does not.
			if (!mSliding && mHolderWidth > 0) {
				float dx = Math.abs(x - mDownX);
				float dy = Math.abs(y - mDownY);
				if (dx > mTouchSlop && dx > dy * 2) {
					mSliding = true;
					mLastX = x;
					ViewParent parent = getParent();
					if (parent != null) {
						// From here on the list may no longer take the touch to scroll vertically.
						parent.requestDisallowInterceptTouchEvent(true);
					}
					// 按钮不再处理这次触摸
					if (mChildTouched) {
						// A copy of this move, changed to CANCEL, tells the pressed button to drop
						// its press, so the slide does not also click it.
						MotionEvent cancel = MotionEvent.obtain(event);
						cancel.setAction(MotionEvent.ACTION_CANCEL);
						super.dispatchTouchEvent(cancel);
						cancel.recycle();
						mChildTouched = false;
					}
					notifySlide(OnSlideListener.SLIDE_STATUS_START_SCROLL);
				}
			}
			if (mSliding) {
				// Moving the finger left increases scrollX and reveals the buttons. The result is
				// held between 0 and mHolderWidth: with width 160 and scroll 150, a 30 px move
				// left gives 160, not 180.
				int scrollX = getScrollX() + (int) (mLastX - x);
				if (scrollX < 0) {
					scrollX = 0;
				} else if (scrollX > mHolderWidth) {
					scrollX = mHolderWidth;
				}
				scrollTo(scrollX, 0);
				mLastX = x;
				return true;
			}
			// Not sliding: the move goes to the children unchanged.
			super.dispatchTouchEvent(event);
			return true;
		case MotionEvent.ACTION_UP:
			if (mSliding) {
				mSliding = false;
				settle();
				return true;
			}
			super.dispatchTouchEvent(event);
			// A tap means no child took the down and the finger ended within the slop of where it
			// started on both axes.
			if (!mChildTouched && Math.abs(x - mDownX) <= mTouchSlop && Math.abs(y - mDownY) <= mTouchSlop) {
				// 轻点: 已滑开时收回, 否则当作列表的条目点击
				if (getScrollX() != 0) {
					shrink();
				} else {
					performItemClick();
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mSliding) {
				mSliding = false;
				settle();
				return true;
			}
			super.dispatchTouchEvent(event);
			return true;
		default:
			return super.dispatchTouchEvent(event);
		}
	}

	// 松手后滑出超过一半则滑开, 否则收回
	private void settle() {
		// Example with a width of 160: a scroll of 81 opens the row, and 80 closes it.
		if (getScrollX() > mHolderWidth / 2) {
			open();
		} else {
			shrink();
		}
	}

	private void performItemClick() {
		ViewParent parent = getParent();
		if (parent instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) parent;
			// INVALID_POSITION is returned when this row is not one of the list's items, and then
			// no click is sent.
			int position = list.getPositionForView(this);
			if (position != AdapterView.INVALID_POSITION) {
				list.performItemClick(this, position, list.getItemIdAtPosition(position));
			}
		}
	}
}
