/*
 * Gson-mapped forwarded moment: the moment id as an int, the sending and receiving users, the
 * forwarding text and the publish date.
 */
package com.belleto.qihong.pojo;

import com.google.gson.annotations.SerializedName;

public class Message extends BaseModel {// 动态转发信息

	@SerializedName("MomentID")
	public int momentId;

	@SerializedName("fromUser")
	public User fromUser;// 发出人的用户

	@SerializedName("toUser")
	public User toUser;// 收到人的用户

	@SerializedName("content")
	public String content;// 转发的语录

	@SerializedName("publicDate")
	public String publicDate;

}
