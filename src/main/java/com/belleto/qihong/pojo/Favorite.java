/*
 * Carries the favorite rate of a liked recipe, kept as a string.
 */
package com.belleto.qihong.pojo;

import com.google.gson.annotations.SerializedName;

public class Favorite extends BaseModel {// 配方点赞

	@SerializedName("Favorite")
	public String favorite;// 点赞率
}
