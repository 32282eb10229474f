/*
 * Only i and d exist; each forwards to android.util.Log with the same tag and message when
 * Constant.DEBUG_MODE is true and does nothing otherwise.
 */
package com.belleto.qihong.util;

import com.belleto.qihong.Constant;

/**
 * android.util.Log 的包装, 只在 Constant.DEBUG_MODE 时输出
 */
public class Log {

    public static void i(String tag, String msg) {
        if (Constant.DEBUG_MODE) {
            android.util.Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (Constant.DEBUG_MODE) {
            android.util.Log.d(tag, msg);
        }
    }
}
