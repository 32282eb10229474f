/*
 * Gson-mapped block that pairs one recommendation title with the baking records listed under it.
 */
package com.belleto.qihong.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

// 烘焙练习栏目的推荐栏目list
public class BakeRecommendRecord extends BaseModel {

	// 推荐标题
	@SerializedName("RecommendTitle")
	public String recommendTitle;

	@SerializedName("RecommendList")
	public ArrayList<BakeRecord> recommendList;
}
