/*
 * Gson-mapped item that holds either a lesson or a recipe entry. Both sets of fields sit side by
 * side, and type and color tell which one is meant. String fields missing from the reply stay
 * null.
 */
package com.belleto.qihong.pojo;

import com.google.gson.annotations.SerializedName;

public class Lesson extends BaseModel {// 课程

	@SerializedName("LessonID")
	public String lessonID;// 课程id
	@SerializedName("OrganizationName")
	public String organizationName;// 机构名称
	@SerializedName("LessonName")
	public String lessonName;// 课程名称
	@SerializedName("LessonPicURL")
	public String lessonPicURL;// 课程url
	@SerializedName("ContactName")
	public String contactName;// 联系人
	@SerializedName("ContactPhone")
	public String contactPhone;// 联系方式
	@SerializedName("LessonAddress")
	public String lessonAddress;// 地址
	@SerializedName("Distance")
	public String distance;// 距离
	/**
	 * The coordinates arrive as one string, not as two separate numbers.
	 */
	@SerializedName("Position")
	public String position;// 地址经纬度
	@SerializedName("Brief")
	public String brief;// 简介

	@SerializedName("RecipeID")
	public String recipeID;// 配方id
	@SerializedName("RecipeName")
	public String recipeName;// 配方名称
	@SerializedName("RecipePicURL")
	public String recipePicURL;// 配方url
	@SerializedName("Date")
	public String date;// 时间
	@SerializedName("Text")
	public String text;// 文字

	@SerializedName("Type")
	public String type;// 是配方还是课程
	@SerializedName("Color")
	public String color;// 是配方还是课程的颜色
}
