/*
 * ImageView that clips its drawn content to a rounded rectangle. init reads the corner radii once,
 * starting from 5dp converted to pixels and overriding them from the RoundAngleImageView styleable
 * when XML attributes are given. onDraw rebuilds the clip path from the current size on every draw
 * and lets the ImageView draw inside it.
 */
package com.belleto.qihong.compoment;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belleto.qihong.R;

/**
 * 圆角图片. 圆角的横向和纵向半径由 roundWidth / roundHeight 指定, 默认5dp.
 */
public class RoundImageView extends ImageView {
    private float roundWidth;
    private float roundHeight;
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();

    public RoundImageView(Context context) {
        super(context);
        init(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        float density = context.getResources().getDisplayMetrics().density;
        roundWidth = 5 * density;
        roundHeight = 5 * density;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
            // getDimension returns pixels already scaled for density, so XML values and the
            // default share one unit.
            roundWidth = a.getDimension(R.styleable.RoundAngleImageView_roundWidth, roundWidth);
            roundHeight = a.getDimension(R.styleable.RoundAngleImageView_roundHeight, roundHeight);
            a.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(rect, roundWidth, roundHeight, Path.Direction.CW);
        // Saving and restoring around the clip keeps it from affecting later drawing on the
        // canvas; only onDraw content is clipped, not the background drawn before it.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
