/*
 * Wraps the platform GestureDetector and passes its scroll, double tap and confirmed single tap
 * calls on to a listener of this package's own type. It also calls onUp on every ACTION_UP.
 * Callers feed each MotionEvent to onTouchEvent.
 */
package com.calnenix.android.imageviewer.gesture;

import android.content.Context;
import android.view.MotionEvent;

/**
 * 单指手势识别：拖动、双击、单击确认，并在手指抬起时回调 onUp。
 * 识别交给系统的 android.view.GestureDetector，这里只多了抬起的回调。
 */
public class GestureDetector {

	/**
	 * 手势回调，默认都不处理（返回false）
	 */
	public static class SimpleOnGestureListener {

		/**
		 * 最后一个手指抬起
		 */
		public boolean onUp(MotionEvent e) {
			return false;
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		public boolean onDoubleTap(MotionEvent e) {
			return false;
		}

		public boolean onSingleTapConfirmed(MotionEvent e) {
			return false;
		}
	}

	private final SimpleOnGestureListener mListener;
	private final android.view.GestureDetector mDetector;

	public GestureDetector(Context context, SimpleOnGestureListener listener) {
		mListener = listener;
		mDetector = new android.view.GestureDetector(context, new android.view.GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return mListener.onScroll(e1, e2, distanceX, distanceY);
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				return mListener.onDoubleTap(e);
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return mListener.onSingleTapConfirmed(e);
			}
		});
	}

	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = mDetector.onTouchEvent(event);
		// onUp runs after the platform detector has seen the same event, and if either one returns
		// true, the whole call returns true.
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			handled |= mListener.onUp(event);
		}
		return handled;
	}
}
