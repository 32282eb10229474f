/*
 * Gson-mapped circle post with author, location, text, link, images, likes, topics, tags, mentions
 * and counters. Its JSON keys mix styles, such as "userID", "Latitude" and "Nickname". Gson
 * matches keys case-sensitively, so each @SerializedName must match the server key exactly.
 */
package com.belleto.qihong.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Moment extends BaseModel {// 圈子动态

	@SerializedName("recordId")
	public String recordId;

	@SerializedName("userID")
	public String userId;

	@SerializedName("userPic")
	public String userPic;

	@SerializedName("name")
	public String name;

	@SerializedName("sex")
	public int sex;

	/**
	 * Primitive fields such as these coordinates, sex, isLike and the counts read as 0 when their
	 * key is missing. String and list fields stay null instead.
	 */
	@SerializedName("Latitude")
	public double lat;

	@SerializedName("Longitude")
	public double lng;

	@SerializedName("level")
	public String level;

	@SerializedName("Nickname")
	public String nickname;

	@SerializedName("address")
	public String address;

	@SerializedName("publicDate")
	public String publicDate;

	@SerializedName("content")
	public String content;

	@SerializedName("link")
	public String link;

	@SerializedName("linkedID")
	public String linkedID;

	@SerializedName("linkedTitle")
	public String linkedTitle;

	@SerializedName("thumbnail")
	public String thumbnail;

	@SerializedName("contentType")
	public String contentType;// 0-文本 1-图片 10-配方 11-影片

	@SerializedName("images")
	public ArrayList<Image> images;

	@SerializedName("likedUsers")
	public ArrayList<User> likedUsers;

	@SerializedName("isLike")
	public int isLike;

	@SerializedName("topics")
	public ArrayList<Topic> topics;

	@SerializedName("tags")
	public ArrayList<Tag> tags;

	@SerializedName("mentions")
	public ArrayList<User> mentions;

	@SerializedName("likeCount")
	public int likeCount;

	@SerializedName("commentCount")
	public int commentCount;

}
