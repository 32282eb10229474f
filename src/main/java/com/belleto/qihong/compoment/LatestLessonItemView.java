/*
 * One row in the user centre showing a lesson's picture, name, organisation and date. setLesson
 * fills all four views. The picture loads through Picasso with default_pic as placeholder and
 * error image. When there is no URL, default_pic itself is loaded through Picasso.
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
import com.belleto.qihong.pojo.Lesson;
import com.belleto.qihong.util.StringUtil;
import com.squareup.picasso.Picasso;

/**
 * @description 用户中心最新课程条目
 */
public class LatestLessonItemView extends RelativeLayout {
    private ImageView ivIcon;
    private TextView tvCourseName;
    private TextView tvCreatorName;
    private TextView tvDate;

    public LatestLessonItemView(Context context) {
        super(context);
        initView();
    }

    public LatestLessonItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Inflated with this view as root, so the row's children sit directly in this RelativeLayout
     * and the four views are looked up once.
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.view_user_center_course_item, this);
        ivIcon = (ImageView) v.findViewById(R.id.ivIcon);
        tvCourseName = (TextView) v.findViewById(R.id.tvCourseName);
        tvCreatorName = (TextView) v.findViewById(R.id.tvCreatorName);
        tvDate = (TextView) v.findViewById(R.id.tvDate);
    }

    /**
     * A null lesson leaves the row unchanged.
     */
    public void setLesson(Lesson lesson) {
        if (lesson != null) {
            // A null or empty URL falls to the else branch instead of asking Picasso to load an
            // empty path.
            if (!TextUtils.isEmpty(lesson.lessonPicURL)) {
                Picasso.with(getContext()).load(lesson.lessonPicURL).
                        placeholder(R.drawable.default_pic).
                        error(R.drawable.default_pic).
                        into(ivIcon);
            } else {
                // Loading the default through Picasso, instead of setting it on the view, cancels
                // any earlier URL request for ivIcon. That request then cannot finish later and
                // replace the default in a reused row.
                Picasso.with(getContext()).load(R.drawable.default_pic).into(ivIcon);
            }
            tvCourseName.setText(StringUtil.null2EmptyString(lesson.lessonName));
            // The creator line shows the lesson's organisation name.
            tvCreatorName.setText(StringUtil.null2EmptyString(lesson.organizationName));
            tvDate.setText(StringUtil.null2EmptyString(lesson.date));
        }
    }
}
