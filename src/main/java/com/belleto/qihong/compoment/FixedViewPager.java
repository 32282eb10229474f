/*
 * A ViewPager that catches IllegalArgumentException from its touch handling and treats that one
 * event as neither handled nor intercepted, instead of letting the exception escape.
 */
package com.belleto.qihong.compoment;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 引导页用的ViewPager. 多点触摸时ViewPager偶尔抛出 pointerIndex out of range, 这里忽略该事件.
 */
public class FixedViewPager extends ViewPager {

    public FixedViewPager(Context context) {
        super(context);
    }

    public FixedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // After the exception the pager reports that it did not consume the event.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Returning false lets the children receive the gesture.
        return false;
    }
}
