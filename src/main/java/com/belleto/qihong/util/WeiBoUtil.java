/*
 * Shares text, an image and a video link to Weibo through the application's IWeiboShareAPI, with
 * private helpers building each part of a WeiboMultiMessage. The OAuth token saved by
 * AccessTokenKeeper is sent with the request. A token returned on completion is written back, so
 * later shares read the newer one.
 */
package com.belleto.qihong.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.belleto.qihong.MyApplication;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;

public class WeiBoUtil {
    public static void shareToWB(String shareText, Bitmap resource, String shareUrl, final Activity activity, final MyApplication application) {
        IWeiboShareAPI weiboShareAPI = application.weiboShareAPI;
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // Each part is added only when its input is present, so any mix of text, image and video
        // can be sent.
        if (!TextUtils.isEmpty(shareText)) {
            weiboMessage.textObject = getTextObj(shareText);
        }
        if (resource != null) {
            weiboMessage.imageObject = getImageObj(resource);
        }
        if (!TextUtils.isEmpty(shareUrl)) {
            // The share URL is sent as the action URL of a video object, not as a webpage object.
            weiboMessage.mediaObject = getVideoObj(shareUrl);
        }
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds is the transaction ID for this request.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        // If the client's support level is below this value, only a toast is shown and no request
        // is sent.
        if (weiboShareAPI.getWeiboAppSupportAPI() < 10351) {
            ToastUtil.show(application, "当前版本不支持分享多条消息,请下载最新微博客户端");
        } else {
            AuthInfo mAuthInfo = new AuthInfo(application, "YOUR_WEIBO_APP_KEY", "http://www.baidu.com", "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "invitation_write");
            Oauth2AccessToken mAccessToken = AccessTokenKeeper.readAccessToken(application);
            // An empty string is passed when no token was saved.
            String token = "";
            if (mAccessToken != null) {
                token = mAccessToken.getToken();
            }
            weiboShareAPI.sendRequest(activity, request, mAuthInfo, token, new WeiboAuthListener() {

                @Override
                public void onWeiboException(WeiboException e) {
                    ToastUtil.show(application, "分享异常：" + e);
                }

                @Override
                public void onComplete(Bundle bundle) {
                    // The token parsed from the callback bundle replaces the saved one, while
                    // cancel and exception callbacks leave it untouched.
                    Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                    AccessTokenKeeper.writeAccessToken(application, newToken);
                }

                @Override
                public void onCancel() {
                }
            });

        }
    }

    private static VideoObject getVideoObj(String shareUrl) {
        VideoObject videoObject = new VideoObject();
        // generateGUID gives each object a fresh identify value. Only actionUrl comes from the
        // caller; title, description, data URLs, the duration of 10 and the default text are
        // fixed.
        videoObject.identify = Utility.generateGUID();
        videoObject.title = "test";
        videoObject.description = "test";
        videoObject.actionUrl = shareUrl;
        videoObject.dataUrl = "www.weibo.com";
        videoObject.dataHdUrl = "www.weibo.com";
        videoObject.duration = 10;
        videoObject.defaultText = "起烘";

        return videoObject;
    }

    // 创建文本消息对象。
    private static TextObject getTextObj(String shareTitle) {
        TextObject textObject = new TextObject();
        textObject.text = shareTitle;
        return textObject;
    }

    // 创建图片消息对象。
    private static ImageObject getImageObj(Bitmap resource) {
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(resource);
        return imageObject;
    }

    /**
     * Builds a webpage object from the description and action URL, with a fixed title, an empty
     * default text and a fresh GUID.
     */
    private static WebpageObject getWebpageObj(String desc, String actionUrl) {
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.description = desc;
        mediaObject.title = "超级好吃";
        mediaObject.actionUrl = actionUrl;
        mediaObject.defaultText = "";
        return mediaObject;
    }
}
