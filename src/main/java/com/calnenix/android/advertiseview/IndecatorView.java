/*
 * Draws a row of filled circles, one per page, for a banner: the caller sets the count with
 * setCount and the current page with setSelected, and the view paints that dot in the selected
 * color and the others in the normal color. onMeasure builds the wanted size from radius, gap and
 * padding. onDraw places the row inside the padding by horizontal gravity and centers it
 * vertically. Setters that change the row's size also request layout, while color, gravity and
 * selection changes only redraw.
 */
package com.calnenix.android.advertiseview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

/**
 * 广告条的页面指示点：每页一个圆点，当前页用选中颜色。
 */
public class IndecatorView extends View {

    private static final int DEFAULT_RADIUS_DP = 3;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mCount;
    private int mSelected;
    private int mGravity = Gravity.CENTER_HORIZONTAL;
    private int mSpace;
    private int mRadius;
    private int mNormalColor = 0x99FFFFFF;
    private int mSelectedColor = Color.WHITE;

    public IndecatorView(Context context) {
        this(context, null);
    }

    public IndecatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius defaults to 3dp in pixels, and the gap between dots starts equal to it, so at
        // density 2 both are 6px.
        mRadius = dip2px(DEFAULT_RADIUS_DP);
        mSpace = mRadius;
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * 圆点在控件内的水平位置：Gravity.LEFT、Gravity.RIGHT 或居中
     */
    public void setGravity(int gravity) {
        mGravity = gravity;
        invalidate();
    }

    /**
     * 圆点之间的间距，单位px
     */
    public void setSpace(int space) {
        mSpace = space;
        requestLayout();
        invalidate();
    }

    public void setIndicatorColor(int normalColor, int selectedColor) {
        mNormalColor = normalColor;
        mSelectedColor = selectedColor;
        invalidate();
    }

    /**
     * 同时设置圆点半径，单位dp
     */
    public void setIndicatorColor(int normalColor, int selectedColor, int radiusDp) {
        mRadius = dip2px(radiusDp);
        setIndicatorColor(normalColor, selectedColor);
        requestLayout();
    }

    public void setCount(int count) {
        mCount = count;
        // Keeps the selection in range when the count shrinks: count 3 with page 4 selected falls
        // back to page 0, and count 0 also resets it to 0.
        if (mSelected >= count) {
            mSelected = 0;
        }
        requestLayout();
        invalidate();
    }

    /**
     * 选中第position个圆点（从0开始）
     */
    public void setSelected(int position) {
        // There is no bounds check here, so a position outside 0..count-1 leaves every dot in the
        // normal color.
        mSelected = position;
        invalidate();
    }

    public void release() {
        mCount = 0;
        mSelected = 0;
        invalidate();
    }

    private int getDotsWidth() {
        if (mCount <= 0) {
            return 0;
        }
        // Total row width, with no gap after the last dot: count 3, radius 6px and gap 6px give
        // 3*12 + 2*6 = 48px.
        return mCount * mRadius * 2 + (mCount - 1) * mSpace;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getDotsWidth() + getPaddingRight();
        int height = getPaddingTop() + mRadius * 2 + getPaddingBottom();
        // resolveSize keeps this wanted size under UNSPECIFIED, caps it under AT_MOST and gives
        // way to an EXACTLY size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCount <= 0) {
            return;
        }
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int dotsWidth = getDotsWidth();

        float x;
        // Only the horizontal bits of the gravity count, and any value other than LEFT or RIGHT
        // centers the row.
        int horizontal = mGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        if (horizontal == Gravity.RIGHT) {
            x = right - dotsWidth;
        } else if (horizontal == Gravity.LEFT) {
            x = left;
        } else {
            // Centering example: content from 0 to 100px and a 48px row give x = 26, so the dot
            // centers land at 32, 50 and 68.
            x = left + (right - left - dotsWidth) / 2f;
        }
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        for (int i = 0; i < mCount; i++) {
            mPaint.setColor(i == mSelected ? mSelectedColor : mNormalColor);
            canvas.drawCircle(x + mRadius, cy, mRadius, mPaint);
            // Steps one diameter plus one gap from each dot's left edge to the next.
            x += mRadius * 2 + mSpace;
        }
    }

    private int dip2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel, so 3dp at density 1.5 gives 5.
        return (int) (dpValue * scale + 0.5f);
    }
}
