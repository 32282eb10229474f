/*
 * Registers a phone-number account whose user name arrives in the launching intent, collecting a
 * nickname, a confirmed password and an optional avatar. Tapping the avatar offers camera or
 * gallery through ImageChooserManager. The picker's result returns through onActivityResult and is
 * handed back to the chooser, and onImageChosen uploads the thumbnail and keeps the returned URL
 * in picUrl for the register request. Submitting validates the fields, hashes the password with
 * SHA-256, and on success stores the credentials and user before opening the main screen. Chooser
 * type and file path are saved in instance state so a recreated activity can rebuild the chooser.
 */
package com.belleto.qihong.activity.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belleto.qihong.Constant;
import com.belleto.qihong.R;
import com.belleto.qihong.activity.MainActivity;
import com.belleto.qihong.activity.base.BaseActivity;
import com.belleto.qihong.activity.circle.WebViewActivity;
import com.belleto.qihong.api.APIManager;
import com.belleto.qihong.manager.LoginManager;
import com.belleto.qihong.manager.SettingsManager;
import com.belleto.qihong.pojo.PicModel;
import com.belleto.qihong.pojo.User;
import com.belleto.qihong.util.AndroidUtil;
import com.belleto.qihong.util.DialogUtil;
import com.belleto.qihong.util.ToastUtil;
import com.belleto.qihong.util.Util;
import com.kbeanie.imagechooser.api.ChooserType;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

/**
 * Description:PhoneRegisterCenter
 */
public class PhoneRegisterCenterActivity extends BaseActivity implements ImageChooserListener {
    private ImageView ivHeader;
    private EditText etNickName;
    private EditText etNickPW;
    private EditText etRelNickPW;
    private ImageView ivAutoShowPW;
    private TextView tvSubmit;
    /**
     * Read from the launching intent's UserName extra and sent unchanged as the account name.
     */
    private String userName;
    /**
     * Stays empty until an avatar upload succeeds; the register request always sends it as
     * UserPic, so an empty value means no avatar.
     */
    private String picUrl;
    private String protocolUrl;
    private TextView tvProtocol;

    /**
     * The chooser, its request type and its file path are kept so onActivityResult can finish the
     * pick, and the last two survive recreation through saved instance state.
     */
    private ImageChooserManager mImageChooserManager;
    private int mChooserType;
    private String mImageFilePath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_register_center);
        setTitle("注册");
        findView();
        setUp();
        registerListener();
    }

    private void findView(){
        ivHeader = (ImageView) findViewById(R.id.ivHeader);
        etNickName = (EditText) findViewById(R.id.etNickName);
        etNickPW = (EditText) findViewById(R.id.etNickPW);
        etRelNickPW = (EditText) findViewById(R.id.etRelNickPW);
        ivAutoShowPW = (ImageView) findViewById(R.id.ivAutoShowPW);
        tvSubmit = (TextView) findViewById(R.id.tvSubmit);
        tvProtocol = (TextView) findViewById(R.id.tvProtocol);
        // Html.fromHtml colours only the agreement part of the sentence; tapping anywhere on the
        // view opens the agreement page.
        tvProtocol.setText(Html.fromHtml("确定表示你同意<font color = \"#5CACEE\">起烘软件许可及服务协议</font>"));
    }

    private void setUp(){
        userName = getIntent().getStringExtra("UserName");
        picUrl = "";
        protocolUrl = getIntent().getStringExtra("ProtocolUrl");
    }

    private void registerListener(){
        View.OnClickListener listener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (v == ivHeader){
                    addHeader();
                }else if (v == ivAutoShowPW){
                    // The selected state is the show/hide flag, so each tap flips between plain
                    // text and masked.
                    ivAutoShowPW.setSelected(!ivAutoShowPW.isSelected());
                    isShowPwdChar(ivAutoShowPW.isSelected());
                }else if (v == tvSubmit){
                    callRegisterAPI();
                }else if (v == tvProtocol){
                    Intent intent = new Intent();
                    intent.setClass(PhoneRegisterCenterActivity.this,WebViewActivity.class);
                    // protocolUrl is passed as-is, so it is null if the launching intent had no
                    // ProtocolUrl extra.
                    intent.putExtra("EXTRA_KEY_ID",protocolUrl);
                    startActivity(intent);
                }
            }
        };

        ivHeader.setOnClickListener(listener);
        ivAutoShowPW.setOnClickListener(listener);
        tvSubmit.setOnClickListener(listener);
        tvProtocol.setOnClickListener(listener);
    }

    /**
     * 控制passWord输入展示状态
     *
     * @param value 是否明文显示密码
     */
    private void isShowPwdChar(boolean value) {
        if (value) {
            etNickPW.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
            etRelNickPW.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
        } else {
            etNickPW.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
            etRelNickPW.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
        }
        // Replacing the transformation method moves the cursor, so both fields put it back at the
        // end of their text.
        etNickPW.setSelection(etNickPW.getText().toString().length());
        etRelNickPW.setSelection(etRelNickPW.getText().toString().length());
    }

    private void addHeader(){
        // Choice 0 takes a photo; every other choice index picks from the gallery.
        DialogUtil.showTakePhotoDialog(PhoneRegisterCenterActivity.this,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0){
                    //拍照
                    mChooserType = ChooserType.REQUEST_CAPTURE_PICTURE;
                    mImageChooserManager = new ImageChooserManager(
                            PhoneRegisterCenterActivity.this,
                            ChooserType.REQUEST_CAPTURE_PICTURE,
                            Constant.PATH_IMAGE_TEMP_FOLDER, true);
                    mImageChooserManager.setImageChooserListener(
                            PhoneRegisterCenterActivity.this);
                    try {
                        // choose() starts the picker and returns a path that is kept for
                        // reinitializeImageChooser; if it throws, the exception is only printed
                        // and nothing else happens.
                        mImageFilePath = mImageChooserManager.choose();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    //从相册选
                    mChooserType = ChooserType.REQUEST_PICK_PICTURE;
                    mImageChooserManager = new ImageChooserManager(
                            PhoneRegisterCenterActivity.this,
                            ChooserType.REQUEST_PICK_PICTURE,
                            Constant.PATH_IMAGE_TEMP_FOLDER, true);
                    mImageChooserManager.setImageChooserListener(
                            PhoneRegisterCenterActivity.this);
                    try {
                        mImageFilePath = mImageChooserManager.choose();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results skip image handling and go straight to super.
        if (resultCode == RESULT_OK) {
            // 291: 从相册选, 294: 拍照
            if (requestCode == ChooserType.REQUEST_PICK_PICTURE
                    || requestCode == ChooserType.REQUEST_CAPTURE_PICTURE) {
                // The manager is null when the activity was recreated while the camera or gallery
                // was open, so it is rebuilt from the restored type and path.
                if (mImageChooserManager == null) {
                    reinitializeImageChooser();
                }
                // This progress dialog is closed by onImageChosen or onError.
                showProgressDialog();
                mImageChooserManager.submit(requestCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void reinitializeImageChooser() {
        mImageChooserManager = new ImageChooserManager(
                PhoneRegisterCenterActivity.this, mChooserType,
                "userhead", true);
        mImageChooserManager.setImageChooserListener(PhoneRegisterCenterActivity.this);
        // Reinitializing with the saved path lets the chooser find the file a capture wrote before
        // recreation.
        mImageChooserManager.reinitialize(mImageFilePath);
    }

    @Override
    public void onImageChosen(final ChosenImage image) {
        if (image != null) {
            // The chooser callback is moved onto the UI thread before it touches dialogs or starts
            // the upload.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    hideProgressDialog();
                    // The thumbnail file, not the full image, is what gets uploaded.
                    mImageFilePath = image.getFileThumbnail();
                    upLoadPic(mImageFilePath);
                }
            });
        }
    }

    private void upLoadPic(final String filePath){
        showLoading(false);
        Hashtable<String,String> parameters = new Hashtable<String,String>();
        parameters.put("PicType","8");
        parameters.put("pic",filePath);
        // The weak reference keeps a pending request from holding the activity; if the activity
        // has been collected, both callbacks do nothing.
        final WeakReference<PhoneRegisterCenterActivity> weakThis = new WeakReference<>(this);
        APIManager.getInstance(this).updatePhoto(parameters, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PhoneRegisterCenterActivity weakActivity = weakThis.get();
                if (weakActivity != null){
                    weakActivity.hideLoading();
                    weakActivity.showException(error);
                }
            }
        }, new Response.Listener<PicModel>() {
            @Override
            public void onResponse(PicModel response) {
                PhoneRegisterCenterActivity weakActivity = weakThis.get();
                if (weakActivity != null){
                    weakActivity.hideLoading();
                    if (!weakActivity.hasError(response,false)){
                        // picUrl must be set before showHeadPic, which reads it.
                        weakActivity.picUrl = response.picURL;
                        showHeadPic();
                    }
                }
            }
        });
    }

    private void showHeadPic(){
        // An empty URL leaves the header image unchanged.
        if (!TextUtils.isEmpty(picUrl)){
            Picasso.with(this)
                    .load(picUrl)
                    .placeholder(R.drawable.ic_default)
                    .error(R.drawable.ic_default)
                    .into(ivHeader);
        }
    }

    private void callRegisterAPI(){
        String nickName = etNickName.getText().toString().trim();
        String pw = etNickPW.getText().toString().trim();
        String relPw = etRelNickPW.getText().toString().trim();
        // Fields are checked in order and only the first failure gets an error, with nothing sent.
        // Because values are trimmed, " abc " and "abc" count as equal; nickname "a", password
        // "abc" and confirmation "abd" put the error on the confirmation field.
        if (TextUtils.isEmpty(nickName)){
            AndroidUtil.setError(etNickName, getString(R.string.isnick_name));
        }else if(TextUtils.isEmpty(pw)){
            AndroidUtil.setError(etNickPW, getString(R.string.ispw));
        }else if (!pw.equals(relPw)){
            AndroidUtil.setError(etRelNickPW, getString(R.string.reloginpw));
        }else{
            showLoading(false);
            // The password is hashed once, and the same digest goes to the server and into
            // LoginManager, so the stored password is the digest.
            final String password = Util.Encrypt(pw, "SHA-256");
            // Final copies let the anonymous callback use these values after the method returns.
            final String username = userName;
            // 获取请求参数
            Hashtable<String, String> parameters = new Hashtable<String, String>();
            parameters.put("UserName",userName);
            parameters.put("Nickname", nickName);
            parameters.put("Password", password);
            parameters.put("Type", "0");
            parameters.put("UserPic", picUrl);

            final WeakReference<PhoneRegisterCenterActivity> weakThis = new WeakReference<>(this);
            APIManager.getInstance(this).userRegister(parameters, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    PhoneRegisterCenterActivity weakActivity = weakThis.get();
                    if (weakActivity != null){
                        weakActivity.hideLoading();
                        weakActivity.showException(error);
                    }
                }
            }, new Response.Listener<User>() {
                @Override
                public void onResponse(User response) {
                    PhoneRegisterCenterActivity weakActivity = weakThis.get();
                    if (weakActivity != null){
                        weakActivity.hideLoading();
                        // A null response only hides the loading indicator.
                        if (response != null && !weakActivity.hasError(response, false)){
                            // 保存用户名
                            LoginManager.getInstance(weakActivity).setUserName(username);
                            LoginManager.getInstance(weakActivity).setUserPW(password);
                            // 设置当前用户
                            SettingsManager.saveUser(response);

                            Intent intent = new Intent(weakActivity, MainActivity.class);
                            // With CLEAR_TOP, if MainActivity is already in the task, every
                            // activity above it, this one included, is finished.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            weakActivity.startActivity(intent);

                        }else if (response != null){
                            // The server's message is shown when it reports an error.
                            ToastUtil.show(weakActivity,response.msg);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onError(String error) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                hideProgressDialog();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("chooseType", mChooserType);
        outState.putString("imageFilePath", mImageFilePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // 12 is the default when the key is absent; only a different stored value replaces
        // mChooserType, and an empty path keeps the current one.
        int chooseType = savedInstanceState.getInt("chooseType", 12);
        String imageFilePath = savedInstanceState.getString("imageFilePath");
        if (!TextUtils.isEmpty(imageFilePath)) {
            mImageFilePath = imageFilePath;
        }

        if (chooseType != 12) {
            mChooserType = chooseType;
        }
    }
}
