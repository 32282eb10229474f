/*
 * A small tag label with fixed padding and centred, single-line, white 12sp text. Its rounded
 * background colour comes from a hex string passed together with the text.
 */
package com.belleto.qihong.compoment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.belleto.qihong.util.AndroidUtil;
import com.belleto.qihong.util.StringUtil;

/**
 * 彩色标签, 例如列表条目上的 "视频" "课程".
 */
public class FlagsView extends TextView {

    public FlagsView(Context context) {
        super(context);
        init();
    }

    public FlagsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // 6dp horizontal and 2dp vertical padding, converted to pixels.
        int h = AndroidUtil.dip2px(getContext(), 6);
        int v = AndroidUtil.dip2px(getContext(), 2);
        setPadding(h, v, h, v);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setTextColor(Color.WHITE);
    }

    /**
     * @param text     标签文字
     * @param colorHex 底色, 如 "#FF8800" (也可不带#); 为空时不改底色
     */
    public void setTitle(String text, String colorHex) {
        setText(StringUtil.null2EmptyString(text));
        if (!TextUtils.isEmpty(colorHex)) {
            // For example, "FF8800" becomes "#FF8800". A string that is not a colour makes
            // Color.parseColor throw IllegalArgumentException out of setTitle.
            String color = colorHex.startsWith("#") ? colorHex : "#" + colorHex;
            // A new drawable with 3dp corners is made per call. With an empty colour, the
            // background from an earlier call stays.
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(AndroidUtil.dip2px(getContext(), 3));
            background.setColor(Color.parseColor(color));
            setBackgroundDrawable(background);
        }
    }
}
