// Stand-in for the Weibo SDK: no Weibo app and no outside host are reached; a sign-in answers, on the
// main thread, as if the user declined (the listener's onCancel).
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(final WeiboAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    /**
     * No sign-in screen is started, so no result comes back for it.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
