// Stand-in for the Android wheel library (kankan.wheel.widget): a vertical picker showing the adapter's items
// around the current one; dragging it up or down changes the current item and tells the listeners.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Unlike the kankan wheel library, whose WheelView is a View that draws its own rows, this stub is
 * a LinearLayout holding one child view per visible row.
 */
public class WheelView extends LinearLayout {

    /** Rows shown: the current one in the middle and two on each side. */
    private static final int VISIBLE_ITEMS = 5;

    private AbstractWheelTextAdapter mAdapter;
    private int mCurrentItem;
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
    private final Paint mLinePaint = new Paint();
    private float mLastY;
    private float mOffset;

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        mLinePaint.setColor(0xFFCCCCCC);
        mLinePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
    }

    /**
     * Takes only an AbstractWheelTextAdapter, where the library accepts any WheelViewAdapter.
     */
    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        mAdapter = adapter;
        int count = getItemsCount();
        mCurrentItem = count == 0 ? 0 : Math.max(0, Math.min(mCurrentItem, count - 1));
        mOffset = 0;
        rebuild();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /** An index out of the adapter's range is ignored. The change shows at once either way. */
    public void setCurrentItem(int index, boolean animated) {
        if (index < 0 || index >= getItemsCount()) {
            return;
        }
        mOffset = 0;
        changeCurrentItem(index);
        rebuild();
    }

    private int getItemsCount() {
        return mAdapter != null ? mAdapter.getItemsCount() : 0;
    }

    private void changeCurrentItem(int index) {
        if (index == mCurrentItem) {
            return;
        }
        int old = mCurrentItem;
        mCurrentItem = index;
        for (OnWheelChangedListener listener : mChangingListeners) {
            listener.onChanged(this, old, index);
        }
    }

    private void rebuild() {
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        int half = VISIBLE_ITEMS / 2;
        for (int i = mCurrentItem - half; i <= mCurrentItem + half; i++) {
            View item = mAdapter.getItem(getItemsCount() == 0 ? -1 : i, this);
            item.setAlpha(i == mCurrentItem ? 1f : 0.4f);
            item.setTranslationY(mOffset);
            addView(item, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
    }

    private float getItemHeight() {
        return getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float itemHeight = getItemHeight();
                mOffset += event.getY() - mLastY;
                mLastY = event.getY();
                if (itemHeight <= 0) {
                    return true;
                }
                int current = mCurrentItem;
                // Dragging down brings the earlier items to the middle, dragging up the later ones.
                while (mOffset >= itemHeight / 2 && current > 0) {
                    current--;
                    mOffset -= itemHeight;
                }
                while (mOffset <= -itemHeight / 2 && current < getItemsCount() - 1) {
                    current++;
                    mOffset += itemHeight;
                }
                mOffset = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, mOffset));
                if (current != mCurrentItem) {
                    changeCurrentItem(current);
                    rebuild();
                } else {
                    for (int i = 0; i < getChildCount(); i++) {
                        getChildAt(i).setTranslationY(mOffset);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting the finger snaps the rows back at once; the library keeps scrolling
                // after a fling and settles on an item with an animation.
                mOffset = 0;
                rebuild();
                return true;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Two lines around the middle row mark the current item.
        if (getChildCount() == VISIBLE_ITEMS) {
            View middle = getChildAt(VISIBLE_ITEMS / 2);
            canvas.drawLine(0, middle.getTop(), getWidth(), middle.getTop(), mLinePaint);
            canvas.drawLine(0, middle.getBottom(), getWidth(), middle.getBottom(), mLinePaint);
        }
    }
}
