/*
 * A pattern-lock view group that creates its dot views itself, lays them out on a square grid and
 * handles touch on the group as a whole. Touch events feed select, which hit-tests the finger
 * against cell centers and appends dots to mChoose and to mPath. Lifting the finger runs
 * finishGesture, which compares the joined ids with mAnswer, recolors the chosen dots, counts down
 * mTryTimes and reports through OnGestureLockViewListener, while dispatchDraw draws the connecting
 * path over the children. The result stays on screen until reset is called or the next touch
 * begins, and resetGesture turns the last drawn gesture into the answer during setup.
 */
package com.dordator.peacock.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dordator.peacock.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势密码控件：count x count 个点(默认3x3)，手指划过的点按顺序连成手势，
 * 抬起手指后与答案比较。点的id从1起按行编号，手势以这些id依次拼成的字符串表示(如"14789")。
 * 答案为"-1"表示还没有答案：此时至少4个点的手势都算匹配(用于第一次设置)。
 */
public class GestureLockViewGroup extends ViewGroup {

	/** 没有答案时的答案值 */
	private static final String NO_ANSWER = "-1";
	/** 手势最少需要连接的点数 */
	private static final int MIN_POINTS = 4;

	/**
	 * Grid side and remaining tries; both can be set by XML attributes, and mCount fixes the
	 * number of dots once the constructor has run.
	 */
	private int mCount = 3;
	private int mTryTimes = 5;

	/**
	 * Default colors, replaced by the styled attributes when those are set.
	 */
	private int mNoFingerInnerCircleColor = 0xFF939090;
	private int mNoFingerOuterCircleColor = 0xFFE0DBDB;
	private int mFingerOnColor = 0xFF378FC9;
	private int mFingerUpColorTrue = 0xFF2BAE4A;
	private int mFingerUpColorFalse = 0xFFFF0000;

	/**
	 * Index i holds the dot whose id is i + 1, in row-major order.
	 */
	private GestureLockView[] mGestureLockViews;
	/** 已选中的点的id，按选中顺序 */
	private List<Integer> mChoose = new ArrayList<Integer>();
	private String mAnswer = NO_ANSWER;

	/**
	 * One path for the whole gesture, cleared together with mChoose in reset.
	 */
	private Paint mPaint;
	private Path mPath;
	/** 连线末端跟随手指的位置 */
	private float mTmpTargetX, mTmpTargetY;
	/**
	 * Center of the last selected dot, where the trailing line starts.
	 */
	private float mLastCenterX, mLastCenterY;
	/** 一次手势已结束(手指抬起)，等待reset或下一次按下 */
	private boolean mFinished = false;
	/** 当前手势的结果颜色：true正确/false错误，只在mFinished时使用 */
	private boolean mMatched = true;

	/**
	 * Optional; every callback site checks it for null.
	 */
	private OnGestureLockViewListener mOnGestureLockViewListener;

	public GestureLockViewGroup(Context context) {
		this(context, null);
	}

	public GestureLockViewGroup(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GestureLockViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Attributes that aren't set keep the field defaults above.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GestureLockViewGroup, defStyle, 0);
		mNoFingerInnerCircleColor = a.getColor(R.styleable.GestureLockViewGroup_color_no_finger_inner_circle, mNoFingerInnerCircleColor);
		mNoFingerOuterCircleColor = a.getColor(R.styleable.GestureLockViewGroup_color_no_finger_outer_circle, mNoFingerOuterCircleColor);
		mFingerOnColor = a.getColor(R.styleable.GestureLockViewGroup_color_finger_on, mFingerOnColor);
		mFingerUpColorTrue = a.getColor(R.styleable.GestureLockViewGroup_color_finger_up_true, mFingerUpColorTrue);
		mFingerUpColorFalse = a.getColor(R.styleable.GestureLockViewGroup_color_finger_up_false, mFingerUpColorFalse);
		mCount = a.getInt(R.styleable.GestureLockViewGroup_count, mCount);
		mTryTimes = a.getInt(R.styleable.GestureLockViewGroup_tryTimes, mTryTimes);
		// recycle returns the TypedArray to a shared pool, so it must not be read after this.
		a.recycle();

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPath = new Path();

		// The number of dots comes from mCount as read above, so the grid size is taken from the
		// attribute at construction.
		mGestureLockViews = new GestureLockView[mCount * mCount];
		for (int i = 0; i < mGestureLockViews.length; i++) {
			GestureLockView v = new GestureLockView(context);
			// Ids start at 1 so they form the digits of the gesture string.
			v.setId(i + 1);
			mGestureLockViews[i] = v;
			addView(v);
		}
		setWillNotDraw(false);
	}

	// ---------------------------------------------------------------- 布局

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With an unspecified dimension the view is made square from the other one, and an AT_MOST
		// height is cut down to the width, so in a wrap_content space of 1080x1920 the view
		// becomes 1080x1080.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			height = width;
		}
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			width = height;
		}
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			height = Math.min(width, height);
		}
		setMeasuredDimension(width, height);
		// Each dot is measured exactly at block size, 60% of a cell: 1080 px wide with count 3
		// gives cells of 360 and dots of 216.
		int block = getBlockSize(width, height);
		int spec = MeasureSpec.makeMeasureSpec(block, MeasureSpec.EXACTLY);
		for (GestureLockView v : mGestureLockViews) {
			v.measure(spec, spec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Uses the same block size as onMeasure, halved, so each dot sits centered on its cell
		// center.
		int half = getBlockSize(r - l, b - t) / 2;
		for (int i = 0; i < mGestureLockViews.length; i++) {
			int cx = (int) getCenterX(i);
			int cy = (int) getCenterY(i);
			mGestureLockViews[i].layout(cx - half, cy - half, cx + half, cy + half);
		}
		// Line width is 5% of a cell, at least 2 px, e.g. 18 for 360 px cells; it is set here
		// because the cell size is known only once the view has its size.
		mPaint.setStrokeWidth(Math.max(2f, getCellSize() * 0.05f));
	}

	/** 每个点所在格子的边长：取宽高中较小者均分 */
	private float getCellSize() {
		// Using the smaller side keeps cells square; the leftover of the longer side is split
		// evenly by getCenterX and getCenterY.
		return Math.min(getWidth(), getHeight()) / (float) mCount;
	}

	private int getBlockSize(int width, int height) {
		return (int) (Math.min(width, height) / (float) mCount * 0.6f);
	}

	private float getCenterX(int index) {
		float cell = getCellSize();
		float left = (getWidth() - cell * mCount) / 2f;
		// index % mCount is the column: with count 3 and 360 px cells on a 1080 px wide view,
		// index 5 is column 2, center 0 + 720 + 180 = 900.
		return left + cell * (index % mCount) + cell / 2f;
	}

	private float getCenterY(int index) {
		float cell = getCellSize();
		float top = (getHeight() - cell * mCount) / 2f;
		// index / mCount is the row: index 5 is row 1, center at top + 360 + 180.
		return top + cell * (index / mCount) + cell / 2f;
	}

	/** 手指所在的点的下标，不在任何点上时为-1 */
	private int getIndexAt(float x, float y) {
		// The hit radius is 0.3 of a cell, half the drawn dot's size, so only a touch inside a dot
		// selects it: with 360 px cells, a touch within 108 px of a center hits.
		float radius = getCellSize() * 0.6f / 2f;
		for (int i = 0; i < mGestureLockViews.length; i++) {
			float dx = x - getCenterX(i);
			float dy = y - getCenterY(i);
			// Squared distances avoid a square root; dots never overlap, since centers are a cell
			// apart, so the first hit is the only one.
			if (dx * dx + dy * dy <= radius * radius) {
				return i;
			}
		}
		return -1;
	}

	// ---------------------------------------------------------------- 触摸

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// 上一次手势的结果还在显示时，按下即开始新的手势
				reset();
				if (getParent() != null) {
					// Stops a scrolling parent from taking over the following move events in the
					// middle of a gesture.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				select(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				// Moves after a finished gesture are ignored until the next ACTION_DOWN resets it.
				if (!mFinished) {
					select(x, y);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (!mFinished) {
					// The lift point is tested too, so a dot reached only at the end still counts.
					select(x, y);
					finishGesture();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture is cleared without any callback and without costing a try.
				reset();
				break;
		}
		invalidate();
		// Consuming every event keeps the moves after ACTION_DOWN coming to this view.
		return true;
	}

	private void select(float x, float y) {
		int index = getIndexAt(x, y);
		// mChoose holds ids, so index + 1 is looked up; each dot joins at most once, and dots
		// crossed between two hits are not added.
		if (index >= 0 && !mChoose.contains(index + 1)) {
			GestureLockView v = mGestureLockViews[index];
			v.setMode(GestureLockView.MODE_FINGER_ON);
			mChoose.add(v.getId());
			mLastCenterX = getCenterX(index);
			mLastCenterY = getCenterY(index);
			// The first dot only starts the path; each later dot draws a segment from the previous
			// one.
			if (mChoose.size() == 1) {
				mPath.moveTo(mLastCenterX, mLastCenterY);
			} else {
				mPath.lineTo(mLastCenterX, mLastCenterY);
			}
			if (mOnGestureLockViewListener != null) {
				mOnGestureLockViewListener.onBlockSelected(v.getId());
			}
		}
		// The trailing line follows the finger even when no dot is hit.
		mTmpTargetX = x;
		mTmpTargetY = y;
	}

	/** 手指抬起：判断手势并回调 */
	private void finishGesture() {
		mFinished = true;
		// A lift with no dot touched is not a gesture: the view goes back to waiting and no
		// callback fires.
		if (mChoose.isEmpty()) {
			// 没有碰到任何点，不算一次手势
			mFinished = false;
			return;
		}
		// The trailing line is snapped to the last dot so it doesn't stick out toward the lift
		// point.
		mTmpTargetX = mLastCenterX;
		mTmpTargetY = mLastCenterY;
		boolean hasAnswer = !NO_ANSWER.equals(mAnswer);
		// Under 4 dots, e.g. "147", is always shown as wrong, but during setup it doesn't use up a
		// try.
		if (mChoose.size() < MIN_POINTS) {
			showResult(false);
			// 已有答案时(验证)，过短的手势也算一次错误
			if (hasAnswer) {
				mTryTimes--;
			}
			if (mOnGestureLockViewListener != null) {
				mOnGestureLockViewListener.onUnderGesture(mTryTimes);
			}
			return;
		}
		// With no answer any gesture of 4 or more dots matches; otherwise the joined ids must
		// equal the answer exactly and in order, e.g. "14789" matches but "98741" does not.
		boolean matched = !hasAnswer || mAnswer.equals(getChooseString());
		showResult(matched);
		if (mOnGestureLockViewListener != null) {
			mOnGestureLockViewListener.onGestureEvent(matched);
		}
		if (!matched) {
			// Only a mismatch against a real answer counts down, and the listener gets the new
			// count; reaching zero is left for the listener to act on.
			mTryTimes--;
			if (mOnGestureLockViewListener != null) {
				mOnGestureLockViewListener.onUnmatchedExceedBoundary(mTryTimes);
			}
		}
	}

	private void showResult(boolean matched) {
		// Stored for dispatchDraw, which colors the path from it.
		mMatched = matched;
		for (GestureLockView v : mGestureLockViews) {
			// Only the chosen dots are recolored; the others keep MODE_NO_FINGER.
			if (mChoose.contains(v.getId())) {
				v.setMode(matched ? GestureLockView.MODE_FINGER_UP_TRUE : GestureLockView.MODE_FINGER_UP_FALSE);
			}
		}
	}

	/**
	 * Ids are joined with no separator, e.g. [1, 4, 7] gives "147".
	 */
	private String getChooseString() {
		StringBuilder sb = new StringBuilder();
		for (Integer id : mChoose) {
			sb.append(id);
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- 绘制

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Runs after the children draw, so the lines lie on top of the dots.
		super.dispatchDraw(canvas);
		if (mChoose.isEmpty()) {
			return;
		}
		if (mFinished) {
			mPaint.setColor(mMatched ? mFingerUpColorTrue : mFingerUpColorFalse);
		} else {
			mPaint.setColor(mFingerOnColor);
		}
		// Alpha is set after setColor because setColor also replaces the alpha; 120 of 255 lets
		// the dots show through the lines.
		mPaint.setAlpha(120);
		canvas.drawPath(mPath, mPaint);
		// After a finished gesture the target equals the last center, so this line has zero
		// length.
		canvas.drawLine(mLastCenterX, mLastCenterY, mTmpTargetX, mTmpTargetY, mPaint);
	}

	// ---------------------------------------------------------------- 对外方法

	/**
	 * 设置正确答案，"-1"表示没有答案(设置新手势)
	 */
	public void setAnswer(String answer) {
		// Takes effect at the next finishGesture; a gesture already on screen is not checked
		// again.
		mAnswer = answer;
	}

	/**
	 * 设置剩余可尝试次数
	 */
	public void setUnMatchExceedBoundary(int boundary) {
		// Overwrites the count that finishGesture decrements.
		mTryTimes = boundary;
	}

	/**
	 * 以刚绘制的手势作为新的答案(设置手势的第一次绘制)，返回该手势
	 */
	public String resetGesture() {
		// Must follow a drawn gesture and come before reset, which clears mChoose; later gestures
		// are then checked against it.
		mAnswer = getChooseString();
		return mAnswer;
	}

	/**
	 * 清除绘制的手势，各点恢复未选中状态
	 */
	public void reset() {
		// Clears the choice, the path and the result together, so dispatchDraw draws nothing until
		// the next dot.
		mChoose.clear();
		mPath.reset();
		mFinished = false;
		mMatched = true;
		for (GestureLockView v : mGestureLockViews) {
			v.setMode(GestureLockView.MODE_NO_FINGER);
		}
		invalidate();
	}

	public void setOnGestureLockViewListener(OnGestureLockViewListener listener) {
		mOnGestureLockViewListener = listener;
	}

	/**
	 * All callbacks come from the touch handling, in this order: onBlockSelected for each dot,
	 * then at lift either onUnderGesture or onGestureEvent, followed on a mismatch by
	 * onUnmatchedExceedBoundary.
	 */
	public interface OnGestureLockViewListener {
		/** 选中一个点，cId为点的id */
		void onBlockSelected(int cId);

		/** 手势绘制完成(至少4个点)，matched是否与答案一致；没有答案时总为true */
		void onGestureEvent(boolean matched);

		/** 手势与答案不一致，mTryTimes为剩余次数 */
		void onUnmatchedExceedBoundary(int mTryTimes);

		/** 手势少于4个点，mTryTimes为剩余次数 */
		void onUnderGesture(int mTryTimes);
	}

	/**
	 * 九宫格中的一个点
	 */
	private class GestureLockView extends View {
		/**
		 * Drawing states: untouched, under the finger, finished right, finished wrong.
		 */
		static final int MODE_NO_FINGER = 0;
		static final int MODE_FINGER_ON = 1;
		static final int MODE_FINGER_UP_TRUE = 2;
		static final int MODE_FINGER_UP_FALSE = 3;

		private int mMode = MODE_NO_FINGER;
		private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		GestureLockView(Context context) {
			super(context);
		}

		/**
		 * invalidate redraws just this dot in its new colors.
		 */
		void setMode(int mode) {
			mMode = mode;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float cx = getWidth() / 2f;
			float cy = getHeight() / 2f;
			// The radius is half the smaller side, so the dot fills its square bounds.
			float radius = Math.min(cx, cy);
			// The stroke is centered on the circle, so drawing at radius - stroke keeps the ring
			// inside the view.
			float stroke = Math.max(2f, radius * 0.08f);
			int color;
			switch (mMode) {
				case MODE_FINGER_ON:
					color = mFingerOnColor;
					break;
				case MODE_FINGER_UP_TRUE:
					color = mFingerUpColorTrue;
					break;
				case MODE_FINGER_UP_FALSE:
					color = mFingerUpColorFalse;
					break;
				default:
					// Only MODE_NO_FINGER reaches here, and it takes the no-finger colors below
					// instead.
					color = 0;
					break;
			}
			// 外圈
			mCirclePaint.setStyle(Paint.Style.STROKE);
			mCirclePaint.setStrokeWidth(stroke);
			mCirclePaint.setColor(mMode == MODE_NO_FINGER ? mNoFingerOuterCircleColor : color);
			canvas.drawCircle(cx, cy, radius - stroke, mCirclePaint);
			// 内圆
			mCirclePaint.setStyle(Paint.Style.FILL);
			mCirclePaint.setColor(mMode == MODE_NO_FINGER ? mNoFingerInnerCircleColor : color);
			// The filled center is a third of the radius.
			canvas.drawCircle(cx, cy, radius / 3f, mCirclePaint);
		}
	}
}
