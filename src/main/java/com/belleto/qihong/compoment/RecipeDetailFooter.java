/*
 * Builds the footer under a recipe's detail: an optional description with a prompt title, an
 * achievement image carousel, and a container into which setBakeRecordArea and setCommentArea each
 * append one UserCenterContentView section. The carousel's click handler reads the achievement
 * list stored by setAchievementArea, so that method must run before a tap. removeAllFootView drops
 * the last two container children, which pairs with one call to each append method.
 */
package com.belleto.qihong.compoment;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belleto.qihong.R;
import com.belleto.qihong.pojo.BakeRecord;
import com.belleto.qihong.pojo.RecipeDetail;
import com.belleto.qihong.pojo.UserInfo;
import com.calnenix.android.advertiseview.AdvertiseData;
import com.calnenix.android.advertiseview.AdvertiseListener;
import com.calnenix.android.advertiseview.AdvertiseView;
import com.calnenix.android.imageviewer.activity.ImageViewerActivity;

import java.util.ArrayList;
import java.util.List;

public class RecipeDetailFooter extends LinearLayout {
    private TextView tvDesc, tvTip;
    private AdvertiseView adIcon;
    private LinearLayout llContainer;
    /**
     * Kept only for the carousel click, which turns it into the image viewer's URL list.
     */
    private List<RecipeDetail.AchievementArea> achievementAreas;

    public RecipeDetailFooter(Context context) {
        super(context);
        initView();
    }

    public RecipeDetailFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_recipe_detail_footer, this);

        tvDesc = (TextView) view.findViewById(R.id.tvDesc);
        llContainer = (LinearLayout) view.findViewById(R.id.llContainer);
        tvTip = (TextView) view.findViewById(R.id.tvTip);
        adIcon = (AdvertiseView) view.findViewById(R.id.adIcon);
        adIcon.setDefaultImageResource(R.drawable.ic_default_big);
        adIcon.setDescriptionViewVisible(false);
        adIcon.setAdvertiseListener(new AdvertiseListener() {
            @Override
            public void onClickReload(View view) {
            }

            @Override
            public void onClickAdvertiseView(View view, AdvertiseData adDB) {
                // All achievement pictures are passed in list order and the viewer opens at index
                // 0, whichever carousel image was tapped.
                ArrayList<String> urls = new ArrayList<String>();
                for (int i = 0; i < achievementAreas.size(); i++) {
                    urls.add(achievementAreas.get(i).recipePicURL);
                }
                Intent intent = new Intent(getContext(), ImageViewerActivity.class);
                intent.putStringArrayListExtra("ImageViewerActivity_urls", urls);
                intent.putExtra("ImageViewerActivity_index", 0);
                getContext().startActivity(intent);
            }
        });
    }

    /**
     * 赋值评论区功能
     *
     * @param desc
     */
    public void setCommentArea(String desc) {
        // An empty or null description changes nothing, so both views keep their layout
        // visibility.
        if (!TextUtils.isEmpty(desc)) {
            tvDesc.setText(desc);
            tvDesc.setVisibility(VISIBLE);

            tvTip.setText(R.string.dialog_title_prompt);
            tvTip.setVisibility(VISIBLE);
        }
    }

    /**
     * 赋值成就区功能
     *
     * @param achievementAreas
     */
    public void setAchievementArea(List<RecipeDetail.AchievementArea> achievementAreas) {
        this.achievementAreas = achievementAreas;
        adIcon.setVisibility(VISIBLE);
        adIcon.setData(achievementAreas);
    }

    /**
     * 添加最新烘焙记录区域
     *
     * @param bakeRecordList
     * @param recipeId
     */
    public void setBakeRecordArea(List<BakeRecord> bakeRecordList, String recipeId, String recordSum) {
        // Each call adds a new section to the container; calling it twice without
        // removeAllFootView leaves two bake-record sections.
        UserCenterContentView userCenterContentView = new UserCenterContentView(getContext());
        userCenterContentView.setNewBakeRecord(bakeRecordList, recordSum);
        llContainer.addView(userCenterContentView);
        int sum = 0;
        // recordSum is a numeric string: empty or null counts as 0, and "5" enables the
        // more-records link since only sums above 3 do. A non-numeric value throws
        // NumberFormatException.
        if (!TextUtils.isEmpty(recordSum)) {
            sum = Integer.parseInt(recordSum);
        }
        if (sum > 3) {
            userCenterContentView.setOnClickMoreRecordListener(recipeId);
        }

        userCenterContentView.setUploadClickListener("", "0", recipeId);
    }

    /**
     * 赋值用户评论区功能
     *
     * @param commentArea
     * @param recipeId
     */
    public void setCommentArea(UserInfo.CommentArea commentArea, String recipeId) {
        UserCenterContentView userCenterContentView = new UserCenterContentView(getContext());
        userCenterContentView.setComment(commentArea.commentSum, commentArea.commentList);
        llContainer.addView(userCenterContentView);
        // The more-comments link is enabled only when commentSum parses to a value above 0, e.g.
        // "2".
        if (commentArea != null && Integer.parseInt(commentArea.commentSum) > 0) {
            userCenterContentView.setOnClickMoreCommentListener(recipeId);
        }
        userCenterContentView.setOnClickPublishListener(recipeId, "0");
    }

    /**
     * 移除最后两个底部VIEW
     */
    public void removeAllFootView() {
        // With two or more children the last two are removed; both indices come from the count
        // read before the first removal.
        int childCount = llContainer.getChildCount();
        if (childCount != 0) {
            llContainer.removeView(llContainer.getChildAt(childCount - 1));
            llContainer.removeView(llContainer.getChildAt(childCount - 2));
        }
    }
}
