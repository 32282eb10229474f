/*
 * Gson-mapped baking record that adds author, certifying business user, studied recipe, title and
 * certification state to the fields inherited from Record.
 */
package com.belleto.qihong.pojo;

import com.google.gson.annotations.SerializedName;

// 烘焙记录
public class BakeRecord extends Record {

	// 用户ID
	@SerializedName("UserID")
	public String userID;

	/**
	 * Author avatar and display name, bound to "UserPic" and "Nickname".
	 */
	@SerializedName("UserPic")
	public String userPic;

	@SerializedName("Nickname")
	public String nickname;

	// 开始烘焙时间
	@SerializedName("RecordStartDate")
	public String recordStartDate;

	// 认证用户ID
	@SerializedName("BusinessUserID")
	public String businessUserID;

	// 认证用户名
	@SerializedName("BusinessUserName")
	public String businessUserName;

	// 学习配方ID
	@SerializedName("RecipeID")
	public String recipeID;

	// 学习配方名称
	@SerializedName("RecipeName")
	public String recipeName;

	// 记录标题
	@SerializedName("RecordTitle")
	public String recordTitle;

	// 记录状态 0：未认证 1： 已认证 2：认证未通过(精彩瞬间中需要判断该值)
	// 3：已认证但未公布（精彩瞬间中需要判断属性 RecordID 是否为0，为0时需要显示该状态）
	@SerializedName("RecordState")
	public String recordState;// 认证状态
}
