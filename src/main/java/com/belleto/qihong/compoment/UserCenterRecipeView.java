/*
 * One row layout serves two kinds of data. setRecipe fills the image and three text views from a
 * Recipe (picture, name, complexity, duration). setOrganization reuses the same four views for an
 * organization's picture, name, address and phone.
 */
package com.belleto.qihong.compoment;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belleto.qihong.R;
import com.belleto.qihong.pojo.Recipe;
import com.belleto.qihong.pojo.UserInfo;
import com.belleto.qihong.util.StringUtil;
import com.squareup.picasso.Picasso;

/**
 * @description 用户中心教程/机构条目
 */
public class UserCenterRecipeView extends RelativeLayout {

    private ImageView ivIcon;
    private TextView tvRecipeName;
    private TextView tvComplexity;
    private TextView tvTime;
    public UserCenterRecipeView(Context context) {
        super(context);
        initView();
    }

    public UserCenterRecipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.view_user_center_recipe_item, this);
        ivIcon = (ImageView) v.findViewById(R.id.ivIcon);
        tvRecipeName = (TextView) v.findViewById(R.id.tvRecipeName);
        tvComplexity = (TextView) v.findViewById(R.id.tvComplexity);
        tvTime = (TextView) v.findViewById(R.id.tvTime);
    }

    /**
     * A null recipe leaves every view unchanged. The image loads only for a non-empty URL, and a
     * failed load shows default_pic.
     */
    public void setRecipe (Recipe recipe){
        if (recipe != null){
            if (!TextUtils.isEmpty(recipe.recipePicURL)){
                Picasso.with(getContext()).load(recipe.recipePicURL).
                        placeholder(R.drawable.default_pic).
                        error(R.drawable.default_pic).
                        into(ivIcon);
            }
            tvRecipeName.setText(StringUtil.null2EmptyString(recipe.recipeName));
            // Unlike the name, these values are joined to their labels directly, so a null field
            // appears as the text "null".
            tvComplexity.setText("复杂度：" + recipe.complexity);
            tvTime.setText("耗时：" + recipe.duration);
        }
    }

    /**
     * Uses the header drawable as the placeholder and error image instead of default_pic, and
     * labels the reused text views as address and phone.
     */
    public void setOrganization(UserInfo.OrganizationArea.Organization organization){
        if (organization != null){
            if (!TextUtils.isEmpty(organization.userPicURLString)){
                Picasso.with(getContext()).load(organization.userPicURLString).
                        placeholder(R.drawable.header).
                        error(R.drawable.header).
                        into(ivIcon);
            }
            tvRecipeName.setText(StringUtil.null2EmptyString(organization.organizationName));
            tvComplexity.setText("地址：" + organization.address);
            tvTime.setText("电话：" + organization.phone);
        }
    }
}
