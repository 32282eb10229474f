/*
 * Shows the header of a baking record and handles taps on it. It inflates the detail header
 * layout, keeps its views, and wires the avatar to open the user center and the recipe name to
 * open the recipe detail screen. setHeaderData stores the record's recipe and user IDs in fields
 * that the click handler reads later. Until that first call, a tap on the avatar sends a null user
 * ID and a tap on the name does nothing. The title is personalised by comparing the record's owner
 * with the signed-in user returned by SettingsManager.
 */
package com.belleto.qihong.compoment;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belleto.qihong.R;
import com.belleto.qihong.activity.mine.UserCenterActivity;
import com.belleto.qihong.activity.recipe.RecipeDetailActivity;
import com.belleto.qihong.manager.SettingsManager;
import com.belleto.qihong.pojo.BakeRecord;
import com.belleto.qihong.pojo.User;
import com.belleto.qihong.util.StringUtil;
import com.squareup.picasso.Picasso;

public class BakingDetailHeaderView extends RelativeLayout {
    private CircleImageView mHeader;
    private TextView mTime;
    private AutoScrollTextView tvRecordTitle;
    private TextView mFoodName;
    /**
     * Set by setHeaderData. The recipe-name tap does nothing while this is null or empty.
     */
    private String recipeId;
    /**
     * Set by setHeaderData and sent to the user center as the EXTRA_USER_ID extra.
     */
    private String userId;

    public BakingDetailHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BakingDetailHeaderView(Context context) {
        super(context);
        initView();
    }

    /**
     * 初始化view
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View content = inflater.inflate(R.layout.fragment_baking_detail_head, this);
        findViews(content);
        // Must run after findViews, because it attaches the listener to the views found there.
        registerListener();
    }

    private void registerListener() {
        // One listener serves both views and chooses its action by checking which view was
        // clicked.
        OnClickListener l = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == mHeader) {
                    Intent intent = new Intent(getContext(), UserCenterActivity.class);
                    intent.putExtra("EXTRA_USER_ID", userId);
                    // Tells the user center which screen opened it.
                    intent.putExtra("EXTRA_KEY_STRING", "BakingDetail");
                    getContext().startActivity(intent);
                } else if (v == mFoodName) {
                    // With no recipe ID the tap is ignored.
                    if (!TextUtils.isEmpty(recipeId)) {
                        Intent intent = new Intent(getContext(), RecipeDetailActivity.class);
                        intent.putExtra("RecipeID", recipeId);
                        getContext().startActivity(intent);
                    }
                }
            }
        };
        mHeader.setOnClickListener(l);
        mFoodName.setOnClickListener(l);
    }

    /**
     * 查找各种控件
     *
     * @param content
     */
    private void findViews(View content) {
        mHeader = (CircleImageView) content.findViewById(R.id.ivHeader);
        mTime = (TextView) findViewById(R.id.tvTime);
        mFoodName = (TextView) findViewById(R.id.tvFoodName);
        tvRecordTitle = (AutoScrollTextView) findViewById(R.id.tvMyRecord);
    }

    /**
     * 设置数据
     *
     * @param record
     */
    public void setHeaderData(BakeRecord record) {
        if (record != null) {
            User user = SettingsManager.getUser();
            recipeId = record.recipeID;
            userId = record.userID;
            // Only a signed-in user who owns the record gets "我" in place of the "#我#" token.
            // Logged-out viewers and other users get the author's nickname. user.userID is
            // dereferenced, so it must not be null whenever a user is present.
            if (user != null && user.userID.equals(record.userID)) {
                tvRecordTitle.setText(StringUtil.replaceString("#我#", "我", record.recordTitle));
            } else {
                tvRecordTitle.setText(StringUtil.replaceString("#我#", record.nickname, record.recordTitle));
            }
            // Puts a fixed label in front of the recipe name.
            mFoodName.setText("烘焙教程：" + record.recipeName);
            if (!TextUtils.isEmpty(record.userPic)) {
                Picasso.with(getContext()).load(record.userPic).into(mHeader);
            }
            mTime.setText(StringUtil.null2EmptyString(record.recordStartDate));
        }
    }
}
