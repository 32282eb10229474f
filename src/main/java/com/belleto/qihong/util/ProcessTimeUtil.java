/*
 * Formats a second count as a clock string through an instance method; hours are not capped at two
 * digits, so 360000 seconds gives "100:00:00".
 */
package com.belleto.qihong.util;

import java.util.Locale;

/**
 * 倒计时显示的时间文字
 */
public class ProcessTimeUtil {

    /**
     * 秒数转为 hh:mm:ss, 不到一小时为 mm:ss. 例如 3725 秒为 "01:02:05", 125 秒为 "02:05"
     */
    public String processTime(int seconds) {
        int hour = seconds / 3600;
        int minute = seconds % 3600 / 60;
        int second = seconds % 60;
        if (hour > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
        }
        return String.format(Locale.US, "%02d:%02d", minute, second);
    }
}
