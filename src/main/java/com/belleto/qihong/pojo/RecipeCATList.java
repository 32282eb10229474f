/*
 * Gson-mapped category tags for the personal center, grouped into text, offline, video and base
 * recipe areas, plus a single album entry.
 */
package com.belleto.qihong.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

// 个人中心配方分类（排序参数）
public class RecipeCATList extends BaseModel {

	@SerializedName("TextRecipeArea")
	public ArrayList<RecipeCategory> textRecipeArea;// 图文配方 标签

	@SerializedName("OfflineRecipeArea")
	public ArrayList<RecipeCategory> offlineRecipeArea;// 线下配方 标签

	@SerializedName("VideoRecipeArea")
	public ArrayList<RecipeCategory> videoRecipeArea;// 视频配方 标签

	@SerializedName("BaseRecipeArea")
	public ArrayList<RecipeCategory> baseRecipeArea;// 基本配方 标签

	/**
	 * A single RecipeCategory, not a list like the other areas.
	 */
	@SerializedName("AlbumArea")
	public RecipeCategory albumArea;// 专辑 标签
}
