/*
 * Inflates the course item layout into this row and fills it from a Lesson: a cover image loaded
 * by Picasso plus three text lines whose content depends on whether the row is shown as nearby. A
 * null lesson leaves the row untouched.
 */
package com.belleto.qihong.compoment;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belleto.qihong.R;
import com.belleto.qihong.pojo.Lesson;
import com.belleto.qihong.util.StringUtil;
import com.squareup.picasso.Picasso;

public class LessonItemView extends LinearLayout {
    private TextView tvCourseName, tvDate, tvDIYCenter;
    private ImageView ivBg;

    public LessonItemView(Context context) {
        super(context);
        initView();
    }

    public LessonItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated layout directly, so the four views looked
        // up below are children of this LinearLayout.
        View view = inflater.inflate(R.layout.view_course_item, this);

        tvCourseName = (TextView) view.findViewById(R.id.tvCourseName);
        tvDate = (TextView) view.findViewById(R.id.tvDate);
        ivBg = (ImageView) view.findViewById(R.id.ivBg);
        tvDIYCenter = (TextView) view.findViewById(R.id.tvDIYCenter);
    }

    public void setLesson(boolean isNearby, Lesson lesson) {
        if (lesson != null) {
            /* 显示图片 */
            if (!TextUtils.isEmpty(lesson.lessonPicURL)) {
                // A non-empty URL loads remotely with the default image as placeholder and on
                // error, while an empty or null URL shows the bundled icon, so each call replaces
                // the previous cover.
                Picasso.with(getContext()).
                        load(lesson.lessonPicURL).
                        placeholder(R.drawable.defaultimage).
                        error(R.drawable.defaultimage).
                        into(ivBg);
            } else {
                Picasso.with(getContext()).load(R.drawable.ic_default).into(ivBg);
            }

            // The nearby case reuses the same TextViews for other fields: tvDIYCenter shows the
            // date and tvDate the address, whereas the other case shows the organization in
            // tvDIYCenter and the date in tvDate.
            if (isNearby) {
                tvCourseName.setText(StringUtil.null2EmptyString(lesson.lessonName));
                tvDIYCenter.setText(StringUtil.null2EmptyString(lesson.date));
                tvDate.setText(StringUtil.null2EmptyString(lesson.lessonAddress));
            } else {
                tvDIYCenter.setText(StringUtil.null2EmptyString(lesson.organizationName));
                tvCourseName.setText(StringUtil.null2EmptyString(lesson.lessonName));
                tvDate.setText(StringUtil.null2EmptyString(lesson.date));
            }
        }
    }
}
