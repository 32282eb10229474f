/*
 * Gson-mapped filter options: second-level categories and sort orders, each list bound to its own
 * JSON key.
 */
package com.belleto.qihong.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Category extends BaseModel {// 分类的筛选栏目

	/**
	 * Static nested, so instances do not need an enclosing Category object.
	 */
	public static class SubCategory extends BaseModel {
		@SerializedName("Category2ID")
		public String category2ID;
		@SerializedName("Category2Name")
		public String category2Name;
	}

	public static class Order extends BaseModel {
		@SerializedName("OrderByID")
		public String orderByID;
		@SerializedName("OrderByName")
		public String orderByName;
	}

	@SerializedName("Category2List")
	public ArrayList<SubCategory> categroyList;
	@SerializedName("OrderByList")
	public ArrayList<Order> orderList;
}
