/*
 * Wraps the platform ScaleGestureDetector. Each of its callbacks is passed on to a listener of
 * this package's type, with the focus point added to onScale, and getScaleFactor and isInProgress
 * read through to the platform detector. Callers feed every MotionEvent to onTouchEvent.
 */
package com.calnenix.android.imageviewer.gesture;

import android.content.Context;
import android.view.MotionEvent;

/**
 * 双指捏合缩放识别，onScale 直接带上两指的中点。
 * 识别交给系统的 android.view.ScaleGestureDetector。
 */
public class ScaleGestureDetector {

	/**
	 * 缩放回调，默认不处理
	 */
	public static class SimpleOnScaleGestureListener {

		/**
		 * 缩放中：本次的缩放比例用 detector.getScaleFactor() 取，focusX/focusY 为两指中点
		 */
		public boolean onScale(ScaleGestureDetector detector, float focusX, float focusY) {
			return false;
		}

		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// Returning true lets the platform detector go on to call onScale for this pinch; a
			// listener that returns false turns the pinch down.
			return true;
		}

		public void onScaleEnd(ScaleGestureDetector detector) {
		}
	}

	private final SimpleOnScaleGestureListener mListener;
	private final android.view.ScaleGestureDetector mDetector;

	public ScaleGestureDetector(Context context, SimpleOnScaleGestureListener listener) {
		mListener = listener;
		mDetector = new android.view.ScaleGestureDetector(context, new android.view.ScaleGestureDetector.OnScaleGestureListener() {

			@Override
			public boolean onScale(android.view.ScaleGestureDetector detector) {
				// Passes this wrapper rather than the platform detector, so the listener reads the
				// factor through getScaleFactor below.
				return mListener.onScale(ScaleGestureDetector.this, detector.getFocusX(), detector.getFocusY());
			}

			@Override
			public boolean onScaleBegin(android.view.ScaleGestureDetector detector) {
				return mListener.onScaleBegin(ScaleGestureDetector.this);
			}

			@Override
			public void onScaleEnd(android.view.ScaleGestureDetector detector) {
				mListener.onScaleEnd(ScaleGestureDetector.this);
			}
		});
		// 双击留给双击缩放，不用“双击后拖动”的单指缩放
		mDetector.setQuickScaleEnabled(false);
	}

	public boolean onTouchEvent(MotionEvent event) {
		return mDetector.onTouchEvent(event);
	}

	/**
	 * 相对上一次 onScale 的缩放比例
	 */
	public float getScaleFactor() {
		// A factor of 1.1 means the span between the fingers grew by ten percent since the last
		// onScale.
		return mDetector.getScaleFactor();
	}

	public boolean isInProgress() {
		return mDetector.isInProgress();
	}
}
