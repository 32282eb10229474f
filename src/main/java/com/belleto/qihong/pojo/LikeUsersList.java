/*
 * Wraps the users who liked an item, under the lowercase key "likeuserslist".
 */
package com.belleto.qihong.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LikeUsersList extends BaseModel {

	@SerializedName("likeuserslist")
	public ArrayList<User> likeusers;
}
