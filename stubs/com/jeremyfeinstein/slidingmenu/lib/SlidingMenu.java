// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib): a menu panel that slides over
// an activity's content from the left or the right, leaving the behind offset of the content in sight.
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The menu panel and its shadow slide in over the content here, which stays still; in the real
 * library the menu lies behind and the content view is what slides aside, leaving the behind
 * offset of it in sight.
 */
public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    /** Whether a swipe over the content opens the menu: never, from the edge only, or anywhere. */
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    public static final int SLIDING_CONTENT = 1;

    public interface OnClosedListener {
        void onClosed();
    }

    /**
     * Every open and close runs for this fixed time, whereas the real library sets the settle time
     * from the distance left and the fling speed.
     */
    private static final int DURATION = 250;

    private final FrameLayout mContent;
    private final FrameLayout mMenuPanel;
    private final View mShadow;
    private int mSide = LEFT;
    private int mTouchMode = TOUCHMODE_MARGIN;
    private int mBehindOffset;
    private int mShadowWidth;
    private final int mMargin;
    private final int mTouchSlop;
    private OnClosedListener mOnClosedListener;

    /** 0 closed, 1 open. */
    private float mOpen;
    private ValueAnimator mAnimator;

    private float mDownX, mDownY, mDownOpen;
    private boolean mDragging;
    private boolean mTouchWatched;

    public SlidingMenu(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        mMargin = (int) (48 * density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mContent = new FrameLayout(context);
        addView(mContent, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mShadow = new View(context);
        addView(mShadow, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
        mMenuPanel = new FrameLayout(context);
        // The panel takes the touches that land on it, so they do not reach the content below.
        mMenuPanel.setClickable(true);
        addView(mMenuPanel, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
        applyOpen();
    }

    /**
     * Any value is accepted here, and anything but RIGHT acts as LEFT; the real library also has a
     * LEFT_RIGHT mode and throws IllegalStateException for a mode it does not know.
     */
    public void setMode(int mode) {
        mSide = mode;
        requestLayout();
    }

    public void setTouchModeAbove(int touchMode) {
        mTouchMode = touchMode;
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    public void setShadowDrawable(int resId) {
        mShadow.setBackgroundResource(resId);
    }

    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    /** Puts the activity's content into this view, under the menu panel. */
    public void attachToActivity(Activity activity, int slideStyle) {
        // The slideStyle argument is ignored and the content children are always moved in; in the
        // real library SLIDING_WINDOW takes the decor view's child instead, and other styles
        // throw.
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        while (root.getChildCount() > 0) {
            View child = root.getChildAt(0);
            root.removeViewAt(0);
            mContent.addView(child);
        }
        root.addView(this, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View menu) {
        mMenuPanel.removeAllViews();
        mMenuPanel.addView(menu, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void showMenu() {
        animateTo(1f);
    }

    /** Closes the menu; the OnClosedListener hears when it is closed. */
    public void showContent() {
        animateTo(0f);
    }

    public void setOnClosedListener(OnClosedListener listener) {
        mOnClosedListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int gravity = (mSide == RIGHT ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP;
        int panelWidth = Math.max(0, width - mBehindOffset);
        LayoutParams panelLp = (LayoutParams) mMenuPanel.getLayoutParams();
        panelLp.width = panelWidth;
        panelLp.gravity = gravity;
        LayoutParams shadowLp = (LayoutParams) mShadow.getLayoutParams();
        shadowLp.width = mShadowWidth;
        shadowLp.gravity = gravity;
        shadowLp.leftMargin = mSide == RIGHT ? 0 : panelWidth;
        shadowLp.rightMargin = mSide == RIGHT ? panelWidth : 0;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        applyOpen();
    }

    private float travel() {
        return mMenuPanel.getWidth() + mShadowWidth;
    }

    private void applyOpen() {
        float shift = (1f - mOpen) * travel();
        float x = mSide == RIGHT ? shift : -shift;
        mMenuPanel.setTranslationX(x);
        mShadow.setTranslationX(x);
        int visibility = mOpen > 0f ? VISIBLE : INVISIBLE;
        mMenuPanel.setVisibility(visibility);
        mShadow.setVisibility(visibility);
    }

    private void setOpen(float open) {
        mOpen = Math.max(0f, Math.min(1f, open));
        applyOpen();
    }

    private void animateTo(final float target) {
        if (mAnimator == null && mOpen == target) {
            return;
        }
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mOpen, target);
        mAnimator.setDuration(DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOpen((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mCancelled) {
                    return;
                }
                setOpen(target);
                mAnimator = null;
                if (target == 0f && mOnClosedListener != null) {
                    mOnClosedListener.onClosed();
                }
            }
        });
        mAnimator.start();
    }

    /** After a drag: the menu goes to the nearer end; a menu dragged shut counts as closed. */
    private void settle() {
        // Only the position picks the end here, so fling speed does not count; the real library
        // also weighs the fling velocity when it chooses whether to open or close.
        if (mOpen == 0f) {
            if (mDownOpen > 0f && mOnClosedListener != null) {
                mOnClosedListener.onClosed();
            }
        } else {
            animateTo(mOpen > 0.5f ? 1f : 0f);
        }
    }

    /** True where the content shows beside the open panel. */
    private boolean isOnContent(float x) {
        float edge = mMenuPanel.getWidth() + mShadowWidth;
        return mSide == RIGHT ? x < getWidth() - edge : x > edge;
    }

    private boolean mayStartSwipe(float x) {
        if (mTouchMode == TOUCHMODE_FULLSCREEN) {
            return true;
        }
        if (mTouchMode == TOUCHMODE_MARGIN) {
            return mSide == RIGHT ? x >= getWidth() - mMargin : x <= mMargin;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownOpen = mOpen;
                mDragging = false;
                if (mOpen > 0f) {
                    // An open menu keeps the content beside it from being touched; a tap there closes it.
                    mTouchWatched = true;
                    return isOnContent(mDownX);
                }
                mTouchWatched = mAnimator == null && mayStartSwipe(mDownX);
                return false;
            case MotionEvent.ACTION_MOVE:
                return mTouchWatched && startsDrag(ev);
            default:
                return false;
        }
    }

    private boolean startsDrag(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        float opening = mSide == RIGHT ? -dx : dx;
        boolean wanted = mDownOpen > 0f ? opening < 0 : opening > 0;
        if (wanted && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
            mDragging = true;
            mDownX = ev.getX();
            if (mAnimator != null) {
                mAnimator.cancel();
                mAnimator = null;
            }
            mDownOpen = mOpen;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mTouchWatched) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    startsDrag(ev);
                }
                if (mDragging && travel() > 0) {
                    float dx = ev.getX() - mDownX;
                    setOpen(mDownOpen + (mSide == RIGHT ? -dx : dx) / travel());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    settle();
                } else if (ev.getActionMasked() == MotionEvent.ACTION_UP
                        && mOpen > 0f && isOnContent(ev.getX())) {
                    showContent();
                }
                mTouchWatched = false;
                return true;
        }
        return true;
    }
}
