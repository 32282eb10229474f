/*
 * Builds and publishes a moment: text typed in etText with @mentions and #topic# links, up to nine
 * local pictures shown in llImageArea, and a place. Results from the user, recipe and place
 * pickers come through onActivityResult, and a user or recipe picked on the search screen comes
 * through handleIntent on a new intent; both kinds of link go through insertLink, which writes the
 * link into the text and records a User or Topic. Pictures from the camera, the gallery or a
 * "PhotoPath" extra are kept only as local paths until publishing. publish checks the input and
 * the login, uploadImage then sends the paths one at a time, and callAddMomentAPI sends the moment
 * with the uploaded URLs and the mentions and topics still found in the text. isSending blocks a
 * second publish until an upload fails or the moment request answers.
 */
package com.belleto.qihong.activity.circle;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belleto.qihong.Constant;
import com.belleto.qihong.R;
import com.belleto.qihong.activity.base.BaseActivity;
import com.belleto.qihong.activity.recipe.RecipeListActivity;
import com.belleto.qihong.api.APIManager;
import com.belleto.qihong.manager.LocationManager;
import com.belleto.qihong.manager.SettingsManager;
import com.belleto.qihong.pojo.BaseModel;
import com.belleto.qihong.pojo.Image;
import com.belleto.qihong.pojo.Moment;
import com.belleto.qihong.pojo.PicModel;
import com.belleto.qihong.pojo.Tag;
import com.belleto.qihong.pojo.Topic;
import com.belleto.qihong.pojo.User;
import com.belleto.qihong.util.AndroidUtil;
import com.belleto.qihong.util.DialogUtil;
import com.belleto.qihong.util.ToastUtil;
import com.kbeanie.imagechooser.api.ChooserType;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 发圈子: the moment editor. Text with @mentions of followed users and #favourite recipe# topics,
 * pictures (one may come in as "PhotoPath" from PublishActivity) and a place. The search screens
 * bring a picked user or recipe back by starting this activity again with EXTRA_KEY_STRING
 * "Searching" (it is singleTop, so onNewIntent gets it). Publishing uploads the pictures one by one
 * and then sends the moment.
 */
public class ISayActivity extends BaseActivity implements ImageChooserListener {

    /**
     * Request codes for the user, recipe and place pickers; onActivityResult turns their results
     * into links or into the address.
     */
    private static final int REQUEST_CODE_NAME = 100;
    private static final int REQUEST_CODE_TOPIC = 101;
    private static final int REQUEST_CODE_LOCATION = 102;
    /** 最多图片数, as many as a moment's grid shows */
    private static final int MAX_IMAGE_COUNT = 9;
    /** 上传图片类型: 圈子图片 */
    private static final String PIC_TYPE_MOMENT = "2";

    private EditText etText;
    private ImageView ivTopic;
    private ImageView ivAt;
    private ImageView ivAddImage;
    private LinearLayout llImageArea;
    private LinearLayout llLocation;
    private TextView tvLocation;

    // 本地图片路径
    private ArrayList<String> imagePaths = new ArrayList<String>();
    // 已上传的图片
    private ArrayList<Image> uploadedImages = new ArrayList<Image>();
    /**
     * Every user and topic inserted so far, in insertion order. An entry stays even after its text
     * is deleted from etText, because callAddMomentAPI filters the lists against the final text.
     */
    private ArrayList<User> mentions = new ArrayList<User>();
    private ArrayList<Topic> topics = new ArrayList<Topic>();
    /**
     * Place name sent with the moment: the located city from setUp, replaced by a place picked on
     * CurrentLocationActivity.
     */
    private String address;
    /**
     * Set by publish and cleared when the upload chain stops on an error or the moment request
     * answers.
     */
    private boolean isSending;

    //图片选择
    private ImageChooserManager imageChooserManager;
    /**
     * chooserType and thumbnailPath are kept so that reinitializeImageChooser can rebuild the
     * chooser from them when imageChooserManager is null as a chooser result comes back.
     */
    private int chooserType;
    private String thumbnailPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_isay);
        findView();
        setUp();
        registerListener();
        // Runs after findView because handling the intent may add a picture view or insert text
        // into etText.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent returning the latest intent, not the one that first created the screen.
        setIntent(intent);
        handleIntent(intent);
    }

    private void findView() {
        etText = (EditText) findViewById(R.id.etText);
        ivTopic = (ImageView) findViewById(R.id.ivTopic);
        ivAt = (ImageView) findViewById(R.id.ivAt);
        ivAddImage = (ImageView) findViewById(R.id.ivAddImage);
        llImageArea = (LinearLayout) findViewById(R.id.llImageArea);
        llLocation = (LinearLayout) findViewById(R.id.llLocation);
        tvLocation = (TextView) findViewById(R.id.tvLocation);
    }

    private void setUp() {
        setTitle("发布动态");
        // Without a picked place the moment carries the located city.
        address = LocationManager.getInstance().getLocationCity();
    }

    private void registerListener() {
        setRightLabel("发布", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == ivAt) {
                    // @ 关注的人
                    Intent intent = new Intent(ISayActivity.this, NameActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_NAME);
                } else if (v == ivTopic) {
                    // # 收藏的教程 #
                    Intent intent = new Intent(ISayActivity.this, RecipeListActivity.class);
                    // onActivityResult reads this picker's result with KEY_NAME, KEY_ID and
                    // KEY_TYPE, so the recipe's type is kept on the Topic.
                    intent.putExtra("EXTRA_KEY_STRING", "EXTRA_SEARCH_#");
                    startActivityForResult(intent, REQUEST_CODE_TOPIC);
                } else if (v == llLocation) {
                    Intent intent = new Intent(ISayActivity.this, CurrentLocationActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_LOCATION);
                } else if (v == ivAddImage) {
                    addImageByDialog();
                }
            }
        };
        ivAt.setOnClickListener(listener);
        ivTopic.setOnClickListener(listener);
        llLocation.setOnClickListener(listener);
        ivAddImage.setOnClickListener(listener);
    }

    /**
     * "PhotoPath" adds a picture; EXTRA_KEY_STRING "Searching" carries a user or recipe picked on
     * the search screen, with the same keys as the pickers' results.
     */
    private void handleIntent(Intent intent) {
        // Both extras are checked independently, so one intent can add a picture and also insert a
        // link.
        String photoPath = intent.getStringExtra("PhotoPath");
        if (!TextUtils.isEmpty(photoPath)) {
            addImage(photoPath);
        }
        if ("Searching".equals(intent.getStringExtra("EXTRA_KEY_STRING"))) {
            insertLink(intent.getStringExtra(NameActivity.KEY_NAME),
                    intent.getStringExtra(NameActivity.KEY_ID),
                    intent.getStringExtra(NameActivity.KEY_TYPE));
        }
    }

    /**
     * Inserts "@nickname " or "#recipe# " at the cursor and remembers the mention or topic it
     * stands for.
     */
    private void insertLink(String name, String id, String type) {
        // A missing name extra makes this do nothing; id and type may be null and are stored as
        // given.
        if (TextUtils.isEmpty(name)) {
            return;
        }
        Editable editable = etText.getText();
        // getSelectionStart returns -1 when the field has no cursor, so the text is then inserted
        // at the start. For example, with "hi" and the cursor at 2, inserting "@baker " gives
        // "hi@baker " and the cursor moves to 2 + 7 = 9.
        int start = Math.max(etText.getSelectionStart(), 0);
        editable.insert(start, name);
        etText.setSelection(start + name.length());

        // The inserted name may carry a trailing space, so the prefix test and the stored name
        // work on the trimmed text.
        String bareName = name.trim();
        if (bareName.startsWith("#")) {
            Topic topic = new Topic();
            // Strips every '#': "#bread# " becomes the topic name "bread", which callAddMomentAPI
            // later looks for as "#bread#".
            topic.name = bareName.replace("#", "");
            topic.type = type;
            // A non-numeric or empty id leaves topic.id at its default value.
            if (!TextUtils.isEmpty(id) && TextUtils.isDigitsOnly(id)) {
                topic.id = Integer.parseInt(id);
            }
            topics.add(topic);
        } else if (bareName.startsWith("@")) {
            User user = new User();
            // Drops the leading '@': "@baker" is stored as nickname "baker".
            user.nickname = bareName.substring(1);
            user.userID = id;
            mentions.add(user);
        }
    }

    /**
     * Dialog item 0 takes a picture with the camera and item 1 picks one from the gallery.
     */
    private void addImageByDialog() {
        // Checked before the dialog opens, so a tenth picture cannot be requested at all.
        if (imagePaths.size() >= MAX_IMAGE_COUNT) {
            ToastUtil.show(this, "最多只能添加" + MAX_IMAGE_COUNT + "张图片");
            return;
        }
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 takes a picture with the camera; any other item opens the gallery.
                if (which == 0) {
                    chooserType = ChooserType.REQUEST_CAPTURE_PICTURE;
                } else {
                    chooserType = ChooserType.REQUEST_PICK_PICTURE;
                }
                // A new manager is built for each choice, so its type and listener always match
                // the item just tapped.
                imageChooserManager = new ImageChooserManager(ISayActivity.this,
                        chooserType, Constant.PATH_IMAGE_TEMP_FOLDER, true);
                imageChooserManager.setImageChooserListener(ISayActivity.this);
                try {
                    // The path returned by choose is kept for reinitializeImageChooser; a failing
                    // choose is only printed and no progress dialog is shown.
                    thumbnailPath = imageChooserManager.choose();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        DialogUtil.showTakePhotoDialog(this, listener);
    }

    /**
     * Shows the local picture with a delete button in the picture row.
     */
    private void addImage(final String path) {
        // The same limit is checked again here because "PhotoPath" pictures reach addImage without
        // passing through the dialog.
        if (imagePaths.size() >= MAX_IMAGE_COUNT) {
            return;
        }
        imagePaths.add(path);

        // Inflated against llImageArea without attaching, so the row's layout params apply;
        // addView at the end attaches it.
        final View itemView = LayoutInflater.from(this).inflate(R.layout.view_image_delete, llImageArea, false);
        ImageView ivImage = (ImageView) itemView.findViewById(R.id.ivImage);
        // 70 dp converted to pixels gives a square thumbnail, center-cropped by Picasso.
        int size = AndroidUtil.dip2px(this, 70);
        Picasso.with(this).load(new File(path)).resize(size, size).centerCrop().into(ivImage);
        itemView.findViewById(R.id.btDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the path and the very row captured when it was added, so the path list
                // and the row stay in step.
                imagePaths.remove(path);
                llImageArea.removeView(itemView);
            }
        });
        llImageArea.addView(itemView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result is ignored for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == ChooserType.REQUEST_PICK_PICTURE || requestCode == ChooserType.REQUEST_CAPTURE_PICTURE) {
            if (imageChooserManager == null) {
                reinitializeImageChooser();
            }
            // The dialog shown here is hidden in onImageChosen or onError.
            showProgressDialog();
            // submit finishes the chooser's work and reports through onImageChosen or onError.
            imageChooserManager.submit(requestCode, data);
        } else if (data != null) {
            if (requestCode == REQUEST_CODE_NAME) {
                // The user picker gives no type, so a mention never has one.
                insertLink(data.getStringExtra(NameActivity.KEY_NAME), data.getStringExtra(NameActivity.KEY_ID), null);
            } else if (requestCode == REQUEST_CODE_TOPIC) {
                insertLink(data.getStringExtra(NameActivity.KEY_NAME), data.getStringExtra(NameActivity.KEY_ID),
                        data.getStringExtra(NameActivity.KEY_TYPE));
            } else if (requestCode == REQUEST_CODE_LOCATION) {
                String result = data.getStringExtra("Address");
                if (!TextUtils.isEmpty(result)) {
                    tvLocation.setText(result);
                    // The "my position" row returns "当前位置", which stands for the located city.
                    address = "当前位置".equals(result) ? LocationManager.getInstance().getLocationCity() : result;
                }
            }
        }
    }

    private void reinitializeImageChooser() {
        imageChooserManager = new ImageChooserManager(this, chooserType, Constant.PATH_IMAGE_TEMP_FOLDER, true);
        imageChooserManager.setImageChooserListener(this);
        // Restores the pending request from the path saved when choose was called.
        imageChooserManager.reinitialize(thumbnailPath);
    }

    @Override
    public void onImageChosen(final ChosenImage image) {
        if (image != null) {
            // Chooser callbacks may arrive off the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgressDialog();
                    // The chooser's thumbnail file, not the full-size image, becomes the local
                    // picture that is shown and later uploaded.
                    thumbnailPath = image.getFileThumbnail();
                    if (!TextUtils.isEmpty(thumbnailPath)) {
                        addImage(thumbnailPath);
                    }
                }
            });
        }
    }

    @Override
    public void onError(String reason) {
        // A failed choice only hides the progress dialog; no message is shown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
            }
        });
    }

    private void publish() {
        // A second tap while sending is ignored.
        if (isSending) {
            return;
        }
        // Trimmed, so whitespace-only text counts as empty; text alone or pictures alone is enough
        // to publish.
        String content = etText.getText().toString().trim();
        if (TextUtils.isEmpty(content) && imagePaths.isEmpty()) {
            ToastUtil.show(this, "说点什么吧^o^");
            return;
        }
        // The login check comes before any upload, so no picture is sent for a logged-out user.
        if (SettingsManager.getUser() == null) {
            ToastUtil.show(this, "你还没有登录，登录后才能发圈子哦~~");
            return;
        }
        isSending = true;
        showLoading(false);
        // Drops URLs left over from an earlier attempt that failed partway, so the moment does not
        // list a picture twice.
        uploadedImages.clear();
        // Starts the chain; with no pictures, uploadImage(0) goes straight to callAddMomentAPI.
        uploadImage(0);
    }

    /**
     * Uploads the picture at index, then the next one; after the last, sends the moment.
     */
    private void uploadImage(final int index) {
        // With two paths: uploadImage(0) sends path 0, its success calls uploadImage(1), that
        // success calls uploadImage(2), and 2 >= 2 sends the moment.
        if (index >= imagePaths.size()) {
            callAddMomentAPI();
            return;
        }
        Hashtable<String, String> parameters = new Hashtable<String, String>();
        // Each picture is sent as its own updatePhoto request, with the moment picture type and
        // the local path.
        parameters.put("PicType", PIC_TYPE_MOMENT);
        parameters.put("pic", imagePaths.get(index));
        APIManager.getInstance(this).updatePhoto(parameters, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The callbacks act only while weakThis.get() returns the activity; otherwise the
                // response is dropped.
                ISayActivity weakActivity = (ISayActivity) weakThis.get();
                if (weakActivity != null) {
                    weakActivity.isSending = false;
                    weakActivity.hideLoading();
                    weakActivity.showException(error);
                }
            }
        }, new Response.Listener<PicModel>() {
            @Override
            public void onResponse(PicModel response) {
                ISayActivity weakActivity = (ISayActivity) weakThis.get();
                if (weakActivity != null) {
                    // A null or erroneous response stops the chain; URLs already uploaded stay in
                    // uploadedImages until the next publish clears them.
                    if (response == null || weakActivity.hasError(response, true)) {
                        weakActivity.isSending = false;
                        weakActivity.hideLoading();
                        return;
                    }
                    Image image = new Image();
                    // The returned URL fills both picture fields of the Image.
                    image.picurl = response.picURL;
                    image.picURL2 = response.picURL;
                    weakActivity.uploadedImages.add(image);
                    // The next upload starts only after this one succeeds, so uploadedImages keeps
                    // the order of imagePaths.
                    weakActivity.uploadImage(index + 1);
                }
            }
        });
    }

    private void callAddMomentAPI() {
        // The text is read again once the uploads end, so the filters below match the content that
        // is sent.
        String content = etText.getText().toString().trim();
        // publish checked that a user is logged in before the uploads began.
        User user = SettingsManager.getUser();

        Moment moment = new Moment();
        moment.userId = user.userID;
        moment.userPic = user.userPic;
        moment.nickname = user.nickname;
        moment.contentType = "0";
        moment.content = content;
        // A copy, so clearing uploadedImages on a later publish does not change this moment's
        // list.
        moment.images = new ArrayList<Image>(uploadedImages);
        // Tags are never filled here; an empty list is sent.
        moment.tags = new ArrayList<Tag>();
        // Only the mentions and topics still in the text are sent.
        moment.mentions = new ArrayList<User>();
        // If "@baker" was inserted and later deleted so that the text reads "hello", that mention
        // is dropped.
        for (User mention : mentions) {
            if (content.contains("@" + mention.nickname)) {
                moment.mentions.add(mention);
            }
        }
        moment.topics = new ArrayList<Topic>();
        for (Topic topic : topics) {
            // A topic is kept only while its "#name#" form is still in the text.
            if (content.contains("#" + topic.name + "#")) {
                moment.topics.add(topic);
            }
        }
        moment.address = address;
        // Coordinates are set only when both values are known; otherwise lat and lng keep their
        // defaults.
        String latitude = LocationManager.getInstance().getLocationLatitude();
        String longitude = LocationManager.getInstance().getLocationLongitude();
        if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
            moment.lat = Double.parseDouble(latitude);
            moment.lng = Double.parseDouble(longitude);
        }

        APIManager.getInstance(this).addMoment(moment, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ISayActivity weakActivity = (ISayActivity) weakThis.get();
                if (weakActivity != null) {
                    weakActivity.isSending = false;
                    weakActivity.hideLoading();
                    weakActivity.showException(error);
                }
            }
        }, new Response.Listener<BaseModel>() {
            @Override
            public void onResponse(BaseModel response) {
                ISayActivity weakActivity = (ISayActivity) weakThis.get();
                if (weakActivity != null) {
                    // Cleared on both success and error replies, so the user can publish again
                    // after a failure.
                    weakActivity.isSending = false;
                    weakActivity.hideLoading();
                    if (!weakActivity.hasError(response, true)) {
                        ToastUtil.show(weakActivity, "发布成功o(∩_∩)o ");
                        // The circle list reloads when it is shown next.
                        weakActivity.getMyApplication().isSendCircle = true;
                        weakActivity.finish();
                    }
                }
            }
        });
    }
}
