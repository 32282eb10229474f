/*
 * A row of three category cells inflated into this LinearLayout. Callers fill each cell with a
 * RecipeCategory and a type string through the left, center or right setter. All three setters
 * share one private routine that loads the picture with Picasso, sets the name and subtitle, and
 * attaches a click handler. The handler uses the category and type captured when the cell was
 * filled to start one of two activities. Each cell's visibility is toggled on its own, so a row
 * can show fewer than three items.
 */
package com.belleto.qihong.compoment;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belleto.qihong.Constant;
import com.belleto.qihong.R;
import com.belleto.qihong.activity.course.LessonNearbyActivity;
import com.belleto.qihong.activity.recipe.RecipeListActivity;
import com.belleto.qihong.pojo.RecipeCategory;
import com.belleto.qihong.util.StringUtil;
import com.squareup.picasso.Picasso;

/**
 * 课程分类的一行, 左中右三个分类.
 * 点击: type "0" 图文, "1" 视频, "2" 基础 打开该分类的教程列表; "3" 线下课程 打开附近的线下课程.
 */
public class LessonCategoryItemView extends LinearLayout {
    private LinearLayout llLeft, llCenter, llRight;
    private ImageView ivPicLeft, ivPicCenter, ivPicRight;
    private TextView tvTitleLeft, tvTitleCenter, tvTitleRight;
    private TextView tvDescLeft, tvDescCenter, tvDescRight;

    public LessonCategoryItemView(Context context) {
        super(context);
        initView();
    }

    public LessonCategoryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_lesson_category_item, this);
        findViews(view);
    }

    /**
     * Each id must exist in view_lesson_category_item; a missing one leaves its field null, and
     * the first setter or isShow call on that cell then throws NullPointerException.
     */
    private void findViews(View view) {
        llLeft = (LinearLayout) view.findViewById(R.id.llLeft);
        ivPicLeft = (ImageView) view.findViewById(R.id.ivPicLeft);
        tvTitleLeft = (TextView) view.findViewById(R.id.tvTitleLeft);
        tvDescLeft = (TextView) view.findViewById(R.id.tvDescLeft);

        llCenter = (LinearLayout) view.findViewById(R.id.llCenter);
        ivPicCenter = (ImageView) view.findViewById(R.id.ivPicCenter);
        tvTitleCenter = (TextView) view.findViewById(R.id.tvTitleCenter);
        tvDescCenter = (TextView) view.findViewById(R.id.tvDescCenter);

        llRight = (LinearLayout) view.findViewById(R.id.llRight);
        ivPicRight = (ImageView) view.findViewById(R.id.ivPicRight);
        tvTitleRight = (TextView) view.findViewById(R.id.tvTitleRight);
        tvDescRight = (TextView) view.findViewById(R.id.tvDescRight);
    }

    public void setLessonCategoryLeft(RecipeCategory recipeCategory, String type) {
        setCategory(llLeft, ivPicLeft, tvTitleLeft, tvDescLeft, recipeCategory, type);
    }

    public void setLessonCategoryCenter(RecipeCategory recipeCategory, String type) {
        setCategory(llCenter, ivPicCenter, tvTitleCenter, tvDescCenter, recipeCategory, type);
    }

    public void setLessonCategoryRight(RecipeCategory recipeCategory, String type) {
        setCategory(llRight, ivPicRight, tvTitleRight, tvDescRight, recipeCategory, type);
    }

    /**
     * 不显示的格子只是不可见, 仍占位置, 一行的格子宽度不变
     */
    public void isShowLeft(boolean isShow) {
        llLeft.setVisibility(isShow ? VISIBLE : INVISIBLE);
    }

    public void isShowCenter(boolean isShow) {
        llCenter.setVisibility(isShow ? VISIBLE : INVISIBLE);
    }

    public void isShowRight(boolean isShow) {
        llRight.setVisibility(isShow ? VISIBLE : INVISIBLE);
    }

    private void setCategory(View cell, ImageView ivPic, TextView tvTitle, TextView tvDesc,
                             final RecipeCategory recipeCategory, final String type) {
        // A null category returns before touching the cell, so its earlier picture, text and click
        // listener all stay; an empty cell is hidden only through the isShow methods.
        if (recipeCategory == null) {
            return;
        }
        // With a URL, the default drawable shows while loading and again if loading fails; a null
        // or empty URL loads the default drawable directly instead of requesting a blank address.
        if (!TextUtils.isEmpty(recipeCategory.rtcPicURL)) {
            Picasso.with(getContext()).
                    load(recipeCategory.rtcPicURL).
                    placeholder(R.drawable.ic_default).
                    error(R.drawable.ic_default).
                    into(ivPic);
        } else {
            Picasso.with(getContext()).load(R.drawable.ic_default).into(ivPic);
        }
        tvTitle.setText(StringUtil.null2EmptyString(recipeCategory.rtcName));
        tvDesc.setText(StringUtil.null2EmptyString(recipeCategory.rtcSubTitle));

        // The listener is replaced on every call, so a click always opens the category and type
        // from the latest setCategory on this cell.
        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openCategory(recipeCategory, type);
            }
        });
    }

    private void openCategory(RecipeCategory recipeCategory, String type) {
        // Comparing from the literal side makes a null type fall through safely; any type other
        // than "0" to "3", including null, makes the click do nothing.
        if ("0".equals(type) || "1".equals(type) || "2".equals(type)) {
            Intent intent = new Intent(getContext(), RecipeListActivity.class);
            intent.putExtra(Constant.EXTRA_KEY_STRING, Constant.EXTRA_RECIPE);
            // The list screen receives four extras: the recipe marker under EXTRA_KEY_STRING, the
            // category id, the raw category name (which may be null) and the type string.
            intent.putExtra("RecipeCategoryId", recipeCategory.rtCategoryID);
            intent.putExtra("RecipeCategoryTitle", recipeCategory.rtcName);
            intent.putExtra("RecipeCategoryType", type);
            getContext().startActivity(intent);
        } else if ("3".equals(type)) {
            // 线下课程: 附近的线下课程, 标题由 LessonNearbyActivity 自己设
            getContext().startActivity(new Intent(getContext(), LessonNearbyActivity.class));
        }
    }
}
