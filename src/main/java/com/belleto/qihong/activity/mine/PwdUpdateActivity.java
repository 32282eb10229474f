/*
 * Lets a logged-in user change their password. It reads the old, new and confirmation passwords,
 * validates the new one locally, and sends the change request under the user name held by
 * LoginManager. The outcome appears in a dialog, and closing that dialog finishes the screen only
 * when it shows the success message.
 */
package com.belleto.qihong.activity.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belleto.qihong.R;
import com.belleto.qihong.activity.base.BaseActivity;
import com.belleto.qihong.api.APIManager;
import com.belleto.qihong.manager.LoginManager;
import com.belleto.qihong.pojo.BaseModel;
import com.belleto.qihong.util.ToastUtil;
import com.belleto.qihong.util.Util;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

/**
 * 修改密码页面
 */
public class PwdUpdateActivity extends BaseActivity {

    private TextView tvConfirm;
    private EditText etOldPwd;
    private EditText etNewPwd;
    private EditText etNewPwdAgain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pwd);
        setUp();
        findViews();
        registerListener();
    }

    /**
     * find view
     */
    private void findViews() {
        tvConfirm = (TextView) findViewById(R.id.tvConfirm);
        etOldPwd = (EditText) findViewById(R.id.etOldPwd);
        etNewPwd = (EditText) findViewById(R.id.etNewPwd);
        etNewPwdAgain = (EditText) findViewById(R.id.etNewPwdAgain);
    }

    /**
     * set up
     */
    private void setUp() {
        setTitle("修改密码");
    }

    /**
     * register listener
     */
    private void registerListener() {
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v == tvConfirm) {
                    callUpdatePwAPI();
                }
            }
        };
        tvConfirm.setOnClickListener(listener);
    }

    private void callUpdatePwAPI() {
        //获取原始密码
        String oldPw = etOldPwd.getText().toString().trim();
        //获取新密码
        String newPwd = etNewPwd.getText().toString().trim();
        String newPwdAgain = etNewPwdAgain.getText().toString().trim();
        //最小密码长度限制
        String content;
        // Checks run in order and the first failure shows a toast and stops; a new password
        // "abc12" has five characters and is stopped by the length check.
        if (TextUtils.isEmpty(newPwd)) {
            content = "请输入新密码";
            ToastUtil.show(this, content);
        }else if (checkpassWord(newPwd)) {
            content = "密码至少为6位";
            ToastUtil.show(this, content);
        } else if (TextUtils.isEmpty(newPwdAgain)) {
            content = "请再次输入新密码";
            ToastUtil.show(this, content);
        } else if (newPwdAgain.length() < 6) {
            content = "两次密码输入不一致，请重新输入";
            ToastUtil.show(this, content);
        } else if (!newPwd.equals(newPwdAgain)) {
            content = "两次密码输入不一致，请重新输入";
            ToastUtil.show(this, content);
        } else {
            //接下来进行修改密码的逻辑
            Hashtable<String, String> parameter = new Hashtable<String, String>();
            String userName = LoginManager.getInstance(this).getUserName();
            // With no stored user name, nothing is sent and no message is shown.
            if (!TextUtils.isEmpty(userName)) {
                showLoading(false);
                // 账户ID
                parameter.put("UserLoginID", userName);
                // 原密码和登录时一样发摘要, 由服务器核对
                parameter.put("OldPs", Util.Encrypt(oldPw, "SHA-256"));
                parameter.put("NewPs", newPwd);
                // The weak reference keeps the request from holding the activity; callbacks are
                // skipped once it is gone.
                final WeakReference<PwdUpdateActivity> weakThis = new WeakReference<PwdUpdateActivity>(this);
                APIManager.getInstance(this).userUpdatePW(parameter, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        PwdUpdateActivity weakActivity = weakThis.get();
                        if (weakActivity != null) {
                            weakActivity.hideLoading();
                            weakActivity.showException(error);
                        }
                    }
                }, new Response.Listener<BaseModel>() {

                    @Override
                    public void onResponse(BaseModel response) {
                        PwdUpdateActivity weakActivity = weakThis.get();
                        if (weakActivity != null) {
                            weakActivity.hideLoading();
                            //自定义dialog: 原密码不对或新密码与原密码一致, 显示服务器给的原因
                            if (weakActivity.hasError(response, false)) {
                                // A fixed message is used when the server reports an error without
                                // giving one.
                                weakActivity.showDialog(TextUtils.isEmpty(response.msg) ? "\u65b0\u5bc6\u7801\u4e0d\u80fd\u4e0e\u539f\u5bc6\u7801\u4e00\u81f4\u25cf\ufe3f\u25cf" : response.msg);
                            } else {
                                // This literal must stay identical to the one in showDialog,
                                // trailing space included, or the screen will no longer close
                                // after success.
                                weakActivity.showDialog("\u606d\u559c\u60a8\u5bc6\u7801\u4fee\u6539\u6210\u529fo(\u2229_\u2229)o ");
                            }
                        }
                    }
                });

            }
        }
    }



    /**
     * 验证密码
     *
     * @param password 待验证的密码
     * @return 若password为空或者小于6位，返回true
     */
    private boolean checkpassWord(String password) {
        // Examples: "" and "12345" return true, and "123456" returns false.
        return (TextUtils.isEmpty(password) || password.length() < 6);
    }

    /**
     * 点击提示框之后的行为
     *
     * @param content 提示内容
     */
    private void showDialog(final String content) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.register_dialog_title));
        dialog.setMessage(content);
        dialog.setPositiveButton(getString(R.string.close),
                // dialog按钮行为
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 恭喜您密码修改成功o(∩_∩)o
                        if (content.equals("\u606d\u559c\u60a8\u5bc6\u7801\u4fee\u6539\u6210\u529fo(\u2229_\u2229)o ")) {
                            finish();
                        }
                    }
                });
        dialog.create().show();
    }
}
