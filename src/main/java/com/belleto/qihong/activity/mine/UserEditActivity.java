/*
 * Lets the user edit the profile passed in through the intent extra and save it. When
 * `titleArea.userType` is "3", it shows the business fields and three picture slots; otherwise it
 * shows only a website field. Tapping a slot records which slot was tapped and opens a capture,
 * pick or delete dialog. A chosen image goes through `ImageChooserManager`, then the crop screen,
 * then an upload, and the returned URL is stored in that slot. The save icon copies the fields and
 * slot URLs into `userInfo`, sends it, and closes the screen on success. The tapped slot, chooser
 * type and file path are saved and restored so this flow survives recreation of the activity.
 */
package com.belleto.qihong.activity.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belleto.qihong.Constant;
import com.belleto.qihong.R;
import com.belleto.qihong.activity.base.BaseActivity;
import com.belleto.qihong.api.APIManager;
import com.belleto.qihong.pojo.BaseModel;
import com.belleto.qihong.pojo.PicModel;
import com.belleto.qihong.pojo.UserInfo;
import com.belleto.qihong.util.DialogUtil;
import com.belleto.qihong.util.StringUtil;
import com.belleto.qihong.util.ToastUtil;
import com.kbeanie.imagechooser.api.ChooserType;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.squareup.picasso.Picasso;

import eu.janmuller.android.simplecropimage.CropImage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class UserEditActivity extends BaseActivity implements ImageChooserListener {

    /**
     * Profile read from the intent, changed in place by the update methods and sent whole on save;
     * its `userType` is checked in several places to choose between the business and personal
     * paths.
     */
    private UserInfo userInfo;

    private LinearLayout llBusiness;
    private LinearLayout llPersonal;
    private EditText etName;
    private EditText etAddress;
    private EditText etTel;
    private EditText etWebsite;
    private EditText etHours;
    private EditText etMore;
    private EditText etWebsitePersonal;

    private ImageView ivImage1;
    private ImageView ivImage2;
    private ImageView ivImage3;
    /**
     * Slot views in index order, so `setPicArea` can put the picture at list index i into slot i.
     */
    private ImageView[] images;

    /**
     * Current picture URL per slot, where null means empty. `updatePicAreas` rebuilds the list
     * from the non-null ones in slot order, so with slot 2 deleted and slots 1 and 3 set, the
     * saved list is [url1, url3].
     */
    private String imageUrl1;
    private String imageUrl2;
    private String imageUrl3;

    //图片选择
    private ImageChooserManager mImageChooserManager;
    /**
     * Request type of the last chooser started, kept so `reinitializeImageChooser` can rebuild a
     * matching manager after recreation.
     */
    private int mChooserType;
    /**
     * Holds the path returned by `choose()`, then the thumbnail path from `onImageChosen`, then
     * the cropped file path from the crop result, which is what gets uploaded.
     */
    private String mImageFilePath;
    /**
     * One of "image1", "image2" or "image3", set on tap; `deleteImage` and `loadAndSaveImage`
     * switch on it to know which slot to change.
     */
    private String currentClickImage;

    /**
     * The network callbacks reach the activity through this reference and skip all work when it
     * returns null.
     */
    private final WeakReference<UserEditActivity> weakThis = new WeakReference<UserEditActivity>(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_edit);

        findViews();
        setUp();

        // The save icon is the only trigger for sending the profile.
        setRightImageRight(R.drawable.ic_save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toUpdateUserInfo();
            }
        });

    }

    private void findViews() {
        llBusiness = (LinearLayout) findViewById(R.id.llBusiness);//商家布局
        llPersonal = (LinearLayout) findViewById(R.id.llPersonal);//普通用户布局
        etName = (EditText) findViewById(R.id.etName);
        etAddress = (EditText) findViewById(R.id.etAddress);
        etTel = (EditText) findViewById(R.id.etTel);
        etWebsite = (EditText) findViewById(R.id.etWebsite);
        etHours = (EditText) findViewById(R.id.etHours);
        etMore = (EditText) findViewById(R.id.etMore);
        etWebsitePersonal = (EditText) findViewById(R.id.etWebsitePersonal);

        ivImage1 = (ImageView) findViewById(R.id.ivImage1);
        ivImage2 = (ImageView) findViewById(R.id.ivImage2);
        ivImage3 = (ImageView) findViewById(R.id.ivImage3);
        images = new ImageView[]{ivImage1, ivImage2, ivImage3};
    }

    private void setUp() {
        // Without the extra or either area, the screen finishes; the return keeps `setViewData`
        // from dereferencing the missing areas.
        userInfo = (UserInfo) getIntent().getSerializableExtra("EXTRA_KEY_USERINFO");
        if (userInfo == null || userInfo.titleArea == null || userInfo.baseInfoArea == null) {
            finish();
            return;
        }

        isShowBusinessLayout(userInfo.titleArea.userType.equals("3")); // 3：商家
        setViewData();
    }

    private void setViewData() {
        // Only the business branch fills pictures and registers slot listeners, so personal users
        // never get the photo dialog. Null values are shown as empty text.
        if (userInfo.titleArea.userType.equals("3")) {
            etName.setText(StringUtil.null2EmptyString(userInfo.baseInfoArea.organizationName));
            etAddress.setText(StringUtil.null2EmptyString(userInfo.baseInfoArea.address));
            etTel.setText(StringUtil.null2EmptyString(userInfo.baseInfoArea.phone));
            etWebsite.setText(StringUtil.null2EmptyString(userInfo.baseInfoArea.url));
            etHours.setText(StringUtil.null2EmptyString(userInfo.baseInfoArea.businessHours));
            etMore.setText(StringUtil.null2EmptyString(userInfo.baseInfoArea.additionInfo));

            setPicArea(userInfo.picAreaList);

            registerListeners();
        } else {
            // Personal users edit only the website, stored in the same `url` field the business
            // website uses.
            etWebsitePersonal.setText(StringUtil.null2EmptyString(userInfo.baseInfoArea.url));
        }
    }

    /**
     * An empty or null list leaves the slots and their URL fields untouched.
     */
    private void setPicArea(List<UserInfo.PicArea> picAreaList) {
        if (picAreaList == null || picAreaList.size() <= 0)
            return;

        for (int i = 0; i < picAreaList.size(); i++) {
            loadImage(picAreaList.get(i).picUrl, images[i]);
        }
        // A two-entry list gives url1 and url2 from the entries and leaves imageUrl3 null,
        // matching the slots loaded above.
        imageUrl1 = picAreaList.get(0).picUrl;
        imageUrl2 = picAreaList.size() > 1 ? picAreaList.get(1).picUrl : null;
        imageUrl3 = picAreaList.size() > 2 ? picAreaList.get(2).picUrl : null;
    }

    private void registerListeners() {

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One shared listener tells slots apart by view identity before opening the
                // dialog.
                if (v == ivImage1) {
                    currentClickImage = "image1";
                } else if (v == ivImage2) {
                    currentClickImage = "image2";
                } else if (v == ivImage3) {
                    currentClickImage = "image3";
                }

                addPhoto();
            }
        };
        ivImage1.setOnClickListener(onClickListener);
        ivImage2.setOnClickListener(onClickListener);
        ivImage3.setOnClickListener(onClickListener);
    }

    /**
     * An empty or null URL shows `default_image`; otherwise Picasso shows `addpic` while loading
     * and if loading fails.
     */
    private void loadImage(String url, ImageView iv) {
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(this)
                    .load(url)
                    .placeholder(R.drawable.addpic)
                    .error(R.drawable.addpic)
                    .into(iv);
        } else {
            iv.setImageResource(R.drawable.default_image);
        }
    }

    /**
     * Used to reset a slot to the `addpic` image through the same Picasso path as URL loads.
     */
    private void loadImage(int resId, ImageView iv) {
        Picasso.with(this)
                .load(resId)
                .placeholder(R.drawable.addpic)
                .error(R.drawable.addpic)
                .into(iv);
    }

    private void isShowBusinessLayout(boolean isShow) {
        llBusiness.setVisibility(isShow ? View.VISIBLE : View.GONE);
        llPersonal.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }

    /**
     * Dialog item 0 starts a camera capture and item 1 a gallery pick; any other index deletes the
     * current slot. `choose()` returns a path that is kept for restoring the chooser later. If it
     * throws, the trace is printed and nothing else happens.
     */
    private void addPhoto() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (which == 0) {
                    mChooserType = ChooserType.REQUEST_CAPTURE_PICTURE;
                    mImageChooserManager = new ImageChooserManager(
                            UserEditActivity.this,
                            ChooserType.REQUEST_CAPTURE_PICTURE,
                            Constant.PATH_IMAGE_TEMP_FOLDER,
                            true);
                    mImageChooserManager.setImageChooserListener(UserEditActivity.this);
                    try {
                        mImageFilePath = mImageChooserManager.choose();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (which == 1) {
                    mChooserType = ChooserType.REQUEST_PICK_PICTURE;
                    mImageChooserManager = new ImageChooserManager(
                            UserEditActivity.this,
                            ChooserType.REQUEST_PICK_PICTURE,
                            Constant.PATH_IMAGE_TEMP_FOLDER,
                            true);
                    mImageChooserManager.setImageChooserListener(UserEditActivity.this);
                    try {
                        mImageFilePath = mImageChooserManager.choose();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else { //delete
                    deleteImage();
                }
            }
        };

        DialogUtil.showTakePhotoDialog(UserEditActivity.this, listener, true);
    }

    /**
     * Nulling the slot URL is what drops the picture from the list on the next save; the view
     * reset is only visual.
     */
    private void deleteImage() {
        switch (currentClickImage) {
            case "image1":
                imageUrl1 = null;
                loadImage(R.drawable.addpic, ivImage1);
                break;
            case "image2":
                imageUrl2 = null;
                loadImage(R.drawable.addpic, ivImage2);
                break;
            case "image3":
                imageUrl3 = null;
                loadImage(R.drawable.addpic, ivImage3);
                break;
        }

        // Clears the chooser path so a later save or restore does not reuse the deleted image's
        // file.
        mImageFilePath = null;
    }

    /**
     * Copies the on-screen values into `userInfo` before sending; the branch matches the layout
     * chosen in `setUp`.
     */
    private void toUpdateUserInfo() {
        if (userInfo.titleArea.userType.equals("3")) {
            updateBaseInfoArea();
            updatePicAreas();
        } else {
            // Concatenating with "" turns the `Editable` into a String before trimming.
            userInfo.baseInfoArea.url = ("" + etWebsitePersonal.getText()).trim();
        }
        requestUpdateUserInfo();
    }

    private void updateBaseInfoArea() {
        // Each field is trimmed, so whitespace-only input is saved as an empty string.
        userInfo.baseInfoArea.organizationName = ("" + etName.getText()).trim();
        userInfo.baseInfoArea.address = ("" + etAddress.getText()).trim();
        userInfo.baseInfoArea.phone = ("" + etTel.getText()).trim();
        userInfo.baseInfoArea.url = ("" + etWebsite.getText()).trim();
        userInfo.baseInfoArea.businessHours = ("" + etHours.getText()).trim();
        userInfo.baseInfoArea.additionInfo = ("" + etMore.getText()).trim();
    }

    /**
     * Both branches clear the list, so the saved pictures always match the three slot fields. The
     * list is created when null, so it is never null afterwards.
     */
    private void updatePicAreas() {
        if (userInfo.picAreaList == null) {
            userInfo.picAreaList = new ArrayList<>();
        }

        if (imageUrl1 != null || imageUrl2 != null || imageUrl3 != null) {
            userInfo.picAreaList.clear();
            if (imageUrl1 != null) {
                addPicArea(imageUrl1);
            }
            if (imageUrl2 != null) {
                addPicArea(imageUrl2);
            }
            if (imageUrl3 != null) {
                addPicArea(imageUrl3);
            }
        } else {
            userInfo.picAreaList.clear();
        }
    }

    private void addPicArea(String imageUrl) {
        UserInfo.PicArea picArea = new UserInfo.PicArea();
        picArea.picUrl = imageUrl;
        userInfo.picAreaList.add(picArea);
    }

    /**
     * Picking works in two rounds. A chooser result is handed to the manager, which answers
     * through `onImageChosen` or `onError`. A crop result carries the cropped file path in
     * "image-path", which is then uploaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ChooserType.REQUEST_PICK_PICTURE:
                case ChooserType.REQUEST_CAPTURE_PICTURE: {
                    // The manager is null after the activity was recreated, so it is rebuilt from
                    // the restored type and path before `submit`.
                    if (mImageChooserManager == null) {
                        reinitializeImageChooser();
                    }

                    // This progress dialog is hidden in `onImageChosen` or `onError`.
                    showProgressDialog();
                    mImageChooserManager.submit(requestCode, intent);
                    break;
                }
                case Constant.CHOOSE_IMAGE_CROP_IMAGE_REQUEST_CODE: {
                    // A missing intent or path means there is nothing to upload, so the method
                    // returns before `super`.
                    if (intent == null) {
                        return;
                    }
                    mImageFilePath = intent.getStringExtra("image-path");
                    if (mImageFilePath == null) {
                        return;
                    }
                    uploadPic(mImageFilePath);
                    break;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Uploads the local file path under "pic". On success, the server's URL is placed into the
     * slot named by `currentClickImage`.
     */
    private void uploadPic(String imageFilePath) {
        showLoading(false);

        Hashtable<String, String> param = new Hashtable<>();
        param.put("PicType", "15");
        param.put("pic", imageFilePath);

        APIManager.getInstance(this).updatePhoto(param,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        UserEditActivity activity = weakThis.get();
                        if (activity != null) {
                            activity.hideLoading();
                            activity.showException(volleyError);
                        }
                    }
                },
                new Response.Listener<PicModel>() {
                    @Override
                    public void onResponse(PicModel picModel) {
                        UserEditActivity activity = weakThis.get();
                        if (activity != null) {
                            activity.hideLoading();
                            // A null model or one flagged by `hasError` leaves the slot as it was;
                            // only success updates it and shows the toast.
                            if (picModel != null && !activity.hasError(picModel, false)) {
                                activity.loadAndSaveImage(picModel.picURL);
                                ToastUtil.show(activity, "上传图片成功");
                            }
                        }

                    }
                });
    }

    /**
     * Both loads the image and records its URL, so the slot's picture and the saved value stay in
     * step.
     */
    private void loadAndSaveImage(String imageUrl) {
        switch (currentClickImage) {
            case "image1":
                loadImage(imageUrl, ivImage1);
                imageUrl1 = imageUrl;
                break;
            case "image2":
                loadImage(imageUrl, ivImage2);
                imageUrl2 = imageUrl;
                break;
            case "image3":
                loadImage(imageUrl, ivImage3);
                imageUrl3 = imageUrl;
                break;
        }
    }

    /**
     * Rebuilds the manager with the saved type and file path so the pending result can still be
     * processed.
     */
    private void reinitializeImageChooser() {
        mImageChooserManager = new ImageChooserManager(this, mChooserType, "picAreas", true);
        mImageChooserManager.setImageChooserListener(this);
        mImageChooserManager.reinitialize(mImageFilePath);
    }

    @Override
    public void onImageChosen(final ChosenImage image) {
        if (image != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgressDialog();
                    mImageFilePath = image.getFileThumbnail();

                    //调用剪切图片
                    Intent intent = new Intent(UserEditActivity.this, CropImage.class);
                    intent.putExtra("image-path", mImageFilePath);
                    intent.putExtra("scale", true);
                    intent.putExtra("aspectX", 3);
                    intent.putExtra("aspectY", 3);
                    intent.putExtra("outputX", 256);
                    intent.putExtra("outputY", 256);
                    startActivityForResult(intent, Constant.CHOOSE_IMAGE_CROP_IMAGE_REQUEST_CODE);
                }
            });
        }
    }

    @Override
    public void onError(final String reason) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
            }
        });
    }

    /**
     * Sends the whole `userInfo` object. The screen finishes only when `hasError` reports no
     * error; after a failure it stays open with the edits so the user can save again.
     */
    private void requestUpdateUserInfo() {
        showLoading(false);
        APIManager.getInstance(this).updateUserInfo(userInfo,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        UserEditActivity activity = weakThis.get();
                        if (activity != null) {
                            activity.hideLoading();
                            activity.showException(volleyError);
                        }
                    }
                },
                new Response.Listener<BaseModel>() {
                    @Override
                    public void onResponse(BaseModel baseModel) {
                        UserEditActivity activity = weakThis.get();
                        if (activity != null) {
                            activity.hideLoading();
                            if (!activity.hasError(baseModel, true)) {
                                activity.finish();
                            }
                        }

                    }
                });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so reinitializeImageChooser can rebuild the chooser with the same type and file
        // path after the activity is recreated, and the upload fills the slot that was tapped.
        outState.putInt("chooseType", mChooserType);
        outState.putString("imageFilePath", mImageFilePath);
        outState.putString("currentClickImage", currentClickImage);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        int chooseType = savedInstanceState.getInt("chooseType", 12);
        String imageFilePath = savedInstanceState.getString("imageFilePath");
        currentClickImage = savedInstanceState.getString("currentClickImage");
        if (!TextUtils.isEmpty(imageFilePath)) {
            mImageFilePath = imageFilePath;
        }
        if (chooseType != 12) {
            mChooserType = chooseType;
        }
    }
}
