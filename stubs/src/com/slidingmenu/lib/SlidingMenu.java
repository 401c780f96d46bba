package com.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * Replacement for the sliding-menu library, written for this project from MainActivity's calls.
 * It holds a behind view (the menu) and an above view (the content); the content slides right to
 * uncover the menu, leaving a strip of the behind offset's width visible.
 */
public class SlidingMenu extends ViewGroup {

	/** A horizontal swipe anywhere over the content opens or closes the menu. */
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private static final int SLIDE_DURATION = 250;

	/** Told after each completed open or close; state is 1 when the menu is now showing, else 0. */
	public interface OnSlideComplatedListener {
		void onSlideComplated(int state);
	}

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private OnSlideComplatedListener mListener;

	private boolean mShowing;
	private int mAboveLeft; // the content's current left edge
	private ValueAnimator mAnimator;

	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadow;
	private float mFadeDegree;
	private final Paint mFadePaint = new Paint();
	private int mTouchModeAbove;

	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private int mDragStartLeft;
	private boolean mDragging;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		addView(mBehind);
		addView(mAbove);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	public void setContent(View view) {
		mAbove.removeAllViews();
		mAbove.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	public void setOnSlideComplatedListener(OnSlideComplatedListener listener) {
		mListener = listener;
	}

	public boolean isMenuShowing() {
		return mShowing;
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadow = getResources().getDrawable(resId);
		invalidate();
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
		invalidate();
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void showMenu(boolean animate) {
		slideTo(true, animate);
	}

	public void showContent(boolean animate) {
		slideTo(false, animate);
	}

	/** The width of the uncovered menu: the whole view less the behind offset. */
	private int getMenuWidth() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	/**
	 * Moves the content to the open or closed place. A jump, or a slide that has nowhere to go,
	 * completes at once; otherwise the animator finishes it on the UI thread's later frames. The
	 * listener hears of every slide that moved the content or changed the state.
	 */
	private void slideTo(boolean open, boolean animate) {
		boolean changed = open != mShowing;
		mShowing = open;
		changed |= stopAnimation();
		final int target = open ? getMenuWidth() : 0;
		if (!animate || mAboveLeft == target) {
			changed |= mAboveLeft != target;
			setAboveLeft(target);
			if (changed) {
				notifyComplated();
			}
			return;
		}
		mAnimator = ValueAnimator.ofInt(mAboveLeft, target);
		mAnimator.setDuration(SLIDE_DURATION * Math.abs(target - mAboveLeft)
				/ Math.max(1, getMenuWidth()));
		mAnimator.setInterpolator(new DecelerateInterpolator());
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setAboveLeft((Integer) animation.getAnimatedValue());
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mAnimator = null;
				setAboveLeft(target);
				notifyComplated();
			}
		});
		mAnimator.start();
	}

	/** Stops a slide under way without telling the listener; true if there was one. */
	private boolean stopAnimation() {
		if (mAnimator == null) {
			return false;
		}
		mAnimator.removeAllListeners();
		mAnimator.cancel();
		mAnimator = null;
		return true;
	}

	private void notifyComplated() {
		if (mListener != null) {
			mListener.onSlideComplated(mShowing ? 1 : 0);
		}
	}

	/** The menu is hidden while the content covers it, so it never shows through the content. */
	private void setAboveLeft(int left) {
		mAboveLeft = left;
		mAbove.setTranslationX(left);
		mBehind.setVisibility(left > 0 ? View.VISIBLE : View.INVISIBLE);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		mBehind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - mBehindOffset),
				MeasureSpec.EXACTLY), heightSpec);
		mAbove.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mBehind.layout(0, 0, mBehind.getMeasuredWidth(), b - t);
		mAbove.layout(0, 0, r - l, b - t);
		if (mAnimator == null && !mDragging) {
			setAboveLeft(mShowing ? getMenuWidth() : 0);
		}
	}

	/** Draws the fade over the uncovered menu and the shadow at the content's left edge. */
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean more = super.drawChild(canvas, child, drawingTime);
		if (child == mBehind && mAboveLeft > 0) {
			float covered = 1f - mAboveLeft / (float) Math.max(1, getMenuWidth());
			int alpha = (int) (255 * mFadeDegree * Math.max(0f, covered));
			if (alpha > 0) {
				mFadePaint.setColor(Color.argb(alpha, 0, 0, 0));
				canvas.drawRect(0, 0, mAboveLeft, getHeight(), mFadePaint);
			}
			if (mShadow != null && mShadowWidth > 0) {
				mShadow.setBounds(mAboveLeft - mShadowWidth, 0, mAboveLeft, getHeight());
				mShadow.draw(canvas);
			}
		}
		return more;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDragging = false;
			mDownX = ev.getX();
			mDownY = ev.getY();
			// with the menu open, a touch on the content strip belongs to the menu, not the content
			return mShowing && mDownX >= mAboveLeft;
		}
		return mDragging || startDragIfSwiped(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			return mTouchModeAbove == TOUCHMODE_FULLSCREEN || mShowing;
		case MotionEvent.ACTION_MOVE:
			if (mDragging || startDragIfSwiped(ev)) {
				int left = mDragStartLeft + (int) (ev.getX() - mDownX);
				setAboveLeft(Math.max(0, Math.min(getMenuWidth(), left)));
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mDragging = false;
				// the swipe's direction decides: to the right opens, to the left closes
				slideTo(mAboveLeft == mDragStartLeft ? mShowing : mAboveLeft > mDragStartLeft, true);
			} else if (mShowing && mDownX >= mAboveLeft) {
				showContent(true);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				slideTo(mShowing, true);
			}
			return true;
		default:
			return true;
		}
	}

	private boolean startDragIfSwiped(MotionEvent ev) {
		if (mTouchModeAbove != TOUCHMODE_FULLSCREEN || mDownX < mAboveLeft) {
			return false;
		}
		float dx = ev.getX() - mDownX;
		if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
			stopAnimation();
			mDragging = true;
			mDragStartLeft = mAboveLeft;
			mDownX = ev.getX();
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return mDragging;
	}
}
