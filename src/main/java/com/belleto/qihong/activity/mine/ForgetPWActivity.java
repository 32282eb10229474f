/*
 * Lets a user set a new password for the account name passed in the intent's "UserName" extra.
 * requestUpdatePwd checks the two password fields locally before anything is sent, and an eye icon
 * switches both fields between masked and plain text together. A form that passes sends
 * UserLoginID and NewPs to the server. The reply is turned into one of two dialog messages, and
 * only the success message leads on to MainActivity.
 */
package com.belleto.qihong.activity.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belleto.qihong.R;
import com.belleto.qihong.activity.MainActivity;
import com.belleto.qihong.activity.base.BaseActivity;
import com.belleto.qihong.api.APIManager;
import com.belleto.qihong.pojo.BaseModel;
import com.belleto.qihong.util.AndroidUtil;
import com.belleto.qihong.util.ToastUtil;

import java.util.Hashtable;

/********
 * 忘记密码
 *********/
public class ForgetPWActivity extends BaseActivity {

    private String userName;
    private EditText etPW;
    private EditText etSubmitPW;
    private ImageView ivAutoShowPW;
    private TextView tvSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pw);
        findView();
        setUp();
        registerListener();
    }

    private void findView() {
        etPW = (EditText) findViewById(R.id.etPW);
        etSubmitPW = (EditText) findViewById(R.id.etSubmitPW);
        ivAutoShowPW = (ImageView) findViewById(R.id.ivAutoShowPW);
        tvSubmit = (TextView) findViewById(R.id.tvSubmit);
    }

    private void setUp() {
        // An empty name is only reported with a toast; the screen stays open, and a later submit
        // sends whatever value was read here.
        userName = getIntent().getStringExtra("UserName");
        if (TextUtils.isEmpty(userName)) {
            ToastUtil.show(this, "传送门异常，UserName未到达o(︶︿︶)o 唉");
        }
    }

    private void registerListener() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == ivAutoShowPW) {
                    // The icon's selected state decides visibility: it is flipped first, and then
                    // the new state is applied to both fields.
                    ivAutoShowPW.setSelected(!ivAutoShowPW.isSelected());
                    isShowPwdChar(ivAutoShowPW.isSelected());
                } else if (v == tvSubmit) {
                    requestUpdatePwd();
                }
            }
        };
        ivAutoShowPW.setOnClickListener(listener);
        tvSubmit.setOnClickListener(listener);
    }

    //  password and re_password are visible   or  invisible
    private void isShowPwdChar(boolean isRePwdVisible) {
        // HideReturnsTransformationMethod shows characters as typed and
        // PasswordTransformationMethod masks them; both fields always get the same method.
        if (isRePwdVisible) {
            etPW.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            etSubmitPW.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            etPW.setTransformationMethod(PasswordTransformationMethod.getInstance());
            etSubmitPW.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Swapping the transformation can move the cursor, so it is put back at the end of each
        // field's text.
        etPW.setSelection(etPW.getText().toString().length());
        etSubmitPW.setSelection(etSubmitPW.getText().toString().length());
    }

    private void requestUpdatePwd() {
        // Both inputs are trimmed, so surrounding spaces neither count toward the length nor take
        // part in the match.
        String newPW = etPW.getText().toString().trim();
        String newSubmitPW = etSubmitPW.getText().toString().trim();

        // The checks run in order and stop at the first failure: empty new password, fewer than 6
        // characters, empty confirmation, then mismatch. For example, "abc12" has length 5, so
        // checkPassWord returns true and only the length toast is shown.
        if (TextUtils.isEmpty(newPW)) {
            AndroidUtil.setError(etPW, getString(R.string.ispw));
        } else if (checkPassWord(newPW)) {
            String errorMsg = "密码至少为6位";
            ToastUtil.show(this, errorMsg);
        } else if (TextUtils.isEmpty(newSubmitPW)) {
            AndroidUtil.setError(etSubmitPW, getString(R.string.isrelpw));

        } else if (!newSubmitPW.equals(newPW)) {
            AndroidUtil.setError(etSubmitPW, getString(R.string.reloginpw));

        } else {
            // The request is sent only after all four checks pass, carrying the trimmed new
            // password under NewPs.
            showLoading(false);
            Hashtable<String, String> parameters = new Hashtable<>();
            parameters.put("UserLoginID", userName);
            parameters.put("NewPs", newPW);
            APIManager.getInstance(this).userUpdatePW(parameters, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideLoading();
                    showException(error);
                }
            }, new Response.Listener<BaseModel>() {
                @Override
                public void onResponse(BaseModel response) {
                    hideLoading();
                    if (response != null) {
                        // Any error that hasError reports is taken to mean the new password
                        // matches the old one; a null reply shows no dialog at all.
                        boolean isOldPWError = hasError(response, false);
                        String errorMsg;
                        if (isOldPWError) { //  说明新密码与旧密码一致
                            errorMsg = "新密码不能与原密码一致●︿●";
                        } else { // 设置成功
                            errorMsg = "恭喜您密码设置成功，现在可以去登录啦o(∩_∩)o ";
                        }
                        showDialog(errorMsg);
                    }
                }
            });
        }
    }

    /**
     * @param pw
     * @return true 不符合格式  false 符合
     */
    private boolean checkPassWord(String pw) {
        // Returns true when the password is unusable, meaning empty or shorter than 6 characters;
        // a 6-character password returns false.
        return TextUtils.isEmpty(pw) || pw.length() < 6;
    }


    private void showDialog(final String content) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.register_dialog_title));
        dialog.setMessage(content);
        dialog.setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Navigation depends on the message text: only the success message starts with
                // this prefix, so changing that text in requestUpdatePwd would stop the jump to
                // MainActivity. When MainActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP
                // brings it forward and closes the activities above it.
                if (content.startsWith("恭喜您")) {
                    Intent intent = new Intent(ForgetPWActivity.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });
        dialog.create().show();
    }

}
