/*
 * Gson-mapped recipe entry that also implements AdvertiseData, so a list of recipes can drive the
 * advertise view's banner. The overrides map banner fields onto recipe fields: id to recipeId,
 * title to recipeName, and image to recipePicURL.
 */
package com.belleto.qihong.pojo;

import com.google.gson.annotations.SerializedName;
import com.calnenix.android.advertiseview.AdvertiseData;

public class Recipe extends BaseModel implements AdvertiseData {// 配方详情

	@SerializedName("Type")
	public String type;
	@SerializedName("RecipeName")
	public String recipeName;// 配方名称
	@SerializedName("RecipeID")
	public String recipeId;// 配方id
	@SerializedName("RecipePicURL")
	public String recipePicURL;// 图像url
	@SerializedName("Complexity")
	public String complexity;// 配方难度等级
	@SerializedName("Duration")
	public String duration;// 配方所需时间
	@SerializedName("SerialNumber")
	public String serialNumber;// 序号
	@SerializedName("RecipeVideoURL")
	public String recipeVideoUrl;// 视频地址
	@SerializedName("ContentURL")
	public String contentURL;// 文章内容地址
	@SerializedName("Nickname")
	public String nickname;// 用户昵称
	@SerializedName("UserPicURL")
	public String userPicURL;// 用户图像地址
	@SerializedName("Color")
	public String color;
	@SerializedName("Text")
	public String text;

	@Override
	public String getAdId() {
		return recipeId;
	}

	@Override
	public String getAdTitle() {
		return recipeName;
	}

	/**
	 * There is no summary field, so the banner summary is always the empty string.
	 */
	@Override
	public String getAdSummary() {
		return "";
	}

	@Override
	public String getAdImageUrl() {
		return recipePicURL;
	}
}
