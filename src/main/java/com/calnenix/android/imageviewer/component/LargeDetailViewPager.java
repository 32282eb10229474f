/*
 * Page n is laid out at x = n * width, so showing a page means scrolling this group to that
 * multiple of its width. populate asks the adapter to build or drop pages around mCurItem and
 * records them in mItems, which onLayout uses to place each child. A touch sequence goes through
 * startTracking, then startDrag once past the slop, performDrag on each move, and on release
 * determineTargetPage and setCurrentItemInternal. That last call's smoothScrollTo starts a
 * Scroller, which mSettleRunnable advances frame by frame. setScrollState reports each state
 * change to the listener once.
 */
package com.calnenix.android.imageviewer.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.calnenix.android.imageviewer.adapter.EnlargedImageAdapter;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 大图横向翻页控件：页面按位置横向排开，手指拖动翻页，松手后滑到最近的一页，快速滑动则翻到滑动方向的一页。
 * 只保留当前页和左右各一页。
 * 它不拦截子控件的触摸，由使用者把事件交给 onTouchEvent（ImageViewerActivity 在图片没有两边都超出屏幕时才交给它）；
 * 事件可能不是从按下开始，按下时间（getDownTime）不同即视为新的一次手势。
 * onPageScrolled 只在拖动和滑动动画中回调，每次拖动或滑动都以状态 SCROLL_STATE_IDLE 结束。
 */
public class LargeDetailViewPager extends ViewGroup {

	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_DRAGGING = 1;
	public static final int SCROLL_STATE_SETTLING = 2;

	private static final int INVALID_POINTER = -1;
	private static final int MAX_SETTLE_DURATION = 600; // ms
	private static final int MIN_DISTANCE_FOR_FLING = 25; // dp

	/**
	 * 翻页监听
	 */
	public interface OnPageChangeListener {

		/**
		 * 选中页变化：position 为新页，prePosition 为原来的页
		 */
		void onPageSelected(int position, int prePosition);

		/**
		 * 拖动或滑动中：position 为屏幕左边所在的页，positionOffset 为向下一页偏移的比例
		 */
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		/**
		 * 滑动状态：SCROLL_STATE_IDLE、SCROLL_STATE_DRAGGING、SCROLL_STATE_SETTLING
		 */
		void onPageScrollStateChanged(int state);
	}

	/**
	 * Pairs the object the adapter returned for a page with that page's position.
	 */
	private static class ItemInfo {
		Object object;
		int position;
	}

	/**
	 * Pages that currently exist, at most three: the current one and its neighbours.
	 */
	private final ArrayList<ItemInfo> mItems = new ArrayList<ItemInfo>();
	private EnlargedImageAdapter mAdapter;
	private OnPageChangeListener mOnPageChangeListener;
	private int mCurItem;
	private int mScrollState = SCROLL_STATE_IDLE;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mMinimumVelocity;
	private int mMaximumVelocity;
	private int mFlingDistance;

	/**
	 * Per-gesture state, set by startTracking and cleared by endTracking.
	 */
	private boolean mIsTracking;
	private long mTrackingDownTime;
	private boolean mIsBeingDragged;
	/**
	 * mInitialMotionX is the X where tracking began and gives the total move on release;
	 * mLastMotionX is the X of the previous drag step.
	 */
	private float mInitialMotionX;
	private float mLastMotionX;
	private int mActivePointerId = INVALID_POINTER;

	public LargeDetailViewPager(Context context) {
		super(context);
		init(context);
	}

	public LargeDetailViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		// Fling distance in pixels: 25dp at density 2 is 50px.
		mFlingDistance = (int) (MIN_DISTANCE_FOR_FLING * context.getResources().getDisplayMetrics().density);
	}

	public void setAdapter(EnlargedImageAdapter adapter) {
		// The old adapter destroys all its pages inside one startUpdate/finishUpdate pair before
		// the new adapter is used; the view then goes back to page 0 with no animation running.
		if (mAdapter != null) {
			mAdapter.startUpdate(this);
			for (ItemInfo ii : mItems) {
				mAdapter.destroyItem(this, ii.position, ii.object);
			}
			mAdapter.finishUpdate(this);
			mItems.clear();
		}
		mAdapter = adapter;
		mCurItem = 0;
		mScroller.abortAnimation();
		scrollTo(0, 0);
		setScrollState(SCROLL_STATE_IDLE);
		populate();
	}

	public EnlargedImageAdapter getAdapter() {
		return mAdapter;
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mOnPageChangeListener = listener;
	}

	public int getCurrentItem() {
		return mCurItem;
	}

	/**
	 * 切换到第item页；smoothScroll 为 true 时滑动过去，否则直接显示
	 */
	public void setCurrentItem(int item, boolean smoothScroll) {
		if (mAdapter == null || mAdapter.getCount() <= 0) {
			return;
		}
		setCurrentItemInternal(item, smoothScroll, 0);
	}

	private void setCurrentItemInternal(int item, boolean smoothScroll, int velocity) {
		// Clamps the target: with 5 pages, -1 becomes 0 and 7 becomes 4.
		int count = mAdapter.getCount();
		if (item < 0) {
			item = 0;
		} else if (item >= count) {
			item = count - 1;
		}
		int prePosition = mCurItem;
		mCurItem = item;
		// The pages around the new item exist before the listener is told and before scrolling
		// starts, so the neighbours are ready to come into view.
		populate();
		if (item != prePosition && mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageSelected(item, prePosition);
		}

		int destX = getWidth() * item;
		// Without a width there is nothing to animate, so the position is set at once.
		if (smoothScroll && getWidth() > 0) {
			smoothScrollTo(destX, velocity);
		} else {
			mScroller.abortAnimation();
			scrollTo(destX, 0);
			setScrollState(SCROLL_STATE_IDLE);
		}
	}

	private void smoothScrollTo(int destX, int velocity) {
		int sx = getScrollX();
		int dx = destX - sx;
		// Already in place: no animation runs and the state goes straight to IDLE.
		if (dx == 0) {
			mScroller.abortAnimation();
			setScrollState(SCROLL_STATE_IDLE);
			return;
		}
		setScrollState(SCROLL_STATE_SETTLING);

		int width = getWidth();
		// Duration grows with distance: a full page takes 600ms and half a page 450ms. A fast
		// release can shorten it to four times the time the finger's speed needs; half of a 1080px
		// page at 6000px/s gives 4*90 = 360ms. The result is capped at 600ms.
		int duration = (int) ((Math.abs(dx) / (float) width + 1) * MAX_SETTLE_DURATION / 2);
		velocity = Math.abs(velocity);
		if (velocity > 0) {
			duration = Math.min(duration, 4 * Math.round(1000 * Math.abs(dx) / (float) velocity));
		}
		duration = Math.min(duration, MAX_SETTLE_DURATION);
		mScroller.startScroll(sx, 0, dx, 0, duration);
		// Removing the callback first keeps a single chain of frame callbacks even when a new
		// settle starts in the middle of an animation.
		removeCallbacks(mSettleRunnable);
		postOnAnimation(mSettleRunnable);
	}

	/**
	 * 每帧把滑动动画推进一步，结束时回到 SCROLL_STATE_IDLE
	 */
	private final Runnable mSettleRunnable = new Runnable() {
		@Override
		public void run() {
			// computeScrollOffset moves the Scroller's position on. A finished or aborted Scroller
			// ends the chain without a state change, because each caller of abortAnimation sets
			// the state itself.
			if (mScroller.isFinished() || !mScroller.computeScrollOffset()) {
				return;
			}
			int x = mScroller.getCurrX();
			if (x != getScrollX()) {
				scrollTo(x, 0);
				pageScrolled(x);
			}
			// Still running: schedule the next frame.
			if (mScroller.isFinished()) {
				setScrollState(SCROLL_STATE_IDLE);
			} else {
				postOnAnimation(this);
			}
		}
	};

	private void setScrollState(int state) {
		// Repeated states are dropped, so the listener hears only real changes.
		if (mScrollState == state) {
			return;
		}
		mScrollState = state;
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageScrollStateChanged(state);
		}
	}

	private void pageScrolled(int xpos) {
		int width = getWidth();
		if (mOnPageChangeListener == null || width <= 0) {
			return;
		}
		// Integer division gives the page at the left edge: width 1080 and x 1620 give page 1,
		// with 540px and an offset of 0.5.
		int position = xpos / width;
		int offsetPixels = xpos - position * width;
		mOnPageChangeListener.onPageScrolled(position, offsetPixels / (float) width, offsetPixels);
	}

	/**
	 * 创建当前页和左右两页，销毁其余页面
	 */
	private void populate() {
		if (mAdapter == null) {
			return;
		}
		int count = mAdapter.getCount();
		// Window around the current page: page 0 of 5 keeps 0..1, and page 4 keeps 3..4. With no
		// pages, end is -1, so every page is destroyed and none is made.
		int start = Math.max(0, mCurItem - 1);
		int end = Math.min(count - 1, mCurItem + 1);

		mAdapter.startUpdate(this);
		Iterator<ItemInfo> iterator = mItems.iterator();
		// Pages that leave the window are destroyed before any new one is made, all within one
		// startUpdate/finishUpdate pair.
		while (iterator.hasNext()) {
			ItemInfo ii = iterator.next();
			if (ii.position < start || ii.position > end) {
				iterator.remove();
				mAdapter.destroyItem(this, ii.position, ii.object);
			}
		}
		for (int position = start; position <= end; position++) {
			// Existing pages inside the window are kept as they are; only missing positions get a
			// new item.
			if (infoForPosition(position) == null) {
				ItemInfo ii = new ItemInfo();
				ii.position = position;
				mItems.add(ii);
				ii.object = mAdapter.instantiateItem(this, position);
			}
		}
		mAdapter.finishUpdate(this);
	}

	private ItemInfo infoForPosition(int position) {
		for (ItemInfo ii : mItems) {
			if (ii.position == position) {
				return ii;
			}
		}
		return null;
	}

	private ItemInfo infoForChild(View child) {
		for (ItemInfo ii : mItems) {
			// Asks the adapter which page a child belongs to. A child with no match is skipped by
			// onLayout.
			if (ii.object != null && mAdapter.isViewFromObject(child, ii.object)) {
				return ii;
			}
		}
		return null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the size the parent offers and measures every visible child to exactly that size,
		// so each page fills the view.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		int childWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				child.measure(childWidthSpec, childHeightSpec);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ItemInfo ii = infoForChild(child);
			if (child.getVisibility() != GONE && ii != null) {
				// Each child is placed at its page's offset; the scroll position, not where the
				// child sits, decides what is visible.
				int left = ii.position * width;
				child.layout(left, 0, left + width, height);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A new width changes every page's offset, so any running settle is stopped and the scroll
		// jumps to the current page at the new width.
		if (w != oldw) {
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
				setScrollState(SCROLL_STATE_IDLE);
			}
			scrollTo(mCurItem * w, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false when there are no pages or no width leaves the event unused.
		if (mAdapter == null || mAdapter.getCount() == 0 || getWidth() == 0) {
			return false;
		}
		int action = ev.getActionMasked();
		// The mIsTracking check also restarts tracking on the first event after an up or a cancel.
		if (action == MotionEvent.ACTION_DOWN || !mIsTracking || ev.getDownTime() != mTrackingDownTime) {
			// 新的一次手势（按下不一定交给了这里）
			startTracking(ev);
		}
		mVelocityTracker.addMovement(ev);

		switch (action) {
		case MotionEvent.ACTION_MOVE: {
			int index = ev.findPointerIndex(mActivePointerId);
			// The tracked pointer may be missing from this event. The code falls back to the first
			// pointer and restarts the delta from its X, so the page does not jump.
			if (index < 0) {
				index = 0;
				mActivePointerId = ev.getPointerId(0);
				mLastMotionX = ev.getX(0);
			}
			float x = ev.getX(index);
			// Setting mLastMotionX to x first means the slop distance itself does not scroll the
			// page.
			if (!mIsBeingDragged && Math.abs(x - mLastMotionX) > mTouchSlop) {
				mLastMotionX = x;
				startDrag();
			}
			if (mIsBeingDragged) {
				performDrag(x);
			}
			break;
		}
		case MotionEvent.ACTION_UP:
			if (mIsBeingDragged) {
				// Velocity is in pixels per second, capped at the system maximum; a negative value
				// means the finger moved left.
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				int velocity = (int) mVelocityTracker.getXVelocity(mActivePointerId);
				int index = ev.findPointerIndex(mActivePointerId);
				float x = index >= 0 ? ev.getX(index) : ev.getX();
				// Total finger travel since tracking began; it must pass the fling distance for a
				// fling to count.
				int totalDelta = (int) (x - mInitialMotionX);
				setCurrentItemInternal(determineTargetPage(velocity, totalDelta), true, velocity);
			}
			endTracking();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				// A cancel settles on the nearest page, with no fling.
				setCurrentItemInternal(determineTargetPage(0, 0), true, 0);
			}
			endTracking();
			break;
		case MotionEvent.ACTION_POINTER_DOWN: {
			int index = ev.getActionIndex();
			// A second finger going down takes over the drag, and its X becomes the new reference,
			// so the switch causes no jump.
			mActivePointerId = ev.getPointerId(index);
			mLastMotionX = ev.getX(index);
			break;
		}
		case MotionEvent.ACTION_POINTER_UP: {
			int index = ev.getActionIndex();
			if (ev.getPointerId(index) == mActivePointerId) {
				// 跟踪的手指抬起，换另一个手指
				int newIndex = index == 0 ? 1 : 0;
				// Takes the other of the first two pointers. The velocity history is cleared
				// because it belongs to the lifted finger.
				mActivePointerId = ev.getPointerId(newIndex);
				mLastMotionX = ev.getX(newIndex);
				mVelocityTracker.clear();
			}
			break;
		}
		default:
			break;
		}
		return true;
	}

	private void startTracking(MotionEvent ev) {
		mIsTracking = true;
		mTrackingDownTime = ev.getDownTime();
		// When tracking starts on a pointer down or up event, the first pointer is used instead of
		// the one that changed.
		int index = ev.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN
				|| ev.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? 0 : ev.getActionIndex();
		mActivePointerId = ev.getPointerId(index);
		mInitialMotionX = mLastMotionX = ev.getX(index);
		mIsBeingDragged = false;
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		} else {
			mVelocityTracker.clear();
		}
		// 正在滑动或停在两页之间时按下：停住，接着拖动
		if (!mScroller.isFinished() || getScrollX() != mCurItem * getWidth()) {
			mScroller.abortAnimation();
			// Skips the touch slop, so the page follows the finger from the first move.
			startDrag();
		}
	}

	private void startDrag() {
		mIsBeingDragged = true;
		ViewParent parent = getParent();
		if (parent != null) {
			// Keeps parents from taking the rest of this gesture once paging has begun.
			parent.requestDisallowInterceptTouchEvent(true);
		}
		setScrollState(SCROLL_STATE_DRAGGING);
	}

	private void endTracking() {
		mIsTracking = false;
		mIsBeingDragged = false;
		mActivePointerId = INVALID_POINTER;
		if (mVelocityTracker != null) {
			// The tracker goes back to the pool, and the next startTracking obtains a new one.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	/**
	 * 跟着手指移动，最多移到左右相邻的一页
	 */
	private void performDrag(float x) {
		// A finger moving left lowers x, which makes deltaX positive and moves the scroll toward
		// the next page.
		float deltaX = mLastMotionX - x;
		mLastMotionX = x;
		int width = getWidth();
		float scrollX = getScrollX() + deltaX;
		// The drag range covers the neighbours of the current page: on page 2 of 5 with width
		// 1000, the scroll stays within 1000..3000.
		float leftBound = Math.max(0, mCurItem - 1) * width;
		float rightBound = Math.min(mAdapter.getCount() - 1, mCurItem + 1) * width;
		if (scrollX < leftBound) {
			scrollX = leftBound;
		} else if (scrollX > rightBound) {
			scrollX = rightBound;
		}
		// 保留小数部分，避免慢慢拖动时丢失位移
		mLastMotionX += scrollX - (int) scrollX;
		// A target of 100.7 scrolls to 100, and the 0.7 added to the last X above comes back in
		// the next step's delta.
		scrollTo((int) scrollX, 0);
		pageScrolled((int) scrollX);
	}

	/**
	 * 松手后要去的页：快速滑动时翻向滑动方向，否则取最近的一页
	 */
	private int determineTargetPage(int velocity, int deltaX) {
		int width = getWidth();
		int scrollX = getScrollX();
		int currentPage = scrollX / width;
		// Example with width 1000 and scroll 1300: page 1, with an offset of 0.3.
		float pageOffset = (scrollX - currentPage * width) / (float) width;
		int targetPage;
		if (Math.abs(deltaX) > mFlingDistance && Math.abs(velocity) > mMinimumVelocity) {
			// Both the distance and the speed must pass their thresholds. A positive velocity
			// means the finger went right, toward earlier pages, so the page at the left edge is
			// chosen; otherwise the page after it is chosen.
			targetPage = velocity > 0 ? currentPage : currentPage + 1;
		} else {
			// Without a fling this rounds to the nearest page, so 1.3 goes to 1 and 1.6 goes to 2.
			targetPage = (int) (currentPage + pageOffset + 0.5f);
		}
		// Clamped, so a fling past the last page stays on the last page.
		return Math.max(0, Math.min(targetPage, mAdapter.getCount() - 1));
	}
}
