/*
 * Subclass of CircleImageView that only forwards each of its three constructors to the parent,
 * adding no fields or behavior of its own.
 */
package com.belleto.qihong.compoment;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形的用户头像 (不带边框的 CircleImageView)
 */
public class UserRoundImageView extends CircleImageView {

    public UserRoundImageView(Context context) {
        super(context);
    }

    public UserRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserRoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
