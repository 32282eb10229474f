/*
 * Presents the publish choices as a popup at the bottom of an otherwise empty full-screen layout
 * and starts the matching flow. Text opens ISayActivity, and the baking choice opens
 * BakingRecordActivity for the signed-in user. The album and camera choices run an
 * ImageChooserManager; its result arrives in onActivityResult, is processed by the manager, and
 * ends in onImageChosen or onError. chooserType and thumbnaiPath go through the instance state, so
 * the manager can be rebuilt if the activity is recreated while the picker is open.
 */
package com.belleto.qihong.activity.circle;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belleto.qihong.Constant;
import com.belleto.qihong.R;
import com.belleto.qihong.activity.baking.BakingRecordActivity;
import com.belleto.qihong.activity.base.BaseActivity;
import com.belleto.qihong.compoment.SwitchPublishWindow;
import com.belleto.qihong.manager.SettingsManager;
import com.belleto.qihong.pojo.User;
import com.kbeanie.imagechooser.api.ChooserType;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;

public class PublishActivity extends BaseActivity implements ImageChooserListener {

    private LinearLayout layout;
    private SwitchPublishWindow popupWindow;
    private ImageChooserManager imageChooserManager;
    // thumbnail path of the chosen image
    private String thumbnaiPath;
    /**
     * Request code of the picker last opened, REQUEST_PICK_PICTURE or REQUEST_CAPTURE_PICTURE. It
     * is needed to rebuild a manager of the same kind.
     */
    private int chooserType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = new LinearLayout(this);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        layout.setBackgroundResource(R.color.transparent_gray);
        setContentView(layout);
        hideHeaderView();
        showPopupWindow();
    }



    private void showPopupWindow() {
        if (popupWindow == null){
            popupWindow = new SwitchPublishWindow(this, listener);
        }
        // Showing is posted to the layout's queue so it runs once the layout is attached. A
        // PopupWindow shown before its parent has a window token fails.
        layout.post(new Runnable() {
            @Override
            public void run() {
                popupWindow.showAtLocation(layout, Gravity.BOTTOM,0,0);
            }
        });
    }


    /**
     * Click handler for the popup's items, matched by view ID. Each choice that opens another
     * screen dismisses the popup itself. The picker choices leave it open until a chosen image is
     * handed on or an error arrives.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.tvTxt:
                    Intent intent = new Intent();
                    intent.setClass(PublishActivity.this, ISayActivity.class);
                    startActivity(intent);
                    popupWindow.dismiss();
                    break;
                case R.id.tvPhotoAlbum:
                    addPicByChoosePhoto();
                    break;
                case R.id.tvTakePhoto:
                    addPicByTakePhoto();
                    break;
                case R.id.tvBaking:
                    // With no stored user, the baking choice does nothing and the popup stays
                    // open.
                    User user = SettingsManager.getUser();
                    if (user != null) {
                        Intent intentBaking = new Intent(PublishActivity.this, BakingRecordActivity.class);
                        intentBaking.putExtra("EXTRA_KEY_STRING", "EXTRA_PUBLISH_BAKING_RECORD");
                        intentBaking.putExtra("EXTRA_USER_ID", user.userID);
                        startActivity(intentBaking);
                        popupWindow.dismiss();
                    }
                    break;
                case R.id.ivCancel:
                    popupWindow.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    private void addPicByTakePhoto() {
        // The type is stored before choose() so reinitializeImageChooser can rebuild the same kind
        // of manager. choose() hands back a path, kept in thumbnaiPath for that rebuild. If it
        // throws, the exception is printed and swallowed, and the popup stays in place.
        chooserType = ChooserType.REQUEST_CAPTURE_PICTURE;
        imageChooserManager = new ImageChooserManager(this,
                ChooserType.REQUEST_CAPTURE_PICTURE, Constant.PATH_IMAGE_TEMP_FOLDER, true);
        imageChooserManager.setImageChooserListener(this);
        try {
            thumbnaiPath = imageChooserManager.choose();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addPicByChoosePhoto() {
        chooserType = ChooserType.REQUEST_PICK_PICTURE;
        imageChooserManager = new ImageChooserManager(this,
                ChooserType.REQUEST_PICK_PICTURE, Constant.PATH_IMAGE_TEMP_FOLDER, true);
        imageChooserManager.setImageChooserListener(this);
        try {
            thumbnaiPath = imageChooserManager.choose();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onImageChosen(final ChosenImage image) {
        // A null image is ignored. The UI work moves to the main thread through runOnUiThread.
        // Only a non-empty thumbnail path is passed to ISayActivity as "PhotoPath", and only then
        // is the popup dismissed.
        if (image != null) {
            hideProgressDialog();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    thumbnaiPath = image.getFileThumbnail();
                    if (!TextUtils.isEmpty(thumbnaiPath)) {
                        Intent intent = new Intent(PublishActivity.this, ISayActivity.class);
                        intent.putExtra("PhotoPath", thumbnaiPath);
                        startActivity(intent);
                        popupWindow.dismiss();
                    }
                }
            });
        }
    }

    @Override
    public void onError(String reason) {
        // The reason is not used; the progress dialog is hidden and the popup dismissed on the
        // main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
                popupWindow.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Only successful picker results are handled; a cancelled pick leaves the popup as it
            // is.
            if (requestCode == ChooserType.REQUEST_PICK_PICTURE || requestCode == ChooserType.REQUEST_CAPTURE_PICTURE) {

                // A null manager means the activity was recreated while the picker was open. It is
                // rebuilt from the restored chooserType and thumbnaiPath.
                if (imageChooserManager == null) {
                    reinitializeImageChooser();
                }
                showProgressDialog();
                // The progress dialog shown before submit is hidden again in onImageChosen or
                // onError.
                imageChooserManager.submit(requestCode, data);
            }
        }
    }
    private void reinitializeImageChooser() {
        imageChooserManager = new ImageChooserManager(this, chooserType, Constant.PATH_IMAGE_TEMP_FOLDER,
                true);
        imageChooserManager.setImageChooserListener(this);
        imageChooserManager.reinitialize(thumbnaiPath);
    }

    /**
     * Saves what reinitializeImageChooser needs if the activity is recreated while the camera or
     * gallery is open.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onRestoreInstanceState.
        outState.putInt("chooseType", chooserType);
        outState.putString("imageFilePath", thumbnaiPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        chooserType = savedInstanceState.getInt("chooseType");
        thumbnaiPath = savedInstanceState.getString("imageFilePath");
    }

}
