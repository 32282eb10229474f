/*
 * Collects a phone number and an SMS code, asks the server to send the code, then checks it and
 * opens the next screen. requestVerifyCode calls userRegisterSms and, on success, disables
 * tvGetCode and starts kwTimer. TimeListener updates the button text while the timer runs and
 * re-enables the button when it stops. registerToNext validates both fields and calls
 * checkRegisterSms; on success goToNext opens PhoneRegisterCenterActivity when the isRegister
 * extra is true, or ForgetPWActivity otherwise. onStop swaps in a fresh timer and resets the
 * button, and onDestroy releases the timer.
 */
package com.belleto.qihong.activity.mine;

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
import com.belleto.qihong.api.APIManager;
import com.belleto.qihong.pojo.BaseModel;
import com.belleto.qihong.pojo.Protocol;
import com.belleto.qihong.util.AndroidUtil;
import com.belleto.qihong.util.KWTimer;
import com.belleto.qihong.util.ToastUtil;
import com.belleto.qihong.util.Validator;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

/**
 * 手机注册
 */

public class PhoneRegisterActivity extends BaseActivity {
    private EditText etAccount,etCode;
    private TextView tvGetCode,tvNext;
    private ImageView ivReturnBack;//返回
    //判断是否是注册
    private boolean isRegister;
    //倒计时
    private KWTimer kwTimer;
    /**
     * Network callbacks get the activity through this reference and skip all work when it returns
     * null.
     */
    final WeakReference<PhoneRegisterActivity> weakThis = new WeakReference<PhoneRegisterActivity>(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_register);
        findView();
        setUp();
        registerListener();
    }
    private void findView() {
        etAccount = (EditText) findViewById(R.id.etAccount);
        etCode = (EditText) findViewById(R.id.etCode);
        tvGetCode = (TextView) findViewById(R.id.tvGetCode);
        tvNext = (TextView) findViewById(R.id.tvNext);
        ivReturnBack = (ImageView) findViewById(R.id.ivReturnBack);
    }
    private void setUp() {
        isHeaderTitleBarVisible(false);
        isRegister = getIntent().getBooleanExtra("isRegister",false);
        // Built with 60. registerListener attaches its listener through TimeListener before any
        // start is possible.
        kwTimer = new KWTimer(60);
    }
    private void registerListener() {
        //倒计时
        TimeListener();
        // One listener serves all three views and branches on which view was clicked.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == tvGetCode){
                    requestVerifyCode();
                }
                else if(v == ivReturnBack){
                    finish();
                }
                else if (v == tvNext){
                    registerToNext();
                }
            }
        };
        tvGetCode.setOnClickListener(listener);
        tvNext.setOnClickListener(listener);
        ivReturnBack.setOnClickListener(listener);
    }

    /**
     * 获取验证码
     * */
    private void requestVerifyCode() {
        String account = etAccount.getText().toString().trim();
        // Only emptiness is checked before sending; the phone format check with Validator.isPhone
        // happens in registerToNext.
        if (TextUtils.isEmpty(account)){
            AndroidUtil.setError(etAccount, R.string.getpw_phone);

        }
        else {
            showLoading(false);
            Hashtable<String, String> parameters = new Hashtable<>();
            parameters.put("phone", account);

            //开始获取验证码
            APIManager.getInstance(PhoneRegisterActivity.this).userRegisterSms(parameters, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    PhoneRegisterActivity act = weakThis.get();
                    if (act != null) {
                        act.hideLoading();
                        act.showException(error);
                    }
                }
            }, new Response.Listener<BaseModel>() {
                @Override
                public void onResponse(BaseModel response) {
                    PhoneRegisterActivity act = weakThis.get();
                    if (act != null) {
                        act.hideLoading();
                        if (response != null) {
                            // The button is disabled only after a successful send. On an error or
                            // a null response it stays clickable, so the user can retry.
                            if (!act.hasError(response, true)) {
                                // kwTimer is null after onDestroy, so a response arriving then
                                // does not start a released timer.
                                if (kwTimer != null){
                                    //获取验证码成功，不能点击
                                    tvGetCode.setEnabled(false);
                                    kwTimer.start();
                                }
                            }

                        }
                    }
                }

            });
        }

    }

    private void registerToNext() {
        String phone = etAccount.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        // Checks run in order: empty phone, phone format, then empty code. The first failure marks
        // its field and no request is sent.
        if(phone.equals("")){
            AndroidUtil.setError(etAccount,R.string.getpw_phone);
        }
        else if (Validator.isPhone(phone) == false) {
            AndroidUtil.setError(etAccount,R.string.isphone);

        }
        else if (code.equals("")) {
            AndroidUtil.setError(etCode,R.string.isverification_code);

        }
        else{
            //验证验证码是否正确 操作跳转
            requestCheckVerifyCode();
        }

    }
    private void requestCheckVerifyCode() {
        showLoading(false);
        Hashtable<String, String> parameters = new Hashtable<>();
        // Only the code is sent; goToNext reads the phone from etAccount again.
        parameters.put("SCode", etCode.getText().toString().trim());

        //验证验证码
        APIManager.getInstance(PhoneRegisterActivity.this).checkRegisterSms(parameters, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PhoneRegisterActivity act = weakThis.get();
                if (act != null) {
                    act.hideLoading();
                    act.showException(error);
                }
            }
        }, new Response.Listener<Protocol>() {
            @Override
            public void onResponse(Protocol response) {
                PhoneRegisterActivity act = weakThis.get();
                if (act != null) {
                    act.hideLoading();
                    // A null response or one that hasError rejects falls through to the toast.
                    if (response != null && !act.hasError(response, false)) {
                        // A non-error response whose result is not "1" neither navigates nor shows
                        // the toast.
                        if(response.result.equals("1")) {
                            goToNext(response.agreementURL);
                        }
                    } else {
                        ToastUtil.show(act, "验证码输入错误 o(︶﹏︶)o");
                    }
                }
            }

        });
    }


    /**
     * 跳转下一步
     * */
    private void goToNext(String protocolUrl) {
        Intent intent = new Intent();
        if (isRegister){
            //注册
            intent.setClass(this, PhoneRegisterCenterActivity.class);
        }
        else {
            //忘记密码
            intent.setClass(this, ForgetPWActivity.class);
        }
        // The phone is read from the field at navigation time, so any edit made while the check
        // was running is what gets passed.
        intent.putExtra("UserName",etAccount.getText().toString().trim());
        intent.putExtra("ProtocolUrl",protocolUrl);
        startActivity(intent);
    }
    //倒计时
    private void TimeListener() {
        kwTimer.setTimerListener(new KWTimer.TimerListener(){
            @Override
            public void onStop() {
                // Timer callbacks post to MyApplication.uiHandler instead of changing tvGetCode
                // directly from the listener.
                MyApplication.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (tvGetCode != null){
                            tvGetCode.setEnabled(true);
                        }
                    }
                });
            }
            @Override
            public void onRunning(final int currentSeconds) {
                MyApplication.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (tvGetCode != null){
                            // At 1 the default label is restored ahead of onStop. Any other value
                            // fills login_getcode with the seconds left; for example, 59 is
                            // formatted into that string.
                            if(currentSeconds == 1) {
                                tvGetCode.setText(getString(R.string.get_verification_code));
                            } else {
                                tvGetCode.setText(String.format(getString(R.string.login_getcode), currentSeconds));
                            }

                        }
                    }
                });
            }
        });
    }
    @Override
    protected void onStop() {
        // 销毁timer
        if(kwTimer != null) {
            // Destroying and rebuilding the timer cancels a running countdown when the screen
            // stops. The new timer has no listener, so TimeListener has to be called again or the
            // label would never update.
            kwTimer.destroy();
            kwTimer = new KWTimer(60);
            // 获取验证码按钮可点击
            tvGetCode.setEnabled(true);

            tvGetCode.setText(getString(R.string.get_verification_code));
            TimeListener();
        }
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        // 销毁timer
        if(kwTimer != null) {
            // Set to null so the success handler in requestVerifyCode skips starting it.
            kwTimer.destroy();
            kwTimer = null;
        }
        super.onDestroy();
    }
}
