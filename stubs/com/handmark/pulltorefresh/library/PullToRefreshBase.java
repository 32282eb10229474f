// Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh.library): the base of a view that
// wraps a scrollable view and starts a refresh when it is dragged past its start or its end.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which drags start a refresh; a layout may set it with the attribute ptrMode (0 to 3). */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /** Called for a refresh started from either end. */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Tells a refresh started from the start (pull down) from one started from the end (pull up). */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final float FRICTION = 2.0f;

    protected final T mRefreshableView;
    protected final Indicator mStartIndicator;
    protected final Indicator mEndIndicator;

    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;

    private final int mTouchSlop;
    private float mInitialX, mInitialY;
    private boolean mBeingDragged;
    private boolean mPullFromStart;
    private int mPullDistance;
    private boolean mRefreshing;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("ptrMode".equals(attrs.getAttributeName(i))) {
                    mMode = modeOf(attrs, i);
                }
            }
        }
        mStartIndicator = new Indicator(context, true);
        mEndIndicator = new Indicator(context, false);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static Mode modeOf(AttributeSet attrs, int index) {
        String value = attrs.getAttributeValue(index);
        if ("disabled".equals(value)) return Mode.DISABLED;
        if ("pullFromStart".equals(value)) return Mode.PULL_FROM_START;
        if ("pullFromEnd".equals(value)) return Mode.PULL_FROM_END;
        if ("both".equals(value)) return Mode.BOTH;
        // The library reads ptrMode as a declared enum attribute, but this stub matches the
        // attribute by name in any namespace and falls back to its number, with any unknown value
        // giving PULL_FROM_START.
        switch (attrs.getAttributeIntValue(index, 1)) {
            case 0:
                return Mode.DISABLED;
            case 2:
                return Mode.PULL_FROM_END;
            case 3:
                return Mode.BOTH;
            default:
                return Mode.PULL_FROM_START;
        }
    }

    /** Makes the wrapped view; the subclass places mStartIndicator and mEndIndicator in it. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    /** Called after the end indicator changed its height, so the subclass can keep it in sight. */
    protected void onEndIndicatorChanged() {
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode != null ? mode : Mode.DISABLED;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    /** Ends a refresh: the indicators go away and a new pull can start. */
    public final void onRefreshComplete() {
        // Here the indicators vanish at once, whereas the library animates its header back out of
        // sight.
        mRefreshing = false;
        mBeingDragged = false;
        mStartIndicator.reset();
        mEndIndicator.reset();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialX = ev.getX();
                mInitialY = ev.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged) {
                    checkStartOfDrag(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when the wrapped view did not take the touch (for instance empty).
                mInitialX = ev.getX();
                mInitialY = ev.getY();
                mBeingDragged = false;
                return mMode != Mode.DISABLED && !mRefreshing;
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged) {
                    checkStartOfDrag(ev);
                }
                if (mBeingDragged) {
                    float dy = ev.getY() - mInitialY;
                    mPullDistance = (int) (Math.max(0, mPullFromStart ? dy : -dy) / FRICTION);
                    Indicator indicator = mPullFromStart ? mStartIndicator : mEndIndicator;
                    indicator.showPull(mPullDistance);
                    if (!mPullFromStart) {
                        onEndIndicatorChanged();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    Indicator indicator = mPullFromStart ? mStartIndicator : mEndIndicator;
                    // This stub refreshes only on ACTION_UP past the indicator height, even with
                    // no listener set; the library also refreshes on ACTION_CANCEL once released
                    // past that point, and only when a listener is set.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP
                            && mPullDistance >= indicator.mContentHeight) {
                        startRefreshing();
                    } else {
                        indicator.reset();
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    private void checkStartOfDrag(MotionEvent ev) {
        if (mRefreshing || mMode == Mode.DISABLED) {
            return;
        }
        float dy = ev.getY() - mInitialY;
        float dx = ev.getX() - mInitialX;
        if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return;
        }
        if (dy > 0 && mMode.permitsPullFromStart() && isReadyForPullStart()) {
            mPullFromStart = true;
        } else if (dy < 0 && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
            mPullFromStart = false;
        } else {
            return;
        }
        mBeingDragged = true;
        // The pull is measured from where it started, not from where the finger went down.
        mInitialY = ev.getY();
        mPullDistance = 0;
    }

    private void startRefreshing() {
        mRefreshing = true;
        if (mPullFromStart) {
            mStartIndicator.showRefreshing();
        } else {
            mEndIndicator.showRefreshing();
            onEndIndicatorChanged();
        }
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (mPullFromStart) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    /**
     * The small indicator: a spinner and a line of text, shown while pulling (growing with the pull)
     * and while refreshing. Hidden, it takes no room.
     */
    protected static class Indicator extends FrameLayout {
        final int mContentHeight;
        private final boolean mAtStart;
        private final LinearLayout mContent;
        private final ProgressBar mProgress;
        private final TextView mText;

        /**
         * This stub shows pull progress by growing an indicator inside the wrapped view, whereas
         * the library scrolls its whole layout to uncover its loading layouts.
         */
        Indicator(Context context, boolean atStart) {
            super(context);
            mAtStart = atStart;
            mContentHeight = dp(context, 50);
            mContent = new LinearLayout(context);
            mContent.setOrientation(HORIZONTAL);
            mContent.setGravity(Gravity.CENTER);
            mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            mProgress.setVisibility(GONE);
            mContent.addView(mProgress);
            mText = new TextView(context);
            mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            mText.setTextColor(Color.GRAY);
            mText.setPadding(dp(context, 8), 0, 0, 0);
            mContent.addView(mText);
            addView(mContent, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    mContentHeight, atStart ? Gravity.BOTTOM : Gravity.TOP));
            mContent.setVisibility(GONE);
        }

        void showPull(int distance) {
            mProgress.setVisibility(GONE);
            if (distance >= mContentHeight) {
                // The labels are fixed strings here, whereas the library takes them from its
                // string resources.
                mText.setText(mAtStart ? "松开刷新" : "松开加载更多");
            } else {
                mText.setText(mAtStart ? "下拉刷新" : "上拉加载更多");
            }
            setShownHeight(distance);
        }

        void showRefreshing() {
            mProgress.setVisibility(VISIBLE);
            mText.setText(mAtStart ? "正在刷新..." : "正在加载...");
            setShownHeight(mContentHeight);
        }

        void reset() {
            mProgress.setVisibility(GONE);
            setShownHeight(0);
        }

        private void setShownHeight(int height) {
            // A list measures a row whose height is not positive by its content, so a hidden
            // indicator hides its content rather than asking for a height of 0.
            mContent.setVisibility(height > 0 ? VISIBLE : GONE);
            ViewGroup.LayoutParams lp = getLayoutParams();
            if (lp != null) {
                lp.height = height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT;
                setLayoutParams(lp);
            }
        }

        private static int dp(Context context, int dp) {
            return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
        }
    }
}
