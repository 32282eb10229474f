/*
 * Gson-mapped home screen reply: a recommendation list, scrolling Recipe banner entries, and three
 * ids kept as strings.
 */
package com.belleto.qihong.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class HomeData extends BaseModel { // 首页数据

	@SerializedName("list")
	public ArrayList<Recommend> recommendList;// 首页推荐

	/**
	 * Recipe implements AdvertiseData, so these entries can feed the banner directly.
	 */
	@SerializedName("ScrollRecommend")
	public ArrayList<Recipe> scrollRecommend;// 滚动条推荐

	@SerializedName("UserID")
	public String userID;

	@SerializedName("RecipeID")
	public String recipeID;

	@SerializedName("RecordID")
	public String recordID;
}
