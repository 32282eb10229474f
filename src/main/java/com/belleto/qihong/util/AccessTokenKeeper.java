/*
 * Persists a Weibo Oauth2AccessToken as three entries (uid, token string, expiry time) in a
 * private preferences file and rebuilds a token from them. Both methods use the same file name and
 * keys, so a token read back carries whatever was last written.
 */
package com.belleto.qihong.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 在应用的 SharedPreferences 里保存微博的 access token
 */
public class AccessTokenKeeper {
    private static final String PREFERENCES_NAME = "WeiboToken.sp";

    private static final String KEY_UID = "uid";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_EXPIRES_TIME = "expires_time";

    /**
     * 保存 token, 覆盖之前保存的. token 为null时不保存
     */
    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        if (context == null || token == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously before returning, and all three values are replaced together
        // in one edit.
        preferences.edit()
                .putString(KEY_UID, token.getUid())
                .putString(KEY_ACCESS_TOKEN, token.getToken())
                .putLong(KEY_EXPIRES_TIME, token.getExpiresTime())
                .commit();
    }

    /**
     * 读取保存的 token, 从不返回null: 没有保存过时 uid 和 token 都是空字符串
     */
    public static Oauth2AccessToken readAccessToken(Context context) {
        // A null context, or a file never written, yields an empty token whose expiry time is 0.
        Oauth2AccessToken token = new Oauth2AccessToken();
        if (context == null) {
            return token;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        token.setUid(preferences.getString(KEY_UID, ""));
        token.setToken(preferences.getString(KEY_ACCESS_TOKEN, ""));
        token.setExpiresTime(preferences.getLong(KEY_EXPIRES_TIME, 0));
        return token;
    }
}
