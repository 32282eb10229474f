// Stand-in for the Weibo SDK: no Weibo app and no outside host are reached. The handle reports a
// Weibo app new enough for multi-part shares; a share request is accepted and goes nowhere, and its
// listener is not called.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new StandInAPI();
    }

    private static class StandInAPI implements IWeiboShareAPI {

        // The level the callers need for multi-part shares.
        private static final int SUPPORT_API = 10351;

        @Override
        public boolean registerApp() {
            return true;
        }

        @Override
        public int getWeiboAppSupportAPI() {
            return SUPPORT_API;
        }

        @Override
        public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo, String token, WeiboAuthListener listener) {
            return true;
        }
    }
}
