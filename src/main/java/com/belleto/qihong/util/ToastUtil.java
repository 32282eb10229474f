/*
 * Shows short toasts through one shared Toast. The first call creates it with that call's context,
 * and each later call swaps the text and shows it again, so quick messages replace each other
 * instead of queueing.
 */
package com.belleto.qihong.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtil {
    private static Toast toast;

    /**
     * 显示Toast
     */
    public static void show(Context context, int msg_id) {
        if (context != null) {
            show(context, context.getString(msg_id));
        }
    }

    public static void show(Context context, String msg) {
        if (context != null && !TextUtils.isEmpty(msg)) {
            if (toast == null)
                toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            toast.setText(msg);
            toast.show();
        }
    }
}
