/*
 * Static helpers that convert between dp and pixels using the display density, read the screen
 * width, and show an error on an input field.
 */
package com.belleto.qihong.util;

import android.content.Context;
import android.widget.EditText;

public class AndroidUtil {

    /**
     * dp转px, 四舍五入
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds the result: 5dp at density 1.5 is 7.5 + 0.5 = 8
        // px, and at density 3 it is 15.5, which truncates to 15.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * px转dp, 四舍五入
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 屏幕宽度(px)
     */
    public static int windowWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 在输入框上显示错误提示并让它获得焦点
     */
    public static void setError(EditText editText, int resId) {
        setError(editText, editText.getContext().getString(resId));
    }

    public static void setError(EditText editText, String error) {
        editText.setError(error);
        // requestFocus moves the user to the field so the error can be seen and corrected there.
        editText.requestFocus();
    }
}
