/*
 * Signs a user in either with an account and password or through WeChat, Weibo or QQ. Each button
 * handler sets isThirdLogin and thirdTag before starting a flow, and the Weibo and QQ flows gather
 * a platform ID and nickname into thirdId and thirdNickName before calling requestLogin with a
 * prefixed account and a Type code. On success, requestLogin stores the account name and the
 * password as returned by Util.Encrypt in LoginManager, and the user in SettingsManager. A failed
 * platform login falls through to requestRegister, which creates the account instead. These fields
 * are shared across asynchronous callbacks, so each reply reads whatever values they hold when it
 * arrives.
 */
package com.belleto.qihong.activity.mine;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belleto.qihong.MyApplication;
import com.belleto.qihong.R;
import com.belleto.qihong.activity.base.BaseActivity;
import com.belleto.qihong.activity.recipe.RecipeDetailActivity;
import com.belleto.qihong.api.APIManager;
import com.belleto.qihong.logins.weibo.UsersAPI;
import com.belleto.qihong.manager.LoginManager;
import com.belleto.qihong.manager.SettingsManager;
import com.belleto.qihong.pojo.User;
import com.belleto.qihong.util.AccessTokenKeeper;
import com.belleto.qihong.util.AndroidUtil;
import com.belleto.qihong.util.Log;
import com.belleto.qihong.util.ToastUtil;
import com.belleto.qihong.util.Util;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**********
 * 登录
 ***********/
public class LoginActivity extends BaseActivity {

    private EditText mAccount;
    private EditText mPwd;
    private ImageView mReturnBack;
    private TextView mLogin;
    private TextView tvPhoneRegister;
    private TextView tvForgetPw;

    private ImageView ivWeiXinLogin;

    private ImageView ivWeiBoLogin;
    /**
     * Weibo token read from storage by AccessTokenKeeper; its uid becomes thirdId.
     */
    private Oauth2AccessToken accessToken;

    private ImageView ivQQLogin;
    private Tencent tencent;
    /**
     * Set from the EXTRA_KEY_BOOLEAN extra; when true, a successful requestLogin returns to
     * RecipeDetailActivity in chooseToGo.
     */
    private boolean isFromRecipeDetailActivity;
    /**
     * Switches requestLogin between local form checks with an encrypted password and an empty
     * password for platform accounts; it also decides whether a failed login turns into
     * registration.
     */
    private boolean isThirdLogin = false; // 区分第三方登录 
    /**
     * Platform name, "WeChat", "WeiBo" or "QQ", which requestRegister maps to its Type code.
     */
    private String thirdTag;
    /**
     * Raw platform user ID before the "wb" or "qq" prefix is added.
     */
    private String thirdId;
    /**
     * Platform nickname sent on registration; it stays null until a profile call fills it, and in
     * that case an empty nickname is sent.
     */
    private String thirdNickName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findViews();
        setUp();
        registerListener();
    }

    private void findViews() {
        mAccount = (EditText) findViewById(R.id.etAccount);
        mPwd = (EditText) findViewById(R.id.etPwd);
        mLogin = (TextView) findViewById(R.id.tvLogin);
        mReturnBack = (ImageView) findViewById(R.id.ivReturnBack);
        tvPhoneRegister = (TextView) findViewById(R.id.tvPhoneRegister);
        tvForgetPw = (TextView) findViewById(R.id.tvForgetPw);

        ivWeiXinLogin = (ImageView) findViewById(R.id.ivWeiXinLogin);
        ivWeiBoLogin = (ImageView) findViewById(R.id.ivWeiBoLogin);
        ivQQLogin = (ImageView) findViewById(R.id.ivQQLogin);

    }

    private void setUp() {
        isHeaderTitleBarVisible(false);
        isFromRecipeDetailActivity = getIntent().getBooleanExtra("EXTRA_KEY_BOOLEAN", false);
    }

    private void registerListener() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == mLogin) { // 登录
                    // The form login clears the flag so that an earlier platform attempt does not
                    // skip validation; Type "0" marks an own account.
                    isThirdLogin = false;
                    String account = mAccount.getText().toString().trim();
                    String password = mPwd.getText().toString().trim();
                    requestLogin(account, password, "0");
                } else if (v == mReturnBack) { // 返回
                    finish();
                } else if (v == tvPhoneRegister) { // 注册
                    // Register and forgot-password both open PhoneRegisterActivity; they differ
                    // only in the isRegister extra, which is set to true for registering.
                    Intent intent = new Intent(LoginActivity.this, PhoneRegisterActivity.class);
                    intent.putExtra("isRegister", true);
                    startActivity(intent);
                } else if (v == tvForgetPw) { // 忘记密码
                    Intent intent = new Intent(LoginActivity.this, PhoneRegisterActivity.class);
                    startActivity(intent);
                } else if (v == ivWeiXinLogin) { //微信登录
                    isThirdLogin = true;
                    thirdTag = "WeChat";
                    loginWithWeiXin();
                } else if (v == ivWeiBoLogin) { // 微博登录
                    isThirdLogin = true;
                    thirdTag = "WeiBo";
                    loginWithWeiBo();
                } else if (v == ivQQLogin) {
                    isThirdLogin = true;
                    thirdTag = "QQ";
                    loginWithQQ();
                }
            }
        };
        mLogin.setOnClickListener(listener);
        mReturnBack.setOnClickListener(listener);
        tvPhoneRegister.setOnClickListener(listener);
        tvForgetPw.setOnClickListener(listener);

        ivWeiXinLogin.setOnClickListener(listener);
        ivWeiBoLogin.setOnClickListener(listener);
        ivQQLogin.setOnClickListener(listener);
    }

    /**
     * 微信登录
     */
    private void loginWithWeiXin() {
        MyApplication myApplication = getMyApplication();
        boolean wxAppInstalled = myApplication.wxAPI.isWXAppInstalled();
        if (!wxAppInstalled) { // 判断用户是否安装了微信
            ToastUtil.show(this, "您还没有安装微信，请下载微信客户端");
        } else {
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo"; // 用于获取用户微信资料
            req.state = "qihong+123"; // 用于保持请求和回调的状态，授权请求或原样带回
            // Only the authorization request is sent here; this class has no callback that turns a
            // WeChat reply into requestLogin.
            myApplication.wxAPI.sendReq(req);
        }
    }

    private void loginWithWeiBo() {
        // An empty stored token means no Weibo session is kept, so ssoAuth is called instead of
        // fetching the profile.
        accessToken = AccessTokenKeeper.readAccessToken(this);
        String token = accessToken.getToken();
        if (TextUtils.isEmpty(token)) {
            ssoAuth();
        } else {
            thirdId = accessToken.getUid();
            // The stored uid must be numeric here, because Long.parseLong throws on anything else.
            long uid = Long.parseLong(thirdId);
            UsersAPI usersAPI = new UsersAPI(this, "YOUR_WEIBO_APP_KEY", accessToken);
            usersAPI.show(uid, new RequestListener() {
                @Override
                public void onComplete(String s) {
                    Log.i("--weibo---", s);
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // Once the profile call returns screen_name, the login uses account "wb" +
                        // uid with Type "1"; for uid 123 the account is "wb123". A JSON error only
                        // prints the stack trace, so no login is attempted.
                        thirdNickName = jsonObject.getString("screen_name");
                        requestLogin("wb" + thirdId, "", "1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onWeiboException(WeiboException e) {
                    Log.i("--weibo--", e.getMessage());
                    ToastUtil.show(LoginActivity.this, e.getMessage());
                }
            });
        }
    }

    @Override
    protected void doWeiBoAuthSuccess() {
        accessToken = AccessTokenKeeper.readAccessToken(LoginActivity.this);
        String id = accessToken.getUid();
        requestLogin("wb" + id, "", "1");
    }

    private void loginWithQQ() {
        // The Tencent instance is created on first use and reused for later QQ logins.
        if (tencent == null) {
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        }
        tencent.login(this, "get_simple_userinfo", new IUiListener() {
            @Override
            public void onComplete(Object o) {
                try {
                    // The openid from the login result becomes thirdId; the nickname is then
                    // fetched with the session token before logging in. Errors and cancellation
                    // are ignored, so the user sees nothing.
                    JSONObject jsonObject = new JSONObject(o.toString());
                    if (jsonObject != null) {
                        thirdId = jsonObject.getString("openid");
                        if (!TextUtils.isEmpty(thirdId)) {
                            UserInfo info = new UserInfo(LoginActivity.this, tencent.getQQToken());
                            getQQUserInfo(info);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(UiError uiError) {
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void getQQUserInfo(UserInfo info) {
        info.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object o) {
                try {
                    JSONObject jsonObject = new JSONObject(o.toString());
                    thirdNickName = jsonObject.getString("nickname");
                    // QQ accounts are sent as "qq" + openid with Type "3".
                    requestLogin("qq" + thirdId, "", "3");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(UiError uiError) {
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void requestLogin(final String account, final String password, final String type) {
        // Form checks apply only to own accounts and stop at the first failure: empty account,
        // empty password, then fewer than 6 characters.
        if (!isThirdLogin) {
            if (TextUtils.isEmpty(account)) {
                AndroidUtil.setError(mAccount, R.string.phone_register_accout);
                return;
            }
            if (TextUtils.isEmpty(password)) {
                AndroidUtil.setError(mPwd, R.string.code);
                return;
            }
            if (password.length() < 6) {
                AndroidUtil.setError(mPwd, R.string.register_dialog_pw);
                return;
            }
        }

        showLoading(false);
        Hashtable<String, String> parameters = new Hashtable<>();
        // Platform logins send an empty password; own accounts send the password as returned by
        // Util.Encrypt with "SHA-256".
        if (isThirdLogin) {
            parameters.put("password", "");
        } else {
            parameters.put("password", Util.Encrypt(password, "SHA-256"));
        }
        parameters.put("UserLoginID", account);
        parameters.put("Type", type);
        // The callbacks hold the activity only weakly and skip all work once it has been
        // collected, so a reply that arrives after the screen is gone changes nothing.
        final WeakReference<LoginActivity> weakThis = new WeakReference<>(this);
        APIManager.getInstance(this).userLogin(parameters, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoginActivity activity = weakThis.get();
                if (activity != null) {
                    activity.hideLoading();
                    activity.showException(error);
                }
            }
        }, new Response.Listener<User>() {
            @Override
            public void onResponse(User response) {
                LoginActivity activity = weakThis.get();
                if (activity != null) {
                    activity.hideLoading();
                    // A reply counts as failed if hasError reports an error or the reply has no
                    // userID. isThirdLogin is read here, when the reply arrives, not when the
                    // request started; a failed platform login becomes a registration with the
                    // same prefixed account.
                    if (activity.hasError(response, false) || TextUtils.isEmpty(response.userID)) {
                        if (isThirdLogin) {
                            // 第三方账号登录失败时改为注册
                            requestRegister(account);
                        } else
                            activity.showDialog();
                    } else {
                        // On success, LoginManager keeps the account name and either the same
                        // Util.Encrypt value or an empty string for platform logins; then the user
                        // is saved and the screen moves on.
                        LoginManager.getInstance(LoginActivity.this).setUserName(account);
                        if (isThirdLogin) {
                            LoginManager.getInstance(LoginActivity.this).setUserPW("");
                        } else {
                            LoginManager.getInstance(LoginActivity.this).setUserPW(Util.Encrypt(password, "SHA-256"));
                        }
                        SettingsManager.saveUser(response);
                        activity.chooseToGo();
                    }
                }
            }
        });
    }

    //    注册
    private void requestRegister(final String account) {
        showLoading(false);
        Hashtable<String, String> parameters = new Hashtable<>();
        // Registration sends no password and no picture; the account is the prefixed platform ID,
        // for example "qq" + openid.
        parameters.put("Password", "");
        parameters.put("UserName", account);
        parameters.put("Nickname", thirdNickName == null ? "" : thirdNickName);
        parameters.put("UserPic", "");
        // Type is "1" for Weibo and "3" for QQ; for any other tag, such as "WeChat", no Type key
        // is sent.
        if (thirdTag.equals("WeiBo")) {
            parameters.put("Type", "1");
        } else if (thirdTag.equals("QQ")) {
            parameters.put("Type", "3");
        }
        final WeakReference<LoginActivity> weakThis = new WeakReference<>(this);
        APIManager.getInstance(this).userRegister(parameters, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoginActivity activity = weakThis.get();
                if (activity != null) {
                    activity.hideLoading();
                    activity.showException(error);
                }
            }
        }, new Response.Listener<User>() {
            @Override
            public void onResponse(User response) {
                LoginActivity activity = weakThis.get();
                if (activity != null) {
                    activity.hideLoading();
                    if (activity.hasError(response, false) || TextUtils.isEmpty(response.userID)) {
                        ToastUtil.show(activity, "注册失败(┬＿┬)");
                    } else {
                        // A successful registration stores credentials the same way as a platform
                        // login but finishes directly rather than through chooseToGo, so it never
                        // returns to RecipeDetailActivity.
                        LoginManager.getInstance(LoginActivity.this).setUserName(account);
                        LoginManager.getInstance(LoginActivity.this).setUserPW("");
                        SettingsManager.saveUser(response);
                        LoginActivity.this.finish();
                    }
                }
            }
        });
    }


    private void showDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.login_dialog_title));
        dialog.setMessage(getString(R.string.login_dialog_content));
        // With a null listener the button only dismisses the dialog, leaving the user on the form
        // to try again.
        dialog.setPositiveButton(getString(R.string.commit), null);
        dialog.create().show();
    }

    private void chooseToGo() {
        if (isFromRecipeDetailActivity) {
            Intent jumpToRecipeDetailActivity = new Intent(LoginActivity.this, RecipeDetailActivity.class);
            // If a RecipeDetailActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP brings it
            // forward and closes the activities above it instead of stacking a second copy; this
            // screen finishes in either case.
            jumpToRecipeDetailActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(jumpToRecipeDetailActivity);
        }
        finish();
    }

}
