/*
 * Shows the account page: the login form and third-party login buttons when no user is stored, or
 * a profile panel with navigation links once one is. setContentView binds the views, reads the
 * arguments, picks the layout and wires one shared click listener; onResume and showFragment
 * repeat the layout choice and the unread badge refresh. Own-account, Weibo and QQ logins all end
 * in requestLogin, which saves the returned user and calls checkLogin to switch panels. For
 * third-party logins that find no account, it registers one instead. Logout clears the stored
 * session and reopens MainActivity on the recommend tab.
 */
package com.belleto.qihong.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belleto.qihong.Constant;
import com.belleto.qihong.MyApplication;
import com.belleto.qihong.R;
import com.belleto.qihong.activity.MainActivity;
import com.belleto.qihong.activity.base.BaseActivity;
import com.belleto.qihong.activity.baking.BakingRecordActivity;
import com.belleto.qihong.activity.mine.CollectionActivity;
import com.belleto.qihong.activity.mine.MessageActivity;
import com.belleto.qihong.activity.mine.PhoneRegisterActivity;
import com.belleto.qihong.activity.mine.PwdUpdateActivity;
import com.belleto.qihong.activity.mine.RegisterActivity;
import com.belleto.qihong.activity.mine.UpdateUserHeadActivity;
import com.belleto.qihong.activity.mine.UserCenterActivity;
import com.belleto.qihong.api.APIManager;
import com.belleto.qihong.compoment.CircleImageView;
import com.belleto.qihong.fragment.base.BaseFragment;
import com.belleto.qihong.logins.weibo.UsersAPI;
import com.belleto.qihong.manager.LoginManager;
import com.belleto.qihong.manager.SettingsManager;
import com.belleto.qihong.pojo.BaseModel;
import com.belleto.qihong.pojo.User;
import com.belleto.qihong.util.AccessTokenKeeper;
import com.belleto.qihong.util.AndroidUtil;
import com.belleto.qihong.util.Log;
import com.belleto.qihong.util.StringUtil;
import com.belleto.qihong.util.ToastUtil;
import com.belleto.qihong.util.Util;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.squareup.picasso.Picasso;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.fb.FeedbackAgent;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends BaseFragment {

    private LinearLayout llLogined;

    private RelativeLayout rlNoLogin;

    private TextView tvRecord;

    private TextView tvLoginOut;

    private TextView tvLogin;

    private TextView tvRegister;

    //头像
    private CircleImageView ivHeaderImage;

    //关闭按钮
    private ImageView ivDelete;

    //昵称
    private TextView tvPersonName;

    //米基个人中心
    private TextView tvCenter;

    //修改密码
    private TextView tvResetPwd;

    //意见反馈
    private TextView tvFeedBack;

    //我的收藏
    private TextView tvCollection;

    //我的消息
    private RelativeLayout rlMyMessage;

    //消息底数
    private TextView tvMessageSum;

    /**
     * 登陆数据
     */
    private EditText etAccount;
    private EditText etPwd;
    private TextView tvPhoneRegister;
    private TextView tvForgetPwd;
    /**
     * 三个第三方登录
     */
    private ImageView ivWeiXinLogin;
    private ImageView ivWeiBoLogin;
    private ImageView ivQQLogin;
    private View line;

    /**
     * Set from the fragment arguments in setUp; it decides whether the close icon is visible.
     */
    private boolean isShowDeleteIcon;

    //用户ID
    private String userId;
    // Loginout Dialog
    private AlertDialog logoutDialog;
    //WeiBo
    private Oauth2AccessToken accessToken;
    //QQ
    private Tencent tencent;
    /**
     * Profile data from the Weibo or QQ callbacks. thirdId becomes the login account with a "wb"
     * or "qq" prefix, and the nickname and picture URL are sent when requestRegister
     * auto-registers.
     */
    private String thirdId;
    private String thirdNickName;
    private String thirdUserPicUrl;
    private String thirdTag;
    /**
     * Selects the flow in requestLogin: it skips form validation, sends an empty password and
     * auto-registers on failure. Each login button sets it before starting its flow.
     */
    private boolean isThirdLogin = false;


    @Override
    public void setContentView(LayoutInflater inflater, ViewGroup mLayerContextView) {
        // findView must run first, because setUp, checkLogin and regsiterListener all dereference
        // the bound view fields.
        View view = inflater.inflate(R.layout.fragment_mine, mLayerContextView);
        findView(view);
        setUp();
        checkLogin();
        regsiterListener();
    }

    /**
     * 根据是否已登录显示相应界面
     */
    private void checkLogin() {
        // The stored user alone decides the layout: null shows the login form, anything else shows
        // the profile panel filled from that user.
        User user = SettingsManager.getUser();
        if (user == null) {
            isShowNoLoginLayout(true);
            isShowLoginedLayout(false);
        } else {
            isShowNoLoginLayout(false);
            isShowLoginedLayout(true);
            initMineData(user);
        }
    }

    private void isShowLoginedLayout(boolean isShow) {
        if (llLogined != null) {
            llLogined.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    private void isShowNoLoginLayout(boolean isShow) {
        if (rlNoLogin != null) {
            rlNoLogin.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 初始化个人信息性信息
     */
    private void initMineData(User user) {
        if (!TextUtils.isEmpty(user.userPic)) {
            // The default header drawable serves as both the placeholder and the error image, so a
            // failed download still shows an avatar.
            Picasso.with(getActivity()).load(user.userPic).placeholder(R.drawable.header).error(R.drawable.header).into(ivHeaderImage);
        } else {
            Picasso.with(getActivity()).load(R.drawable.header).into(ivHeaderImage);
        }
        tvPersonName.setText(StringUtil.null2EmptyString(user.nickname));//昵称
        userId = user.userID; //用户ID

        // This flag is written by requestLogin just before the login request. For third-party
        // accounts it hides the change-password entry and its divider line.
        boolean visiable = SettingsManager.getInstance().isThirdLogin();
        tvResetPwd.setVisibility(visiable ? View.GONE : View.VISIBLE); //三路登录不显示改密码
        line.setVisibility(visiable ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only while visible; a hidden fragment is refreshed in showFragment instead.
        if (!isHidden()) {
            callNotificationCountAPI();
            checkLogin();
            updateUnreadCount();
        }
    }

    private void findView(View view) {
        llLogined = (LinearLayout) view.findViewById(R.id.llLogined);
        rlNoLogin = (RelativeLayout) view.findViewById(R.id.rlNoLogin);
        tvRecord = (TextView) view.findViewById(R.id.tvRecord);
        tvLoginOut = (TextView) view.findViewById(R.id.tvLoginOut);
        tvLogin = (TextView) view.findViewById(R.id.tvLogin);
        tvRegister = (TextView) view.findViewById(R.id.tvRegister);
        ivHeaderImage = (CircleImageView) view.findViewById(R.id.ivHeaderImage);
        ivDelete = (ImageView) view.findViewById(R.id.ivDelete);
        tvPersonName = (TextView) view.findViewById(R.id.tvPersonName);
        tvCenter = (TextView) view.findViewById(R.id.tvCenter);
        tvResetPwd = (TextView) view.findViewById(R.id.tvResetPwd);
        tvFeedBack = (TextView) view.findViewById(R.id.tvFeedBack);
        tvCollection = (TextView) view.findViewById(R.id.tvCollection);
        rlMyMessage = (RelativeLayout) view.findViewById(R.id.rlMyMessage);
        tvMessageSum = (TextView) view.findViewById(R.id.tvMessageSum);
        etAccount = (EditText) view.findViewById(R.id.etAccount);
        etPwd = (EditText) view.findViewById(R.id.etPwd);
        tvPhoneRegister = (TextView) view.findViewById(R.id.tvPhoneRegister);
        // The layout id here is tvForgetPw, while the field name is tvForgetPwd.
        tvForgetPwd = (TextView) view.findViewById(R.id.tvForgetPw);
        ivWeiXinLogin = (ImageView) view.findViewById(R.id.ivWeiXinLogin);
        ivWeiBoLogin = (ImageView) view.findViewById(R.id.ivWeiBoLogin);
        ivQQLogin = (ImageView) view.findViewById(R.id.ivQQLogin);
        line = view.findViewById(R.id.line);
    }

    private void setUp() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            ivDelete.setVisibility(View.GONE); //无参数时不显示关闭按钮
        } else {
            // Reads the same key again from getArguments(); the default false keeps the close icon
            // hidden when the key is missing.
            isShowDeleteIcon = getArguments().getBoolean("EXTRA_KEY_BOOLEAN", false);
            ivDelete.setVisibility(isShowDeleteIcon ? View.VISIBLE : View.GONE); //根据参数显示关闭按钮
        }
    }

    private void regsiterListener() {
        // One listener serves all sixteen clickable views. Some branches match by view id and
        // others by field reference, and the two match the same way because each field was bound
        // from its id in findView.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.tvRecord) { //烘培记录
                    Intent intent = new Intent(getActivity(), BakingRecordActivity.class);
                    intent.putExtra("EXTRA_KEY_STRING", "MineFragment");
                    intent.putExtra("EXTRA_USER_ID", userId);
                    startActivity(intent);
                } else if (v.getId() == R.id.tvLoginOut) { //退出登录
                    showLoginOutDialog();
                } else if (v.getId() == R.id.ivDelete) { //退出该页面
                    getActivity().finish();
                } else if (v == tvCenter) { //米基个人中心
                    Intent intent = new Intent(getActivity(), UserCenterActivity.class);
                    intent.putExtra("EXTRA_KEY_STRING", "MineFragment");
                    intent.putExtra("EXTRA_USER_ID", userId);
                    startActivity(intent);
                } else if (v == tvCollection) { //收藏
                    Intent intent = new Intent(getActivity(), CollectionActivity.class);
                    startActivity(intent);
                } else if (v == tvResetPwd) { //修改密码
                    Intent intent = new Intent(getActivity(), PwdUpdateActivity.class);
                    startActivity(intent);
                } else if (v == ivHeaderImage) { //修改头像
                    Intent intent = new Intent(getActivity(), UpdateUserHeadActivity.class);
                    startActivity(intent);
                } else if (v == tvFeedBack) { //意见反馈
                    FeedbackAgent feedBack = new FeedbackAgent(getActivity());
                    feedBack.startFeedbackActivity();
                } else if (v == rlMyMessage) { //我的消息
                    Intent intent = new Intent(getActivity(), MessageActivity.class);
                    startActivity(intent);
                    //登录注册
                } else if (v.getId() == R.id.tvLogin) {
                    // Resets the flag that an earlier third-party attempt may have left true, so
                    // the form input gets validated. Type "0" marks an own-account login.
                    isThirdLogin = false;
                    String account = etAccount.getText().toString().trim();
                    String pwd = etPwd.getText().toString().trim();
                    requestLogin(account, pwd, "0");
                } else if (v == tvRegister) { //注册
                    Intent intent = new Intent(getActivity(), RegisterActivity.class);
                    startActivity(intent);
                } else if (v.getId() == R.id.tvPhoneRegister) { //手机号注册界面
                    Intent intent = new Intent(getActivity(), PhoneRegisterActivity.class);
                    // The same PhoneRegisterActivity serves both registration and forgotten
                    // password; only this extra tells them apart.
                    intent.putExtra("isRegister", true);
                    startActivity(intent);
                } else if (v == tvForgetPwd) { //忘记密码
                    Intent intent = new Intent(getActivity(), PhoneRegisterActivity.class);
                    startActivity(intent);
                }
                /**
                 * 三条登录
                 */
                else if (v == ivWeiXinLogin) { //微信登录
                    // Each third-party branch sets thirdTag before starting its flow, because
                    // requestRegister later reads it to choose the registration Type.
                    isThirdLogin = true;
                    thirdTag = "WeChat";
                    loginWithWeiXin();

                } else if (v == ivWeiBoLogin) { //微博登录
                    isThirdLogin = true;
                    thirdTag = "WeiBo";
                    loginWithWeiBo();
                } else if (v == ivQQLogin) { //QQ登录
                    isThirdLogin = true;
                    thirdTag = "QQ";
                    loginWithQQ();
                }

            }
        };
        ivHeaderImage.setOnClickListener(listener);
        tvRecord.setOnClickListener(listener);
        tvLoginOut.setOnClickListener(listener);
        tvLogin.setOnClickListener(listener);
        tvRegister.setOnClickListener(listener);
        ivDelete.setOnClickListener(listener);
        tvCenter.setOnClickListener(listener);
        tvResetPwd.setOnClickListener(listener);
        tvFeedBack.setOnClickListener(listener);
        tvCollection.setOnClickListener(listener);
        rlMyMessage.setOnClickListener(listener);
        tvPhoneRegister.setOnClickListener(listener);
        tvForgetPwd.setOnClickListener(listener);
        ivWeiXinLogin.setOnClickListener(listener);
        ivQQLogin.setOnClickListener(listener);
        ivWeiBoLogin.setOnClickListener(listener);
    }

    /**
     * 微信登录
     */
    private void loginWithWeiXin() {
        MyApplication application = ((BaseActivity) getActivity()).getMyApplication();
        // Without the WeChat client it shows a toast and sends nothing. Otherwise it sends only
        // the SendAuth request with the user-info scope; nothing in this class reads the reply.
        if (!application.wxAPI.isWXAppInstalled()) {
            ToastUtil.show(getActivity(), "您还没有安装微信，请下载微信客户端");
        } else {
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "qihong+123";
            application.wxAPI.sendReq(req);
        }
    }

    /**
     * WeiBo登录
     */
    private void loginWithWeiBo() {
        // An empty stored token means there is no usable Weibo session, so the hosting activity's
        // ssoAuth is started and no login request goes out from here.
        accessToken = AccessTokenKeeper.readAccessToken(getActivity());
        String token = accessToken.getToken();
        if (TextUtils.isEmpty(token)) {
            ((BaseActivity) getActivity()).ssoAuth();
        } else {
            thirdId = accessToken.getUid();
            // The stored uid string is parsed into the numeric form UsersAPI.show expects.
            long uid = Long.parseLong(thirdId);
            UsersAPI usersAPI = new UsersAPI(getActivity(), "YOUR_WEIBO_APP_KEY", accessToken);
            usersAPI.show(uid, new RequestListener() {
                @Override
                public void onComplete(String s) {
                    Log.i("--weibo---", s);
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        thirdNickName = jsonObject.getString("screen_name");
                        thirdUserPicUrl = jsonObject.getString("profile_image_url");
                        // Reached only after the nickname and picture URL are stored, so a later
                        // auto-registration has them. If the response lacks either key, the
                        // JSONException is only printed and no login is attempted.
                        requestLogin("wb" + thirdId, "", "1");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onWeiboException(WeiboException e) {
                    Log.i("--weibo--", e.getMessage());
                    ToastUtil.show(getActivity(), e.getMessage());
                }
            });
        }
    }

    /**
     * QQ第三方登录
     */
    private void loginWithQQ() {
        if (tencent == null) {
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity());
        }
        // Cancel and error callbacks are empty, so an aborted QQ login leaves the screen as it
        // was.
        tencent.login(this, "get_simple_userinfo", new IUiListener() {
            @Override
            public void onComplete(Object o) {
                try {
                    JSONObject object = new JSONObject(o.toString());
                    if (object != null) {
                        thirdId = object.getString("openid");
                        // The profile lookup starts only after a non-empty openid is stored in
                        // thirdId, because getQQUserInfo builds the account from it.
                        if (!TextUtils.isEmpty(thirdId)) {
                            UserInfo userInfo = new UserInfo(getActivity(), tencent.getQQToken());
                            getQQUserInfo(userInfo);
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

    /**
     * QQ获取用户信息
     */
    private void getQQUserInfo(UserInfo userInfo) {
        userInfo.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object o) {
                try {
                    JSONObject jsonObject = new JSONObject(o.toString());
                    thirdNickName = jsonObject.getString("nickname");
                    // Stores the nickname and the figureurl_qq_2 picture URL before the login
                    // request, for the same auto-registration reason as the Weibo path. Type "3"
                    // marks QQ.
                    thirdUserPicUrl = jsonObject.getString("figureurl_qq_2");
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


    //========   退出登录     ==========
    private void showLoginOutDialog() {
        // Dismissing and dropping any earlier dialog first keeps at most one logout dialog on
        // screen.
        if (logoutDialog != null) {
            logoutDialog.dismiss();
            logoutDialog = null;
        }
        logoutDialog = new AlertDialog.Builder(getActivity())
                .setMessage(getResources().getString(R.string.dialog_message_login_out))
                .setPositiveButton(getResources().getString(R.string.positive_button_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loginOut();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.negative_button_cancel), null)
                .create();
        // Setting alpha to 0.8 on the dialog window's attributes makes the dialog translucent. The
        // attributes must be changed before show() to apply.
        Window window = logoutDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 0.8f;
        window.setAttributes(lp);
        logoutDialog.show();
    }

    private void loginOut() {
        showLoading(false);
        //Declare a WeakReference of the fragment here.
        final WeakReference<MineFragment> weakThis = new WeakReference<MineFragment>(this);
        APIManager.getInstance(getActivity()).userLogout(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MineFragment weakFragment = weakThis.get();
                if (weakFragment != null) {
                    weakFragment.hideLoading();
                    // A network error still clears the local session and login, so the user is
                    // logged out on the device even if the server call failed.
                    LoginManager.getInstance(getActivity()).deleteLoginSession();
                    SettingsManager.deleteLogin();

                    weakFragment.processExtraData();
                }
            }
        }, new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel response) {
                MineFragment weakFragment = weakThis.get();
                if (weakFragment != null) {
                    weakFragment.hideLoading();
                    // On a successful HTTP reply that hasError flags, it returns before clearing
                    // anything, so the user stays logged in.
                    if (weakFragment.hasError(response, false)) {
                        return;
                    }
                    LoginManager.getInstance(getActivity()).deleteLoginSession();
                    SettingsManager.deleteLogin();

                    weakFragment.processExtraData();
                }
            }
        });
    }

    private void processExtraData() {
        // After logout it opens MainActivity with the recommend tab position as an extra, so the
        // user lands on that tab.
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.putExtra(Constant.TAB_POSITION_KEY_RECOMMEND, MainActivity.TabPosition.Recommed);
        getActivity().startActivity(intent);
    }

    @Override
    public void updateUnreadCount() {

        boolean isLogin = LoginManager.getInstance(getActivity()).isLogin();
        if (!isLogin) {
            tvMessageSum.setVisibility(View.GONE);
        } else {
            // The unread count is kept as a string. An empty value leaves the badge as it was;
            // otherwise it is hidden first and shown only for a positive count. For example, "3"
            // shows a badge reading 3, and "0" hides it.
            String unreadCount = SettingsManager.getUnreadCount();
            if (!TextUtils.isEmpty(unreadCount)) {
                int count = Integer.parseInt(unreadCount);
                tvMessageSum.setVisibility(View.GONE);
                if (count > 0) {
                    tvMessageSum.setText(count + "");
                    tvMessageSum.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 登录
     */
    private void requestLogin(final String account, final String pwd, String type) {
        // The form is validated only for own-account logins: an empty account or password, or a
        // password under six characters, puts an error on the field and sends nothing. For
        // example, "12345" is rejected for being five characters long.
        if (!isThirdLogin) {
            if (TextUtils.isEmpty(account)) {
                AndroidUtil.setError(etAccount, R.string.phone_register_accout);
                return;
            }
            if (TextUtils.isEmpty(pwd)) {
                AndroidUtil.setError(etPwd, R.string.code);
                return;
            }
            if (pwd.length() < 6) {
                AndroidUtil.setError(etPwd, R.string.register_dialog_pw);
                return;
            }
        }

        // Saved before the request so initMineData can read it back and hide password editing for
        // third-party users.
        SettingsManager.getInstance().setThirdLogin(isThirdLogin); //三方登录
        showLoading(false);
        Hashtable<String, String> parameters = new Hashtable<String, String>();
        if (isThirdLogin) {
            parameters.put("password", "");

        } else {
            // Own-account passwords go through Util.Encrypt with "SHA-256". The same call is used
            // again when the password is stored after a successful login.
            parameters.put("password", Util.Encrypt(pwd, "SHA-256"));
        }
        parameters.put("UserLoginID", account);
        parameters.put("Type", type); //0自己,1微博,3QQ
        APIManager.getInstance(getActivity()).userLogin(parameters,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoading();
                        showException(error);
                    }
                }, new Response.Listener<User>() {
                    @Override
                    public void onResponse(User response) {
                        hideLoading();
                        // A reply that hasError flags or that has no userID counts as "no
                        // account". Third-party logins then auto-register the same account, while
                        // own-account logins show the not-registered dialog.
                        if (hasError(response, false) || TextUtils.isEmpty(response.userID)) {
                            if (isThirdLogin) { //三方登录时自动注册
                                requestRegister(account);
                            } else {
                                showDialog();
                            }

                            return;
                        }
                        // Only a successful login reaches here. It stores the account, the
                        // processed password (empty for third-party logins) and the user;
                        // checkLogin then switches to the profile panel because the stored user is
                        // no longer null.
                        LoginManager.getInstance(getActivity()).setUserName(account);

                        if (isThirdLogin) {
                            LoginManager.getInstance(getActivity()).setUserPW("");
                        } else {
                            LoginManager.getInstance(getActivity()).setUserPW(Util.Encrypt(pwd, "SHA-256"));
                        }

                        SettingsManager.saveUser(response);

                        // Clears the form so the credentials are not left in the fields.
                        etAccount.setText("");
                        etPwd.setText("");
                        checkLogin(); //自动跳转到个人中心界面
                    }
                });
    }

    /**
     * 未注册
     */
    private void showDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(getString(R.string.login_dialog_title));
        dialog.setMessage(getString(R.string.login_dialog_content));
        // A null positive-button listener means the button only dismisses the dialog.
        dialog.setPositiveButton(getString(R.string.commit), null);
        dialog.create().show();
    }


    /**
     * 注册
     */
    private void requestRegister(final String account) {
        showLoading(false);

        Hashtable<String, String> parameters = new Hashtable<String, String>();
        // A third-party account is registered with an empty password, under the prefixed account
        // id used for the failed login.
        parameters.put("Password", ""); //密码
        parameters.put("UserName", account);
        // Hashtable rejects null values, so the profile callback must have set the nickname and
        // picture URL before this runs.
        parameters.put("Nickname", thirdNickName);
        parameters.put("UserPic", thirdUserPicUrl);
        // The registration Type follows thirdTag: "WeiBo" gives 1 and "QQ" gives 3, the same codes
        // requestLogin uses.
        if (thirdTag.equals("WeiBo")) {
            parameters.put("Type", "1");
        } else if (thirdTag.equals("QQ")) {
            parameters.put("Type", "3");
        }
        APIManager.getInstance(getActivity()).userRegister(parameters, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                showException(error);
            }
        }, new Response.Listener<User>() {
            @Override
            public void onResponse(User response) {
                hideLoading();
                // It applies the same failure test as the login reply. On success it stores the
                // session just as a third-party login does and switches to the profile panel.
                if (hasError(response, false) || TextUtils.isEmpty(response.userID)) {
                    ToastUtil.show(getActivity(), "注册失败(┬＿┬)" );
                    return;
                }
                LoginManager.getInstance(getActivity()).setUserName(account);
                LoginManager.getInstance(getActivity()).setUserPW("");
                SettingsManager.saveUser(response); //保存用户信息

                checkLogin();
            }
        });

    }


    @Override
    public void showFragment() {
        super.showFragment();
        // Runs the same refresh that onResume skips while hidden, so switching to this fragment
        // shows the current login state and unread count.
        checkLogin();
        updateUnreadCount();
    }
}
