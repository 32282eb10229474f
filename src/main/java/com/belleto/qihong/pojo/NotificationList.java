/*
 * Gson-mapped message-center reply: the "newslist" array of Notification entries. Each entry gives
 * the source user, the moment to open, preview content and image, and an unread flag.
 */
package com.belleto.qihong.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NotificationList extends BaseModel {// 消息中心信息

	public class Notification extends BaseModel {

		@SerializedName("NewsID")
		public String newsID;

		/**
		 * Kept as a string, so checks compare text such as "2" and not numbers.
		 */
		@SerializedName("Type")
		public String type;// 类型 0：评论 1：赞 2：转发 3：关注 4：录入照片

		@SerializedName("FromUserID")
		public String fromUserID;// 来源用户ID 点击可跳转到该用户详情页面

		@SerializedName("UserPic")
		public String userPic;// 来源用户的头像

		@SerializedName("Nickname")
		public String nickname;// 来源用户昵称

		@SerializedName("MomentID")
		public String momentID;// 动态ID 点击可跳转到动态详情页面【录入照片时，跳转到配方详情页面】

		@SerializedName("Content")
		public String content;// 跳转的内容

		@SerializedName("ImageURL")
		public String imageURL;// 跳转的图片

		@SerializedName("PublicDate")
		public String publicDate;

		@SerializedName("isNew")
		public String isNew;// 0：无新消息 1：有新消息（未阅读）
	}

	@SerializedName("newslist")
	public ArrayList<Notification> newslist;
}
