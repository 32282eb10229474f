/*
 * Gson-mapped list of organisations, each a Merchant with a user id, type, name, extra info,
 * avatar URL and distance.
 */
package com.belleto.qihong.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OrganizationList extends BaseModel {// 表彰机构信息源

	public class Merchant extends BaseModel {
		@SerializedName("UserID")
		public String userID;
		@SerializedName("UserType")
		public String userType;
		@SerializedName("UserName")
		public String userName;
		@SerializedName("AdditionInfo")
		public String additionInfo;
		@SerializedName("UserPicURL")
		public String UserPicURL;
		@SerializedName("Distance")
		public String distance;
	}

	@SerializedName("OrganizationList")
	public ArrayList<Merchant> listMerchat;
}
