/*
 * Wraps the "MouldList" array; its entries use the nested MouldArea type from RecipeDetail.
 */
package com.belleto.qihong.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MouldList extends BaseModel {

	@SerializedName("MouldList")
	public ArrayList<RecipeDetail.MouldArea> mouldList;

}
