/*
 * Compound header view that inflates view_lesson_category_group into itself from either
 * constructor and keeps a reference to its TextView; setData then writes a title there, with null
 * shown as empty text.
 */
package com.belleto.qihong.compoment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belleto.qihong.R;
import com.belleto.qihong.util.StringUtil;

/**
 * 课程分类的组标题 (图文教程, 视频教程, 基础教程, 线下课程)
 */
public class LessonCategoryGroupView extends LinearLayout {
    private TextView tvTitle;

    public LessonCategoryGroupView(Context context) {
        super(context);
        initView();
    }

    public LessonCategoryGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated layout as children of this view and
        // returns this, so findViewById below searches those new children.
        View view = inflater.inflate(R.layout.view_lesson_category_group, this);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
    }

    public void setData(String title) {
        tvTitle.setText(StringUtil.null2EmptyString(title));
    }
}
