/*
 * Shows one lesson's details, loaded by ID. setUp reads the lesson ID from the launching intent
 * and either finishes at once (empty ID) or requests the lesson. The success callback stores the
 * lesson in the lesson field and fills the views through setData. The shared click listener reads
 * that same field to dial the contact or open the related recipe, so it does nothing until a
 * response has arrived. A failed request shows the error and calls isShowNoNetwork(true); success
 * calls it with false.
 */
package com.belleto.qihong.activity.course;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belleto.qihong.R;
import com.belleto.qihong.activity.base.BaseActivity;
import com.belleto.qihong.activity.recipe.RecipeDetailActivity;
import com.belleto.qihong.api.APIManager;
import com.belleto.qihong.compoment.AutoScrollTextView;
import com.belleto.qihong.pojo.Lesson;
import com.belleto.qihong.util.StringUtil;
import com.belleto.qihong.util.ToastUtil;
import com.squareup.picasso.Picasso;

import java.util.Hashtable;

public class LessonDetailActivity extends BaseActivity {

    /**
     * Null until a successful response arrives; the click listener checks it before reading
     * contactPhone or recipeID.
     */
    private Lesson lesson;
    /**
     * Read from the "EXTRA_KEY_LESSON_ID" extra and sent as the "LessonID" request parameter.
     */
    private String lessonId;
    private ImageView ivCoursePic; //教程图片
    private TextView tvCourseName; //教程名称
    private TextView tvTime; //上课时间
    private TextView tvAddress;//上课地点
    private TextView tvDIYCenter;//教程所属DIY中心
    private TextView tvContact;//联系人
    private TextView tvTel;//联系电话
    private ImageView ivPhone;//联系电话
    private ImageView ivRecipePic; //相关食谱图片
    private AutoScrollTextView tvRecipeName;//食谱名
    private TextView tvDesc; //简介
    private LinearLayout llRecipe;//相关食谱
    private LinearLayout llRecipeArea; //相关食谱Area

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_detail);
        findVies();
        setUp();
        registerListener();
    }

    private void findVies(){
        ivCoursePic = (ImageView) findViewById(R.id.ivCoursePic);
        tvCourseName = (TextView) findViewById(R.id.tvCourseName);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvDIYCenter = (TextView) findViewById(R.id.tvDIYCenter);
        tvContact = (TextView) findViewById(R.id.tvContact);
        tvTel = (TextView) findViewById(R.id.tvTel);
        ivPhone = (ImageView) findViewById(R.id.ivPhone);
        ivRecipePic = (ImageView) findViewById(R.id.ivRecipePic);
        tvRecipeName = (AutoScrollTextView) findViewById(R.id.tvRecipeName);
        llRecipe = (LinearLayout) findViewById(R.id.llRecipe);
        tvDesc = (TextView) findViewById(R.id.tvDesc);
        llRecipeArea = (LinearLayout) findViewById(R.id.llRecipeArea);
    }

    private void setUp(){
        //获取LessonId
        Intent intent = getIntent();
        // Both list screens put lesson.lessonID under this key. When their clicked item is null
        // the extra is absent, getStringExtra returns null, and the empty branch below runs.
        lessonId = intent.getStringExtra("EXTRA_KEY_LESSON_ID");
        if (TextUtils.isEmpty(lessonId)){
            ToastUtil.show(this, "LessonId为空");
            // Finishing here means requestGetLesson is never called for a missing ID.
            finish();
        } else {
            //根据LessonId加载
            requestGetLesson();
        }

    }

    private void registerListener(){

        // One listener serves both views and tells them apart by comparing the clicked view with
        // the stored fields.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until a lesson has loaded there is nothing to dial or open.
                if (lesson == null) {
                    return;
                }
                if (v == ivPhone){
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    // ACTION_DIAL only opens the dialer with the number filled in, so the user
                    // still has to confirm the call. A null contactPhone gives the URI "tel:null".
                    intent.setData(Uri.parse("tel:"+lesson.contactPhone));
                    startActivity(intent);
                } else if (v == llRecipe){
                    Intent intent = new Intent(LessonDetailActivity.this, RecipeDetailActivity.class);
                    // Passes the related recipe's ID under the "RecipeID" key.
                    intent.putExtra("RecipeID", lesson.recipeID);
                    startActivity(intent);
                }
            }
        };
        ivPhone.setOnClickListener(listener);
        llRecipe.setOnClickListener(listener);
    }


    private void setData(Lesson lesson){
        if (lesson != null){
            // String concatenation turns a null lessonName into "null课程详情". The text views below
            // avoid this through null2EmptyString.
            setTitle(lesson.lessonName + "课程详情");
            // With an empty or null URL, Picasso is not called and ivCoursePic keeps whatever the
            // layout gave it.
            if (!TextUtils.isEmpty(lesson.lessonPicURL)){
                Picasso.with(this)
                        .load(lesson.lessonPicURL)
                        .placeholder(R.drawable.ic_default)
                        .error(R.drawable.ic_default)
                        .into(ivCoursePic);
            }
            tvCourseName.setText(StringUtil.null2EmptyString(lesson.lessonName));
            tvTime.setText(StringUtil.null2EmptyString(lesson.date));
            tvAddress.setText(StringUtil.null2EmptyString(lesson.lessonAddress));
            tvDIYCenter.setText(StringUtil.null2EmptyString(lesson.organizationName));
            tvContact.setText(StringUtil.null2EmptyString(lesson.contactName));
            tvTel.setText(StringUtil.null2EmptyString(lesson.contactPhone));
            // The recipe block appears only when both the picture URL and the name are non-empty.
            // For example, a name with no picture hides the whole area with GONE, which also
            // removes its space.
            if (!TextUtils.isEmpty(lesson.recipePicURL) && !TextUtils.isEmpty(lesson.recipeName)){
                llRecipeArea.setVisibility(View.VISIBLE);
                Picasso.with(this)
                        .load(lesson.recipePicURL)
                        .placeholder(R.drawable.ic_default)
                        .error(R.drawable.ic_default)
                        .into(ivRecipePic);
                tvRecipeName.setText(StringUtil.null2EmptyString(lesson.recipeName));
            } else {
                llRecipeArea.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(lesson.brief)){
                // Fallback text shown when the brief is null or empty.
                tvDesc.setText("这个人很懒，什么也没说o(︶︿︶)o ");
            } else {
                tvDesc.setText(StringUtil.null2EmptyString(lesson.brief));
            }
        }
    }


    /**
     * 根据ID加载课程信息
     */
    private void requestGetLesson() {

        showLoading();
        Hashtable<String, String> parameters = new Hashtable<>();
        // Hashtable.put throws on a null value, so lessonId must be non-null here; setUp calls
        // this method only after the emptiness check.
        parameters.put("LessonID", lessonId);
        APIManager.getInstance(this).getLesson(parameters,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The callbacks go through weakThis and cast its result; a null result
                        // means the activity is gone and the error is dropped.
                        LessonDetailActivity weakActivity = (LessonDetailActivity) weakThis.get();
                        if (weakActivity != null) {
                            weakActivity.hideLoading();
                            weakActivity.showException(error);
                            weakActivity.isShowNoNetwork(true);
                        }
                    }
                },
                new Response.Listener<Lesson>() {
                    @Override
                    public void onResponse(Lesson response) {
                        LessonDetailActivity weakActivity = (LessonDetailActivity) weakThis.get();
                        if (weakActivity != null) {
                            weakActivity.hideLoading();
                            // Only when hasError returns false is the response stored and shown.
                            // An error response leaves lesson null, so the click listener stays
                            // inert.
                            if (!weakActivity.hasError(response, true)) {
                                weakActivity.isShowNoNetwork(false);
                                // Set before setData, so the click listener and the displayed data
                                // refer to the same lesson.
                                lesson = response;
                                setData(response);
                            }
                        }
                    }
                }
        );
    }
}
