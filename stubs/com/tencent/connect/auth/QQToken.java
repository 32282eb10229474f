// Stand-in for the QQ connect SDK: the app's QQ session; no one signs in here, so it holds only the app id.
package com.tencent.connect.auth;

public class QQToken {

    private String mAppId;

    public QQToken(String appId) {
        mAppId = appId;
    }
}
