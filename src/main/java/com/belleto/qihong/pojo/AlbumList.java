/*
 * Gson-mapped reply listing albums, each with an id, name, type, brief and two cover URLs; every
 * field binds to the capitalised JSON key given in its @SerializedName.
 */
package com.belleto.qihong.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AlbumList extends BaseModel {// 获取当前用户/机构所有专辑

	public class Album extends BaseModel {
		@SerializedName("AlbumID")
		public String albumID;// 专辑id
		@SerializedName("AlbumName")
		public String albumName;// 专辑名称
		@SerializedName("AlbumType")
		public String albumType;// 专辑类型 0：图片专辑 1：视频专辑
		@SerializedName("AlbumBrief")
		public String albumBrief;// 简介
		@SerializedName("AlbumPicURL")
		public String albumPicURL;// 封面地址
		@SerializedName("AlbumPicURL2")
		public String albumPicURL2;// 封面缩略图地址
	}

	@SerializedName("AlbumList")
	public List<Album> albumList;
}
