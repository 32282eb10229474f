/*
 * Detects MIUI by running the getprop shell command for the MIUI version-name property and
 * treating a non-empty first output line as a match. isMIUI relies on getSystemProperty, which
 * starts the process, reads one line, and logs and returns null on an I/O failure.
 */
package com.belleto.qihong.util;

import android.text.TextUtils;

import com.sina.weibo.sdk.utils.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class MIUIUtil {
    private static final String TAG = "MIUIUtil";

    public static boolean isMIUI(){
        // isEmpty is true for both a null result from a failed read and an empty line from an
        // unset property, so both report not MIUI.
        String version = getSystemProperty("ro.miui.ui.version.name");
        return !TextUtils.isEmpty(version);
    }

    private static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            LogUtil.e(TAG, "Unable to read sysprop" + propName + ex);
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    LogUtil.e(TAG, "Exception while closing InputStream " + e);
                }
            }
        }
        return line;
    }
}
