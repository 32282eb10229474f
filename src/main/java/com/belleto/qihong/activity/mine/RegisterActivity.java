/*
 * Lets a new user create an account from four text fields. On the register tap, callRegisterAPI
 * runs the inputs through an ordered chain of checks and shows a dialog for the first one that
 * fails; otherwise it sends a registration request through APIManager. A successful response
 * stores the account name and the returned user through LoginManager and SettingsManager, and
 * chooseToGo then closes the screen, first reopening RecipeDetailActivity when the launching
 * intent asked for it. onCreate calls findViews before registerListener because the listener is
 * attached to the views that findViews looks up.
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
import com.belleto.qihong.R;
import com.belleto.qihong.activity.base.BaseActivity;
import com.belleto.qihong.activity.recipe.RecipeDetailActivity;
import com.belleto.qihong.api.APIManager;
import com.belleto.qihong.manager.LoginManager;
import com.belleto.qihong.manager.SettingsManager;
import com.belleto.qihong.pojo.User;
import com.belleto.qihong.util.Util;
import com.belleto.qihong.util.Validator;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

public class RegisterActivity extends BaseActivity {

    private EditText mAccount;
    private EditText mNickName;
    private EditText mPwd;
    private EditText mPwdAgain;

    private TextView mRegister;
    private ImageView mReturnBack;
    /**
     * Read once in setUp from the launching intent; chooseToGo uses it to decide whether
     * RecipeDetailActivity is started before finishing.
     */
    private boolean isFromRecipeDetailActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        findViews();
        setUp();
        registerListener();
    }

    private void findViews(){
        mAccount = (EditText)findViewById(R.id.etAccount);
        mNickName = (EditText)findViewById(R.id.etNickName);
        mPwd = (EditText)findViewById(R.id.etPwd);
        mPwdAgain = (EditText)findViewById(R.id.etPwdAgain);
        mRegister = (TextView)findViewById(R.id.tvRegister);
        mReturnBack = (ImageView)findViewById(R.id.ivReturnBack);
    }

    private void setUp(){
        isHeaderTitleBarVisible(false);

        // Defaults to false when the extra is absent, so a plain launch just finishes after
        // registering.
        isFromRecipeDetailActivity = getIntent().getBooleanExtra("EXTRA_KEY_BOOLEAN",false);
    }

    private void registerListener(){
        // One listener serves both views and tells them apart by identity; a click from any other
        // view would fall through both branches and do nothing.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == mRegister){
                    callRegisterAPI();
                } else if (v == mReturnBack){
                    finish();
                }
            }
        };
        mRegister.setOnClickListener(listener);
        mReturnBack.setOnClickListener(listener);
    }

    private void callRegisterAPI(){
        // All four inputs are trimmed, so surrounding spaces count neither toward the length
        // checks nor in the values sent; for example " abc123 " is checked, hashed and sent as
        // abc123.
        final String account = mAccount.getText().toString().trim();
        final String nickName = mNickName.getText().toString().trim();
        final String pwd = mPwd.getText().toString().trim();
        String pwdAgain = mPwdAgain.getText().toString().trim();

        // The checks run top to bottom and only the first failing one shows a dialog, so a single
        // tap reports at most one problem. This first branch fires only when all four fields are
        // empty; if any of them is filled, the later checks decide.
        if (TextUtils.isEmpty(account) && TextUtils.isEmpty(nickName) && TextUtils.isEmpty(pwd) && TextUtils.isEmpty(pwdAgain)){
            String content = getString(R.string.register_dialog_content);
            showDialog(content);
        } else if (!checkAccount(account)){
            String content = getString(R.string.register_dialog_content);
            showDialog(content);
        }else if (checkNickName(nickName)){
            String content = getString(R.string.register_dialog_nick_name);
            showDialog(content);
        }else if (TextUtils.isEmpty(pwd)){
            String content = getString(R.string.ispw);
            showDialog(content);
        }else if (pwd.length() < 6){
            String content = getString(R.string.register_dialog_pw);
            showDialog(content);
        }else if (TextUtils.isEmpty(pwdAgain)) {
            String content = getString(R.string.isrelpw);
            showDialog(content);
        }else if (pwdAgain.length() < 6) {
            String content = getString(R.string.register_dialog_relpw);
            showDialog(content);
        }else if (checkpassWord(pwd) && checkpassWord(pwdAgain)) {
            String content = getString(R.string.register_dialog_pw);
            showDialog(content);
        }else if (!pwd.equals(pwdAgain)){
            String content = getString(R.string.register_dialog_relpw);
            showDialog(content);
        }else {
            showLoading(false);
            // Only this digest goes into the request. Neither it nor the typed password is kept.
            final String password = Util.Encrypt(pwd, "SHA-256");

            Hashtable<String, String> parameters = new Hashtable<String, String>();
            parameters.put("UserName", account);
            parameters.put("Nickname", nickName);
            parameters.put("Password", password);
            parameters.put("UserPic", "");
            parameters.put("Type", "0");

            // The callbacks reach the activity through this weak reference and skip their work
            // when get() returns null because the activity has been collected.
            final WeakReference<RegisterActivity> weakThis = new WeakReference<>(this);
            APIManager.getInstance(RegisterActivity.this).userRegister(parameters,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            RegisterActivity weakActivity = weakThis.get();
                            if (weakActivity != null) {
                                weakActivity.hideLoading();
                                weakActivity.showException(error);
                            }
                        }
                    },
                    new Response.Listener<User>() {
                        @Override
                        public void onResponse(User response) {
                            RegisterActivity weakActivity = weakThis.get();
                            if (weakActivity != null) {
                                weakActivity.hideLoading();
                                // Registration counts as successful only when hasError reports
                                // nothing and the response carries a non-empty userID; anything
                                // else gets the generic register dialog.
                                if (!weakActivity.hasError(response, false) && !TextUtils.isEmpty(response.userID)) {
                                    // LoginManager keeps no password: setUserPW only clears one kept before.
                                    LoginManager.getInstance(RegisterActivity.this).setUserName(account);
                                    LoginManager.getInstance(RegisterActivity.this).setUserPW(password);
                                    // Save user object.
                                    SettingsManager.saveUser(response);
                                    // Runs after the account name and user object are stored, so
                                    // both are in place before this screen closes.
                                    weakActivity.chooseToGo();
                                } else {
                                    String content = getString(R.string.register_dialog_content);
                                    weakActivity.showDialog(content);
                                }
                            }
                        }
                    });
        }
    }

    //当邮箱和手机好都不对是时候才显示错误dialog
    private boolean checkAccount(final String account) {
        return Validator.isEmail(account) || Validator.isPhone(account);
    }

    /**
     * Returns true when the nickname is unusable, that is empty or shorter than three characters;
     * for example "Al" fails.
     */
    private boolean checkNickName(final String nickName) {
        return TextUtils.isEmpty(nickName) || nickName.length() < 3;
    }

    /**
     * Returns true when the password is unusable, that is empty or shorter than six characters.
     */
    private boolean checkpassWord(final String passWord) {
        return TextUtils.isEmpty(passWord) || passWord.length() < 6;
    }

    /**
     * Builds a new dialog on every call, with the shared register title and a close button whose
     * null listener only dismisses it.
     */
    private void showDialog(String content) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(RegisterActivity.this);
        dialog.setTitle(getString(R.string.register_dialog_title));
        dialog.setMessage(content);
        dialog.setPositiveButton(getString(R.string.close), null);
        dialog.create().show();
    }

    private void chooseToGo(){
        if (isFromRecipeDetailActivity){
            Intent intent = new Intent(this,RecipeDetailActivity.class);
            // With FLAG_ACTIVITY_CLEAR_TOP, if a RecipeDetailActivity is already in the task, the
            // activities above it are closed and it comes back to the front instead of a new copy
            // being stacked on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        // Runs in both cases, so this screen never stays in the back stack after a successful
        // registration.
        finish();
    }
}
