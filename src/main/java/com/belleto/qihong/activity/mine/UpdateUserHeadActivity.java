/*
 * Lets a logged-in user replace their profile picture in two network steps. A camera capture or
 * gallery pick through ImageChooserManager produces a local image, and its thumbnail is uploaded.
 * The returned URL is kept in headIcon and previewed. Tapping save sends that URL as the new
 * picture, updates the cached User on success and closes the screen. The chooser type and file
 * path are kept in fields and in the saved-state bundle, so the chooser can be rebuilt if a result
 * arrives after the activity was recreated.
 */
package com.belleto.qihong.activity.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belleto.qihong.Constant;
import com.belleto.qihong.R;
import com.belleto.qihong.activity.base.BaseActivity;
import com.belleto.qihong.api.APIManager;
import com.belleto.qihong.manager.SettingsManager;
import com.belleto.qihong.pojo.BaseModel;
import com.belleto.qihong.pojo.PicModel;
import com.belleto.qihong.pojo.User;
import com.belleto.qihong.util.DialogUtil;
import com.belleto.qihong.util.ToastUtil;
import com.kbeanie.imagechooser.api.ChooserType;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

/**
 * 用户上传头像
 */
public class UpdateUserHeadActivity extends BaseActivity implements ImageChooserListener {

    private ImageView ivUserHead;
    private TextView tvChangeUserHead;
    private TextView tvSaveUserHead;

    private User user;
    /**
     * URL returned by the upload step. It stays null until an upload succeeds, so tapping save
     * does nothing before then.
     */
    private String headIcon;

    /**
     * Request type of the last chooser started. It is needed to rebuild the manager when it is
     * null as the result comes back.
     */
    private int mChooserType;
    /**
     * Path returned by choose(), later replaced by the chosen image's original path.
     * reinitializeImageChooser passes it to reinitialize().
     */
    private String mImageFilePath;
    private ImageChooserManager mImageChooserManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_head);

        // Views must be looked up first, because setUp draws into ivUserHead and registerListener
        // attaches to the two text views. finish() in setUp does not stop the remaining calls
        // here.
        findViews();
        setUp();
        registerListener();
    }

    private void findViews() {
        ivUserHead = (ImageView) findViewById(R.id.ivUserHead);
        tvChangeUserHead = (TextView) findViewById(R.id.tvChangeUserHead);
        tvSaveUserHead = (TextView) findViewById(R.id.tvSaveUserHead);
    }

    private void setUp() {
        user = SettingsManager.getUser();
        // Without a stored user there is nothing to update, so the screen shows a toast and
        // closes.
        if (user == null) {
            ToastUtil.show(this, "您尚未登录");
            finish();
            return;
        }
        showUserHead(user.userPic);
    }

    private void registerListener() {
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.tvChangeUserHead) {
                    addPhoto();
                } else if (v.getId() == R.id.tvSaveUserHead) {
                    // Save is ignored until an upload has filled headIcon with a URL.
                    if (!TextUtils.isEmpty(headIcon)) {
                        updatePic(headIcon);
                    }
                }
            }
        };
        tvChangeUserHead.setOnClickListener(listener);
        tvSaveUserHead.setOnClickListener(listener);
    }

    private void addPhoto() {
        DialogUtil.showTakePhotoDialog(UpdateUserHeadActivity.this, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Item 0 starts a camera capture; every other item starts a gallery pick. Both
                // branches store the type so it can be saved and restored.
                if (which == 0) {
                    mChooserType = ChooserType.REQUEST_CAPTURE_PICTURE;
                    mImageChooserManager = new ImageChooserManager(UpdateUserHeadActivity.this,
                            ChooserType.REQUEST_CAPTURE_PICTURE, Constant.PATH_IMAGE_TEMP_FOLDER, true);
                    mImageChooserManager.setImageChooserListener(UpdateUserHeadActivity.this);
                    // Exceptions from choose() are only printed, so no request is started and
                    // mImageFilePath keeps its previous value.
                    try {
                        mImageFilePath = mImageChooserManager.choose();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    mChooserType = ChooserType.REQUEST_PICK_PICTURE;
                    mImageChooserManager = new ImageChooserManager(UpdateUserHeadActivity.this, ChooserType.REQUEST_PICK_PICTURE,
                            Constant.PATH_IMAGE_TEMP_FOLDER, true);
                    mImageChooserManager.setImageChooserListener(UpdateUserHeadActivity.this);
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
        // Only successful results for the two chooser request codes are handled here. Every result
        // still reaches super afterwards.
        if (resultCode == RESULT_OK
                && (requestCode == ChooserType.REQUEST_PICK_PICTURE || requestCode == ChooserType.REQUEST_CAPTURE_PICTURE)) {
            // The manager is null when the activity was recreated while the camera or gallery was
            // open. It is then rebuilt from the restored type and path.
            if (mImageChooserManager == null) {
                reinitializeImageChooser();
            }
            // The progress dialog opened here is closed in onImageChosen or onError.
            showProgressDialog();
            mImageChooserManager.submit(requestCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void reinitializeImageChooser() {
        // Built with the restored chooser type, then pointed back at the earlier file path so
        // submit() can find the pending image.
        mImageChooserManager = new ImageChooserManager(this, mChooserType, "userhead", true);
        mImageChooserManager.setImageChooserListener(this);
        mImageChooserManager.reinitialize(mImageFilePath);
    }

    @Override
    public void onImageChosen(final ChosenImage image) {
        if (image != null) {
            // The listener callback may run off the main thread, so the dialog and view work is
            // posted to the UI thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    hideProgressDialog();
                    mImageFilePath = image.getFilePathOriginal();
                    String thumbaiPath = image.getFileThumbnail();
                    // The thumbnail path is uploaded, not the original. The original path is kept
                    // only in mImageFilePath.
                    uploadPic(thumbaiPath);
                }
            });
        }
    }

    /**
     * 上传图片
     */
    private void uploadPic(String filePath) {
        showLoading(false);

        // Request fields for updatePhoto: a fixed picture type and the local file path under the
        // key "pic".
        Hashtable<String, String> parameters = new Hashtable<String, String>();
        parameters.put("PicType", "8");
        parameters.put("pic", filePath);
        Response.ErrorListener errorListener;
        Response.Listener<PicModel> listener;
        // Only a weak reference is held, so the pending request does not keep a closed activity
        // alive. Callbacks do nothing once it is collected.
        final WeakReference<UpdateUserHeadActivity> weakThis = new WeakReference<UpdateUserHeadActivity>(
                this);
        errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                UpdateUserHeadActivity weakActivity = weakThis.get();
                if (weakActivity != null) {
                    weakActivity.hideLoading();
                    weakActivity.showException(error);
                }
            }
        };
        listener = new Response.Listener<PicModel>() {

            @Override
            public void onResponse(PicModel response) {
                UpdateUserHeadActivity weakActvity = weakThis.get();
                if (weakActvity != null) {
                    weakActvity.hideLoading();
                    if (!weakActvity.hasError(response, false)) {
                        // Storing the returned URL enables the save button's action and replaces
                        // the preview with the remote image.
                        headIcon = response.picURL;
                        showUserHead(headIcon);
                    }
                }
            }
        };
        APIManager.getInstance(this).updatePhoto(parameters, errorListener, listener);
    }

    private void updatePic(final String picUrl) {
        showLoading(false);

        Hashtable<String, String> parameters = new Hashtable<String, String>();
        // The URL produced by uploadPic is sent as the user's new picture.
        parameters.put("NewUserPicURL", picUrl);
        Response.ErrorListener errorListener;
        Response.Listener<BaseModel> listener;
        final WeakReference<UpdateUserHeadActivity> weakThis = new WeakReference<UpdateUserHeadActivity>(
                this);
        errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                UpdateUserHeadActivity weakActivity = weakThis.get();
                if (weakActivity != null) {
                    weakActivity.hideLoading();
                    weakActivity.showException(error);
                }
            }
        };
        listener = new Response.Listener<BaseModel>() {

            @Override
            public void onResponse(BaseModel response) {
                UpdateUserHeadActivity weakActvity = weakThis.get();
                if (weakActvity != null) {
                    weakActvity.hideLoading();
                    if (!weakActvity.hasError(response, false)) {
                        ToastUtil.show(weakActvity, "上传图片成功");
                        // The cached user is updated only after the server accepts the change, so
                        // later reads from SettingsManager see the new picture.
                        weakActvity.user.userPic = picUrl;
                        SettingsManager.saveUser(weakActvity.user);
                        finish();
                    }
                }
            }
        };
        APIManager.getInstance(this).userUpdateHead(parameters, errorListener, listener);
    }

    private void showUserHead(String path) {
        // An empty or null path leaves the current image untouched. While loading, and if loading
        // fails, the default image is shown.
        if (!TextUtils.isEmpty(path)) {
            Picasso.with(this).load(path).placeholder(R.drawable.defaultimage)
                    .error(R.drawable.defaultimage).into(ivUserHead);
        }
    }

    @Override
    public void onError(String reason) {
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
        // Both values survive recreation so onActivityResult can rebuild the chooser for an image
        // picked meanwhile.
        outState.putInt("chooseType", mChooserType);
        outState.putString("imageFilePath", mImageFilePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // 12 serves as the "nothing saved" marker. When the key is missing or holds 12,
        // mChooserType keeps its current value.
        int chooseType = savedInstanceState.getInt("chooseType", 12);
        String imageFilePath = savedInstanceState.getString("imageFilePath");
        // A missing or empty saved path does not overwrite the field.
        if (!TextUtils.isEmpty(imageFilePath)) {
            mImageFilePath = imageFilePath;
        }

        if (chooseType != 12) {
            mChooserType = chooseType;
        }
    }
}
