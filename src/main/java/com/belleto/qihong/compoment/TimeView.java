/*
 * Draggable floating label that shows a time string inside a window placed through a
 * WindowManager. The owner must call setWindowParams before any drag, because moves rewrite those
 * layout params in place. Gestures are split by elapsed time: a press released within 200 ms is a
 * click for the listener, while moves after 200 ms drag the window.
 */
package com.belleto.qihong.compoment;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belleto.qihong.R;

public class TimeView extends LinearLayout {
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams wmParams;
	private TextView tvTime;
	private FloatViewDialogListener mDialogListener;
	private float mStartX;
	private float mStartY;
	private float mRawX;
	private float mRawY;
	private long startTime, endTime;

	public TimeView(Context context) {
		super(context);
		initView();
	}

	public TimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.view_test_textview, this);
		tvTime = (TextView) view.findViewById(R.id.tvTime);
	}

	public void setWindowParams(WindowManager wManager,
			WindowManager.LayoutParams wmParams) {
		this.mWindowManager = wManager;
		this.wmParams = wmParams;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// The window's y counts from below the status bar, so its height is taken off the raw Y.
		Rect frame = new Rect();
		getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		mRawX = event.getRawX();
		mRawY = event.getRawY() - statusBarHeight;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Offset of the touch inside the view, kept so the window follows the finger instead
			// of jumping its corner to it; y is reduced by a further 22.
			mStartX = event.getX();
			mStartY = event.getY() - 22;
			startTime = System.currentTimeMillis();
			break;

		case MotionEvent.ACTION_MOVE:
			long temp = System.currentTimeMillis() - startTime;
			// Moves in the first 200 ms are ignored, so a quick tap does not nudge the window.
			if (temp > 200) {
				updateWindowPosition();
			}
			break;

		case MotionEvent.ACTION_UP:
			endTime = System.currentTimeMillis();
			// Measured from ACTION_DOWN, so a press held longer than 200 ms is never a click, even
			// without movement.
			if (endTime - startTime <= 200) {
				if (mDialogListener != null) {
					mDialogListener.onclick();
				}
			}
			break;
		}

		return true;
	}

	// 更新浮动窗口位置
	private void updateWindowPosition() {
		// New top-left is the raw touch point minus the grab offset. Raw (300, 500) with a 50 px
		// status bar gives mRawY 450; a press at (40, 60) gives offsets 40 and 38, so the window
		// moves to (260, 412).
		wmParams.x = (int) (mRawX - mStartX);
		wmParams.y = (int) (mRawY - mStartY);
		mWindowManager.updateViewLayout(this, wmParams);
	}

	public interface FloatViewDialogListener {
		public void onclick();
	}

	public void setFloatViewDialogListener(FloatViewDialogListener listener) {
		this.mDialogListener = listener;
	}

	public void setTime(String time) {
		tvTime.setText(time);
	}

}
