/*
 * Edits one photo area of a baking record: the user picks or takes a picture, which is uploaded as
 * soon as it is chosen, types a description and saves. The record comes in "RecordDetail"; an area
 * to edit comes in "RecordArea" with its index in "RecordAreaPosition", and without them a new
 * area is added. picUrl links the steps: it starts as the edited area's picture, each successful
 * upload replaces it, and saving is refused while it is empty. Saving fills the area through
 * AddTextActivity.areaToSave and sends the whole record through AddTextActivity.saveRecord, which
 * closes the screen with RESULT_OK on success.
 */
package com.belleto.qihong.activity.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belleto.qihong.Constant;
import com.belleto.qihong.R;
import com.belleto.qihong.activity.base.BaseActivity;
import com.belleto.qihong.api.APIManager;
import com.belleto.qihong.pojo.PicModel;
import com.belleto.qihong.pojo.RecordDetail;
import com.belleto.qihong.util.DialogUtil;
import com.belleto.qihong.util.StringUtil;
import com.belleto.qihong.util.ToastUtil;
import com.kbeanie.imagechooser.api.ChooserType;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.squareup.picasso.Picasso;

import java.sql.Date;
import java.util.Hashtable;

/**
 * 烘焙记录添加/修改图片: a photo, uploaded as soon as it is chosen, and its description. Appends a
 * photo area to the record, or replaces the area given in RecordArea and RecordAreaPosition, then
 * saves the whole record.
 */
public class AddPhotoActivity extends BaseActivity implements ImageChooserListener {

    /** 上传图片类型: 烘焙记录图片 */
    private static final String PIC_TYPE_RECORD = "3";

    private RelativeLayout rlAddPhoto;
    private ImageView ivPhoto;
    private EditText etPhotoDesc;
    private TextView tvTime;

    private RecordDetail recordDetail;
    private RecordDetail.RecordArea recordArea;
    /**
     * -1 when no position is passed; areaToSave then ignores recordArea and appends a new area.
     */
    private int recordAreaPosition;
    /**
     * Date given to a new area, formatted to the minute; an edited area keeps its own recordDate.
     */
    private String currentTime;
    // URL of the uploaded photo, or the edited area's photo
    private String picUrl;

    //图片选择
    private ImageChooserManager imageChooserManager;
    /**
     * chooserType and imageFilePath are kept so that reinitializeImageChooser can rebuild the
     * chooser from them when imageChooserManager is null as a result comes back.
     */
    private int chooserType;
    private String imageFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_photo);
        //数据需要通过Intent传递过来,里面包含了titleArea 和 recordlist
        recordDetail = (RecordDetail) getIntent().getSerializableExtra("RecordDetail");
        // Only set when an existing area is edited.
        recordArea = (RecordDetail.RecordArea) getIntent().getSerializableExtra("RecordArea");
        recordAreaPosition = getIntent().getIntExtra("RecordAreaPosition", -1);
        // Without a record the screen closes before any view is looked up or any listener is set.
        if (recordDetail == null) {
            ToastUtil.show(this, "该记录有异常,请重新请求");
            finish();
        } else {
            findView();
            setUp();
            registerListeners();
        }
    }

    private void findView() {
        rlAddPhoto = (RelativeLayout) findViewById(R.id.rlAddPhoto);
        ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
        etPhotoDesc = (EditText) findViewById(R.id.etPhotoDesc);
        tvTime = (TextView) findViewById(R.id.tvTime);
    }

    private void setUp() {
        setTitle(getString(R.string.add_photo));

        currentTime = StringUtil.date2String(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm");
        tvTime.setText(currentTime);

        if (recordArea != null) {
            picUrl = recordArea.recordPic;
            // The edited area's picture is both shown and kept in picUrl, so saving works without
            // a new upload.
            loadImage(picUrl);
            etPhotoDesc.setText(StringUtil.null2EmptyString(recordArea.recordText));
            // An edited area keeps its own date.
            if (!TextUtils.isEmpty(recordArea.recordDate)) {
                tvTime.setText(recordArea.recordDate);
            }
        }
    }

    private void loadImage(String url) {
        // Placeholder and error image are both the add-picture icon, so a failed load looks like
        // an empty slot.
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(this)
                    .load(url)
                    .placeholder(R.drawable.addpic)
                    .error(R.drawable.addpic)
                    .into(ivPhoto);
        } else {
            ivPhoto.setImageResource(R.drawable.addpic);
        }
    }

    private void registerListeners() {
        rlAddPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPhoto();
            }
        });

        setRightIcon(R.drawable.ic_save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // picUrl is set only by the edited area or by a successful upload, so a picture
                // whose upload failed cannot be saved.
                if (TextUtils.isEmpty(picUrl)) {
                    ToastUtil.show(AddPhotoActivity.this, "请先添加图片");
                    return;
                }
                String desc = etPhotoDesc.getText().toString().trim();

                // Puts the edited area back at its position, or appends a new area dated
                // currentTime with the record's business user.
                recordArea = AddTextActivity.areaToSave(recordDetail, recordArea, recordAreaPosition, currentTime);
                // A save that fails and is tried again then replaces this area instead of adding
                // it twice.
                recordAreaPosition = recordDetail.recordList.indexOf(recordArea);
                // areaToSave returns the object held in recordList, so these fields are written
                // straight into the record that saveRecord sends.
                recordArea.recordPic = picUrl;
                recordArea.recordText = desc;
                AddTextActivity.saveRecord(AddPhotoActivity.this, recordDetail);
            }
        });
    }

    /**
     * Dialog item 0 takes a picture with the camera and item 1 picks one from the gallery.
     */
    private void addPhoto() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Item 0 takes a picture with the camera; any other item opens the gallery.
                if (which == 0) {
                    chooserType = ChooserType.REQUEST_CAPTURE_PICTURE;
                } else {
                    chooserType = ChooserType.REQUEST_PICK_PICTURE;
                }
                imageChooserManager = new ImageChooserManager(AddPhotoActivity.this,
                        chooserType, Constant.PATH_IMAGE_TEMP_FOLDER, true);
                imageChooserManager.setImageChooserListener(AddPhotoActivity.this);
                try {
                    // The path returned by choose is kept for reinitializeImageChooser; a failing
                    // choose is only printed.
                    imageFilePath = imageChooserManager.choose();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        DialogUtil.showTakePhotoDialog(this, listener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result is ignored, and no other request code is handled here.
        if (resultCode == RESULT_OK) {
            if (requestCode == ChooserType.REQUEST_PICK_PICTURE || requestCode == ChooserType.REQUEST_CAPTURE_PICTURE) {
                if (imageChooserManager == null) {
                    reinitializeImageChooser();
                }
                // The dialog shown here is hidden in onImageChosen or onError.
                showProgressDialog();
                // submit finishes the chooser's work and reports through onImageChosen or onError.
                imageChooserManager.submit(requestCode, data);
            }
        }
    }

    private void reinitializeImageChooser() {
        imageChooserManager = new ImageChooserManager(this, chooserType, Constant.PATH_IMAGE_TEMP_FOLDER, true);
        imageChooserManager.setImageChooserListener(this);
        imageChooserManager.reinitialize(imageFilePath);
    }

    @Override
    public void onImageChosen(final ChosenImage image) {
        if (image != null) {
            // Chooser callbacks may arrive off the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgressDialog();
                    // The chooser's thumbnail file, not the full-size image, is what gets
                    // uploaded.
                    imageFilePath = image.getFileThumbnail();
                    if (!TextUtils.isEmpty(imageFilePath)) {
                        uploadPic(imageFilePath);
                    }
                }
            });
        }
    }

    @Override
    public void onError(String reason) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A failed choice only hides the progress dialog; no message is shown.
                hideProgressDialog();
            }
        });
    }

    private void uploadPic(String imageFilePath) {
        // The loading view is hidden in both upload callbacks.
        showLoading(false);

        Hashtable<String, String> parameters = new Hashtable<String, String>();
        parameters.put("PicType", PIC_TYPE_RECORD);
        parameters.put("pic", imageFilePath);
        APIManager.getInstance(this).updatePhoto(parameters, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AddPhotoActivity weakActivity = (AddPhotoActivity) weakThis.get();
                if (weakActivity != null) {
                    weakActivity.hideLoading();
                    weakActivity.showException(error);
                }
            }
        }, new Response.Listener<PicModel>() {
            @Override
            public void onResponse(PicModel response) {
                AddPhotoActivity weakActivity = (AddPhotoActivity) weakThis.get();
                if (weakActivity != null) {
                    weakActivity.hideLoading();
                    // On an error or null response, picUrl and the shown picture stay as they
                    // were.
                    if (response != null && !weakActivity.hasError(response, true)) {
                        weakActivity.picUrl = response.picURL;
                        // The uploaded URL is loaded again from the server, so the shown picture
                        // matches what will be saved.
                        weakActivity.loadImage(response.picURL);
                    }
                }
            }
        });
    }
}
