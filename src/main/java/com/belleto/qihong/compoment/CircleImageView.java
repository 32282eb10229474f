/*
 * Draws the ImageView's usual content clipped to the largest circle centred in the view. When
 * border_width is positive, it then strokes a ring just inside that circle. The width and colour
 * come only from XML in init and are baked into borderPaint, so they stay fixed after
 * construction.
 */
package com.belleto.qihong.compoment;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belleto.qihong.R;

/**
 * 圆形图片, 可带边框 (border_width, border_color; 默认无边框, 黑色).
 */
public class CircleImageView extends ImageView {
    /**
     * Border thickness in pixels. The default of 0 draws no ring.
     */
    private int borderWidth;
    private int borderColor = Color.BLACK;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on each draw, so no Path is allocated per frame.
     */
    private final Path clipPath = new Path();

    public CircleImageView(Context context) {
        super(context);
        init(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
            borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
            borderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK);
            a.recycle();
        }
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(borderColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Half the shorter side. For example, a 100×60 view gives centre (50,30) and radius 30.
        float radius = Math.min(cx, cy);
        clipPath.reset();
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        // The clip is scoped with save and restore, so only the image is clipped and the border is
        // drawn afterwards without it.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
        // 边框画在圆内侧
        if (borderWidth > 0) {
            // A stroke is centred on its circle. With width 4 and radius 30, it is drawn at 28 and
            // spans 26 to 30, so its outer edge meets the clip circle.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
    }
}
