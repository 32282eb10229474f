/*
 * Carries two lesson lists from one reply: the main list and the nearby lessons.
 */
package com.belleto.qihong.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LessonList extends BaseModel {// 课程列表

	@SerializedName("LessonList")
	public List<Lesson> lessonList;

	@SerializedName("nearLessons")
	public List<Lesson> nearLessons;
}
