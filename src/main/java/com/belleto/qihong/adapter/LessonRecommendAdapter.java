/*
 * Lists lessons as LessonItemView rows, reusing a recycled row when one is handed back and binding
 * it to the lesson at that position.
 */
package com.belleto.qihong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belleto.qihong.compoment.LessonItemView;
import com.belleto.qihong.pojo.Lesson;

import java.util.List;

/**
 * 推荐课程列表Adapter
 * @Title: LessonRecommendAdapter.java
 */
public class LessonRecommendAdapter extends BaseAdapter {

    private Context context;
    private List<Lesson> lessonList;

    /**
     * The list is kept by reference; later changes to it show only after notifyDataSetChanged.
     */
    public LessonRecommendAdapter(Context context, List<Lesson> lessonList) {
        this.context = context;
        this.lessonList = lessonList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are asked for.
        return lessonList == null ? 0 : lessonList.size();
    }

    @Override
    public Object getItem(int position) {
        return lessonList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are always LessonItemView, since getView makes no other kind.
        LessonItemView itemView = (LessonItemView) convertView;
        if (convertView == null) {
            itemView = new LessonItemView(context);
        }

        // Recommended lessons are not nearby ones: the row shows the organization and the date.
        itemView.setLesson(false, lessonList.get(position));

        return itemView;
    }
}
