/*
 * Holds a context, an app key and an access token and offers one call, show, whose result reaches
 * the listener through a Handler bound to the main looper.
 */
package com.belleto.qihong.logins.weibo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

/**
 * 微博用户接口. 这里没有可用的微博服务器, 所以 show 不发请求, 只在主线程回调 onWeiboException.
 */
public class UsersAPI {
    private final Context mContext;
    private final String mAppKey;
    private final Oauth2AccessToken mAccessToken;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        mContext = context;
        mAppKey = appKey;
        mAccessToken = accessToken;
    }

    /**
     * 获取用户信息 (成功时 onComplete 收到用户信息的json). 回调总是 onWeiboException
     */
    public void show(long uid, final RequestListener listener) {
        if (listener == null) {
            return;
        }
        // Posting instead of calling directly means the callback always arrives later on the main
        // thread, even when show runs on the main thread, so it fires only after show has
        // returned.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onWeiboException(new WeiboException("无法连接微博服务器，请稍后再试"));
            }
        });
    }
}
