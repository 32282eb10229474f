/*
 * Receives WeChat SDK callbacks and turns a successful WeChat authorization into an app login.
 * onCreate and onNewIntent pass the intent to handleIntent, which reads a SendAuth response from
 * its extras. On success, a background thread exchanges the code for an openid and access token,
 * then the main thread runs the chain requestWXUserInfo, requestLogin, and requestRegister if
 * login fails. Each Volley callback first dereferences a weak reference to this activity and does
 * nothing if it is gone. A successful login or registration stores the user and opens MainActivity
 * on the Mine tab.
 */
package com.belleto.qihong.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belleto.qihong.Constant;
import com.belleto.qihong.MyApplication;
import com.belleto.qihong.R;
import com.belleto.qihong.activity.MainActivity;
import com.belleto.qihong.activity.base.BaseActivity;
import com.belleto.qihong.api.APIManager;
import com.belleto.qihong.manager.LoginManager;
import com.belleto.qihong.manager.SettingsManager;
import com.belleto.qihong.pojo.User;
import com.belleto.qihong.pojo.WXUser;
import com.belleto.qihong.util.Log;
import com.belleto.qihong.util.ToastUtil;
import com.belleto.qihong.util.WeChatUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 微信的两个回调
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    public static final String TAG = "WXEntryActivity";

    /**
     * The launching intent is handled first and the activity then finishes at once, so the token
     * exchange and later requests keep running asynchronously after finish() and reach the UI only
     * through the weak reference checks.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Passes the current intent back into the SDK with this activity as the event handler
        // before the request type is examined.
        MyApplication application = (MyApplication) getApplication();
        application.wxAPI.handleIntent(getIntent(), this);

        // Type 4 is treated as a ShowMessageFromWX request; the casts below depend on that, and
        // every other type is ignored.
        switch (baseReq.getType()) {
            case 4:
                // 从微信启动第三方，展示微信传来的消息
                WXMediaMessage wxMsg = ((ShowMessageFromWX.Req) baseReq).message;
                WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;

                StringBuilder msg = new StringBuilder(); // 组织一个待显示的消息内容
                msg.append("description: ");
                msg.append(wxMsg.description);
                msg.append("\n");
                msg.append("extInfo: ");
                msg.append(obj.extInfo);
                msg.append("\n");
                msg.append("filePath: ");
                msg.append(obj.filePath);
                // The assembled description, extInfo and filePath are both logged and shown as a
                // toast.
                Log.d(TAG, "msg=" + msg.toString());

                ToastUtil.show(this, msg.toString());
                break;
            default:
                break;
        }
    }

    /**
     * Maps the SDK result code to a string resource and toasts it: for example ERR_USER_CANCEL
     * shows errcode_cancel, and any code not listed falls to errcode_unknown.
     */
    @Override
    public void onResp(BaseResp baseResp) {

        int resultResId;
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                resultResId = R.string.errcode_success;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                resultResId = R.string.errcode_cancel;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                resultResId = R.string.errcode_deny;
                break;
            default:
                resultResId = R.string.errcode_unknown;
                break;
        }
        ToastUtil.show(this, getString(resultResId));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Only an ERR_OK response with a non-empty code starts the login chain; a null or empty code,
     * a denial or a cancellation leaves it at that.
     */
    private void handleIntent(Intent intent) {
        SendAuth.Resp resp = new SendAuth.Resp(intent.getExtras());
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            String respCode = resp.code;
            if (!TextUtils.isEmpty(respCode)) {
                // The token exchange runs on a plain worker thread so the blocking
                // WeChatUtil.getToken call stays off the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A null or malformed result, or a missing "openid" or "access_token" key,
                        // makes JSONObject throw; the exception is only printed and the chain
                        // stops without feedback.
                        String result = WeChatUtil.getToken(respCode);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            final String openId = jsonObject.getString("openid");
                            final String accessToken = jsonObject.getString("access_token");
                            runOnUiThread(new Runnable() { // 界面和请求回到主线程
                                @Override
                                public void run() {
                                    requestWXUserInfo(openId, accessToken);  // 请求微信个人信息
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

            }
        } else if (resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
        }

    }

    /**
     * Last step of the chain, reached only when login is rejected: registers the WeChat id as
     * UserName with an empty password and Type "2". It stores credentials and opens the Mine tab
     * on the same success test as requestLogin; otherwise it shows a failure toast.
     */
    private void requestRegister(final String id, final String nickName, final String userPicUrl) {
        showLoading(false);
        Hashtable<String, String> parameters = new Hashtable<String, String>();
        parameters.put("UserName", id);
        parameters.put("Nickname", nickName);
        parameters.put("Password", "");
        parameters.put("UserPic", userPicUrl);
        parameters.put("Type", "2");
        // This local reference shadows the weakThis field; both point at this activity.
        final WeakReference<WXEntryActivity> weakThis = new WeakReference<WXEntryActivity>(this);
        APIManager.getInstance(this).userRegister(parameters, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                WXEntryActivity weakActivity = weakThis.get();
                if (weakActivity != null) {
                    weakActivity.hideLoading();
                    weakActivity.showException(error);
                }
            }
        }, new Response.Listener<User>() {
            public void onResponse(User response) {
                WXEntryActivity weakActivity = weakThis.get();
                if (weakActivity != null) {
                    weakActivity.hideLoading();
                    // Success needs both hasError to return false and a non-empty userID; either
                    // check failing counts as a failed registration.
                    if (!weakActivity.hasError(response, false) && !TextUtils.isEmpty(response.userID)) {
                        LoginManager.getInstance(WXEntryActivity.this).setUserName(id);
                        LoginManager.getInstance(WXEntryActivity.this).setUserPW("");
                        SettingsManager.saveUser(response);
                        goMine();
                    } else {
                        ToastUtil.show(weakActivity, "注册失败(┬＿┬)");
                    }
                }
            }
        });
    }

    /**
     * Weak handle used by the requestWXUserInfo and requestLogin callbacks; when get() returns
     * null they skip hiding the loader and every later step.
     */
    private final WeakReference<WXEntryActivity> weakThis = new WeakReference<WXEntryActivity>(this);

    /**
     * Fetches the WeChat profile for the given openid and access token, then logs in with the
     * openid prefixed by "wx"; a null profile stops the chain with a toast.
     */
    private void requestWXUserInfo(final String openId, String accessToken) {
        showLoading(false);
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("openid", openId);
        params.put("access_token", accessToken);
        APIManager.getInstance(this).getWXUser(params, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                WXEntryActivity weakActivity = weakThis.get();
                if (weakActivity != null) {
                    weakActivity.hideLoading();
                    weakActivity.showException(error);
                }
            }
        }, new Response.Listener<WXUser>() {
            public void onResponse(WXUser response) {
                WXEntryActivity weakActivity = weakThis.get();
                if (weakActivity != null) {
                    weakActivity.hideLoading();
                    if (response == null) {
                        ToastUtil.show(weakActivity, "获取用户信息失败");
                        return;
                    }
                    // The login id is "wx" plus the openid, for example openid "abc" gives
                    // "wxabc"; the nickname and picture are carried along in case registration is
                    // needed.
                    requestLogin("wx" + openId, response.nickname, response.headimgurl);
                }
            }
        });
    }

    /**
     * Logs in with the prefixed WeChat id, an empty password and Type "2". Success saves the user
     * name, an empty password and the returned User, then opens the Mine tab.
     */
    private void requestLogin(final String id, final String nickName, final String userPicUrl) {
        showLoading(false);
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("UserLoginID", id);
        params.put("password", "");
        params.put("Type", "2");
        APIManager.getInstance(this).userLogin(params, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                WXEntryActivity weakActivity = weakThis.get();
                if (weakActivity != null) {
                    weakActivity.hideLoading();
                    weakActivity.showException(error);
                }
            }
        }, new Response.Listener<User>() {
            public void onResponse(User response) {
                WXEntryActivity weakActivity = weakThis.get();
                if (weakActivity != null) {
                    weakActivity.hideLoading();
                    if (!weakActivity.hasError(response, false) && !TextUtils.isEmpty(response.userID)) {
                        LoginManager.getInstance(WXEntryActivity.this).setUserName(id);
                        LoginManager.getInstance(WXEntryActivity.this).setUserPW("");
                        SettingsManager.saveUser(response);
                        goMine();
                    } else {
                        // A login rejected for any reason, by hasError or an empty userID, goes on
                        // to registration with the same id, nickname and picture; a network error
                        // goes to showException instead.
                        requestRegister(id, nickName, userPicUrl);
                    }
                }
            }
        });
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity forward and drops activities above
     * it, and the extra selects the Mine tab.
     */
    private void goMine() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(Constant.TAB_POSITION_KEY_MINE, MainActivity.TabPosition.Mine);
        startActivity(intent);
    }

}
