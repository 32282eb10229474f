/*
 * Shares web pages, videos and images to WeChat chats, Moments or favorites through the
 * application's IWXAPI, and calls the WeChat OAuth endpoints for a token, openid and nickname. The
 * public share methods only fix the scene and video flag, then hand off to share or shareImg.
 * Those fill a WXMediaMessage, attach a PNG thumbnail from bmpToByteArray and send a
 * SendMessageToWX request. The OAuth helpers post through BaseHttp and return null when the call
 * or JSON parsing fails.
 */
package com.belleto.qihong.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.belleto.qihong.Constant;
import com.belleto.qihong.MyApplication;
import com.belleto.qihong.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

public class WeChatUtil {
    /**
     * Edge length in pixels of the square thumbnail that shareImg makes.
     */
    private final static int THUMB_SIZE = 150;

    /**
     * The overloads without isVideo share a web page.
     */
    public static void shareToCircle(String title, String shareContent, Bitmap bitmap, String shareUrl, MyApplication application) {
        shareToCircle(title, shareContent, bitmap, shareUrl, application, false);
    }

    public static void shareToFriend(String title, String shareContent, Bitmap bitmap, String shareUrl, MyApplication application) {
        shareToFriend(title, shareContent, bitmap, shareUrl, application, false);
    }

    public static void shareToFavorite(String title, String shareContent, Bitmap bitmap, String shareUrl, MyApplication application) {
        shareToFavorite(title, shareContent, bitmap, shareUrl, application, false);
    }

    public static void shareToCircle(String title, String shareContent, Bitmap bitmap, String shareUrl, MyApplication application, boolean isVideo) {
        share(title, shareContent, bitmap, shareUrl, application, SendMessageToWX.Req.WXSceneTimeline, isVideo);
    }

    public static void shareToFriend(String title, String shareContent, Bitmap bitmap, String shareUrl, MyApplication application, boolean isVideo) {
        share(title, shareContent, bitmap, shareUrl, application, SendMessageToWX.Req.WXSceneSession, isVideo);
    }

    public static void shareToFavorite(String title, String shareContent, Bitmap bitmap, String shareUrl, MyApplication application, boolean isVideo) {
        share(title, shareContent, bitmap, shareUrl, application, SendMessageToWX.Req.WXSceneFavorite, isVideo);
    }

    public static void shareImgToFriend(Bitmap bitmap, MyApplication application) {
        shareImg(bitmap, application, SendMessageToWX.Req.WXSceneSession);
    }

    public static void shareImgToCircle(Bitmap bitmap, MyApplication application) {
        shareImg(bitmap, application, SendMessageToWX.Req.WXSceneTimeline);
    }

    public static void shareImgToFavorite(Bitmap bitmap, MyApplication application) {
        shareImg(bitmap, application, SendMessageToWX.Req.WXSceneFavorite);
    }

    private static void shareImg(Bitmap bitmap, MyApplication application, int scene) {
        IWXAPI wxAPI = application.wxAPI;
        WXImageObject imageObject = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;
        // A null or recycled bitmap is replaced with the app icon so a thumbnail can still be
        // made. The image object above was already built from the original argument.
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = BitmapFactory.decodeResource(application.getResources(),
                    R.drawable.icon);
        }
        // The thumbnail is the bitmap scaled down to THUMB_SIZE square: the SDK refuses a large one.
        msg.thumbData = bmpToByteArray(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true), true);
        // bmpToByteArray already recycled the scaled copy, and this line frees the source too, so
        // the caller's bitmap cannot be drawn after sharing.
        bitmap.recycle();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds is the transaction ID that links WeChat's response to
        // this request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene;
        // Without the WeChat app only a toast is shown and nothing is sent.
        if (!wxAPI.isWXAppInstalled()) {
            ToastUtil.show(application, "当前未安装微信客户端");
        } else {
            // For a Moments share, a support level below this threshold shows a warning toast, and
            // the request is still sent.
            if (wxAPI.getWXAppSupportAPI() < 0x21020001 && scene == SendMessageToWX.Req.WXSceneTimeline) {
                ToastUtil.show(application, "你的微信版本不支持分享到朋友圈");
            }
            wxAPI.sendReq(req);

        }
    }

    private static void share(String title, String shareContent, Bitmap bitmap, String shareUrl, MyApplication application, int scene, boolean isVideo) {
        IWXAPI wxAPI = application.wxAPI;
        WXVideoObject video = new WXVideoObject();
        WXWebpageObject webpage = new WXWebpageObject();
        WXMediaMessage msg = null;
        // isVideo picks the media type: the URL goes into videoUrl of a video object or webpageUrl
        // of a webpage object.
        if (isVideo) {
            video.videoUrl = shareUrl;
            msg = new WXMediaMessage(video);
        } else {
            webpage.webpageUrl = shareUrl;
            msg = new WXMediaMessage(webpage);
        }
        msg.title = title;
        msg.description = shareContent;
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = BitmapFactory.decodeResource(application.getResources(),
                    R.drawable.icon);
        }
        // Unlike shareImg, this thumbnail is the full-size bitmap, and passing true recycles the
        // caller's bitmap.
        msg.thumbData = bmpToByteArray(bitmap, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene;
        if (!wxAPI.isWXAppInstalled()) {
            ToastUtil.show(application, "当前未安装微信客户端");
        } else {
            if (wxAPI.getWXAppSupportAPI() < 0x21020001 && scene == SendMessageToWX.Req.WXSceneTimeline) {
                ToastUtil.show(application, "你的微信版本不支持分享到朋友圈");
            }
            wxAPI.sendReq(req);
        }
    }

    /**
     * PNG is lossless, so the quality value 100 does not change the bytes. When needRecycle is
     * true, bmp is freed after compressing and must not be used again. The bytes are already in
     * the stream at that point, so reading them afterwards still works.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取微信的openId
     */
    public static String getOpenId(String tempCode) {
        String openId = null;
        String token;
        // The code is sent to the access_token endpoint with the app ID, the app secret and the
        // authorization_code grant type.
        String str = "https://api.weixin.qq.com/sns/oauth2/access_token?" + tempCode + "&appid="
                + Constant.WeChat_APP_ID + "&secret=" + Constant.WeChat_APP_SECRET + "&code=" + tempCode
                + "&grant_type=authorization_code";
        try {
            token = BaseHttp.postForm(str, null, null);
            if (token != null) {
                JSONObject tempJsonObject = new JSONObject(token);
                // getString throws when the response has no "openid" field, for example an error
                // reply, and the catch then leaves openId null.
                openId = tempJsonObject.getString("openid");
                Log.i("--openId--", openId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return openId;
    }

    /**
     * 获取微信的token
     */
    public static String getToken(String tempCode) {
        String token = null;
        String str = "https://api.weixin.qq.com/sns/oauth2/access_token?" + tempCode + "&appid="
                + Constant.WeChat_APP_ID + "&secret=" + Constant.WeChat_APP_SECRET + "&code=" + tempCode
                + "&grant_type=authorization_code";
        try {
            // The whole response body is returned as JSON text, not one field, or null if the post
            // throws.
            token = BaseHttp.postForm(str, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return token;

    }

    /**
     * token and openId are put into the query without encoding, so token must be the bare access
     * token value. Returns the "nickname" field, or null on any failure.
     */
    public static String getNickName(String token, String openId) {
        String nickName = null;
        String str = "https://api.weixin.qq.com/sns/userinfo?access_token="
                + token + "&openid="
                + openId;
        try {
            String result = BaseHttp.postForm(str, null, null);
            if (result != null) {
                JSONObject ob = new JSONObject(result);
                nickName = ob.getString("nickname");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nickName;
    }
}
