/*
 * Binds a lesson list given at construction to LessonItemView rows, passing the isNearby flag
 * along with each lesson so every row is set up in the same mode.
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
 *@Title: LessonAdapter.java
 */
public class LessonAdapter extends BaseAdapter {

     private Context context;
     private List<Lesson> lessonList;
     /**
      * Fixed at construction and forwarded unchanged to every row.
      */
     private boolean isNearby;

     public LessonAdapter(boolean isNearby, Context context, List<Lesson> lessonList) {
          this.isNearby = isNearby;
          this.context = context;
          // The caller's list is held directly and there is no setter, so changes to it need
          // notifyDataSetChanged from the owner.
          this.lessonList = lessonList;
     }

     @Override
     public int getCount() {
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
          // A null convertView casts to null, and the check below then creates a new row.
          LessonItemView itemView = (LessonItemView)convertView;
          if (convertView == null){
               itemView = new LessonItemView(context);
          }

          itemView.setLesson(isNearby, lessonList.get(position));

          return itemView;
     }
}
