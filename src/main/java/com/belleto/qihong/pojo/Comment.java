package com.belleto.qihong.pojo;

import com.google.gson.annotations.SerializedName;

// 推荐记录的评论
public class Comment extends BaseModel {
	@SerializedName("CommentID")
	public String commentID;// 评论id
	@SerializedName("UserID")
	public String userID;// 用户id
	@SerializedName("UserPicURL")
	public String userPicURL;// 图像地址 点击可跳转到用户详情页面可以评论 - 具体用户
	@SerializedName("Nickname")
	public String nickName;// 昵称 机构用户显示机构名称
	@SerializedName("CommentContent")
	public String commentContent;// 评论内容
	@SerializedName("CommentDate")
	public String commentDate;// 评论时间
	@SerializedName("ReplySum")
	public String replySum;// 回复数量 点击查看回复列表
	@SerializedName("CommentRank")
	public String commentRank;// 评论级别 0：图标没有钩的评论 1：图标有钩的评论
}
