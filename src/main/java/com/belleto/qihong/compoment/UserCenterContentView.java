/*
 * A vertical layout that is reused as one of several user-center sections: latest lessons, related
 * recipes, bake records or comments. Each filler method writes a count into the heading, picks the
 * text of the "more" label, and appends at most three item views to llContent.
 * setMoreClickListener reads that label text back to choose which screen a tap opens, so it must
 * run after a filler has set the label. The publish and upload setters make their actions visible
 * and check SettingsManager for a logged-in user before opening the comment or record editor.
 */
package com.belleto.qihong.compoment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belleto.qihong.R;
import com.belleto.qihong.activity.baking.BakingRecordListActivity;
import com.belleto.qihong.activity.baking.MoreBakingRecordActivity;
import com.belleto.qihong.activity.course.LessonDetailActivity;
import com.belleto.qihong.activity.course.LessonListActivity;
import com.belleto.qihong.activity.mine.BakingEditActivity;
import com.belleto.qihong.activity.mine.CommentActivity;
import com.belleto.qihong.activity.mine.CommentListActivity;
import com.belleto.qihong.activity.mine.LoginActivity;
import com.belleto.qihong.activity.recipe.RecipeDetailActivity;
import com.belleto.qihong.activity.recipe.RecipeListActivity;
import com.belleto.qihong.manager.SettingsManager;
import com.belleto.qihong.pojo.BakeRecord;
import com.belleto.qihong.pojo.Comment;
import com.belleto.qihong.pojo.Lesson;
import com.belleto.qihong.pojo.Recipe;
import com.belleto.qihong.pojo.User;
import com.belleto.qihong.pojo.UserInfo;
import com.belleto.qihong.util.ToastUtil;

import java.util.List;

/**
 * @description 用户中心内容区域
 */
public class UserCenterContentView extends LinearLayout {

    private TextView tvRelated;
    private TextView tvPublish;
    private TextView tvMore;
    /**
     * Besides being shown, this label's text acts as state: the fillers set it, and
     * setMoreClickListener switches on it.
     */
    private LinearLayout llContent;
    private TextView tvUploadRecord;
    /**
     * Keeps the most recent login prompt so showLoginView can dismiss it before building a new
     * one, leaving at most one prompt held.
     */
    private AlertDialog logoutDialog;

    public UserCenterContentView(Context context) {
        super(context);
        initView();
    }

    public UserCenterContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Inflating with this view as the root attaches the layout's children to this view and returns
     * this view, so the lookups below search this view's own subtree.
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.view_user_center_content, this);
        tvRelated = (TextView) v.findViewById(R.id.tvRelated);
        tvPublish = (TextView) v.findViewById(R.id.tvPublish);
        tvMore = (TextView) v.findViewById(R.id.tvMore);
        tvUploadRecord = (TextView) v.findViewById(R.id.tvUploadRecord);
        llContent = (LinearLayout) v.findViewById(R.id.llContent);
    }

    /**
     * Makes the publish action visible and captures id and type. On a tap with no logged-in user
     * it only shows a toast; otherwise it forwards both values to CommentActivity.
     */
    public void setOnClickPublishListener(final String id, final String type) {
        tvPublish.setVisibility(VISIBLE);
        tvPublish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = SettingsManager.getUser();
                if (user == null){
                    ToastUtil.show(getContext(), "您还没有登录哦,请登录后发表");
                } else {
                    Intent intent = new Intent(getContext(), CommentActivity.class);
                    intent.putExtra("EXTRA_KEY_ID", id);
                    intent.putExtra("EXTRA_TYPE", type);
                    getContext().startActivity(intent);
                }
            }
        });
    }

    /**
     * The heading shows lessonSum exactly as given. A null or empty list skips parsing, so in that
     * case the sum may be any string.
     */
    public void setRelatedLessonArea(String lessonSum, List<Lesson> lessonList){
        tvRelated.setText("最新课程(" + lessonSum + ")");
        if (lessonList == null || lessonList.size() <= 0){
            tvMore.setText("没有最新课程");
        } else {
            // The row count comes from lessonSum, capped at 3 and at the list's size. For example,
            // "7" shows the first three lessons and offers more, while "2" shows two.
            // lessonSum must parse as an integer here or Integer.parseInt throws.
            int size = Integer.parseInt(lessonSum);
            if (size > 3){
                tvMore.setText("查看更多课程");
                size = 3;
            } else {
                tvMore.setText("没有更多课程");
            }
            // Both bounds are needed. A sum of 3 with only two lessons stops at the list's end,
            // while a sum of 7 with five lessons stops at the cap of three.
            for (int i = 0; i < size && i < lessonList.size(); i++){
                LatestLessonItemView lessonView = new LatestLessonItemView(getContext());
                // Declared final so the anonymous click listener can capture the lesson it opens.
                final Lesson lesson = lessonList.get(i);
                lessonView.setLesson(lesson);
                // Rows are appended without clearing llContent, so each call adds to the rows
                // already shown.
                llContent.addView(lessonView);
                lessonView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), LessonDetailActivity.class);
                        intent.putExtra("EXTRA_KEY_LESSON_ID", lesson.lessonID);
                        getContext().startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Works like the lesson filler, but each row opens RecipeDetailActivity with the recipe id
     * under the key "RecipeID".
     */
    public void setRelatedRecipeArea(String recipeSum, List<Recipe> recipeList){
        tvRelated.setText("相关教程(" + recipeSum + ")");
        if (recipeList == null || recipeList.size() <= 0){
            tvMore.setText("没有相关教程");
        } else {
            int size = Integer.parseInt(recipeSum);
            if (size > 3){
                tvMore.setText("查看更多教程");
                size = 3;
            } else {
                tvMore.setText("没有更多教程");
            }
            for (int i = 0; i < size && i < recipeList.size(); i++){
                UserCenterRecipeView recipeView = new UserCenterRecipeView(getContext());
                Recipe recipe = recipeList.get(i);
                recipeView.setRecipe(recipe);
                llContent.addView(recipeView);
                // Copied into a final local so the listener captures only the id, not the loop
                // variable.
                final String recipeId = recipe.recipeId;
                recipeView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), RecipeDetailActivity.class);
                        intent.putExtra("RecipeID", recipeId);
                        getContext().startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * No click listener is set on these rows here, because UserCenterRecordView.setRecord installs
     * its own.
     */
    public void setRelatedRecordArea(String recordSum, List<BakeRecord> bakeRecordList){
        tvRelated.setText("相关记录(" + recordSum + ")");

        if (bakeRecordList == null || bakeRecordList.size() <= 0){
            tvMore.setText("没有相关记录");
        } else {
            int sum = Integer.parseInt(recordSum);
            if (sum > 3){
                tvMore.setText("查看更多记录");
                sum = 3;
            } else {
                tvMore.setText("没有更多记录");
            }
            for (int i = 0; i < sum && i < bakeRecordList.size(); i++){
                BakeRecord bakeRecord = bakeRecordList.get(i);
                UserCenterRecordView recordView = new UserCenterRecordView(getContext());
                recordView.setRecord(bakeRecord);
                llContent.addView(recordView);
            }
        }
    }

    /**
     * commentArea is dereferenced at once, so it must not be null. Its "查看评论详情" label is the case
     * that setMoreClickListener maps to the user's comment list.
     */
    public void setRelatedCommentArea(UserInfo.CommentArea commentArea){
        tvRelated.setText("相关评论(" + commentArea.commentSum + ")");

        if (commentArea.commentList == null || commentArea.commentList.size() <= 0){
            tvMore.setText("没有相关评论");
        } else {
            int size = Integer.parseInt(commentArea.commentSum);
            if (size > 3){
                tvMore.setText("查看评论详情");
                size = 3;
            } else {
                tvMore.setText("没有更多评论");
            }
            for (int i = 0; i < size && i < commentArea.commentList.size(); i++){
                UserCenterCommentView commentView = new UserCenterCommentView(getContext());
                Comment comment = commentArea.commentList.get(i);
                commentView.setComment(comment);
                llContent.addView(commentView);
            }
        }
    }

    /**
     * Unlike setRelatedRecordArea, this method tolerates a null or empty recordSum by treating it
     * as 0. For example, an empty sum with five records adds no rows and sets the label to
     * "没有更多记录".
     */
    public void setNewBakeRecord(List<BakeRecord> bakeRecordList, String recordSum) {
        tvRelated.setText("相关记录(" + recordSum + ")");

        if (bakeRecordList == null || bakeRecordList.size() <= 0){
            tvMore.setText("没有相关记录");
        } else {
            int sum = 0;
            if (!TextUtils.isEmpty(recordSum)){
                sum = Integer.parseInt(recordSum);
            }
            if (sum > 3){
                // setMoreClickListener has no case for this text, so only a handler attached
                // directly, such as setOnClickMoreRecordListener, responds to it.
                tvMore.setText("查看全部");
                sum = 3;
            } else {
                tvMore.setText("没有更多记录");
            }
            for (int i = 0; i < sum && i < bakeRecordList.size(); i++){
                UserCenterRecordView itemView = new UserCenterRecordView(getContext());
                itemView.setRecord(bakeRecordList.get(i));
                llContent.addView(itemView);
            }
        }
    }

    /**
     * Attaches the handler whatever the label says, replacing any listener already on tvMore.
     */
    public void setOnClickMoreRecordListener(final String recipeId) {
        tvMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), BakingRecordListActivity.class);
                intent.putExtra("EXTRA_KEY_RECIPE_ID", recipeId);
                getContext().startActivity(intent);
            }
        });
    }

    /**
     * Any positive count sets the "more" label, even 1 to 3. A count of zero or below leaves the
     * label's previous text.
     */
    public void setComment(String commentSum, List<Comment> commentList) {
        tvRelated.setText("相关评论(" + commentSum + ")");

        if (commentList == null || commentList.size() <= 0){
            tvMore.setText("没有相关评论");
        } else {
            int size = Integer.parseInt(commentSum);
            if (size > 0){
                tvMore.setText("查看更多评论");
            }

            // Caps the rows at three, so a count of "5" shows three comments and "2" shows two.
            int sizeTemp = size > 3 ? 3 : size;
            for (int i = 0; i < sizeTemp && i < commentList.size(); i++){
                UserCenterCommentView commentView = new UserCenterCommentView(getContext());
                Comment comment = commentList.get(i);
                commentView.setComment(comment);
                llContent.addView(commentView);
            }
        }
    }

    /**
     * Opens the comment list for a recipe and marks the request with "RecipeDetailComment", in
     * contrast to the user-centered request that setMoreClickListener builds.
     */
    public void setOnClickMoreCommentListener(final String recipeId) {
        tvMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), CommentListActivity.class);
                intent.putExtra("EXTRA_KEY_RECIPE_ID", recipeId);
                intent.putExtra("EXTRA_KEY_STRING", "RecipeDetailComment");
                getContext().startActivity(intent);
            }
        });
    }

    /**
     * Matches the trimmed label text. Any other text, such as "没有更多记录", "查看全部" or "查看更多评论",
     * attaches nothing and keeps whatever listener tvMore already has.
     */
    public void setMoreClickListener(final String userId) {
        String more = tvMore.getText().toString().trim();
        switch (more){
            case "查看更多记录":
                tvMore.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), MoreBakingRecordActivity.class);
                        intent.putExtra("EXTRA_KEY_STRING", "UserCenter");
                        intent.putExtra("EXTRA_USER_ID", userId);
                        getContext().startActivity(intent);
                    }
                });
                break;

            case "查看评论详情":
                tvMore.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), CommentListActivity.class);
                        intent.putExtra("EXTRA_USER_ID", userId);
                        intent.putExtra("EXTRA_KEY_STRING", "UserCenterComment");
                        getContext().startActivity(intent);
                    }
                });
                break;

            case "查看更多教程":
                tvMore.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), RecipeListActivity.class);
                        intent.putExtra("EXTRA_KEY_STRING", "EXTRA_RELATED_RECIPE");
                        intent.putExtra("EXTRA_USER_ID", userId);
                        getContext().startActivity(intent);
                    }
                });
                break;

            case "查看更多课程":
                tvMore.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), LessonListActivity.class);
                        intent.putExtra("EXTRA_KEY_STRING", "EXTRA_USERCENTER");
                        intent.putExtra("EXTRA_USER_ID", userId);
                        getContext().startActivity(intent);
                    }
                });
                break;
        }
    }

    /**
     * Forwards to the full overload with empty business-user id and name.
     */
    public void setUploadClickListener(final String userId, final String type, final String recipeId) {
        setUploadClickListener(userId, type, recipeId, "", "");
    }

    /**
     * Makes the upload action visible. With no logged-in user a tap shows the login prompt instead
     * of BakingEditActivity; otherwise all five captured values are passed as extras.
     */
    public void setUploadClickListener(final String userId, final String type, final String recipeId, final String businessUserID, final String businessUserName) {
        tvUploadRecord.setVisibility(VISIBLE);
        tvUploadRecord.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = SettingsManager.getUser();
                if (user == null){
                    showLoginView();
                } else {
                    Intent intent = new Intent(getContext(), BakingEditActivity.class);
                    intent.putExtra("EXTRA_USER_ID", userId);
                    intent.putExtra("EXTRA_KEY_RECORD_TYPE", type);
                    intent.putExtra("EXTRA_KEY_RECIPE_ID", recipeId);
                    intent.putExtra("EXTRA_KEY_BUSINESSUSER_ID", businessUserID);
                    intent.putExtra("EXTRA_KEY_BUSINESSUER_NAME", businessUserName);
                    getContext().startActivity(intent);
                }
            }
        });
    }

    /**
     * The confirm button opens LoginActivity with a true boolean extra. The cancel button has no
     * listener, so it only closes the dialog.
     */
    private void showLoginView(){
        if (logoutDialog != null){
            logoutDialog.dismiss();
            logoutDialog = null;
        }
        logoutDialog = new AlertDialog.Builder(getContext())
                .setMessage(getResources().getString(R.string.dialog_message_login_to_see_record))
                .setPositiveButton(getResources().getString(R.string.positive_button_confirm),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                Intent intent = new Intent(getContext(), LoginActivity.class);
                                intent.putExtra("EXTRA_KEY_BOOLEAN", true);
                                getContext().startActivity(intent);
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.negative_button_cancel),
                        null).create();
        // The window is adjusted after create() and before show(), and alpha 0.8 makes the whole
        // dialog window partly transparent.
        Window window = logoutDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 0.8f;
        window.setAttributes(lp);
        logoutDialog.show();
    }

}
